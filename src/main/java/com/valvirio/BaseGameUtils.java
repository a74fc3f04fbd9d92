/*
 * Handles a failed games sign-in in one of two ways. A connection failure is either handed to its
 * resolution activity or shown as an alert. A failed sign-in screen result is logged and shown as
 * an alert built from string resources.
 */
package com.valvirio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.example.util.debug;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play Games のサインイン失敗をプレイヤーに見せる / 解決するための処理.
 */
public class BaseGameUtils
{
	/**
	 * 接続失敗の解決を requestCode で開始できたら true. できなければエラーを表示して false.
	 */
	public static boolean resolveConnectionFailure( Activity activity, GoogleApiClient client, ConnectionResult result,
													int requestCode, String fallbackErrorMessage )
	{
		if( result.hasResolution() ) {
			try {
				// The resolution's result comes back to the activity with requestCode, so the
				// caller must handle that code there.
				result.startResolutionForResult( activity, requestCode );
				return true;
			} catch( IntentSender.SendIntentException e ) {
				// 解決用のIntentが取り消されていたら接続し直す.
				debug.logError( "resolveConnectionFailure:" + e.toString() );
				client.connect();
				return false;
			}
		}
		// Reached when the result has no resolution. The dialog is shown with no title.
		showAlert( activity, null, fallbackErrorMessage );
		return false;
	}

	/**
	 * サインイン画面の結果がエラーだったときのダイアログ.
	 */
	public static void showActivityResultError( Activity activity, int requestCode, int resultCode, int titleId, int messageId )
	{
		debug.logError( "showActivityResultError:" + requestCode + ":" + resultCode );
		showAlert( activity, activity.getString( titleId ), activity.getString( messageId ) );
	}

	private static void showAlert( Activity activity, String title, String message )
	{
		// The OK button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder( activity )
			.setTitle( title )
			.setMessage( message )
			.setNeutralButton( android.R.string.ok, null )
			.create()
			.show();
	}
}
