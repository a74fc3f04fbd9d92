// Stand-in for the Play Store's billing service, which these machines lack. It answers unpaid:
// in-app billing is supported, products and prices come from the catalogue that whoever installs
// it gives (addProduct), it owns nothing, a purchase ends as cancelled by the buyer (1), and a
// consume finds nothing owned (8).
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InAppBillingStore extends IInAppBillingService.Stub
{
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Map<String, String> mCatalogue = new HashMap<String, String>();

	public void addProduct( String sku, String price, long priceMicros, String currencyCode ) throws JSONException
	{
		mCatalogue.put( sku, new JSONObject()
			.put( "productId", sku )
			.put( "type", "inapp" )
			.put( "price", price )
			.put( "price_amount_micros", priceMicros )
			.put( "price_currency_code", currencyCode )
			.toString() );
	}

	@Override public int isBillingSupported( int apiVersion, String packageName, String type )
	{
		return apiVersion >= 3 && "inapp".equals( type ) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override public Bundle getSkuDetails( int apiVersion, String packageName, String type, Bundle skusBundle )
	{
		ArrayList<String> details = new ArrayList<String>();
		for( String sku : skusBundle.getStringArrayList( "ITEM_ID_LIST" ) ) {
			if( mCatalogue.containsKey( sku ) ) {
				details.add( mCatalogue.get( sku ) );
			}
		}
		Bundle bundle = response( RESULT_OK );
		bundle.putStringArrayList( "DETAILS_LIST", details );
		return bundle;
	}

	@Override public Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload )
	{
		// The Play Store answers a buy request with code 0 and a BUY_INTENT pending intent that
		// opens the purchase screen; this store never adds BUY_INTENT.
		return response( RESULT_USER_CANCELED );
	}

	@Override public Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken )
	{
		Bundle bundle = response( RESULT_OK );
		bundle.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", new ArrayList<String>() );
		bundle.putStringArrayList( "INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>() );
		return bundle;
	}

	@Override public int consumePurchase( int apiVersion, String packageName, String purchaseToken )
	{
		return RESULT_ITEM_NOT_OWNED;
	}

	protected static Bundle response( int code )
	{
		Bundle bundle = new Bundle();
		bundle.putInt( "RESPONSE_CODE", code );
		return bundle;
	}
}
