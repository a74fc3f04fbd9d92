// Stand-in for Firebase's push message. A push intent's extras: "from" (the sender),
// "gcm.notification.body" (a notification payload's body), every other string is the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
	static final String NOTIFICATION_BODY = "gcm.notification.body";

	private final Bundle mExtras;

	public RemoteMessage( Bundle extras )
	{
		mExtras = extras;
	}

	public String getFrom()
	{
		return mExtras.getString( "from" );
	}

	public Map<String, String> getData()
	{
		Map<String, String> data = new HashMap<String, String>();
		for( String key : mExtras.keySet() ) {
			if( !key.equals( "from" ) && !key.equals( NOTIFICATION_BODY ) && mExtras.get( key ) instanceof String ) {
				data.put( key, mExtras.getString( key ) );
			}
		}
		return data;
	}

	public Notification getNotification()
	{
		return mExtras.containsKey( NOTIFICATION_BODY ) ? new Notification( mExtras.getString( NOTIFICATION_BODY ) ) : null;
	}

	public static class Notification
	{
		private final String mBody;

		Notification( String body )
		{
			mBody = body;
		}

		public String getBody()
		{
			return mBody;
		}
	}
}
