// Stand-in for Google Play services' API client (a sign-in service these machines lack): connect()
// always succeeds and answers onConnected later on the main thread, as the real client does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected( Bundle connectionHint );
		void onConnectionSuspended( int cause );
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed( ConnectionResult result );
	}

	private final List<ConnectionCallbacks>	mCallbacks;
	private final Handler					mHandler = new Handler( Looper.getMainLooper() );
	private boolean							mConnected = false;

	private final Runnable mConnect = new Runnable() {
		@Override public void run()
		{
			mConnected = true;
			for( ConnectionCallbacks callbacks : mCallbacks ) {
				callbacks.onConnected( null );
			}
		}
	};

	private GoogleApiClient( Builder builder )
	{
		mCallbacks = builder.mCallbacks;
	}

	/**
	 * Unlike the real client, which does nothing when already connected, this posts the callback
	 * again, so every call to connect fires onConnected once more.
	 */
	public void connect()
	{
		mHandler.removeCallbacks( mConnect );
		mHandler.post( mConnect );
	}

	public void disconnect()
	{
		mHandler.removeCallbacks( mConnect );
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public static final class Builder
	{
		private final List<ConnectionCallbacks>	mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder( Context context )
		{
		}

		public Builder addConnectionCallbacks( ConnectionCallbacks callbacks )
		{
			mCallbacks.add( callbacks );
			return this;
		}

		/**
		 * The listener is dropped, so onConnectionFailed is never called, unlike the real client,
		 * which calls it when connecting fails.
		 */
		public Builder addOnConnectionFailedListener( OnConnectionFailedListener listener )
		{
			return this;
		}

		public Builder addApi( Api api )
		{
			return this;
		}

		public Builder addScope( Scope scope )
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient( this );
		}
	}
}
