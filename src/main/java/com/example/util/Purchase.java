/*
 * Holds one purchase as the exact JSON text and signature the store returned, plus a parsed copy
 * for field lookups. The constructor throws if the text is not a JSON object.
 */
package com.example.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入情報. Play Store が返した購入JSONとその署名.
 */
public class Purchase
{
	private String		mOriginalJson;
	private String		mSignature;
	private JSONObject	mJson;

	public Purchase( String jsonPurchaseInfo, String signature ) throws JSONException
	{
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// The text is parsed once here, so the getters below read the parsed object and never
		// throw.
		mJson = new JSONObject( jsonPurchaseInfo );
	}

	public String getSku()
	{
		return mJson.optString( "productId" );
	}

	public String getToken()
	{
		return mJson.optString( "purchaseToken" );
	}

	// 無ければ空文字 (null は返さない).
	public String getDeveloperPayload()
	{
		return mJson.optString( "developerPayload" );
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}

	@Override public String toString()
	{
		return "Purchase:" + mOriginalJson;
	}
}
