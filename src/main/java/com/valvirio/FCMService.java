/*
 * Handles incoming Firebase Cloud Messaging pushes. It first checks whether the user has switched
 * pushes off in the preferences shared with NativeActivity. If not, it reads message text from the
 * data payload and from the notification payload, and passes each non-null text to
 * NotificationCreator. Only the data payload can supply a big_picture_style value. The two
 * payloads are checked independently, so a push that carries both can lead to two sendNotification
 * calls.
 */
package com.valvirio;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.util.debug;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMService extends FirebaseMessagingService { // FirebaseMessagingService を継承
    private static final String TAG = "FCMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) { // メッセージを受信したら呼ばれるコールバックメソッド

        // 設定ファイルを読み込んで【push_on_off】OFFならreturn
        SharedPreferences sharedPreference = getSharedPreferences( 
        		NativeActivity.class.getSimpleName(), Context.MODE_PRIVATE );
        // A missing enablePush entry counts as on, so pushes are shown until something stores
        // false.
        boolean isPush	= sharedPreference.getBoolean( "enablePush", true );
        if( ! isPush ) {
        	debug.log( "enablePush:false" );
        	return;
        }

        // From
        debug.log( "Notification_From: " + remoteMessage.getFrom() );

        String message;
        String big_picture_style = null;

        // Data(送信されたデータペイロード)（値の取り出し情報を画像リンクを想定しています。)
        if( remoteMessage.getData() != null         // getData()の値があるか否か
        		&& remoteMessage.getData().size() > 0 ) { // getData().size() の値があるか否か。
            Map<String, String> data = remoteMessage.getData();
            if( data.size() > 0 ) {
                debug.log("Message data payload: " + remoteMessage.getData());

                message = data.get("message");
                big_picture_style = data.get("big_picture_style");

                // A data payload without a message key shows nothing, even if big_picture_style is
                // present.
                if( message != null ) {
                    sendNotification( message, big_picture_style );
                }
            }
        }

        // Notification(通知用ペイロード)
        if( remoteMessage.getNotification() != null ) { // getNotification()の値があるか否か
            message = remoteMessage.getNotification().getBody();
            if( message != null && message.length() > 0 ) {
                debug.log( "Notification Message payload: " + message );
                
                // ⇒通知の作成＆表示
                big_picture_style = null;
                // big_picture_style is reset here so a value taken from the data payload above is
                // not reused for the notification payload.
                sendNotification( message, big_picture_style );
            }
        }
    }

    private void sendNotification( String body, String big_picture_style ) { 

		debug.log( "sendNotification:" + getPackageName() );

		Integer primaryKey = 0; // キーが入っていないやつは NotificationID=0で矯正
		NotificationCreator alert = new NotificationCreator( this, body, primaryKey, big_picture_style );
		alert.RegistNotificaton();
    }
}
