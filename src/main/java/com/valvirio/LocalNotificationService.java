/*
 * Background worker started by LocalNotificationReceiver on devices below API 26; it takes the
 * forwarded extras and shows the notification through NotificationCreator.
 */
package com.valvirio;

import android.app.IntentService;
import android.content.Intent;

import com.example.util.debug;

public class LocalNotificationService extends IntentService {

	static final String TAG = "LocalNotificationService";

	// ⇒LocalNotificationReceiverからアクティベートされるサービス
	public LocalNotificationService() { super( "LocalNotificationService" ); } // スレッド名称をつけておく

	@Override
	protected void onHandleIntent( Intent intent ) {

		// 受け取ったローカルアラームの情報を取り出す
		String message = intent.getStringExtra( "MESSAGE" );
		Integer primaryKey = intent.getIntExtra( "PRIMARY_KEY", 0 );
		String bigPictureStyle = intent.getStringExtra( "BIG_PICTURE_STYLE" );

		// 通知するべきデータが来ていなかったらリターン
		if( message == null || message.length() == 0 || primaryKey == 0 ) {
			return;
		}

		if( "android.intent.action.BOOT_COMPLETED".equals( intent.getAction() ) ) {
			debug.log( "ACTION_BOOT_COMPLETED:" + message );
		}
		else {
			NotificationCreator alert = new NotificationCreator( this, message, primaryKey, bigPictureStyle );
			alert.RegistNotificaton();
		}
	}
}
