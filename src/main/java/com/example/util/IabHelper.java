/*
 * Wraps the version-3 in-app billing binder: startSetup binds to the store's service and reports
 * through its listener whether in-app items are supported, and the methods that talk to the store
 * then use the binder kept in mService. Product details and owned purchases are cached in one
 * Inventory. CreateSkuValueList fills its detail map, while getRestoreData, handleActivityResult
 * and consume rewrite its purchase map. A purchase takes two calls: launchPurchaseFlow records a
 * request code and listener, and handleActivityResult later matches the activity result against
 * them. A purchase enters the cache only after its signature verifies against the configured RSA
 * public key.
 */
package com.example.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Play Store のアプリ内課金サービス (version 3) とのやりとり.
 * サービスへの接続, 商品情報, 購入フローとその結果, 所有中の購入の取得と消費.
 */
public class IabHelper
{
	/**
	 * Codes 0 and above are the service's own response codes. The negative codes are produced here
	 * for failures the service itself does not report.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Passed as the API version on every binder call in this class.
	 */
	static final int	API_VERSION = 3;
	static final String	ITEM_TYPE_INAPP = "inapp";
	static final String	RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished( IabResult result );
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished( IabResult result, Inventory inv );
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished( IabResult result, Purchase info );
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished( Purchase purchase, IabResult result );
	}

	private Context							mContext;
	private String							mSignatureBase64;	// 購入の署名を検証する公開鍵
	private boolean							mDebugLog = false;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose. Every
	 * method that calls it does so inside a try block, so a null binder becomes a logged error or
	 * an error result rather than a crash.
	 */
	private IInAppBillingService			mService;
	private ServiceConnection				mServiceConn;
	/**
	 * Shared cache. queryInventoryAsync hands this same object to its listener, so later purchases
	 * and consumes change what that listener was given.
	 */
	private Inventory						mInventory = new Inventory();
	/**
	 * These two fields hold the pending purchase between launchPurchaseFlow and
	 * handleActivityResult. A null listener means no purchase is pending.
	 */
	private int								mRequestCode;
	private OnIabPurchaseFinishedListener	mPurchaseListener;

	public IabHelper( Context ctx, String base64PublicKey )
	{
		// Binding, unbinding and package-name lookups all use the application context, not the
		// context passed in.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging( boolean enable )
	{
		mDebugLog = enable;
	}

	private void logDebug( String msg )
	{
		if( mDebugLog ) {
			debug.log( "IabHelper:" + msg );
		}
	}

	/**
	 * 課金サービスに接続し, アプリ内課金が使えるかを listener に返す.
	 */
	public void startSetup( final OnIabSetupFinishedListener listener )
	{
		// The connection object is kept so that dispose can unbind with the same instance. The
		// listener is called from onServiceConnected, not from this method, unless binding fails
		// at once.
		mServiceConn = new ServiceConnection() {
			@Override public void onServiceDisconnected( ComponentName name )
			{
				mService = null;
			}

			@Override public void onServiceConnected( ComponentName name, IBinder service )
			{
				mService = IInAppBillingService.Stub.asInterface( service );
				// Starting from "unavailable" makes a null binder report code 3. A throwing binder
				// call reports -1001 instead.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if( mService != null ) {
						response = mService.isBillingSupported( API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP );
					}
				} catch( Exception e ) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug( "setup:" + response );
				listener.onIabSetupFinished( new IabResult( response ) );
			}
		};
		Intent intent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
		// Restricting the intent to the store package means bindService only resolves that
		// package's service.
		intent.setPackage( "com.android.vending" );
		// When bindService returns false, no callback will ever come. The listener is therefore
		// told here, and mServiceConn is dropped so that dispose does not unbind it.
		if( !mContext.bindService( intent, mServiceConn, Context.BIND_AUTO_CREATE ) ) {
			mServiceConn = null;
			listener.onIabSetupFinished( new IabResult( BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE ) );
		}
	}

	public void dispose()
	{
		// Only a connection that bindService accepted is unbound. A second dispose skips unbinding
		// because mServiceConn is already null.
		if( mServiceConn != null ) {
			mContext.unbindService( mServiceConn );
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * 所有中の購入を別スレッドで読み, 結果をメインスレッドで返す.
	 */
	public void queryInventoryAsync( final QueryInventoryFinishedListener listener )
	{
		// The handler is tied to the main looper, so the listener runs on the UI thread while the
		// blocking store query runs on the worker thread.
		final Handler handler = new Handler( Looper.getMainLooper() );
		new Thread( new Runnable() {
			@Override public void run()
			{
				// getRestoreData blocks on the binder, which is why it is called from the new
				// thread.
				final IabResult result = getRestoreData( mContext.getPackageName() );
				handler.post( new Runnable() {
					@Override public void run()
					{
						listener.onQueryInventoryFinished( result, mInventory );
					}
				} );
			}
		} ).start();
	}

	/**
	 * 商品情報を Play Store から取得しておく (GetSkuItemValue 等で読む).
	 */
	public void CreateSkuValueList( String[] skus, String packageName )
	{
		Bundle query = new Bundle();
		// The array is copied into an ArrayList because Bundle.putStringArrayList only accepts
		// that type.
		query.putStringArrayList( "ITEM_ID_LIST", new ArrayList<String>( Arrays.asList( skus ) ) );
		try {
			Bundle details = mService.getSkuDetails( API_VERSION, packageName, ITEM_TYPE_INAPP, query );
			ArrayList<String> list = details.getStringArrayList( "DETAILS_LIST" );
			// A non-OK code or a missing list leaves the cache as it was, including entries from
			// earlier calls.
			if( details.getInt( RESPONSE_CODE ) != BILLING_RESPONSE_RESULT_OK || list == null ) {
				debug.logError( "CreateSkuValueList:" + details.getInt( RESPONSE_CODE ) );
				return;
			}
			for( String json : list ) {
				JSONObject detail = new JSONObject( json );
				// Entries are keyed by productId. Querying a SKU again replaces its entry, and
				// SKUs from earlier calls stay in the map.
				mInventory.mSkuMap.put( detail.getString( "productId" ), detail );
			}
		} catch( Exception e ) {
			debug.logError( "CreateSkuValueList:" + e.toString() );
		}
	}

	public String GetSkuItemValue( String sku )
	{
		return getSkuDetail( sku, "price" );
	}

	public String GetSkuItemValueMicro( String sku )
	{
		// Returns the price in micros as text. For example, a detail with price_amount_micros
		// 990000 returns "990000".
		return getSkuDetail( sku, "price_amount_micros" );
	}

	public String GetPriceCurrencyCode( String sku )
	{
		return getSkuDetail( sku, "price_currency_code" );
	}

	// 一覧に無い商品は空文字.
	private String getSkuDetail( String sku, String key )
	{
		JSONObject detail = mInventory.mSkuMap.get( sku );
		// optString also returns an empty string when the SKU is known but the key is absent from
		// its detail.
		return detail == null ? "" : detail.optString( key );
	}

	/**
	 * 購入画面を requestCode で開始する. Play Store がエラーを返したらすぐ listener に返す.
	 */
	public void launchPurchaseFlow( Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener )
	{
		try {
			// An empty string is sent as the developer payload.
			Bundle buy = mService.getBuyIntent( API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "" );
			int response = buy.getInt( RESPONSE_CODE );
			// An error code goes straight to the listener, and no pending purchase is recorded.
			if( response != BILLING_RESPONSE_RESULT_OK ) {
				listener.onIabPurchaseFinished( new IabResult( response ), null );
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable( "BUY_INTENT" );
			// Both values are recorded before the purchase screen starts, so handleActivityResult
			// can match the result that comes back.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult( pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0 );
		} catch( Exception e ) {
			debug.logError( "launchPurchaseFlow:" + e.toString() );
			// On any exception, including a null binder or a missing BUY_INTENT, the pending
			// listener is cleared before the error is reported.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished( new IabResult( IABHELPER_REMOTE_EXCEPTION ), null );
		}
	}

	/**
	 * 購入画面の結果. 自分の requestCode でなければ false.
	 */
	public boolean handleActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Returns false without changing any state, so a caller can pass every activity result
		// through here.
		if( requestCode != mRequestCode || mPurchaseListener == null ) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before the callback runs, so the same result cannot be handled
		// twice.
		mPurchaseListener = null;
		int response = IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
		Purchase purchase = null;
		// RESULT_CANCELED gives -1005 even when data is present, and a null intent gives -1002.
		// For RESULT_OK, the service code is checked first, then both extras, then the signature.
		// Any other result code keeps -1006.
		if( resultCode == Activity.RESULT_CANCELED ) {
			response = IABHELPER_USER_CANCELLED;
		}
		else if( data == null ) {
			response = IABHELPER_BAD_RESPONSE;
		}
		else if( resultCode == Activity.RESULT_OK ) {
			// A missing RESPONSE_CODE extra counts as success.
			response = data.getIntExtra( RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK );
			String purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
			String signature = data.getStringExtra( "INAPP_DATA_SIGNATURE" );
			if( response != BILLING_RESPONSE_RESULT_OK ) {
				debug.logError( "purchase:" + response );
			}
			else if( purchaseData == null || signature == null ) {
				response = IABHELPER_BAD_RESPONSE;
			}
			else if( ( purchase = toPurchase( purchaseData, signature ) ) == null ) {
				response = IABHELPER_VERIFICATION_FAILED;
			}
		}
		logDebug( "handleActivityResult:" + response );
		if( purchase != null ) {
			// Only a verified purchase is cached. It is keyed by SKU and replaces any earlier
			// purchase of that SKU.
			mInventory.mPurchaseMap.put( purchase.getSku(), purchase );
		}
		listener.onIabPurchaseFinished( new IabResult( response ), purchase );
		return true;
	}

	// 署名が公開鍵で検証できた購入だけを返す (SHA1withRSA).
	private Purchase toPurchase( String purchaseData, String signature )
	{
		try {
			// The key is decoded and rebuilt on every call. A malformed key throws, so the
			// purchase is rejected.
			PublicKey key = KeyFactory.getInstance( "RSA" ).generatePublic(
					new X509EncodedKeySpec( Base64.decode( mSignatureBase64, Base64.DEFAULT ) ) );
			Signature verifier = Signature.getInstance( "SHA1withRSA" );
			verifier.initVerify( key );
			// The exact text received is verified as UTF-8 bytes. Re-serialising the JSON first
			// would change the bytes and break verification.
			verifier.update( purchaseData.getBytes( "UTF-8" ) );
			if( verifier.verify( Base64.decode( signature, Base64.DEFAULT ) ) ) {
				// The Purchase constructor parses the JSON, and a JSONException from it lands in
				// the catch below.
				return new Purchase( purchaseData, signature );
			}
			debug.logError( "purchase signature does not verify" );
		} catch( Exception e ) {
			debug.logError( "toPurchase:" + e.toString() );
		}
		return null;
	}

	/**
	 * 所有中の購入を Play Store から読み直す.
	 */
	public IabResult getRestoreData( String packageName )
	{
		try {
			// A null continuation token requests the first page of owned items.
			Bundle owned = mService.getPurchases( API_VERSION, packageName, ITEM_TYPE_INAPP, null );
			int response = owned.getInt( RESPONSE_CODE );
			if( response != BILLING_RESPONSE_RESULT_OK ) {
				return new IabResult( response );
			}
			ArrayList<String> dataList = owned.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
			ArrayList<String> signatureList = owned.getStringArrayList( "INAPP_DATA_SIGNATURE_LIST" );
			// The cache is cleared only after the service has answered OK, so a failed query keeps
			// the old purchases.
			mInventory.mPurchaseMap.clear();
			// The data and signature lists are paired by index. Entries that fail verification are
			// skipped without a result code.
			for( int i = 0; i < dataList.size(); i++ ) {
				Purchase purchase = toPurchase( dataList.get( i ), signatureList.get( i ) );
				if( purchase != null ) {
					mInventory.mPurchaseMap.put( purchase.getSku(), purchase );
				}
			}
			return new IabResult( BILLING_RESPONSE_RESULT_OK );
		} catch( Exception e ) {
			debug.logError( "getRestoreData:" + e.toString() );
			return new IabResult( IABHELPER_REMOTE_EXCEPTION );
		}
	}

	/**
	 * [0] 購入データ, [1] 署名. 所有中の購入が無ければ空文字.
	 */
	public String[] getReceiptData( String packageName )
	{
		// The loop returns on its first pass, so this gives the first purchase in the map's
		// insertion order.
		for( Purchase purchase : mInventory.mPurchaseMap.values() ) {
			return new String[]{ purchase.getOriginalJson(), purchase.getSignature() };
		}
		return new String[]{ "", "" };
	}

	public String getPurchaseTokens( String packageName, String productId )
	{
		// Refreshes the cache on the calling thread before reading it. If the refresh fails, the
		// old cache is read.
		getRestoreData( packageName );
		Purchase purchase = mInventory.mPurchaseMap.get( productId );
		return purchase == null ? null : purchase.getToken();
	}

	/**
	 * token の購入を消費し, 結果を listener に返す.
	 */
	public void consume( String packageName, String token, OnConsumeFinishedListener listener )
	{
		Purchase consumed = null;
		// Looks for the cached purchase with this token, and the last match wins. The service is
		// asked to consume the token even if no cached purchase matches.
		for( Purchase purchase : mInventory.mPurchaseMap.values() ) {
			if( purchase.getToken().equals( token ) ) {
				consumed = purchase;
			}
		}
		int response;
		try {
			response = mService.consumePurchase( API_VERSION, packageName, token );
		} catch( Exception e ) {
			response = IABHELPER_REMOTE_EXCEPTION;
		}
		logDebug( "consume:" + response );
		// The cache entry is removed only when the service confirms the consume.
		if( response == BILLING_RESPONSE_RESULT_OK && consumed != null ) {
			mInventory.mPurchaseMap.remove( consumed.getSku() );
		}
		// The listener may be null. It receives a null purchase when the token was not in the
		// cache.
		if( listener != null ) {
			listener.onConsumeFinished( consumed, new IabResult( response ) );
		}
	}

	public void consumeAll( String packageName )
	{
		// Iterates over a copy because consume removes entries from the map during the loop.
		for( Purchase purchase : new ArrayList<Purchase>( mInventory.mPurchaseMap.values() ) ) {
			consume( packageName, purchase.getToken(), null );
		}
	}
}
