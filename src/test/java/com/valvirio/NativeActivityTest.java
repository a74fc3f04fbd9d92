/*
 * Robolectric tests of NativeActivity startup. The games client is built unless the manifest
 * metadata disables it. Clearing the registration-id cache removes only its two keys. Debug output
 * follows the debug switch, and the reported version code matches the manifest.
 */
package com.valvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.util.debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private void launch()
	{
		// Launching with the package's launch intent starts the activity the way the launcher
		// would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		Robolectric.buildActivity( NativeActivity.class, launch ).setup();
	}

	@Test
	public void startBuildsThePlayGamesClientUnlessTheManifestDisablesIt()
	{
		launch();
		assertTrue( ShadowLog.getLogsForTag( "libSqexKenja" ).get( 0 ).msg.contains( "v1.1.3p4" ) );
		assertTrue( NativeActivity.SingIn() );

		// Setting DisableGooglePlayGameService in the manifest metadata before a second launch
		// makes SingIn return false.
		shadowOf( app.getPackageManager() ).getInternalMutablePackageInfo( app.getPackageName() )
			.applicationInfo.metaData.putBoolean( "DisableGooglePlayGameService", true );
		launch();
		assertFalse( NativeActivity.SingIn() );
	}

	@Test
	public void registrationIdCacheClearRemovesIdAndVersion()
	{
		launch();
		SharedPreferences prefs = app.getSharedPreferences( "NativeActivity", 0 );
		// enablePush is stored alongside the two keys to check that the clear leaves other keys in
		// place.
		prefs.edit().putString( "registration_id", "reg" ).putInt( "appVersion", 1 ).putBoolean( "enablePush", false ).commit();
		NativeActivity.sqexRegistrationIdCashClear();
		assertFalse( prefs.contains( "registration_id" ) );
		assertFalse( prefs.contains( "appVersion" ) );
		assertTrue( prefs.contains( "enablePush" ) );
	}

	@Test
	public void debugLogPrintsOnlyWhileOn()
	{
		launch();
		NativeActivity.sqexEnableDebugLog( false );
		NativeActivity.SingIn();
		assertTrue( ShadowLog.getLogsForTag( "debug" ).isEmpty() );
		NativeActivity.sqexEnableDebugLog( true );
		NativeActivity.SingIn();
		// The static switch is reset before the assertion, so a failing assertion does not leave
		// logging on for later tests.
		debug.Enable = false;
		// Only the second SingIn, made while logging was on, wrote to the debug tag.
		assertEquals( "call sing-in", ShadowLog.getLogsForTag( "debug" ).get( 0 ).msg );
	}

	@Test
	public void versionCodeIsTheManifests()
	{
		launch();
		assertEquals( 1, NativeActivity.getVersionCode() );
	}
}
