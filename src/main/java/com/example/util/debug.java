/*
 * Both methods write under the tag "debug": log at debug level and logError at error level.
 */
package com.example.util;

/**
 * デバッグログ. Enable が true の間だけ出力する (NativeActivity.sqexEnableDebugLog で切り替え).
 */
public class debug
{
	public static boolean Enable = false;

	static final String TAG = "debug";

	public static void log( String msg )
	{
		if( Enable ) {
			android.util.Log.d( TAG, msg );
		}
	}

	public static void logError( String msg )
	{
		if( Enable ) {
			android.util.Log.e( TAG, msg );
		}
	}
}
