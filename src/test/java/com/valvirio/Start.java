/*
 * Launches the app's NativeActivity under Robolectric and prints what a sequence of its static
 * calls returns: sign-in, achievements, the billing helper and product price, a purchase, the
 * device token and a local notification. Before launch, an InAppBillingStore with one catalogue
 * product is registered so that binding to the billing service reaches it. Work that the calls
 * post to the main looper only runs when the test idles that looper, so each status is read after
 * an idle.
 */
package com.valvirio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Android launches NativeActivity as the launcher activity, with the Play Store
 * stand-in bound for billing, then the game's scripts make a few calls and this prints what comes back.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		InAppBillingStore store = new InAppBillingStore();
		// Micros are millionths of a currency unit, so 120000000 is 120 yen, matching the "¥120"
		// display price.
		store.addProduct( "gem_100", "¥120", 120000000L, "JPY" );
		// Registered before the activity is built and CreateHelper runs, so that any bind made
		// while they run already resolves to this store.
		installPlayStore( app, store );

		Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		Robolectric.buildActivity( NativeActivity.class, launch ).setup();
		NativeActivity.sqexEnableDebugLog( true );
		System.out.println( "launched: " + launch.getComponent().getClassName() + ", versionCode " + NativeActivity.getVersionCode() );

		System.out.println( "SingIn() = " + NativeActivity.SingIn() + ", status " + NativeActivity.GetSigninStatus() );
		// Runs whatever SingIn queued on the main looper, so the status read next can differ from
		// the one printed above.
		shadowOf( Looper.getMainLooper() ).idle();
		System.out.println( "after connecting: status " + NativeActivity.GetSigninStatus() + ", IsOKAchievement() = " + NativeActivity.IsOKAchievement() );

		NativeActivity.CreateHelper( "" );
		// Polls at most 500 times at 10 ms, about 5 seconds, idling the looper each round; it
		// stops early once the helper reports created, and otherwise falls through, so the next
		// line can print false.
		for( int i = 0; i < 500 && !NativeActivity.IsCreatedPurchaseHelper(); i++ ) {
			Thread.sleep( 10 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		NativeActivity.CreateSkuValueList( "gem_100" );
		System.out.println( "billing: created " + NativeActivity.IsCreatedPurchaseHelper() + ", error " + NativeActivity.IsPurchaseHelperError()
				+ ", gem_100 costs " + NativeActivity.GetSkuValue( "gem_100" ) + " (" + NativeActivity.sqexGetPriceMicro( "gem_100" )
				+ " micros " + NativeActivity.GetPriceCurrencyCode( "gem_100" ) + ")" );
		NativeActivity.StartPurchase( "gem_100" );
		System.out.println( "StartPurchase(gem_100): billing code " + NativeActivity.GetBillingCode() + ", request code " + NativeActivity.GetRequestCode() );

		System.out.println( "device token: " + NativeActivity.sqexGetDeviceToken() );
		// The time is in seconds, now plus 3600, so one hour ahead; 7 is the notification number
		// printed below.
		NativeActivity.sqexLocalNotificationSend( "Your stamina is full!", System.currentTimeMillis() / 1000 + 3600, 7 );
		// AlarmManager trigger times are in milliseconds, so this prints about the seconds value
		// above times 1000.
		System.out.println( "local notification 7 scheduled at " + shadowOf( app.getSystemService( android.app.AlarmManager.class ) ).getNextScheduledAlarm().getTriggerAtMs() );
	}

	// The Play Store as a device has it: Android binds the billing service to this store.
	static void installPlayStore( Application app, InAppBillingStore store )
	{
		Intent bind = new Intent( InAppBillingStore.BIND_ACTION ).setPackage( InAppBillingStore.PACKAGE );
		// A bindService call whose intent matches this action and package is answered with the
		// store as the service binder, under the given component name.
		shadowOf( app ).setComponentNameAndServiceForBindServiceForIntent( bind,
				new ComponentName( InAppBillingStore.PACKAGE, InAppBillingStore.class.getName() ), store );
	}
}
