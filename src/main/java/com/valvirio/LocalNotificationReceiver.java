/*
 * Receives the alarm set by LocalNotification.Send and turns its MESSAGE, PRIMARY_KEY and
 * BIG_PICTURE_STYLE extras into a notification, either directly or through
 * LocalNotificationService.
 */
package com.valvirio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {

		// OSから受け取ったアラーム情報をService層経由でNotificationに渡す
		String message = intent.getStringExtra( "MESSAGE" );
		// A missing key reads as 0.
		Integer primaryKey = intent.getIntExtra( "PRIMARY_KEY", 0 );
		String bigPictureStyle = intent.getStringExtra( "BIG_PICTURE_STYLE" );

		// This service intent is started only below API 26 and carries the same three extras.
		Intent i = new Intent( context, LocalNotificationService.class );
		i.putExtra( "MESSAGE", message );
		i.putExtra( "PRIMARY_KEY", primaryKey );
		i.putExtra( "BIG_PICTURE_STYLE", bigPictureStyle );

		if( Build.VERSION.SDK_INT >= 26 ) { // Android 8.0以上ではServiceを使わずここで直接通知する
			NotificationCreator alert = new NotificationCreator( context, message, primaryKey, bigPictureStyle );
			alert.RegistNotificaton();
		}
		else {
			context.startService( i );
		}
	}
}
