/*
 * Hosts the game on Android and supplies the platform hooks its base activity calls for login,
 * payment, push registration, expansion-file download and exit. onCreate reads ISMAIN,
 * FILE_VERSION and FILE_SIZE from this activity's manifest metadata into the expansion-file
 * descriptor that initObb and getOBBFileName consult later, so it must run first. Login goes out
 * to LoginActivity and returns through onActivityResult. setUserData stores player and server ids
 * in static fields and sets up Google Play billing, whose successful purchases reach
 * billingCallback and end in a consume call. syncPayToServer signs the stored ids with MD5 and
 * sends them through HttpAsyncTask, whose result comes back to onTaskFinished.
 */
package com.zaltavel.ls.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.valsafen.tthero.base.HpBaseActivity;
import com.valsafen.tthero.base.HpBaseIPlatform;
import com.valsafen.tthero.base.HpBaseUtil;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class HPActivity extends HpBaseActivity implements HpBaseIPlatform,
IDownloaderClient, HttpAsyncTask.HttpAsyncTaskCallback
{
	/**
	 * initGCM and setPushRegistrationID write this and getPushRegistrationID returns it; it starts
	 * empty so the equals("") check in initGCM treats the device as unregistered.
	 */
	static String _regId = "";
	static String _sPlayerId = "";
	static String _sAccount = "";
	static String _sRoleName = "";
	/**
	 * These start with test values and are replaced by setUserData; syncPayToServer signs whatever
	 * they hold when called, so a sync before setUserData sends the test values.
	 */
	static String mAreaId = "test_areaid";
	static String mRoleId = "test_roleid";

	private ProgressDialog progressDialog;
	private AlertDialog.Builder alertDialogBuilder;
	Activity me = this;

	// The activity context
	final Context context = this;
	final Activity activity = this;

	/**
	 * Set on the UI thread by setUserData and null until then, which is why onActivityResult
	 * checks it before passing results on.
	 */
	public IabHelper mHelper;

	/**
	 * Built in onCreate; a file size of zero means no expansion file is expected.
	 */
	private OBBTools.XAPKFile xAPKS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.initAppsFlyerLib();
		this.initGoogleAnalytics();		

		this.enableSensorLandscape(true);

		boolean isMain = false;
		int fileversion = 0;
		long filesize = 0;

		// If the lookup throws, the defaults false, 0 and 0 remain, and initObb then treats the
		// game as needing no download.
		try {
			PackageManager manager = this.getPackageManager();
			ComponentName coname = new ComponentName(this,
					HPActivity.class);
			ActivityInfo info = manager.getActivityInfo(coname,
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			isMain = meta.getBoolean("ISMAIN");
			fileversion = meta.getInt("FILE_VERSION");
			filesize = meta.getInt("FILE_SIZE");
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		xAPKS = new OBBTools.XAPKFile(isMain, fileversion, filesize);

		this.init(HPActivity.this);
		
		// Built once and shown by exit; Yes ends the whole process with System.exit instead of
		// finishing the activity, and No only dismisses the dialog.
		alertDialogBuilder = new AlertDialog.Builder(this).setMessage(
				"Bạn có chắc chắn muốn thoát trò chơi?")
				.setCancelable(true).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								System.exit(0);
							}
						});
		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
	}

    private void initAppsFlyerLib(){
    	
    	AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
    	AppsFlyerLib.sendTracking(this.getApplicationContext());		
    }
    /** Gets the app tracker so Google Analytics is set up. */
    private void initGoogleAnalytics(){
    	// The cast requires the manifest to declare MyApp as the application class, or this throws
    	// ClassCastException.
    	MyApp application = (MyApp)getApplication();
		application.getTracker(MyApp.TrackerName.APP_TRACKER);
    }
    /** Reports the activity start to Google Analytics. */
	private void hitActivityStart(){
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	/** Reports the activity stop to Google Analytics. */
	private void hitActivityStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	@Override
	public boolean isCanPay() {
		return true;
	}


	@Override
	public boolean isShowRegisterButton()
	{
		return true;
	}

	@Override
	public boolean isShowCenterButton() {
		return true;
	}

	@Override
	public boolean isShowSwitchButton() {
		return true;
	}

	@Override
	public void showUserCenter() {

	}

	@Override
	public void switchAccount() {
	}

	@Override
	public void setSdkExtraData(HashMap<String, String> args) {
	}

	@Override
	public int showSplashscreen() {
		setContentView(R.layout.splashscreen);
		return 2000;
	}

	// ////////Platform Getting Info Interface//////////////
	@Override
	public int getPlatformID() {
		return HpBaseUtil.PLATFORM_NUM.TYPE_SG_GP.getValue();
	}

	@Override
	public String getPlatformNameAbbr() {
		return "infi";
	}

	@Override
	public String getPackageNameOfPlatform() {
		return this.getPackageName();
	}

	@Override
	public void setUserData(HashMap<String, String> args) {
		
		try {
			// Missing keys yield null. An exception before runOnUiThread is discarded by the empty
			// catch, leaving the fields assigned so far and billing not set up; exceptions inside
			// the posted Runnable are not caught here because it runs later on the UI thread.
			_sPlayerId = args.get("playerId");
			_sAccount = args.get("username");
			_sRoleName = args.get("playerName");
			// The role id used by syncPayToServer is the player id.
			mRoleId = _sPlayerId;
			mAreaId = args.get("serverId");
			
			// Billing setup is posted to the UI thread, so when setUserData is called from another
			// thread mHelper may still be null after it returns.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHelper = GooglePlayPayMgr.getInstance().onInit(HPActivity.this);
					GooglePlayPayMgr.getInstance().Setup();
				}
			});		
			

		} catch (Exception e) {
		}
	}

	@Override
	public void initSDK() {
		// initSDKComplete is reported right after initGCM, and initGCM swallows its own errors, so
		// completion is signalled even when push registration failed.
		initGCM();

		initSDKComplete();
	}
	private void init() {
		
	}
	private void initGCM()
	{
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			_regId = GCMRegistrar.getRegistrationId(this);
	
			// register only starts registration, so the id read right after it may still be empty;
			// setPushRegistrationID lets the id be stored once it arrives.
			if (_regId.equals("")) {
				GCMRegistrar.register(this, SdkConfig.GCM_SenderID);
				_regId = GCMRegistrar.getRegistrationId(this);
				Log.v("GCM", "new device" + GCMRegistrar.isRegistered(this) + "_" + _regId);
			} else {
				Log.i("GCM", "Already registered_" + _regId);
			}
		} catch (Exception exception) {
		}
	}
	@Override
	public int payItem(HashMap<String, String> extraMap) {
		
		// Missing Id or transId keys pass null to PayItem; the method returns 0 in every case.
		final String id = extraMap.get("Id");
		final String transId = extraMap.get("transId");

		GooglePlayPayMgr.getInstance().PayItem(id, transId);

		return 0;
	}

	/**
	 * Reached from billingCallback after a successful purchase; consumes the product named by the
	 * Id key.
	 */
	public void onPayVerifySucceed(HashMap<String, String> extraMap){
		final String id = extraMap.get("Id");

		GooglePlayPayMgr.getInstance().ConsumeItem(id);
	
	}	
	
    public void onGPPaySuccess(String retArgs) {

    	onCheckSDKPay(retArgs);
    }	
	
	@Override
	public void login() {

        Intent i = new Intent(this, LoginActivity.class);
        // onActivityResult does not check request code 2048; it recognises the login result by
        // result code 1024.
        startActivityForResult(i, 2048);		
	}

	@Override
	public void logout() {
	}

	@Override
	public void showToolBar() {
	}

	@Override
	public void hideToolBar() {
	}

	@Override
	public void exit() {
		// _isSdkInited belongs to the base class; before it is set, exit requests are ignored.
		if (_isSdkInited){
			alertDialogBuilder.show();
		}
	}

	@Override
	public void onBackPressed() {

		this.exit();
		// not calling super, so the back key doesn't close the activity
	}

	@Override
	public boolean isShowAdditionPayUI() {
		return false;
	}

	@Override
	public void showAdditionPayUI() {
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		  // Reshows the download dialog after a pause while a download is pending;
		  // onDownloadStateChanged nulls the field on completion or error, so a finished download
		  // shows nothing.
		  if (progressDialog != null) {
			  progressDialog.show();
		  }
		  		
		  OBBTools.onResume();
		
	}


	@Override
	protected void onStart() {
		super.onStart();
		
		this.hitActivityStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		OBBTools.onStop();
		
		this.hitActivityStop();
		
	}

	@Override
	protected void onDestroy() {
		try {
			// super.onDestroy sits in the same try, so if the billing manager throws, super is
			// skipped and the exception is discarded.
			GooglePlayPayMgr.getInstance().onDestroy();			
			super.onDestroy();			
		} catch (Exception e) {			
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void initObb() {
		// A zero size marks the expansion file as present at once, and no download service starts.
		if (xAPKS.mFileSize == 0) {
			_isObbDownloaded = true;
		} else {

			OBBTools.init(this, this, xAPKS);

			// Check that expansion file is present
			int ret = OBBTools.startDownloadServiceIfRequired();
			// A negative result means the download service could not start and the dialog's only
			// button ends the process; zero means the file is already present; a positive value
			// means a download began.
			if (ret < 0) {
				new AlertDialog.Builder(this)
						.setTitle("Error")
						.setMessage("Can't DownLoad OBB File!")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										System.exit(0);
									}
								}).show();
			} else {
				if (ret == 0) {
					// Nothing to do! Continue with the app...
					_isObbDownloaded = true;
				}
				// Else a download was required, so the Downloader Library has
				// started (successfully)
				else if (ret > 0 && progressDialog == null) {
					// Show this dialog during download.
					progressDialog = ProgressDialog.show(this,
							"Download file Now...",
							"Please wait...", true,
							false);

				}
			}
		}
	}

	@Override
	public String getOBBFileName() {
		String ret = "";

		// The path is external storage, then /Android/obb/, the package name, and the file name
		// from OBBTools; for package com.x and file f.obb it is <storage>/Android/obb/com.x/f.obb,
		// and it is empty when no file is expected.
		if (xAPKS.mFileSize == 0) {
			ret = "";
		} else {
			ret = Environment.getExternalStorageDirectory().getAbsolutePath();
			ret += "/Android/obb/" + getPackageNameOfPlatform();
			ret += "/" + OBBTools.getFileName();
		}

		return ret;
	}

	// //////Downloader Interface////////
	@Override
	public void onServiceConnected(Messenger m) {
		OBBTools.onServiceConnected(m);
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		boolean err = false;
		boolean cell_msg = false;
		// The listed codes plus STATE_FAILED_UNLICENSED end in the fatal error dialog, 8 and 9
		// lead to requestContinueDownload, and every other state falls through to the checks
		// below.
		switch (newState) {
		case 10:
		case 12:
		case 13:
		case 14:
		case STATE_FAILED_UNLICENSED:
		case 16:
		case 17:
		case 18:
		case 19:

			err = true;
			break;

		case 8:
		case 9:
			cell_msg = true;
			break;

		default:
			break;
		}

		// Dismiss the "waiting" progressbar
		if ((err || newState == STATE_COMPLETED)
				&& progressDialog != null) {
			// The progress dialog is dropped on error or completion so onResume and
			// onDownloadProgress stop using it.
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Show the error dialog
		if (err) {
			// The message text is the downloader's string resource for this state; OK ends the
			// process.
			new AlertDialog.Builder(this)
					.setTitle("Error")
					.setMessage(
							getString(Helpers
									.getDownloaderStringResourceIDFromState(newState)))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									System.exit(0);
								}
							}).show();

		} else if (cell_msg) {
			OBBTools.requestContinueDownload();
		}
		// Let update the file status after download was finished
		else if (newState == STATE_COMPLETED) {
			_isObbDownloaded = true;
		} else if (progressDialog != null) {
			// Any other state only updates the message of a dialog that is still showing.
			progressDialog
					.setMessage(getString(Helpers
							.getDownloaderStringResourceIDFromState(newState)));

		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		if (progressDialog != null) {
			// Multiplying by 100.0 forces floating-point division; 25,000,000 of 100,000,000 bytes
			// gives 25.0, cast to 25. A total of 0 gives Infinity or NaN, which the int cast turns
			// into Integer.MAX_VALUE or 0.
			int p = (int) (progress.mOverallProgress * 100.0 / progress.mOverallTotal);
			progressDialog.setTitle("Download " + p + "%");
		}
	}

	@Override
	public void setParam(HashMap<String, String> extraMap) {

	}

	public void complain(String message) {
		alert("Error: " + message);
	}

	public void alert(String message) {
		// The dialog is built and shown on the UI thread, so callers on any thread can use it; the
		// OK button has no listener and only closes it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder bld = new AlertDialog.Builder(HPActivity.this);
				bld.setMessage(message);
				bld.setNeutralButton("OK", null);
				bld.create().show();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("", "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// 1024 is the result code LoginActivity returns after a login
		if (resultCode == 1024) {
	        // LoginActivity sets result 1024 only together with an intent carrying sid and uid
	        // extras, so data is non-null on this path.
	        String sid = data.getExtras().getString("sid");
	        String uid = data.getExtras().getString("uid");

	        HashMap<String, String> myArgs = new HashMap<String, String>();
			myArgs.put("sid", sid);
			// uid is passed to onLoginSuccess under the key userId.
			myArgs.put("userId", uid);
			onLoginSuccess(myArgs);
		} else if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Pass on the activity result to the helper for handling

			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("", "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public String getPushRegistrationID() {
		return _regId;
	}

	@Override
	public boolean isHandleLeakagePayment() {
		 return false;
	}
	
    /**
     * Static, so code outside this activity can store the id once registration completes;
     * getPushRegistrationID then returns the new value.
     */
    public static void setPushRegistrationID(String pushid) {
    	_regId = pushid;
    	Log.v("GCM", "new device_" + _regId);
    }

	@Override
	public void billingCallback(String productId, boolean isSuccess) {
		// A failed purchase is ignored here.
		if (isSuccess) {
			HashMap<String, String> extraMap = new HashMap<String, String>();
			extraMap.put("Id", productId);
			onPayVerifySucceed(extraMap);
		}
	}
	public void syncPayToServer(String orderId){

		Log.i("syncPayToServer", "@@@@syncPayToServer___");

		String sAreaId = mAreaId;
		String sRoleId = mRoleId;
		String sOrderId = orderId; 
		String sPlatform = getPlatformNameAbbr();
		String sAppId = getResources().getString(R.string.app_id);
		String sShopType = getResources().getString(R.string.shop_type);
		
		try {
			String seg = "&";
			String codec = "UTF-8";

			String my_billing_checkurl = "http://billing.example/product";
			String my_key1 = "YOUR_KEY1";
			String my_key2 = "YOUR_KEY2";
			getResources().getString(R.string.partnerkey3);
			getResources().getString(R.string.partnerkey1);
			
			// substring(1,8) takes the seven characters at indexes 1 to 7, so abcdefghij gives
			// bcdefgh; both keys need at least 8 characters, or a StringIndexOutOfBoundsException
			// escapes because the catch handles only UnsupportedEncodingException.
			String my_billing_checkkey = my_key1.substring(1,8) + my_key2.substring(1,8) + getResources().getString(R.string.partnerkey2);
			
			// The signed string joins the unencoded values with no separators in the order app id,
			// order id, platform, area, role, shop type, key; changing this order changes every
			// sign value.
			String preSign = sAppId + sOrderId + sPlatform + sAreaId + sRoleId + sShopType + my_billing_checkkey; 

			String sign = HelperFunction.DigestMd5(preSign);
			 
			// Query values are URL-encoded in UTF-8 while the signature covers the unencoded
			// values; the key travels only inside the digest.
			String data = "app_id=" + URLEncoder.encode(sAppId, codec) + seg
					+ "transaction" + "="
					+ URLEncoder.encode(sOrderId, codec) + seg 
					+ "platform" + "="
					+ URLEncoder.encode(sPlatform, codec) + seg 
					+ "area" + "="
					+ URLEncoder.encode(sAreaId, codec) + seg 
					+ "player" + "="
					+ URLEncoder.encode(sRoleId, codec) + seg 
					+ "shopType" + "="
					+ URLEncoder.encode(sShopType, codec) + seg 
					+ "sign" + "="
					+ sign;
			Log.i("sendPayToServer", "@@@@data__" + data + "______");

			my_billing_checkurl += "?" + data;
			
			// The GET runs on a background thread; only the URL is passed, so the sku in the reply
			// is a single space, and the result comes back through onTaskFinished on the UI
			// thread.
			new HttpAsyncTask(this).execute(my_billing_checkurl);			
			
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();				
		}
	}
    
	@Override
	public synchronized void onTaskFinished(String result) {
		// Only logs; the result is null when the request or the JSON parsing failed.
		Log.i("SYNCPAYTOSERVER:", String.valueOf(result));
	}
	
}
