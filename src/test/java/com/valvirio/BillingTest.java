/*
 * Robolectric tests that drive billing through NativeActivity's static entry points against an
 * InAppBillingStore. Each test installs a store, builds the activity, and creates the helper with
 * the public half of a freshly generated RSA key pair. It then polls until setup either succeeds
 * or fails. A purchase is completed by calling onActivityResult with request code 10001 and a JSON
 * signed by the matching private key, so a signature from any other key must be rejected. The
 * assertions pin down the billing and request codes NativeActivity reports after each step.
 */
package com.valvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private NativeActivity activity;

	// Test code alone makes the store paid: it sells, owns what was bought and consumes it.
	static class PaidStore extends InAppBillingStore
	{
		/**
		 * These lists are what getPurchases reports as owned. Tests add to them to make an item
		 * owned, and a successful consume empties both.
		 */
		final ArrayList<String> data = new ArrayList<String>();
		final ArrayList<String> signatures = new ArrayList<String>();
		/**
		 * Zero makes consumePurchase succeed and clear the owned lists. Any other value is
		 * returned as the failure code and leaves the lists unchanged.
		 */
		int consumeResponse = 0;

		@Override public Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload )
		{
			Bundle bundle = response( 0 );
			// The buy intent is a PendingIntent so the helper can start it with
			// startIntentSenderForResult.
			bundle.putParcelable( "BUY_INTENT", PendingIntent.getActivity( RuntimeEnvironment.getApplication(), 0, new Intent( "buy" ), PendingIntent.FLAG_IMMUTABLE ) );
			return bundle;
		}

		@Override public Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken )
		{
			Bundle bundle = response( 0 );
			bundle.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", data );
			bundle.putStringArrayList( "INAPP_DATA_SIGNATURE_LIST", signatures );
			return bundle;
		}

		@Override public int consumePurchase( int apiVersion, String packageName, String purchaseToken )
		{
			if( consumeResponse == 0 ) {
				data.clear();
				signatures.clear();
			}
			return consumeResponse;
		}
	}

	/**
	 * One key pair per test instance. Its public half configures the helper and its private half
	 * signs purchases.
	 */
	private final KeyPair keys = rsa();
	/**
	 * The purchase JSON whose productId and purchaseToken the purchase, query and consume paths
	 * look up.
	 */
	private final String json = "{\"productId\":\"gem_100\",\"purchaseToken\":\"token-1\",\"developerPayload\":\"\"}";

	private static KeyPair rsa()
	{
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
			generator.initialize( 1024 );
			return generator.generateKeyPair();
		} catch( Exception e ) {
			// Rethrown as an AssertionError so that a field initialiser can call this method
			// without a throws clause.
			throw new AssertionError( e );
		}
	}

	private String sign( KeyPair pair, String text ) throws Exception
	{
		// Uses the same algorithm and UTF-8 encoding as IabHelper.toPurchase, so a signature from
		// the matching key verifies byte for byte.
		Signature signer = Signature.getInstance( "SHA1withRSA" );
		signer.initSign( pair.getPrivate() );
		signer.update( text.getBytes( "UTF-8" ) );
		// Standard Base64 without line breaks, which the helper's Base64.DEFAULT decoding accepts.
		return Base64.getEncoder().encodeToString( signer.sign() );
	}

	private void start( InAppBillingStore store ) throws Exception
	{
		// A null store skips installation, so setup finds no billing service.
		if( store != null ) {
			Start.installPlayStore( app, store );
		}
		activity = Robolectric.buildActivity( NativeActivity.class ).setup().get();
		NativeActivity.CreateHelper( Base64.getEncoder().encodeToString( keys.getPublic().getEncoded() ) );
		// Setup completes in a service callback. The loop therefore idles the main looper for up
		// to 500 rounds of 10 ms, about 5 seconds, until either flag is set.
		for( int i = 0; i < 500 && !NativeActivity.IsCreatedPurchaseHelper() && !NativeActivity.IsPurchaseHelperError(); i++ ) {
			Thread.sleep( 10 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
	}

	private void buy( String signature )
	{
		NativeActivity.StartPurchase( "gem_100" );
		Intent result = new Intent().putExtra( "RESPONSE_CODE", 0 ).putExtra( "INAPP_PURCHASE_DATA", json ).putExtra( "INAPP_DATA_SIGNATURE", signature );
		// The purchase result is delivered by hand with request code 10001, RESULT_OK and the two
		// extras IabHelper reads.
		activity.onActivityResult( 10001, Activity.RESULT_OK, result );
	}

	@Test
	public void setupAndPrices() throws Exception
	{
		InAppBillingStore store = new InAppBillingStore();
		store.addProduct( "gem_100", "$0.99", 990000L, "USD" );
		store.addProduct( "gem_500", "€4.99", 4990000L, "EUR" );
		start( store );
		assertTrue( NativeActivity.IsCreatedPurchaseHelper() );
		assertFalse( NativeActivity.IsPurchaseHelperError() );

		// SKUs are passed as one comma-separated string.
		NativeActivity.CreateSkuValueList( "gem_100,gem_500" );
		assertEquals( "$0.99", NativeActivity.GetSkuValue( "gem_100" ) );
		// The micros price comes back as text: 4990000 for a price of 4.99.
		assertEquals( "4990000", NativeActivity.sqexGetPriceMicro( "gem_500" ) );
		assertEquals( "EUR", NativeActivity.GetPriceCurrencyCode( "gem_500" ) );
		assertEquals( "", NativeActivity.GetSkuValue( "gem_unknown" ) );
	}

	@Test
	public void setupWithoutStoreIsAnError() throws Exception
	{
		start( null );
		assertTrue( NativeActivity.IsPurchaseHelperError() );
		NativeActivity.StartPurchase( "gem_100" );
		// Without a store, setup fails and a purchase attempt then reports request code 1.
		assertEquals( 1, NativeActivity.GetRequestCode() );
	}

	@Test
	public void purchaseOnUnpaidStoreIsCancelled() throws Exception
	{
		start( new InAppBillingStore() );
		NativeActivity.StartPurchase( "gem_100" );
		// A plain InAppBillingStore reports billing code 0 and request code 1 for a purchase.
		assertEquals( 0, NativeActivity.GetBillingCode() );
		assertEquals( 1, NativeActivity.GetRequestCode() );
	}

	@Test
	public void paidPurchaseThenConsume() throws Exception
	{
		PaidStore store = new PaidStore();
		start( store );
		String signature = sign( keys, json );
		buy( signature );
		// The buy intent was started with request code 10001, the same code buy() feeds back.
		assertEquals( 10001, shadowOf( activity ).getLastIntentSenderRequest().requestCode );
		assertEquals( 2, NativeActivity.GetBillingCode() );
		assertEquals( 0, NativeActivity.GetRequestCode() );
		assertEquals( json, NativeActivity.GetPurchase() );
		assertEquals( signature, NativeActivity.GetSignature() );
		assertEquals( "gem_100", NativeActivity.GetPurchaseProductId() );

		// Registering the purchase as owned lets the test check that ConsumeAsync emptied the
		// store's lists.
		store.data.add( json );
		store.signatures.add( signature );
		NativeActivity.ConsumeAsync();
		assertEquals( 4, NativeActivity.GetBillingCode() );
		assertEquals( json, NativeActivity.GetPurchase() );
		assertTrue( store.data.isEmpty() );
	}

	@Test
	public void purchaseWithBadSignatureFails() throws Exception
	{
		start( new PaidStore() );
		// The JSON is signed with a different key pair, so verification fails and no purchase text
		// is kept.
		buy( sign( rsa(), json ) );
		assertEquals( 0, NativeActivity.GetBillingCode() );
		assertEquals( 1, NativeActivity.GetRequestCode() );
		assertEquals( "", NativeActivity.GetPurchase() );
	}

	@Test
	public void consumeFailureIsCode5() throws Exception
	{
		PaidStore store = new PaidStore();
		start( store );
		buy( sign( keys, json ) );
		store.data.add( json );
		store.signatures.add( sign( keys, json ) );
		// A non-zero consume response makes the store refuse the consume, and the test expects
		// billing code 5.
		store.consumeResponse = 6;
		activity.Consume();
		assertEquals( 5, NativeActivity.GetBillingCode() );
	}

	@Test
	public void alreadyOwnedInfoAndRestore() throws Exception
	{
		PaidStore store = new PaidStore();
		start( store );
		// Nothing is owned yet, so AlreadyOwnedInfo is false until the lists are filled.
		assertFalse( NativeActivity.AlreadyOwnedInfo() );

		String signature = sign( keys, json );
		store.data.add( json );
		store.signatures.add( signature );
		assertTrue( NativeActivity.AlreadyOwnedInfo() );
		assertEquals( json, NativeActivity.GetPurchase() );
		assertEquals( signature, NativeActivity.GetSignature() );

		// restore is expected to consume the owned purchase, which empties the store's lists.
		activity.restore();
		assertTrue( store.data.isEmpty() );
	}

	@Test
	public void resetPurchaseClearsFieldsAndStateWhenAll() throws Exception
	{
		start( new PaidStore() );
		buy( sign( keys, json ) );
		// ResetPurchase(false) clears the purchase text but keeps billing code 2.
		// ResetPurchase(true) also resets both codes and drops the helper.
		activity.ResetPurchase( false );
		assertEquals( "", NativeActivity.GetPurchase() );
		assertEquals( 2, NativeActivity.GetBillingCode() );
		activity.ResetPurchase( true );
		assertEquals( 0, NativeActivity.GetBillingCode() );
		assertEquals( -1, NativeActivity.GetRequestCode() );
		assertFalse( NativeActivity.IsCreatedPurchaseHelper() );
	}
}
