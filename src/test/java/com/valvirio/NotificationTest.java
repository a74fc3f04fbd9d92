/*
 * Robolectric tests of push and local notifications handled by FCMService,
 * LocalNotificationReceiver, LocalNotificationService and NativeActivity. Pushes are delivered by
 * starting FCMService with a messaging-event intent. Local notifications are scheduled through the
 * shadow AlarmManager, fired by hand, and posted once the main looper is idled. The checks cover
 * notification text, channel and style, and the push on/off switch. They also cover how a second
 * alarm with the same key replaces the first, cancelling one key, and rescheduling after reboot.
 */
package com.valvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = app.getSystemService( NotificationManager.class );
	private final ShadowAlarmManager alarms = shadowOf( app.getSystemService( AlarmManager.class ) );
	/**
	 * One hour ahead in epoch seconds, the unit the send calls take. Alarms are therefore expected
	 * at future * 1000 ms.
	 */
	private final long future = System.currentTimeMillis() / 1000 + 3600;

	@Before
	public void launch()
	{
		Robolectric.buildActivity( NativeActivity.class ).setup();
	}

	// The push stand-in delivers a push as the intent that starts FCMService.
	private void push( String... extras )
	{
		Bundle bundle = new Bundle();
		// Arguments are read as key, value pairs, so the count must be even.
		for( int i = 0; i < extras.length; i += 2 ) {
			bundle.putString( extras[ i ], extras[ i + 1 ] );
		}
		Intent intent = new Intent( "com.google.firebase.MESSAGING_EVENT" ).setPackage( app.getPackageName() ).putExtras( bundle );
		// startCommand passes the intent to onStartCommand with flags 0 and start id 1.
		Robolectric.buildService( FCMService.class, intent ).create().startCommand( 0, 1 );
	}

	private String style( Notification n )
	{
		// EXTRA_TEMPLATE holds the class name of the style set on the notification builder.
		return n.extras.getString( Notification.EXTRA_TEMPLATE );
	}

	@Test
	public void pushDataPayloadPostsNotification()
	{
		// Expected results: title "Game", the message as text, a channel named after the package,
		// and big-picture style when big_picture_style names a drawable.
		push( "from", "sender", "message", "Event starts now", "big_picture_style", "notify_l" );
		Notification n = shadowOf( nm ).getNotification( 0 );
		assertEquals( "Game", n.extras.getString( Notification.EXTRA_TITLE ) );
		assertEquals( "Event starts now", n.extras.getString( Notification.EXTRA_TEXT ) );
		assertEquals( app.getPackageName(), n.getChannelId() );
		assertEquals( "Game", nm.getNotificationChannel( app.getPackageName() ).getName() );
		assertEquals( "android.app.Notification$BigPictureStyle", style( n ) );
	}

	@Test
	public void pushOffStopsNotifications()
	{
		// With push turned off, neither a push nor a fired local alarm posts anything.
		NativeActivity.sqexEnablePushNotification( false );
		push( "message", "off" );
		NativeActivity.sqexLocalNotificationSend( "off too", future, 3 );
		alarms.fireAlarm( alarms.peekNextScheduledAlarm() );
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( 0, shadowOf( nm ).size() );
		NativeActivity.sqexEnablePushNotification( true );
		push( "message", "on" );
		assertEquals( 1, shadowOf( nm ).size() );
	}

	@Test
	public void pushPayloadsWithAndWithoutMessage()
	{
		// A push with no message posts nothing. A notification body from the console is used as
		// the text, with big-text style.
		push( "big_picture_style", "notify_l" );
		assertEquals( 0, shadowOf( nm ).size() );
		push( "gcm.notification.body", "From the console" );
		Notification n = shadowOf( nm ).getNotification( 0 );
		assertEquals( "From the console", n.extras.getString( Notification.EXTRA_TEXT ) );
		assertEquals( "android.app.Notification$BigTextStyle", style( n ) );
	}

	@Test
	public void pushPictureFromUrl() throws Exception
	{
		// Serves the app's own drawable from a local HTTP server on an ephemeral port, so the
		// picture is fetched from a URL.
		final byte[] png = Files.readAllBytes( Paths.get( "src/main/res/drawable/notify_l.png" ) );
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/banner.png", exchange -> {
			exchange.sendResponseHeaders( 200, png.length );
			try( OutputStream out = exchange.getResponseBody() ) {
				out.write( png );
			}
		} );
		server.start();
		try {
			push( "message", "New banner", "big_picture_style", "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png" );
		} finally {
			// The server is stopped even if push throws.
			server.stop( 0 );
		}
		assertEquals( "android.app.Notification$BigPictureStyle", style( shadowOf( nm ).getNotification( 0 ) ) );
	}

	@Test
	public void pushOnApi17PostsNotification()
	{
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 17 for the push and restored in finally, so later tests see the
		// real level.
		ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", 17 );
		try {
			push( "message", "Jelly Bean" );
		} finally {
			ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", sdk );
		}
		assertEquals( "Jelly Bean", shadowOf( nm ).getNotification( 0 ).extras.getString( Notification.EXTRA_TEXT ) );
	}

	@Test
	public void deviceTokenIsKept()
	{
		// The token must be non-empty and identical on a second call.
		String token = NativeActivity.sqexGetDeviceToken();
		assertFalse( token.isEmpty() );
		assertEquals( token, NativeActivity.sqexGetDeviceToken() );
	}

	@Test
	public void localNotificationIsScheduledAndShown() throws Exception
	{
		// Two sends with key 5 leave one alarm at the later time, because the second send replaces
		// the first.
		NativeActivity.sqexLocalNotificationSend( "first", future - 60, 5 );
		NativeActivity.sqexLocalNotificationSend( "Stamina is full", future, 5, "notify_l" );
		assertEquals( 1, alarms.getScheduledAlarms().size() );
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Expected: an RTC_WAKEUP alarm at exactly future * 1000 ms whose intent targets
		// LocalNotificationReceiver.
		assertEquals( AlarmManager.RTC_WAKEUP, alarm.getType() );
		assertEquals( future * 1000, alarm.getTriggerAtMs() );
		assertEquals( LocalNotificationReceiver.class.getName(), shadowOf( alarm.operation ).getSavedIntent().getComponent().getClassName() );

		alarms.fireAlarm( alarm );
		shadowOf( Looper.getMainLooper() ).idle();
		Notification n = shadowOf( nm ).getNotification( 5 );
		assertEquals( "Stamina is full", n.extras.getString( Notification.EXTRA_TEXT ) );
		assertEquals( "android.app.Notification$BigPictureStyle", style( n ) );
		// Tapping the notification opens NativeActivity.
		assertEquals( NativeActivity.class.getName(), shadowOf( n.contentIntent ).getSavedIntent().getComponent().getClassName() );
	}

	@Test
	public void clearCancelsOnlyThatNotification()
	{
		NativeActivity.sqexLocalNotificationSend( "five", future, 5 );
		NativeActivity.sqexLocalNotificationSend( "six", future, 6 );
		// Clearing key 5 leaves only the alarm whose PendingIntent request code is 6.
		NativeActivity.sqexLocalNotificationClear( 5 );
		assertEquals( 1, alarms.getScheduledAlarms().size() );
		assertEquals( 6, shadowOf( alarms.peekNextScheduledAlarm().operation ).getRequestCode() );
	}

	@Test
	public void rebootSchedulesStoredNotificationsAgain()
	{
		NativeActivity.sqexLocalNotificationSend( "five", future, 5, "notify_l" );
		NativeActivity.sqexLocalNotificationSend( "six", future, 6 );
		// Key 8 is due at future - 7200 seconds, which is one hour in the past, so it is not
		// rescheduled after the reboot.
		NativeActivity.sqexLocalNotificationSend( "gone", future - 7200, 8 );
		NativeActivity.sqexLocalNotificationClear( 6 );
		// the reboot drops every alarm
		while( alarms.getNextScheduledAlarm() != null ) {
		}

		// Only key 5 is expected back, since key 6 was cleared and key 8 is already past.
		app.sendBroadcast( new Intent( "android.intent.action.BOOT_COMPLETED" ).setPackage( app.getPackageName() ) );
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( 1, alarms.getScheduledAlarms().size() );
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals( future * 1000, alarm.getTriggerAtMs() );
		alarms.fireAlarm( alarm );
		shadowOf( Looper.getMainLooper() ).idle();
		// The rescheduled notification keeps both its text and its picture style.
		assertEquals( "five", shadowOf( nm ).getNotification( 5 ).extras.getString( Notification.EXTRA_TEXT ) );
		assertEquals( "android.app.Notification$BigPictureStyle", style( shadowOf( nm ).getNotification( 5 ) ) );
	}

	@Test
	public void serviceBelowApi26PostsAndSkipsEmptyMessage() throws Exception
	{
		// Key 4 has an empty message and must post nothing, while key 9 must post.
		Intent empty = new Intent( app, LocalNotificationService.class ).putExtra( "MESSAGE", "" ).putExtra( "PRIMARY_KEY", 4 );
		Intent intent = new Intent( app, LocalNotificationService.class ).putExtra( "MESSAGE", "Daily bonus" ).putExtra( "PRIMARY_KEY", 9 );
		// The service is driven directly through onStartCommand rather than by starting it.
		LocalNotificationService service = Robolectric.buildService( LocalNotificationService.class, empty ).create().get();
		service.onStartCommand( empty, 0, 1 );
		service.onStartCommand( intent, 0, 2 );
		// Polls for up to 500 × 10 ms before checking that exactly one notification, id 9, was
		// posted.
		for( int i = 0; i < 500 && shadowOf( nm ).size() == 0; i++ ) {
			Thread.sleep( 10 );
		}
		assertEquals( 1, shadowOf( nm ).size() );
		assertEquals( "Daily bonus", shadowOf( nm ).getNotification( 9 ).extras.getString( Notification.EXTRA_TEXT ) );
	}
}
