/*
 * Connects a Unity player activity to Google Play game sign-in and achievements, to in-app billing
 * through IabHelper, and to push-token and local-notification helpers. The live instance is kept
 * in a static field so the static methods called from the Unity side can read and write its
 * fields. Those fields serve as polled state: sign-in status, billing state, request code, and the
 * purchase JSON and signature. Billing needs CreateHelper first, which sets up the helper and
 * queries inventory. StartPurchase then launches a purchase whose result returns through
 * onActivityResult to the purchase listener, and ConsumeAsync's listener records the consumed
 * purchase. The game client is built in onCreate only when Play services are available and the
 * manifest flag does not disable it.
 */
package com.valvirio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.example.util.debug;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeActivity extends com.unity3d.player.UnityPlayerActivity implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
                                                                                    com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Sign-in states kept in mGameServiceSigninState and returned unchanged by GetSigninStatus.
	 * Only SingIn sets CONNECTING, and while it is set further SingIn calls are refused until
	 * onConnected, onConnectionSuspended, onConnectionFailed or a failed sign-in result replaces
	 * it.
	 */
	static final int GAME_SERVICE_SIGNOUT = 0;
	static final int GAME_SERVICE_CONNECTING = 1;
	static final int GAME_SERVICE_SIGNIN = 2;
	private int		mGameServiceSigninState = GAME_SERVICE_SIGNOUT;

	/**
	 * Passed to the Play services error dialog; any non-OK result for this code makes
	 * onActivityResult finish the activity.
	 */
	static final int REQUEST_GOOGLE_PLAY_SERVICES = 9000;
	private com.example.util.IabHelper	mHelper;				// Purchase
	/**
	 * Set in onCreate; the static methods below reach the instance state through this reference.
	 */
	private static NativeActivity		gThisActivity = null;	// My Activity
	/**
	 * Set true by the inventory listener whether the query succeeded or failed; cleared by
	 * ResetPurchase(true).
	 */
	private boolean						mIsCreatedHelper;
	/**
	 * When true, StartPurchase reports request code 1 at once instead of launching a purchase
	 * flow.
	 */
	private boolean 					mHelperError;			// ヘルパー作成中にエラーを受け取ったか
	/**
	 * Remembered by StartPurchase so Consume and ConsumeAsync can look up the purchase token for
	 * the same product.
	 */
	private String						mProductId = "";		// Purchase

	private com.google.android.gms.common.api.GoogleApiClient			mGoogleApiClient = null;
	static final int													RC_SIGN_IN = 9001;
	static final int													RC_SHOW_ACHIEVE = 9002;
	static final String												KEY_REG_ID = "registration_id";
	static final String												KEY_APP_VERSION = "appVersion";
	/**
	 * True while a sign-in resolution screen is open; onConnectionFailed ignores failures until
	 * the RC_SIGN_IN result clears it.
	 */
	private boolean 													mResolvingConnectionFailure = false;
	/**
	 * Allows one automatic resolution on the first connection failure; cleared after that attempt.
	 */
	private boolean 													mAutoStartSignInFlow = true;
	/**
	 * Set by SingIn so that an explicit request gets its own resolution attempt after the
	 * automatic one is spent.
	 */
	private boolean 													mIsPushSignInButton = false;
	/**
	 * -1 means no billing result yet, 1 is the error value set by this class, and any other value
	 * is a raw billing response.
	 */
	private int															mRequestCode = -1;
	private     String													mPurchase = "";
	private     String													mSignature = "";
	/**
	 * 0 idle or failed, 1 purchase launched, 2 purchase finished, 4 consume succeeded, 5 consume
	 * failed.
	 */
	private		int														mBillingState = 0;
	LocalNotification													m_ln;

	// for GooglePlayGameService の無効化　AndroidManifest.xml の DisableGooglePlayGameService metadata で変更する
	private boolean IsDisableAchivement(){
		// Any exception leaves false, so game services stay enabled; for example, a missing
		// metadata bundle makes metaData null and the access throws.
		boolean IsDisable = false;
		try {
			android.content.pm.ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
			IsDisable = appInfo.metaData.getBoolean("DisableGooglePlayGameService");
		}catch(Exception e){
			System.out.println(e.toString());
		}
		return IsDisable;
	}
	////
	// OnCreate.
	////
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//versionを表示させる
		String Version ="libSqexKenja       : v1.1.3p4\n";
		Version += "google.firebase    : 10.0.+\n";
		Version += "support-v4         : 25.+";
		android.util.Log.d("libSqexKenja",Version);

		debug.log("onCreate");

		// マイアクティビティ登録
		gThisActivity = this;
		if(gThisActivity == null){
			debug.logError("This Null");
		}

		// GooglePlayServicesチェック
		if( checkGooglePlayServices() ){
			// Play-Service Start
			// フル機能の場合は実行
			if( IsDisableAchivement() == false ){
				// Reached only when Play services report success and the flag is absent or false;
				// otherwise mGoogleApiClient stays null, and the game-service methods return false
				// or SIGNOUT.
				System.out.println("setupGoogleServices start!");
				setupGoogleServices();
			}
		}
	}
	
	/**
	 * With is_all_reset also true, billing state returns to 0, request code to -1 and both helper
	 * flags to false; DisposeHelper depends on this before a new helper is made.
	 */
	public void ResetPurchase(boolean is_all_reset){
		if( is_all_reset ){
			mBillingState = 0;			// Purchase State
			mRequestCode = -1;			// Response Code
			mIsCreatedHelper = false;
			mHelperError = false;
		}
		mPurchase = "";
		mSignature = "";
		mProductId = "";
	}
	////
	// OnDestroy.
	// 廃棄
	////
	@Override protected void onDestroy()
	{
		super.onDestroy();
		debug.log("onDestroy");
		// Disposes the helper and clears all purchase state before the game client is
		// disconnected.
		DisposeHelper();
		if( mGoogleApiClient != null ) {
			mGoogleApiClient.disconnect();
		}
	}
	////
	// OnPause.
	// ポーズ
	////
	@Override protected void onPause()
	{
		super.onPause();
		debug.log("onPause");
	}
	////
	// OnResume.
	// 再開
	////
	@Override protected void onResume()
	{
		super.onResume();
		debug.log("onResume");
	}
	/**
	 * Request code 10001 is the code StartPurchase passes. When IabHelper handles it, the first
	 * test is false, so the result drops through, and with a game client present it still reaches
	 * super.onActivityResult.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		debug.log("onActivityResult:"+requestCode+":"+resultCode);

		// google Billing (10001 = purchase request code)
		if( (requestCode == 10001)
					&& (mHelper != null)
					&& !mHelper.handleActivityResult(requestCode, resultCode, data) )
		{
			// IabHelper が処理しなかった場合
			debug.logError("onActivityResult: handle ");
		}
		// not" billing"
		// google Play Games opt_In Activity Result.
		else if( (requestCode == REQUEST_GOOGLE_PLAY_SERVICES)
			 	    && (resultCode != RESULT_OK) )
		{
			// The user did not resolve the Play services problem, so the activity ends and the
			// superclass never sees this result.
			finish();
			return;
		}

		// google services true process
		else if( mGoogleApiClient != null )
		{
			debug.log("onActivityResult:RC_SIGN_IN");
			if (requestCode == RC_SIGN_IN) {
				// Both flags are cleared so the next connection failure is treated as a fresh one;
				// an OK result retries the connection.
				mResolvingConnectionFailure = false;
				mIsPushSignInButton = false;
				if (resultCode == RESULT_OK) {
					mGoogleApiClient.connect();
				} else {
					// Resource ids are looked up by name at run time; a missing name yields 0.
					int error_id = getResources().getIdentifier("signin_failure", "string", getPackageName());
					int msg_id = getResources().getIdentifier("signin_other_error", "string", getPackageName());
					BaseGameUtils.showActivityResultError(this, requestCode, resultCode, error_id, msg_id);
					mGameServiceSigninState = GAME_SERVICE_SIGNOUT;
				}
			}
			else if( requestCode == RC_SHOW_ACHIEVE){
				// A result of 10001 from the achievements screen disconnects the client;
				// IsOKAchievement reads the live connection, so it reflects this.
				if( resultCode == 10001 ){
					gThisActivity.mGoogleApiClient.disconnect();
				}
			}
			// intent regist
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	////
	// for BillingHelper verify.
	////
	boolean verifyDeveloperPayload(com.example.util.Purchase p){
		// Every purchase is accepted: the payload is only logged and true returned, so the early
		// return in the purchase listener never runs.
		p.getDeveloperPayload();
		debug.log(p.getDeveloperPayload().toString());
		return true;
	}
 	////
	// for BillingHelper Consume callback
	////
	com.example.util.IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new com.example.util.IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(com.example.util.Purchase purchase, com.example.util.IabResult result) {
			// State is set to 5 first and raised to 4 only on success, so a poller of
			// GetBillingCode can tell a failed consume from a completed one; on success the
			// purchase JSON and signature are refreshed.
			gThisActivity.mBillingState = 5;
			if (result.isSuccess()) {
				mBillingState = 4;
				debug.log("onConsumeFinished"+purchase.toString());
				mPurchase = purchase.getOriginalJson();
				mSignature = purchase.getSignature();
			} else {
				debug.logError("error.onConsumeFinished");
			}
		}
	};
	
	////  
	// Google Play Services availability check
	// return true - services available
	// return false - not available (error dialog shown or activity finished)
	////
  	private boolean checkGooglePlayServices() {
		debug.log("checkGooglePlayServices");
		com.google.android.gms.common.GoogleApiAvailability gps = 
				com.google.android.gms.common.GoogleApiAvailability.getInstance();
		int code = gps.isGooglePlayServicesAvailable(this);
		boolean ret = true;

		// A resolvable error shows the platform dialog: cancelling it finishes the activity, and
		// its result returns under REQUEST_GOOGLE_PLAY_SERVICES. An unresolvable error finishes at
		// once. Both cases return false, so onCreate skips game setup.
		if (code != ConnectionResult.SUCCESS) {
                if( gps.isUserResolvableError(code) ){
                    gps.getErrorDialog(this, code, REQUEST_GOOGLE_PLAY_SERVICES,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            }).show();
                } else {
                    finish();
                }
                ret = false;
		}
		return ret;
	}
	////  
	// App version code
	////
	public static int getVersionCode() {
		android.content.pm.PackageManager pm = gThisActivity.getPackageManager();
		android.content.pm.PackageInfo packageInfo;
		// Stays 0 if the package lookup fails; getRegistrationId compares this value to the stored
		// version.
		int versionCode = 0;
	    try {
	        packageInfo = pm.getPackageInfo(gThisActivity.getPackageName(), 0);
	        versionCode = packageInfo.versionCode;
	    } catch (android.content.pm.PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return versionCode;
	}
	////  
	// Google Play Services  Initialize
	////
  	private void setupGoogleServices() {
		debug.log("S.setupGoogleServices");

		// Builds the client without connecting; connections start only from SingIn or after an OK
		// sign-in result in onActivityResult.
		mGoogleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(com.google.android.gms.games.Games.API)
			.addScope(com.google.android.gms.games.Games.SCOPE_GAMES)
			.build();
			
		debug.log("E.setupGoogleServices");
	}
    @Override
    public void onConnected(Bundle bundle) {
		debug.log("onConnected");

		mGameServiceSigninState = GAME_SERVICE_SIGNIN;
    }
	
	@Override
	public void onConnectionSuspended(int i) {
		debug.log("onConnectionSuspended");
		mGameServiceSigninState = GAME_SERVICE_SIGNOUT;
	}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
		debug.logError("onConnectionFailed"+connectionResult.getErrorCode()+":"+connectionResult.getErrorMessage());

		int msg_id = getResources().getIdentifier("signin_other_error", "string", getPackageName());

		// A resolution is already in progress, so this failure leaves the state untouched.
		if (mResolvingConnectionFailure) {
			debug.logError("Connection Failure");
			return;
		}

		// Only the first automatic failure, or a failure after SingIn, starts resolution; both
		// flags are cleared so one request gets one attempt.
		if (mAutoStartSignInFlow || mIsPushSignInButton) {
			mAutoStartSignInFlow = false;
			mIsPushSignInButton = false;
			if (mGoogleApiClient != null) {

			mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(
                            this, mGoogleApiClient, connectionResult, RC_SIGN_IN,
                            getString(msg_id));
			}
		}

		// If resolution was not started or could not start, the state falls back to SIGNOUT.
		if( !mResolvingConnectionFailure ){
			mGameServiceSigninState = GAME_SERVICE_SIGNOUT;
		}
    }

	public static boolean SingIn() {
		debug.log("call sing-in");

		// Refuses when there is no instance, no client, or a connect is pending. Otherwise the
		// call toggles: not connected leads to connect and CONNECTING, then onConnected sets
		// SIGNIN; connected leads to sign-out, disconnect and SIGNOUT.
		if (gThisActivity == null || gThisActivity.mGoogleApiClient == null || gThisActivity.mGameServiceSigninState == com.valvirio.NativeActivity.GAME_SERVICE_CONNECTING) {
			return false;
		}

		if (! IsOKAchievement()) {
			debug.log("Sing-In");
			gThisActivity.mIsPushSignInButton = true;
			gThisActivity.mResolvingConnectionFailure = false;
			gThisActivity.mGoogleApiClient.connect();

			gThisActivity.mGameServiceSigninState = com.valvirio.NativeActivity.GAME_SERVICE_CONNECTING;
		} else {
			debug.log("Sing-Out");
			com.google.android.gms.games.Games.signOut(gThisActivity.mGoogleApiClient);
			gThisActivity.mGoogleApiClient.disconnect();

			gThisActivity.mGameServiceSigninState = com.valvirio.NativeActivity.GAME_SERVICE_SIGNOUT;
		}
		
		return true;
	}
	public static void UnlockAchievement(String ID){
		try{
			if (gThisActivity != null){
				debug.log("UnlockAchievement");
				
				// Unlocks only over a live connection; any exception from the games API is logged
				// rather than thrown to the caller.
				if( IsOKAchievement() ){
					com.google.android.gms.games.Games.Achievements.unlock(gThisActivity.mGoogleApiClient, ID);
					debug.log("UnlockAchievement:"+ID);
				}
			}
		}
		catch(Exception e){
			debug.logError(e.toString());
		}
	}
	public static void ShowAchievements(){
		try{
			if ((gThisActivity != null) && (IsOKAchievement()) ) {
				debug.log("ShowAchievemnts");

				// The screen's result returns to onActivityResult under RC_SHOW_ACHIEVE.
				gThisActivity.startActivityForResult(com.google.android.gms.games.Games.Achievements.getAchievementsIntent(gThisActivity.mGoogleApiClient),
				                                             RC_SHOW_ACHIEVE);
			}
		}
		catch(Exception e){
			debug.logError(e.toString());
		}
	}

	public static boolean IsOKAchievement() {
		if (gThisActivity == null || gThisActivity.mGoogleApiClient == null ) {
			return false;
		}
		// Reads the live client connection, independent of mGameServiceSigninState.
		return gThisActivity.mGoogleApiClient.isConnected();
	}

	public static int GetSigninStatus() {
		if (gThisActivity == null || gThisActivity.mGoogleApiClient == null) {
			return com.valvirio.NativeActivity.GAME_SERVICE_SIGNOUT;
		}
		return (gThisActivity.mGameServiceSigninState);
	}
	public static int GetRequestCode(){
		return gThisActivity.mRequestCode;
	}
	public static String GetPurchase(){
		return gThisActivity.mPurchase;
	}
	public static String GetSignature(){
		return gThisActivity.mSignature;
	}
	public static int GetBillingCode(){
		return gThisActivity.mBillingState;
	}
	public static String GetPurchaseProductId() {
		String id = "";
		try {
			// Malformed JSON or a missing productId key throws JSONException, which yields the
			// empty id.
			id = new JSONObject(gThisActivity.mPurchase).getString("productId");
		} catch (JSONException ex) {
		}
		return id;
	}
	/*--------------------------------
	*	Purchase Service
	--------------------------------*/
	public static void CreateHelper(String token){
		debug.log("CreateHelper:"+token);
		// HelperResetting
		DisposeHelper();
		// IabHelper generate.
		String base64EncodedPublicKey = token;
		gThisActivity.mHelper = new com.example.util.IabHelper(gThisActivity, base64EncodedPublicKey);
		gThisActivity.mHelper.enableDebugLogging(false);
	        gThisActivity.mHelper.startSetup(new com.example.util.IabHelper.OnIabSetupFinishedListener() {
		    @Override
			public void onIabSetupFinished(com.example.util.IabResult result)
			{
				if (!result.isFailure()) {
                    debug.log("Set up. IabHelper");
	            	gThisActivity.mHelper.queryInventoryAsync(gThisActivity.mGotInventoryListener);
                } else {
	            	// Set up Error.
                    debug.logError("error.IabHelper");
                    gThisActivity.mHelperError = true;
                }
			}
		});
	}
	/**
	*	@func IabHelper 開放
	**/
	public static void DisposeHelper(){
		// Resets purchase state even when no helper exists, so the flags never describe a
		// discarded helper.
		if( gThisActivity != null ) {
			if (gThisActivity.mHelper != null) {
	            gThisActivity.mHelper.dispose();
			}
			gThisActivity.ResetPurchase(true);
			gThisActivity.mHelper = null;
		}
	}
	/*
	**	Product Start　＆　Check
	*/
	public static void StartPurchase(String productid){
		// After a setup error no flow is launched and billing state is not changed; only the
		// request code reports the error.
		if(gThisActivity.mHelperError){
			gThisActivity.mRequestCode = 1;
		}
		else{
			gThisActivity.mProductId = productid;		// Product　ＩＤ
			// Request code -1 marks the result as pending until the purchase listener writes the
			// response.
			gThisActivity.mBillingState = 1;
			gThisActivity.mRequestCode = -1;
			debug.log("startPurchase :"+productid);
        	gThisActivity.mHelper.launchPurchaseFlow(gThisActivity,
				productid, 10001, gThisActivity.mPurchaseFinishedListener);
		}
	}
	/*
	**	Parchase callbak.
	*/
	com.example.util.IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new com.example.util.IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(com.example.util.IabResult result, com.example.util.Purchase purchase) {
			debug.log("OnIabPurchaseFinishedListener :"+result.getResponse());
			// State 2 and the raw response are recorded before success or failure is checked.
			mBillingState = 2;
			mRequestCode = result.getResponse();

			
			if (result.isFailure()) {
				mBillingState = 0;		//  Error Product.
				if (mRequestCode == -1005 || mRequestCode == -1002) {
					mRequestCode = 1;
				}
				debug.logError("error."+result.getResponse());
				// The switch tests the raw response, so codes 1 and 3 through 8 keep their own
				// value, and any other failure ends as 1. For example, response 7 leaves request
				// code 7 with state 0, and -1005 becomes 1.
				switch(result.getResponse())
				{
				/* 問題なし*/
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					break;
				/* エラー扱い */
				default:
					mRequestCode = 1;	// エラーへ
					break;
				}				
				return;
			}

			/* product process */
			debug.log("OnIabPurchaseFinishedListener:"+gThisActivity.mRequestCode);
			// unity Purchase info
			debug.log(gThisActivity.mPurchase);
			debug.log(gThisActivity.mSignature);
				
			// These log lines show the values from before this purchase, because they run ahead of
			// the assignments. On success the state stays 2 and the request code keeps the
			// response.
			gThisActivity.mPurchase = purchase.getOriginalJson();
			gThisActivity.mSignature = purchase.getSignature();
			// verify payload.
			if( !verifyDeveloperPayload(purchase) ) {
				return;
			}
		}
	};
	/*------------
	*	Consume
	*------------*/
	public void Consume()
	{
		debug.log("Counme");
		// Without a token nothing is consumed and the listener never runs, so the billing state
		// stays as the purchase left it.
		String token = mHelper.getPurchaseTokens(getPackageName(), gThisActivity.mProductId);
		if (token != null) {
			mHelper.consume(getPackageName(), token, mConsumeFinishedListener);
		}
		debug.log("E.Counme");
	}
	public static void ConsumeAsync()
	{
		debug.log("ConsumeAsync:"+gThisActivity.mProductId);
		// Static twin of Consume, using the product id stored by StartPurchase; the state changes
		// only when the consume listener runs.
		String token = gThisActivity.mHelper.getPurchaseTokens(gThisActivity.getPackageName(), gThisActivity.mProductId);
		if (token != null) {
			gThisActivity.mHelper.consume(gThisActivity.getPackageName(), token, gThisActivity.mConsumeFinishedListener);
		}
	}
	/**
	**	@func 前回の状態を復元  ⇒ (例）DL済みか否か等を調べる
	**/
	/*
	*	Already Owned Start & Check
	*/
	public static boolean AlreadyOwnedInfo(){  
		String pakageName = gThisActivity.getPackageName();
		debug.log("already_owned_info["+pakageName+"]");
		if(pakageName != null){
			// The helper loads restore data and then receipts; element 0 is read as purchase data
			// and element 1 as the signature. True is returned only when both are non-empty, and
			// both fields are overwritten either way.
			gThisActivity.mHelper.getRestoreData(pakageName);
			String r[] = gThisActivity.mHelper.getReceiptData(pakageName);
			if(( r != null)&&( r.length>0)){
				debug.log("length."+r.length);
				gThisActivity.mPurchase = r[0];
				gThisActivity.mSignature = r[1];
				
				debug.log("purchase :"+gThisActivity.mPurchase);
				debug.log("signature:"+gThisActivity.mSignature);
				if(( gThisActivity.mPurchase.isEmpty()) ||
					( gThisActivity.mSignature.isEmpty()) )  
					return false;
				else
					return true;
			}
			else{
				return false;
			}
		}
		return false;
	}
	void restore() {
		debug.log("restore");
		// get page packageName
		mHelper.getRestoreData(getPackageName());
	    
		// get purchase item.
		String r[] = mHelper.getReceiptData(getPackageName());
		/*
			[0]- purchase data.
			[1]- purchase signature.
		*/
		if( (r != null) ){
			mPurchase = r[0];
			mSignature = r[1];

			debug.log("purchase :"+mPurchase);
			debug.log("signature:"+mSignature);
			// After storing the receipt, every owned item is consumed through the helper.
			mHelper.consumeAll(getPackageName());
		}
	}
	private com.example.util.IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new com.example.util.IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(com.example.util.IabResult result, com.example.util.Inventory inventory) {
			debug.log("onQueryInventoryFinished");
            if (result.isFailure()) {
				// handle error
				debug.logError("error.onQueryInventoryFinished:"+result.getResponse());
            } else {
				debug.log(mHelper.getReceiptData(gThisActivity.getPackageName()).toString());
		    }
            // Set after a failed query too, so created means the setup finished, not that the
            // inventory loaded; mHelperError is left unchanged here.
            gThisActivity.mIsCreatedHelper = true;
            debug.log("reuslt.onQueryInventoryFinished");
		}
	};
	public static void CreateSkuValueList(String product){
		debug.log("CreateSkuValueList");
		// Ids are split on commas without trimming, so "a, b" yields "a" and " b".
		String []skuList = product.split(",");
		gThisActivity.mHelper.CreateSkuValueList(skuList,gThisActivity.getPackageName());
	}
	public static String GetSkuValue(String sku){
		return gThisActivity.mHelper.GetSkuItemValue(sku);
		
	}
	public static String sqexGetPriceMicro(String sku){
		return gThisActivity.mHelper.GetSkuItemValueMicro(sku);		
	}
	public static String GetPriceCurrencyCode(String sku){
		return gThisActivity.mHelper.GetPriceCurrencyCode(sku);		
	}

	public static boolean IsCreatedPurchaseHelper(){
		return gThisActivity.mIsCreatedHelper;
	}
	public static boolean IsPurchaseHelperError(){
		return gThisActivity.mHelperError;
	}

	public static void sqexEnablePushNotification(boolean enablePush){
		// Stored in the private preferences file named after the class's simple name, the same
		// file used for the registration id; commit writes synchronously.
		final SharedPreferences prefs = gThisActivity.getSharedPreferences(NativeActivity.class.getSimpleName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("enablePush",enablePush);
		editor.commit();
	}
	
	public static String sqexGetDeviceToken(){
			// The token can be null until one has been generated.
			return FirebaseInstanceId.getInstance().getToken();
	}
	
	public static void sqexRegistrationIdCashClear(){
		final SharedPreferences prefs = gThisActivity.getSharedPreferences(NativeActivity.class.getSimpleName(), MODE_PRIVATE);
		// Removing both keys makes getRegistrationId return "" until storeRegistrationId runs
		// again.
		prefs.edit().remove(KEY_REG_ID).remove(KEY_APP_VERSION).commit();
	}
	
	private String getRegistrationId() {
	final SharedPreferences prefs = getSharedPreferences(NativeActivity.class.getSimpleName(), MODE_PRIVATE);
	String registrationId = prefs.getString(KEY_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}
		// check if app was updated; if so, the stored registration id is discarded
		int registeredVersion = prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
		if (registeredVersion != getVersionCode()) {
		return "";
		}
		return registrationId;
	}
	
	private void storeRegistrationId(String registrationId) {
	final SharedPreferences prefs = getSharedPreferences(NativeActivity.class.getSimpleName(), MODE_PRIVATE);
	SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_REG_ID, registrationId);
		// Stores the version code together with the id so that getRegistrationId can reject the id
		// after an app update.
		editor.putInt(KEY_APP_VERSION, getVersionCode());
		editor.commit();
	}
	

	public static void sqexLocalNotificationSend(String text, long dateTime,int _id){
		// Same as the four-argument form with no image URL.
		sqexLocalNotificationSend(text,dateTime,_id,null);
	}
	public static void sqexLocalNotificationSend(String text, long dateTime,int _id,String image_url){
		// One LocalNotification is created on first use and shared by send and clear.
		if(gThisActivity.m_ln == null)
			gThisActivity.m_ln = new LocalNotification();
		gThisActivity.m_ln.Send(gThisActivity,text,dateTime,_id,image_url);
	}
	public static void sqexLocalNotificationClear(int _id){
		if(gThisActivity.m_ln == null)
			gThisActivity.m_ln = new LocalNotification();
		gThisActivity.m_ln.Clear(gThisActivity,_id);		
	}	
	/*----------------------------------------------------------------
	 Debug フラグ挿入
	------------------------------------------------------------------*/
	public static void sqexEnableDebugLog(boolean f){
		// Sets the static Enable field on the debug class.
		debug.Enable = f;
	}
}
