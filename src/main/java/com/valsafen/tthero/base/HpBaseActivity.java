/*
 * Base Android activity that starts a native game engine and hands platform tasks (login, payment,
 * splash, package name) to subclasses, while the final on* callbacks pass results on to
 * HpBaseNative. The static block loads the native libraries, and init() builds the GL view inside
 * a FrameLayout, sets up the accelerometer and a wake lock, then waits for the network. After
 * that, initAfterNetworkOK starts SDK init and asset copying, and polls three static flags on
 * splash_handler until all are true, then shows the view. Static members such as me, _platform and
 * mSensorManager are filled by onCreate/init and initSensor, so the static helpers only work after
 * those have run.
 */
package com.valsafen.tthero.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 中间件平台的基类，负责基本的流程和功能
 */

@SuppressLint("SetJavaScriptEnabled")
public abstract class HpBaseActivity extends Activity
{
	/**
	 * 启用活动实例
	 ***/
	private static HpBaseActivity me = null;
	/**
	 * 启用活动实例
	 ***/
	private static HpBaseActivity _platform = null;

	/**
	 * 启用更新管理器
	 ***/
	private static UpdateManager mUpdateManager = null;

	/**
	 * 启用打开Url链接管理器
	 ***/
	private static WebPageManager mOpenWebManager = null;

	/**
	 * 传感器变化侦听实例
	 **/
	private static SensorManager mSensorManager = null;
	/**
	 * Accelerometer chosen in initSensor; kept static so the static startSensor/stopSensor can use
	 * it, and calling them before init() dereferences a null mSensorManager.
	 */
	private static Sensor mSensor = null;
	private static SensorEventListener mListener = null;

	/**
	 * Created in init(); acquired in onResume and released in onPause, with null checks because
	 * either may run before init() has made it.
	 */
	PowerManager.WakeLock _wakeLock;
	/**
	 * Built by initGui; onPause and onResume call it without a null check, so init() must have run
	 * before those lifecycle calls.
	 */
	GL2JNIView _mView = null;

	private FrameLayout layout = null;
	MyGlobalLayoutListener _layout_listener;
	/**
	 * Non-null only while the network dialog is showing; the splash runnable reads it so it does
	 * not stack dialogs and can dismiss the dialog once the network is back.
	 */
	private AlertDialog _msgboxCheckNetwork = null;

	/**
	 * Start-up gate polled by runnable_check_filecopy together with the two flags below; the game
	 * view is shown only when all three are true.
	 */
	public static boolean _isObbDownloaded = false;

	/**
	 * Set by FileCopyThread on its background thread once every copy step has finished without an
	 * exception.
	 */
	public static boolean _isCopyFileFinished = false;

	public static boolean _isSdkInited = false;

	/**
	 * Becomes true just before the content view is set, and gates HpBaseNative.onActive in
	 * onPause/onResume so the engine is not told about pauses before it is shown.
	 */
	private boolean _bInitialized = false;

	private void initSensor()
	{
		mSensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mListener = new SensorEventListener()
		{
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{

			}

			@Override
			public void onSensorChanged(SensorEvent event)
			{

				// For orientations other than landscape or portrait, x and y stay 0 and only z is
				// passed on.
				float x = 0, y = 0;
				Configuration config = getResources().getConfiguration();
				// Landscape swaps the axes: raw values (2, 5, 9.8) become x = -5, y = 2, z = 9.8.
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					y = event.values[0];
					x = -event.values[1];
				}
				else if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					x = event.values[0];
					y = event.values[1];
				}
				float z = event.values[2];

				HpBaseNative.onAndroidSensorChanged(x, y, z);
			}
		};

		// The listener is built but left unregistered, so no events arrive until
		// enableSensor(true) or startSensor is called.
		stopSensor();
	}

	public static void enableSensor(boolean bEnable)
	{
		if (bEnable)
		{
			startSensor();
		}
		else
		{
			stopSensor();
		}
	}

	public static void startSensor()
	{
		mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopSensor()
	{
		mSensorManager.unregisterListener(mListener);
	}

	/**
	 * Runs on the thread that creates the activity; both start-up runnables are posted here, and
	 * message 0 swaps in the game layout and turns on frame rendering.
	 */
	Handler splash_handler = new Handler()
	{
		public void handleMessage(Message m)
		{
			setGameContentView();

			_mView.enableFrame(true);
		};
	};

	/**
	 * Copies four fixed assets and then runs the versioned copyFiles step; the finished flag is
	 * set only when nothing throws, so after an exception the start-up poll keeps waiting.
	 */
	private class FileCopyThread extends Thread
	{
		public void run()
		{
			try
			{
				String data_dir = getGameDataDir();
				makeDir(data_dir);

				copyAssets(data_dir, "cover.png");
				copyAssets(data_dir, "glsles_cover_vs.lua");
				copyAssets(data_dir, "glsles_cover_ps.lua");
				copyAssets(data_dir, "thinclient.xml");
				
				copyFiles();
				_isCopyFileFinished = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets the static instance early so static helpers work before init() sets it again.
		me = this;
	}
    public boolean isShowAdditionPayUI() { return false; }
    public void showAdditionPayUI() {};

	public static boolean _bEnableLandscape = false;

	@SuppressLint("NewApi")
	public void enableSensorLandscape(boolean enable)
	{
		// Only the first enabling call on API level 9 or later has an effect; passing false never
		// clears the flag or restores the orientation.
		if (!_bEnableLandscape && enable && Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD)
		{
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			_bEnableLandscape = enable;
		}
	}

	public void initSDKComplete()
	{
		// Subclasses call this when their SDK is ready; it sets the flag that the start-up poll
		// waits for.
		_isSdkInited = true;
	}

	public static FileLogUtil _logUtil;

	public void initObb()
	{
	}

	/**
	 * The order matters: the native side and crash handler are set up first, then the GUI and
	 * sensor, so that later callbacks have a view and a listener to work with.
	 */
	public void init(HpBaseActivity platform)
	{
		me = this;
		_platform = platform;

		HpBaseNative.init(this, platform);
		MyCrashHandler.instance().init();
		
		initGui();
		initSensor();

		{
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			_wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		}

		//SDK已初始化
		if (_isSdkInited)
		{
			initAfterNetworkOK();		
		}
		//尚未初始化SDK
		else
		{
			//启动闪屏时，若没有开启网络则进行检查
			checkNetwork();
			
			// The subclass shows its splash and returns how many milliseconds to wait before the
			// first network check.
			int standing_time = _platform.showSplashscreen();

			Runnable splash_runnable = new Runnable()
			{
				@Override
				public void run()
				{
					//网络不可用,重新检查网络信息
					if(!APNUtil.isNetworkAvailable(me))
					{
						if(_msgboxCheckNetwork == null)
							checkNetwork();
						
						// While offline, this retries every 50 ms and only builds a new dialog
						// when none is showing.
						splash_handler.postDelayed(this, 50);
					}
					else
					{
						if(_msgboxCheckNetwork != null)
						{
							_msgboxCheckNetwork.dismiss();
							_msgboxCheckNetwork = null;
						}
						
						me.initAfterNetworkOK();
					}
				}
			};
			splash_handler.postDelayed(splash_runnable, standing_time);
		}
	}
	
	/**
	 * Starts the SDK only once, because the flag is static and survives a new activity instance in
	 * the same process.
	 */
	private void initAfterNetworkOK()
	{
		if (!_isSdkInited)
		{
			HpBaseNative.setUseOtherPlatformAcc(true);
			_platform.initSDK();
		}

		initObb();

		// Copying also runs only once per process; a second instance reuses the finished flag.
		if (!_isCopyFileFinished)
		{
			FileCopyThread fileCopyThread = new FileCopyThread();
			fileCopyThread.start();
		}

		Runnable runnable_check_filecopy = new Runnable()
		{

			@Override
			public void run()
			{
				if (_isCopyFileFinished && _isSdkInited && _isObbDownloaded)
				{
					splash_handler.obtainMessage(0).sendToTarget();
				}
				else
				{
					// Re-posts itself every 1 ms until all three flags are true, then sends
					// message 0 exactly once.
					splash_handler.postDelayed(this, 1);
				}
			}
		};
		splash_handler.postDelayed(runnable_check_filecopy, 1);
	}

	private void initGui()
	{
		
		// The view is built with the application context rather than the activity.
		_mView = new GL2JNIView(getApplication());
		_mView.setFocusable(true);
		_mView.requestFocus();
		_mView.setFocus();

		layout = new FrameLayout(this, null);
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(// width of the view
				ViewGroup.LayoutParams.FILL_PARENT,
				// height of the view
				ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(framelayout_params);

		_layout_listener = new MyGlobalLayoutListener();
		_layout_listener._layout = layout;
		layout.getViewTreeObserver().addOnGlobalLayoutListener(_layout_listener);

		layout.addView(_mView);
	}

	/**
	 * Uses runOnUiThread so the content view is set on the UI thread from any caller, and it marks
	 * the activity initialized before the layout is attached.
	 */
	public void setGameContentView()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					me._bInitialized = true;
					me.setContentView(me.layout);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Login, logout and payment results from subclasses go to the native side through these final
	 * forwarders.
	 */
	public final void onLoginSuccess(HashMap<String, String> args)
	{
		HpBaseNative.onLoginSuccess(args);
	}

	public final void onLoginError()
	{
		HpBaseNative.onLoginError();
	}

	public final void onLogout()
	{
		HpBaseNative.onLogout();
	}

	public final void onLoginCancel()
	{
		HpBaseNative.onLoginCancel();
	}

	public abstract void hideToolBar();
	
	public abstract void showToolBar();
	
	/**
	 * 启用发起登陆请求
	 **/
	public abstract void login();

	/**
	 * 启用发起注销请求
	 **/
	public abstract void logout();

	/**
	 * 启用发起品牌用户中心
	 **/
	public abstract void showUserCenter();

	/**
	 * 启用切换账号
	 ***/
	public abstract void switchAccount();

	public final void onPaySuccess(HashMap<String, String> args)
	{
		HpBaseNative.onPaySuccess(args);
	}
	/**
	 * 启用支付当前物品
	 * 
	 * @param args
	 *            需要的参数
	 **/
	public abstract int payItem(HashMap<String, String> args);


	public abstract boolean isShowCenterButton();

	public abstract boolean isShowRegisterButton();

	public abstract boolean isCanPay();

	public abstract boolean isShowSwitchButton();

	/**
	 * 获取平台名
	 * 
	 * @return 返回平台名
	 **/
	public abstract String getPlatformNameAbbr();

	/**
	 * 获取平台版本ID
	 * 
	 * @return 返回平台版本ID
	 **/
	public abstract int getPlatformID();

	/**
	 * 获取平台获取推送注册ID
	 * 
	 * @return 返回推送ID
	 **/
	public abstract String getPushRegistrationID();

	/**
	 * 退出
	 **/
	public abstract void exit();

	public final void onCheckSDKPay(String sProperty)
	{
		HpBaseNative.onCheckSDKPay(sProperty);
	}

	/**
	 * 支付取消
	 **/
	public final void onPayCancel()
	{
		HpBaseNative.onPayCancel();
	}

	/**
	 * 支付错误
	 **/
	public final void onPayError()
	{
		HpBaseNative.onPayError();
	}

	public abstract boolean isHandleLeakagePayment();

	public abstract String getOBBFileName();

	/**
	 * 设置计费点属性
	 * 
	 * @param args
	 *            设置数据集合
	 **/
	public abstract void setParam(HashMap<String, String> args);

	/**
	 * 更新版本
	 * 
	 * @param apkUrl
	 *            远程升级地址
	 **/
	public final static void updateVersion(String apkUrl)
	{
		// A new UpdateManager bound to the current static instance is made on each call.
		mUpdateManager = new UpdateManager(me);
		mUpdateManager.checkUpdateInfo(apkUrl);
	}

	/**
	 * 打开Url链接
	 * 
	 * @param url
	 *            打开的链接地址
	 **/
	public final static void openUrl(String url)
	{
		mOpenWebManager = new WebPageManager(me);
		mOpenWebManager.OpenUrl(url);
	}

	public static void onClientRegister(String sAccount)
	{
	}

	public static void onClientLogin(String sAccount)
	{
	}

	public static void onClientRecharge(String sAccount, String sOrderId, int nprice, String sCurrencyType)
	{
	}

	public static final void getSdkExtraData(HashMap<String, String> args)
	{
		HpBaseNative.getSdkExtraData(args);
	}

	/**
	 * 设置SDK扩展数据 json数据
	 * 
	 * @param args
	 *            存放需要设置的数据
	 **/
	public abstract void setSdkExtraData(HashMap<String, String> args);

	/**
	 * 设置钱包数据
	 * 
	 * @param args
	 *            钱包数据
	 **/
	public abstract void setUserData(HashMap<String, String> args);

	public abstract String getPackageNameOfPlatform();

	/**
	 * 初始化SDK
	 **/
	public abstract void initSDK();

	/**
	 * 展示开始界面
	 * 
	 * @return 返回ms数
	 **/
	public abstract int showSplashscreen();

	public abstract void billingCallback(String sProduct, boolean bSuccess);

	/**
	 * 启动菜单项
	 **/
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Android API level of Gingerbread, compared with Build.VERSION.SDK_INT in
	 * enableSensorLandscape.
	 */
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Same value as ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, defined here for use with
	 * setRequestedOrientation.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops rendering, lets the screen sleep, and tells the engine it is inactive only once
		// the game view is shown; onResume undoes each step in turn.
		_mView.pauseFrame(true);
		if (_wakeLock != null)
			_wakeLock.release();

		if(me._bInitialized)
			HpBaseNative.onActive(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		_mView.pauseFrame(false);
		if (_wakeLock != null)
			_wakeLock.acquire();

		if(me._bInitialized)
			HpBaseNative.onActive(true);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		// Exceptions from super.onDestroy or from closing the log are swallowed so teardown always
		// finishes.
		try
		{
			super.onDestroy();
			if (_logUtil != null)
				_logUtil.close();
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * With storage mounted and package name "com.example.game", this returns "<external
	 * root>/Android/data/com.example.game"; otherwise it returns the internal files directory. It
	 * needs both _platform and me to be set.
	 */
	public static String getGameDataDir()
	{
		String s = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		s += "/Android/data/" + _platform.getPackageNameOfPlatform();
		
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))	
		{
			File directory = me.getFilesDir();			
			s = directory.getAbsolutePath();
		}
		
		return s;
	}

	/**
	 * Returns the file's first line, or "0" when the file is missing, empty or unreadable.
	 */
	public String readVer(String sDir, String sFn)
	{
		String fn = sDir + "/";
		fn += sFn;
		Log.i("gentek", "readVer " + fn);
		try
		{
			FileReader fv = new FileReader(fn);
			BufferedReader in = new BufferedReader(fv);

			String s = in.readLine();
			in.close();
			fv.close();
			if (s != null)
				return s;
		}
		catch (Exception e)
		{
			Log.i("gentek", "read failed " + sFn);
		}
		return "0";
	}

	/**
	 * Reads at most 64 bytes in one read call and may include a trailing newline, so callers strip
	 * it; it falls back to "0" the same way readVer does.
	 */
	public String readAssetsVer(String sFn)
	{
		Log.i("gentek", "readVer " + sFn);
		try
		{
			byte[] buf = new byte[64];
			InputStream in = getAssets().open(sFn);

			int len = in.read(buf, 0, 64);
			in.close();
			if (len > 0)
				return new String(buf, 0, len);
		}
		catch (Exception e)
		{
			Log.i("gentek", "read failed " + sFn);
		}
		return "0";
	}

	/**
	 * Pressing OK closes the activity.
	 */
	public void msgbox(String title, String msg)
	{
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(title);
		dlgAlert.setMessage(msg);
		dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				finish();
			}
		});
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}

	private void makeDir(String dir)
	{
		try
		{
			File f = new File(dir);

			if (!f.exists())
				f.mkdirs();
		}
		catch (Exception e)
		{
			Log.e("gentek", "makeDir failed " + dir);
		}
	}

	/**
	 * Seeds both version files when missing, then compares the installed apk_data_ver.cfg with the
	 * bundled one. On a mismatch (disk "3", asset "4") or a missing data.rvp, it clears the cache
	 * and recopies data.rvp. The version file is rewritten only if that copy succeeded, so a
	 * failed copy leaves the versions unequal and is retried next launch.
	 */
	public void copyFiles()
	{
		String data_dir = getGameDataDir();

		makeDir(data_dir);

		if (!(new File(data_dir, "apk_data_ver.cfg")).exists())
			copyAssets(data_dir, "apk_data_ver.cfg", "apk_data_ver.cfg");

		if (!(new File(data_dir, "data_ver.cfg")).exists())
			copyAssets(data_dir, "apk_data_ver.cfg", "data_ver.cfg");

		String rvp_ver = readVer(data_dir, "apk_data_ver.cfg").replaceAll("\n", "").trim();
		String apk_ver = readAssetsVer("apk_data_ver.cfg").replaceAll("\n", "").trim();

		Log.i("apk_ver", "rvp_ver=" + rvp_ver + ",apk_ver=" + apk_ver + " copy");
		if (!rvp_ver.equals(apk_ver) || !(new File(data_dir, "data.rvp")).exists())
		{
			// 先清除缓存目录
			File directory = getCacheDir();
			if (directory != null)
			{
				if (directory.exists() && directory.isDirectory())
				{
					Log.i("gentek", "start delete cache");
					// Only direct children are deleted; File.delete does not remove a non-empty
					// subdirectory.
					for (File item : directory.listFiles())
					{
						Log.i("gentek", "delete file:" + item.getName());
						item.delete();
					}
					Log.i("gentek", "end delete cache");
				}
			}

			boolean copied = copyAssets(data_dir, "data.rvp");

			if (copied)
				copyAssets(data_dir, "apk_data_ver.cfg", "apk_data_ver.cfg");
		}
		Log.i("apk_ver", "copy end");
	}

	private boolean copyAssets(String dir, String fn)
	{
		return copyAssets(dir, fn, fn);
	}

	/**
	 * tn lets an asset be saved under another name, which is how data_ver.cfg is seeded from
	 * apk_data_ver.cfg.
	 */
	private boolean copyAssets(String dir, String fn, String tn)
	{
		try
		{
			Log.i("gentek", "begin copy assets " + fn);
			InputStream in = getAssets().open(fn);
			File outFile = new File(dir, tn);
			OutputStream out = new FileOutputStream(outFile);
			byte[] buf = new byte[16 * 1024];
			int len;
			// Copies in 16 KB chunks and overwrites any existing file; false when it fails.
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			in.close();
			Log.i("gentek", "end copy assets " + fn);
			return true;
		}
		catch (Exception e)
		{
			Log.e("gentek", "copy assets failed " + fn);
		}
		return false;
	}

	/**
	 * Returns true when online; otherwise it shows a dialog, stores it in _msgboxCheckNetwork and
	 * returns false. Either button clears the field: OK opens system settings and Exit ends the
	 * process.
	 */
	public boolean checkNetwork()
	{
		if (!APNUtil.isNetworkAvailable(this))
		{
		  		AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setMessage("Please check the network.");
				ab.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						_msgboxCheckNetwork = null;
						// 进入Setting界面
						Intent intent = new Intent("android.settings.SETTINGS");
						startActivityForResult(intent, 0);
					}
				});
				ab.setNegativeButton("Exit", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						_msgboxCheckNetwork = null;
						System.exit(0);
					}
				});

				_msgboxCheckNetwork = ab.create();
				_msgboxCheckNetwork.show();
			return false;
		}
		return true;
	}

	/**
	 * Confirming ends the activity and then the whole process; cancelling only closes the dialog.
	 */
	public static void onClickLeave()
	{
		final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(me);
		dlgAlert.setTitle(R.string.str_msg_title);
		dlgAlert.setMessage(R.string.str_msg_leave);
		dlgAlert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				me.finish();
				System.exit(0);
			}
		});
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}

	/**
	 * The suffixes treat nSize as kilobytes, and integer division truncates: 3500 gives "3 M",
	 * 2,000,000 gives "1 G", and 900 stays "900 k". OK reports 1 to the engine; Cancel shows the
	 * leave dialog and reports 0.
	 */
	public static void show_notice_select_nettype(int nSize)
	{
		final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(me);
		dlgAlert.setTitle(R.string.str_msg_title);

		String s_suffix;
		if (nSize > (1024 * 1024))
		{
			nSize = nSize / (1024 * 1024);
			s_suffix = "G";
		} else {
			if (nSize > 1024)
			{
				nSize = nSize / 1024;
				s_suffix = "M";
			}
			else
			{
    			s_suffix = "k";
			}
		}
		String msg = String.format(me.getString(R.string.str_msg_net), nSize, s_suffix);

		dlgAlert.setMessage(msg);
		dlgAlert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				HpBaseNative.onSelectNetType(1);
			}
		});

		dlgAlert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				onClickLeave();
				HpBaseNative.onSelectNetType(0);
			}
		});
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}

	/**
	 * Opens dir/log_b.txt for file logging; on an IOException _logUtil keeps its previous value,
	 * and onDestroy closes it when set.
	 */
	public static void initLog(String dir)
	{
		Log.i("initLog", "initLog begin");
		try
		{
			File logf = new File(dir + File.separator + "log_b.txt");
			_logUtil = FileLogUtil.open(logf.getAbsolutePath());
			Log.i("initLog", "initLog end");
		}
		catch (IOException e)
		{
			Log.d("initLog", e.getMessage());
		}
	}

	/**
	 * Runs when the class is first loaded, before any native method is called; the C++ runtime
	 * gnustl_shared is loaded first so the libraries after it can resolve against it.
	 */
	static
	{
    	System.loadLibrary("gnustl_shared");
		System.loadLibrary("n3_kernel");
		System.loadLibrary("n3_basic");
		System.loadLibrary("n3_glrender");
		System.loadLibrary("n3_physics");
		System.loadLibrary("n3_engine");
		System.loadLibrary("n3_netio");
		System.loadLibrary("hpclient");
	}
}
