// Stand-in for Play Games: its API and scope, sign-out, and achievements, which it keeps in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public final class Games
{
	public static final Api		API = new Api();
	public static final Scope	SCOPE_GAMES = new Scope( "https://www.googleapis.com/auth/games" );

	public static void signOut( GoogleApiClient client )
	{
		client.disconnect();
	}

	public static final class Achievements
	{
		// The ids unlocked so far.
		public static final Set<String> unlocked = new HashSet<String>();

		public static void unlock( GoogleApiClient client, String id )
		{
			if( !client.isConnected() ) {
				throw new IllegalStateException( "GoogleApiClient is not connected yet." );
			}
			unlocked.add( id );
		}

		public static Intent getAchievementsIntent( GoogleApiClient client )
		{
			return new Intent( "com.google.android.gms.games.SHOW_ACHIEVEMENTS" );
		}
	}
}
