/*
 * Robolectric tests of the games sign-in state that NativeActivity exposes through static methods.
 * They check the sign-in status values around connecting and signing out. They check that
 * achievements can be unlocked or shown only while signed in. They also check how activity results
 * for request codes 9001 and 9002, and connection failures, become dialogs, resolutions or
 * sign-outs.
 */
package com.valvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GamesTest
{
	private NativeActivity activity;

	@Before
	public void launch()
	{
		// Each test gets a freshly built activity.
		activity = Robolectric.buildActivity( NativeActivity.class ).setup().get();
	}

	private String string( String name )
	{
		// Looks up a string resource by name, so expected dialog texts come from the app's own
		// resources.
		return activity.getString( activity.getResources().getIdentifier( name, "string", activity.getPackageName() ) );
	}

	private void signIn()
	{
		NativeActivity.SingIn();
		// Idling the main looper lets the pending connection finish.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void signInConnectsAndSignsOut()
	{
		assertTrue( NativeActivity.SingIn() );
		// Right after SingIn the status is 1. It becomes 2 only once the main looper runs, and a
		// second SingIn while connected returns it to 0.
		assertEquals( 1, NativeActivity.GetSigninStatus() );
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( 2, NativeActivity.GetSigninStatus() );
		assertTrue( NativeActivity.IsOKAchievement() );

		assertTrue( NativeActivity.SingIn() );
		assertEquals( 0, NativeActivity.GetSigninStatus() );
		assertFalse( NativeActivity.IsOKAchievement() );
	}

	@Test
	public void unlockAchievementOnlyWhileSignedIn()
	{
		NativeActivity.UnlockAchievement( "signed_out_achievement" );
		// Games.Achievements.unlocked records unlocked ids, so an unlock made while signed out
		// must not appear in it.
		assertFalse( Games.Achievements.unlocked.contains( "signed_out_achievement" ) );
		signIn();
		NativeActivity.UnlockAchievement( "first_clear" );
		assertTrue( Games.Achievements.unlocked.contains( "first_clear" ) );
	}

	@Test
	public void showAchievementsWhileSignedInAndResult10001Disconnects()
	{
		ShadowActivity shadow = shadowOf( activity );
		NativeActivity.ShowAchievements();
		// While signed out, ShowAchievements starts nothing. While signed in, it starts an
		// activity for request code 9002.
		assertNull( shadow.getNextStartedActivityForResult() );
		signIn();
		NativeActivity.ShowAchievements();
		assertEquals( 9002, shadow.getNextStartedActivityForResult().requestCode );
		// A result code of 10001 for request 9002 leaves achievements unavailable.
		activity.onActivityResult( 9002, 10001, null );
		assertFalse( NativeActivity.IsOKAchievement() );
	}

	@Test
	public void refusedSignInShowsErrorAndSignsOut()
	{
		NativeActivity.SingIn();
		// A cancelled sign-in result leaves the status at 0 and shows the sign-in failure dialog.
		activity.onActivityResult( 9001, Activity.RESULT_CANCELED, null );
		assertEquals( 0, NativeActivity.GetSigninStatus() );
		ShadowAlertDialog dialog = shadowOf( ShadowAlertDialog.getLatestAlertDialog() );
		assertEquals( string( "signin_failure" ), dialog.getTitle() );
		assertEquals( string( "signin_other_error" ), dialog.getMessage() );

		// A later RESULT_OK for request 9001 reconnects, and after idling the status reaches 2.
		activity.onActivityResult( 9001, Activity.RESULT_OK, null );
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( 2, NativeActivity.GetSigninStatus() );
	}

	@Test
	public void connectionFailureIsResolvedOrShown()
	{
		// A failure without a resolution intent shows the fallback message and leaves the status
		// at 0.
		activity.onConnectionFailed( new ConnectionResult( 8, null, "internal error" ) );
		assertEquals( 0, NativeActivity.GetSigninStatus() );
		assertEquals( string( "signin_other_error" ), shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage() );

		NativeActivity.SingIn();
		PendingIntent resolution = PendingIntent.getActivity( activity, 0, new Intent( "sign-in" ), PendingIntent.FLAG_IMMUTABLE );
		// A failure that carries a resolution is started for request code 9001, and the status
		// stays at 1.
		activity.onConnectionFailed( new ConnectionResult( 4, resolution, "sign in required" ) );
		assertEquals( 9001, shadowOf( activity ).getLastIntentSenderRequest().requestCode );
		assertEquals( 1, NativeActivity.GetSigninStatus() );
	}
}
