/*
 * Builds and posts a local notification from a message, an integer id and an optional big picture
 * given as a drawable name or an http/https URL. The constructor picks the manager by API level:
 * NotificationManager on 26 and above, NotificationManagerCompat below, and each posting method
 * uses only the manager its level set. RegistNotificaton skips empty messages and disabled pushes,
 * resolves the title and icons by resource name, then, on 26 and above, makes sure a channel
 * exists before posting. Tapping the notification opens NativeActivity.
 */
package com.valvirio;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.example.util.debug;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationCreator
{
	private Context	m_context;
	private String	m_message;
	/**
	 * Used as the notification id, so posting again with the same key replaces the earlier
	 * notification; it must be non-null because notify unboxes it to int.
	 */
	private Integer	m_primaryKey;
	private String	m_bigPicture;
	/**
	 * The package name serves as the only channel id, so every notification from this class lands
	 * in one channel.
	 */
	private String	m_channelID;

	/**
	 * Exactly one of these two managers is non-null, depending on the API level seen in the
	 * constructor.
	 */
	private NotificationManager	   m_managerNotification;
	private NotificationManagerCompat m_managerCompat;

	static final String TAG = "NotificationCreator";

	public NotificationCreator( Context context, String message, Integer primaryKey, String bigPicture )
	{
		m_context = context;
		m_message = message;
		m_primaryKey = primaryKey;
		m_bigPicture = bigPicture;
		m_channelID = context.getPackageName();

		// API26 以降は NotificationManager を使用する.
		if( Build.VERSION.SDK_INT >= 26 ){
			m_managerNotification = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
		} else {
			m_managerCompat = NotificationManagerCompat.from(context.getApplicationContext());
		}
	}

	/** ローカル通知登録.
	 *
	 * 通知する文字列を精製してシステムに渡す.
	 */
	public void RegistNotificaton()
	{
		// A null or empty message posts nothing.
		if( m_message == null || m_message.length() == 0 ) {
			return;
		}
		// 通知OFFの場合は登録しない.
		SharedPreferences sharedPreference = m_context.getSharedPreferences(NativeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		// When the key was never stored the default is true, so notifications stay on until
		// "enablePush" is saved as false.
		if (!sharedPreference.getBoolean("enablePush",true)){
			return;
		}

		// getIdentifier returns 0 when no resource has the given name, so these ids depend on the
		// app shipping "app_name", "notify" and "notify_l".
		int app_name = m_context.getResources().getIdentifier("app_name", "string", m_context.getPackageName());
		int small_icon = m_context.getResources().getIdentifier("notify", "drawable", m_context.getPackageName());
		int	large_icon = m_context.getResources().getIdentifier( "notify_l", "drawable", m_context.getPackageName() );
		Bitmap   largeBitMap = BitmapFactory.decodeResource( m_context.getResources(), large_icon );

		// Branches are checked from highest level down: 26+, then 18–25, then 14–17; below 14 only
		// an error is logged.
		if( Build.VERSION.SDK_INT >= 26 ){
			// NOTE: APIレベル26 は通知チャンネルが必須.
			CreateNotificationChannel(app_name);
			setupNotifyForAPI26( m_context, m_primaryKey, app_name, small_icon, m_message, largeBitMap, m_bigPicture );
		}
		else if(Build.VERSION.SDK_INT >= 18){
			setupNotifyForAPI18( m_context, m_primaryKey, app_name, small_icon, m_message, largeBitMap, m_bigPicture );
		}
		else if(Build.VERSION.SDK_INT >= 14){
			setupNotifyForAPI14( m_context, m_primaryKey, app_name, small_icon, m_message, largeBitMap );
		}
		else{
			debug.logError("Not support local notification.");
		}
	}

	//! 通知チャンネルの存在確認.
	@TargetApi(26)
	private boolean isExistNotificationChannel()
	{
		boolean isExist = false;
		if (Build.VERSION.SDK_INT >= 26)
		{
			// Any exception during lookup leaves the result false, so the caller goes on to create
			// the channel.
			try {
				NotificationChannel  channel = m_managerNotification.getNotificationChannel(m_channelID);
				if(channel!=null){
					isExist = true;
				}
			} catch(Exception e) {}
		}
		return isExist;
	}

	//! NotificationChannelを作成.
	@TargetApi(26)
	private void CreateNotificationChannel( int app_name )
	{
		// Returning early means the light, vibration and lock-screen settings below apply only
		// when the channel is first created.
		if(isExistNotificationChannel()){
			String appName = m_context.getString(app_name);
			debug.log("CreateNotificationChannel.isExist[" + m_channelID + "][" + appName + "]");
			return;
		}

		if (Build.VERSION.SDK_INT >= 26) {
			// NotificationChannelを作成する
			String appName = m_context.getString( app_name );
			NotificationChannel channel = new NotificationChannel( m_channelID, appName, NotificationManager.IMPORTANCE_DEFAULT );
			channel.enableLights(true); // ライトを有効にする.
			channel.enableVibration(true); // バイブレーションを有効にする.
			channel.setLightColor(Color.GREEN); // チャンネルに対応したライトの色にする.
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // ロック画面に通知情報を表示させる.

			// 通知チャンネルをシステムに登録する
			m_managerNotification.createNotificationChannel(channel);
			debug.log("CreateNotificationChannel[" + m_channelID + "][" + appName + "]");
		}
	}

	//! 指定のURLまたはドローダブル名からBitmap画像を取得.
	private Bitmap GetBitmapImage(Context context, String big_picture_style)
	{
		HttpURLConnection connection = null;
		InputStream in = null;
		Bitmap  bitmap = null;
		if(big_picture_style==null){
			return bitmap;
		}
		try {
			if(!big_picture_style.startsWith("http://") && !big_picture_style.startsWith("https://")){
				// URLではないならドローダブルIDに変換.
				int big_picture = context.getResources().getIdentifier(big_picture_style, "drawable", context.getPackageName());
				bitmap = BitmapFactory.decodeResource( context.getResources(), big_picture );
			}else{
				// URLからダウンロード.
				URL url = new URL( big_picture_style );
				// The download runs synchronously on the calling thread, so RegistNotificaton
				// blocks until the image arrives or fails.
				connection = (HttpURLConnection)url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				in = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
			}
		}catch (Exception e){
			// Any failure yields null, which makes callers fall back to the big-text style; the
			// finally block still runs first.
			return null;
		}finally {
			// Cleanup errors are ignored so they cannot replace the bitmap already decoded.
			if( in != null ) {
				try {
					in.close();
				} catch (Exception e){}
			}
			if( connection != null ) {
				try {
					connection.disconnect();
				} catch (Exception e){}
			}
		}
		return bitmap;
	}

	private void setupNotifyForAPI26( Context context, Integer primary_key, int app_name, int small_icon
									, String message, Bitmap largeBitMap, String big_picture_style )
	{
		String	title = context.getString( app_name );
		NotificationCompat.Builder builder = new NotificationCompat.Builder( context, m_channelID )
			.setContentIntent( this.getPendingIntent( context ) )
			.setContentTitle( title )
			.setContentText( message )
			.setSmallIcon( small_icon )
			.setLargeIcon( largeBitMap )
			.setWhen( System.currentTimeMillis() )
			.setAutoCancel( true );

		// The picture is fetched again on every post; nothing is cached.
		Bitmap   bigPictureBitmap = GetBitmapImage( context, big_picture_style );
		// With a picture the message moves to the summary line; otherwise BigTextStyle lets the
		// full message expand.
		if(bigPictureBitmap!=null){
			builder.setStyle( new NotificationCompat.BigPictureStyle()
				.bigPicture(bigPictureBitmap)
				.setSummaryText(message)
			);
		}else {
			builder.setStyle( new NotificationCompat.BigTextStyle().bigText(message) );
		}

		// 通知デフォルトオプションを設定.
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);

		m_managerNotification.notify( primary_key, builder.build() );
	}

	private void setupNotifyForAPI18( Context context, Integer primary_key, int app_name, int small_icon
									, String message,  Bitmap largeBitMap, String big_picture_style )
	{
		// Below API 26 no channel exists, so the builder is created without a channel id.
		NotificationCompat.Builder builder = new NotificationCompat.Builder( context )
			.setContentIntent( this.getPendingIntent( context ) )
			.setContentTitle( context.getString( app_name ) )
			.setContentText( message )
			.setTicker( message )
			.setSmallIcon( small_icon )
			.setLargeIcon( largeBitMap )
			.setWhen( System.currentTimeMillis() )
			.setAutoCancel( true );

		Bitmap   bigPictureBitmap = GetBitmapImage( context, big_picture_style );
		if(bigPictureBitmap!=null){
			builder.setStyle( new NotificationCompat.BigPictureStyle()
				.bigPicture(bigPictureBitmap)
				.setSummaryText(message)
			);
		}else {
			builder.setStyle( new NotificationCompat.BigTextStyle().bigText(message) );
		}

		// 通知デフォルトオプションを設定.
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);

		m_managerCompat.notify( primary_key, builder.build() );
	}

	private void setupNotifyForAPI14( Context context, Integer primary_key, int app_name, int small_icon
									  , String message, Bitmap largeBitMap )
	{
		Notification.Builder builder = new Notification.Builder( context )
			.setContentIntent( this.getPendingIntent( context ) )
			.setContentTitle( context.getString( app_name ) )
			.setContentText( message )
			.setTicker( message )
			.setSmallIcon( small_icon )
			.setLargeIcon( largeBitMap )
			.setWhen( System.currentTimeMillis() )
			.setAutoCancel( true );

		// 通知デフォルトオプションを設定.
		builder.setDefaults(Notification.DEFAULT_ALL);

		// Notification.Builder.build() exists only from API 16, so 14 and 15 use
		// getNotification().
		if( Build.VERSION.SDK_INT < 16 ) {
			m_managerCompat.notify( primary_key, builder.getNotification() );
		} else {
			m_managerCompat.notify( primary_key, builder.build() );
		}
	}

	private PendingIntent getPendingIntent( Context context )
	{
		// The long millisecond value is cast to int, keeping only its low 32 bits, so the code may
		// be negative; a new code each call keeps separate pending intents apart.
		int requestCode = (int)System.currentTimeMillis();
		Intent mainIntent = new Intent( context, NativeActivity.class );
		return PendingIntent.getActivity(
			context,
			requestCode,
			mainIntent,
			PendingIntent.FLAG_CANCEL_CURRENT
		);
	}
}
