// Stand-in for Google Play services' availability check: the stand-in services are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return sInstance;
	}

	public int isGooglePlayServicesAvailable( Context context )
	{
		return ConnectionResult.SUCCESS;
	}

	// 1: missing, 2: update required, 3: disabled; the player can fix these.
	public boolean isUserResolvableError( int errorCode )
	{
		return errorCode >= 1 && errorCode <= 3;
	}

	public Dialog getErrorDialog( Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener )
	{
		return new AlertDialog.Builder( activity )
			.setMessage( "Google Play services error " + errorCode )
			.setOnCancelListener( cancelListener )
			.create();
	}
}
