// Stand-in for Firebase's push delivery service (the real one needs Google Play services and the
// push server): when Android starts the service with an intent that carries a push, it builds a
// RemoteMessage from the intent's extras and calls onMessageReceived on the calling thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	public void onMessageReceived( RemoteMessage remoteMessage )
	{
	}

	@Override public int onStartCommand( Intent intent, int flags, int startId )
	{
		if( intent != null && intent.getExtras() != null ) {
			onMessageReceived( new RemoteMessage( intent.getExtras() ) );
		}
		stopSelf( startId );
		return START_NOT_STICKY;
	}

	@Override public IBinder onBind( Intent intent )
	{
		return null;
	}
}
