/*
 * Schedules local notifications with AlarmManager and restores them after a reboot. Send sets a
 * wake-up alarm whose PendingIntent targets LocalNotificationReceiver. It also saves the details
 * in a preferences file named "LNotification" plus the key, and adds the key to the
 * "LNotification" string set in the NativeActivity preferences. On BOOT_COMPLETED, onReceive walks
 * that set and calls Send again for each still-future entry. Clear cancels the alarm and wipes the
 * per-key file.
 */
package com.valvirio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.util.debug;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class LocalNotification extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {

		try {
			if( "android.intent.action.BOOT_COMPLETED".equals( intent.getAction() ) ) {
				// Send が記録したキーごとに "LNotification" + キー の設定を読み直す
				SharedPreferences keys =
						context.getSharedPreferences( NativeActivity.class.getSimpleName(), Context.MODE_PRIVATE );
				// Each stored key is scheduled again under the same primary key, so Send rewrites
				// the same file and set entry rather than adding new ones.
				for( String key : keys.getStringSet( "LNotification", new HashSet<String>() ) ) {
					SharedPreferences prefs = context.getSharedPreferences( "LNotification" + key, Context.MODE_PRIVATE );
					String message			= prefs.getString( "MESSAGE", "" );
					int primaryKey			= prefs.getInt( "PRIMARY_KEY", 0 );
					String bigPictureStyle	= prefs.getString( "BIG_PICTURE_STYLE", null );
					long unixTime 			= prefs.getLong( "UNIX_TIME", 0 );
					// Clear removes the stored time (0), and a time already passed is not scheduled
					// again.
					if( unixTime * 1000L > System.currentTimeMillis() ) {
						debug.log( "ACTION_BOOT_COMPLETED:" + message );
						Send( context, message, unixTime, primaryKey, bigPictureStyle );
					}
				}
			}
		}
		catch( Exception e ) {
		}
	}

	/**
	 * utc is in seconds since the epoch. primaryKey doubles as the PendingIntent request code, so
	 * a second Send with the same key updates the extras through FLAG_UPDATE_CURRENT and replaces
	 * the earlier alarm instead of adding one.
	 */
	public void Send( Context context, String message, long utc, int primaryKey, String bigPictureStyle) {

		// 通知時刻（秒）をミリ秒に変換
		Calendar calendar = Calendar.getInstance();
		// For example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
		calendar.setTimeInMillis( utc * 1000L );

		// 登録 ⇒　通知可能にデータを渡す
		Intent intent = new Intent( context, LocalNotificationReceiver.class );
		intent.putExtra( "MESSAGE", message );
		intent.putExtra( "PRIMARY_KEY", primaryKey );
		intent.putExtra( "BIG_PICTURE_STYLE", bigPictureStyle );

		// PendingIntentでくるんで
		PendingIntent sender = 
				PendingIntent.getBroadcast( context, primaryKey, intent, PendingIntent.FLAG_UPDATE_CURRENT );

		// ⇒アラーム登録（発動時刻とpendingIntentを登録）
		AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		am.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender );

		// 設定ファイルを保存しておく
		SharedPreferences prefs = context.getSharedPreferences( "LNotification" + primaryKey, Context.MODE_PRIVATE );
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString( "MESSAGE", message );
		edit.putInt( "PRIMARY_KEY", primaryKey );
		edit.putString( "BIG_PICTURE_STYLE", bigPictureStyle );
		edit.putLong( "UNIX_TIME", utc );
		edit.commit();

		// 再起動時に読み直せるようにキーを記録しておく
		SharedPreferences keys = context.getSharedPreferences( NativeActivity.class.getSimpleName(), Context.MODE_PRIVATE );
		// The set returned by getStringSet must not be modified in place, so a copy is edited and
		// written back.
		Set<String> keySet = new HashSet<String>( keys.getStringSet( "LNotification", new HashSet<String>() ) );
		keySet.add( String.valueOf( primaryKey ) );
		keys.edit().putStringSet( "LNotification", keySet ).commit();
	}

	public void Clear( Context context, int id) {

		debug.log( "LocalNotification.Clear:" + id );

		// 現在登録されているキーに該当するpendingIntentを検索できればいい
		Intent intent = new Intent( context, LocalNotificationReceiver.class );
		// Extras are ignored when PendingIntents are matched, so the same receiver class and
		// request code as in Send find the registered one.
		PendingIntent sender = 
				PendingIntent.getBroadcast( context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT );

		// ⇒アラーム削除
		AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		am.cancel( sender );

		sender.cancel();

		// 再起動後に戻らないように保存した通知を消す
		context.getSharedPreferences( "LNotification" + id, Context.MODE_PRIVATE ).edit().clear().commit();
	}
}
