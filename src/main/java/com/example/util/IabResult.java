package com.example.util;

/**
 * 課金処理の結果. 0 (BILLING_RESPONSE_RESULT_OK) が成功, それ以外は Play Store か IabHelper のエラーコード.
 */
public class IabResult
{
	private int	mResponse;

	public IabResult( int response )
	{
		mResponse = response;
	}

	public int getResponse()
	{
		return mResponse;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}
}
