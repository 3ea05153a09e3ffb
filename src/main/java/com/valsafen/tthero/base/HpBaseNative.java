/*
 * Static bridge between the game's native code and the Android side. Native code calls the public
 * static methods. Queries are answered at once from device state or from the HpBaseActivity
 * platform. Commands store their payload in a static field and post a numbered message, and
 * MsgHandler then makes the matching HpBaseActivity call on the handler's thread. The native
 * methods at the end run the other way, letting Java report login, payment, sensor and other
 * events. init must run first, because it creates the handler and sets the context and platform
 * that most methods read.
 */
package com.valsafen.tthero.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.util.HashMap;

/**
 * Holds only static members, so all callers share one set of state.
 */
public final class HpBaseNative {
	private static String TAG = "hpbase_native";
	/**
	 * Set by init and read by get_device_id, so get_device_id needs init to have run.
	 */
	private static Context _context = null;//android的
	
	//启动
	private static HpBaseActivity _platform = null;
	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private HpBaseNative() {
	
	}//HpBaseNative
	
	public static void init(Context context, HpBaseActivity platform) {
		_platform = platform;
		// The handler is created only once. Later init calls reuse it, so it stays bound to the
		// Looper of the thread that made the first init call, and every posted command runs there.
		if (_msgHandler == null) {
			_msgHandler = new MsgHandler();
		}
		
		_context = context;
	}//init
	
	public static String get_data_dir() {
		return HpBaseActivity.getGameDataDir();
	}//get_data_dir
	
	public static String get_device_id() {
		// From Android 6.0 every device answers the same placeholder MAC: ANDROID_ID instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Before Android 6.0 the id comes from the current Wi-Fi connection info instead of
		// ANDROID_ID.
		WifiManager wifi = (WifiManager)_context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		
		// 使用WifiInfo对象获取MAC地址 
		return info.getMacAddress();
	}//get_device_id
	
	/**
	 * Maps a fixed key to a value and returns null for any other key. For example, "platform_name"
	 * returns the name given to setPlatformName if there is one; otherwise it returns the platform
	 * abbreviation, which is "" when no platform is set.
	 */
	public static String get_param(String sName) {
		String ret = null;
		
		if (sName.equals("data_dir")) {
			ret = HpBaseActivity.getGameDataDir();
		} else if (sName.equals("obb_main")) {
			ret = _platform.getOBBFileName();
		} else if (sName.equals("device_id")) {
			ret = get_device_id();
		} else if (sName.equals("device_type")) {
			ret = getDeviceType();
		} else if (sName.equals("platform_abbr")) {
			ret = getPlatformNameAbbr();
		} else if (sName.equals("platform_name")){
			ret = _platformName;
			if (ret == null) {
				ret = getPlatformNameAbbr();
			}
		}	
		
		return ret;
	}
	
	//---------------------------------------------
	//特殊显示内容
	static String _platformName = null;
	/**
	 * Only overrides what get_param returns for "platform_name"; getPlatformNameAbbr itself is
	 * unchanged.
	 */
	public static void setPlatformName(String sName) {
		_platformName = sName;
	}
	
	public static String getDeviceType() {
		return android.os.Build.MODEL;
	}
	
	//---次消息线程
	private static final int MSG_SHOW_NETTYPESELECT	= 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_LOGOUT = 3;
	private static final int MSG_EXIT = 4;
	private static final int MSG_RECHARGE = 5;
	private static final int MSG_SHOW_FLOATBUTTON = 6;
	private static final int MSG_SENSOR = 7;
	private static final int MSG_EXTENDDATA = 8; //传入用户角色信息
	private static final int MSG_SHOW_USER_CENTER = 9;
	private static final int MSG_SWITCH_ACCOUNT   = 10;
	private static final int MSG_SET_TRANSID   = 11;
	private static final int MSG_ON_REGISTER  = 12;
	private static final int MSG_ON_LOGIN     = 13;
	private static final int MSG_ON_RECHARGE  = 14;
	private static final int MSG_EXIT_DIRECT  = 15;
	private static final int MSG_SET_PARAM    = 16;
	private static final int MSG_UPDATE_VERSION = 17;
	private static final int MSG_OPEN_URL       = 18;
	private static final int MSG_BILLING_CALLBACK = 19;
	private static final int MSG_SHOW_ADDITION_PAYUI = 20;
	
	/**
	 * Runs on the handler's Looper thread. Payloads are read from the static fields when the
	 * message is handled, not when it is sent, so the value used is whatever the field holds at
	 * handling time.
	 */
	static class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_NETTYPESELECT) {
				HpBaseActivity.show_notice_select_nettype(msg.arg1);
			}else if (msg.what == MSG_LOGIN) {
				if (_platform != null) {
					_platform.login();
				}
			}else if (msg.what == MSG_LOGOUT) {
				if (_platform != null) {
					_platform.logout();
				}
			}else if (msg.what == MSG_EXIT_DIRECT) {
				// Unlike MSG_EXIT, this ends the process with System.exit(0) and does not go
				// through the platform.
				System.exit(0);
			}else if (msg.what == MSG_EXIT) {
				if (_platform != null) {
					_platform.exit();
				}	
			}else if (msg.what == MSG_SHOW_FLOATBUTTON) {
				if (_platform != null) {
					// showSdkFloatButton packs the boolean into arg1 as 1 or 0. Here 1 shows the
					// toolbar and any other value hides it.
					if (msg.arg1 == 1) {
						_platform.showToolBar();
					}else{
						_platform.hideToolBar();
					}
				}					
			}else if (msg.what == MSG_SENSOR) {
				HpBaseActivity.enableSensor(msg.arg1 == 1);
			}else if (msg.what == MSG_RECHARGE) {
				if (_platform != null) {							
					_platform.payItem(_rechargeData);
				}
			}else if (msg.what == MSG_EXTENDDATA) {
				if (_platform != null) {
					_platform.setUserData(_userData);
				}
			}else if (msg.what == MSG_SHOW_USER_CENTER) {
				if (_platform != null) {
					_platform.showUserCenter();
				}
			}else if (msg.what == MSG_SWITCH_ACCOUNT) {
				if (_platform != null) {
					_platform.switchAccount();
				}
			}else if (msg.what == MSG_SET_TRANSID) {
				if (_platform != null) {
					_platform.setSdkExtraData(_transData);
				}
			}else if (msg.what == MSG_SET_PARAM) {
				if (_platform != null) {
					_platform.setParam(_paramData);
				}
			}else if (msg.what == MSG_ON_REGISTER) {				
				HpBaseActivity.onClientRegister(_account);	
			}else if (msg.what == MSG_ON_LOGIN) {				
				HpBaseActivity.onClientLogin(_account);	
			}else if (msg.what == MSG_ON_RECHARGE) {
				// Reads the four fields that onPay writes just before posting.
				HpBaseActivity.onClientRecharge(_account, _transID, _price, _type);
			}else if (msg.what == MSG_UPDATE_VERSION) {
				HpBaseActivity.updateVersion(_apkUrl);
			}else if (MSG_OPEN_URL == msg.what) {
				HpBaseActivity.openUrl(_url);
			}else if (MSG_BILLING_CALLBACK == msg.what) {
				if (_platform != null) {
					_platform.billingCallback(_btransID, _bstate);
				}
			}else if (MSG_SHOW_ADDITION_PAYUI == msg.what) {
				if (_platform != null) {
					_platform.showAdditionPayUI();
				}
			}
		}
	}//MsgHandler
	
	private static MsgHandler _msgHandler = null;		
	/**
	 * nSize travels in arg1 rather than in a static field.
	 */
	public static void showNetTypeSelect(int nSize) {
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_SHOW_NETTYPESELECT, nSize, 0, null);
		_msgHandler.sendMessage(msg);
	}//showNetTypeSelect
	
	public static void showSdkFloatButton(boolean bShow) {
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_SHOW_FLOATBUTTON, bShow ? 1 : 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//showSdkFloatButton
	
	/**
	 * Each command method follows the same pattern: store the payload in its static field first,
	 * then post the message, so the field is set before the handler can read it.
	 */
	public static void set_param(HashMap<String, String> args) {
		_paramData = args;
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_SET_PARAM, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//set_param
	
	public static void setSdkExtraData(HashMap<String, String> args) {
		_transData = args;
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_SET_TRANSID, 0, 0, null);
		_msgHandler.sendMessage(msg);		
	}//setSdkExtraData
	
	public static void recharge(HashMap<String, String> args) {
		_rechargeData = args;
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_RECHARGE, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//recharge
	
	/**
	 * Answers synchronously on the caller's thread instead of posting, and returns false when no
	 * platform is set.
	 */
	public static boolean isShowAdditionPayUI() {
		boolean ret = false;
		if (_platform != null) {
    		ret = _platform.isShowAdditionPayUI();
		}
		return ret;
	}//isShowAdditionPayUI
	
	public static void showAdditionPayUI() {
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_SHOW_ADDITION_PAYUI, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//showAdditionPayUI
	
	public static void setUserData(HashMap<String, String> args) {
		_userData = args;
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_EXTENDDATA, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//setUserData
	
	/**
	 * Payload fields written by the senders and read by MsgHandler. Each holds only the latest
	 * value.
	 */
	private static HashMap<String, String> _transData = null;
	private static HashMap<String, String> _paramData = null;
	static HashMap<String, String> _userData = null;
	static HashMap<String, String> _rechargeData = null;

	static String _btransID = null;
	/**
	 * Pairs with _btransID, and both are read together for MSG_BILLING_CALLBACK.
	 */
	static boolean _bstate = false;
	public static void billingCallback(String transId, boolean state) {
		_btransID = transId;
		_bstate = state;
		Message msg = Message.obtain(
				_msgHandler, HpBaseNative.MSG_BILLING_CALLBACK, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//billingCallback
	
	public static void login() {
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_LOGIN, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//login
	
	public static void logout() {
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_LOGOUT, 0, 0, null);
		// The message is delayed by 1000 ms, so a message posted without delay soon after it runs
		// first. For example, calling logout and then login right away gets login handled before
		// logout.
		_msgHandler.sendMessageDelayed(msg, 1000);
	}//logout
	
	/**
	 * @param bEnable  true if enable
	 */
	public static void enableSensor(boolean bEnable) {
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_SENSOR, bEnable ? 1 : 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//enableSensor
	
	/**
	 * Shared by onRegister, onLogin and onPay, so each call overwrites the account the other two
	 * would report.
	 */
	static String _account = null;
	public static void onRegister(String sAccount) {
		_account = sAccount;
		Message msg = Message.obtain(_msgHandler, MSG_ON_REGISTER, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//onRegister
	
	public static void onLogin(String sAccount) {
		_account = sAccount;
		Message msg = Message.obtain(_msgHandler, MSG_ON_LOGIN, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//onLogin
	
	static String _transID = null;
	static int _price = 0;
	static String _type = null;
	public static void onPay(String sAccount, String sTransID, int nPrice, String sType) {
		_account = sAccount;
		_transID = sTransID;
		_price = nPrice;
		_type = sType;
		Message msg = Message.obtain(_msgHandler, MSG_ON_RECHARGE, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//onPay	
	
	static String _apkUrl = null;
	public static void updateVersion(String apkUrl) {
		_apkUrl = apkUrl;		
		Message msg = Message.obtain(_msgHandler, MSG_UPDATE_VERSION, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}//updateVersion
	
	static String _url = null;
	public static void openUrl(String url) {
		_url = url;		
		Message msg = Message.obtain(_msgHandler, MSG_OPEN_URL, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}
	
	/**
	 * @param bDirect if true ,you can exit by system.
	 */
	public static void exit(boolean bDirect) {
		// true ends the process at once through MSG_EXIT_DIRECT; false lets the platform run its
		// own exit.
		if (bDirect) {
			Message msg = Message.obtain(
				_msgHandler, HpBaseNative.MSG_EXIT_DIRECT, 0, 0, null);
			_msgHandler.sendMessage(msg);
		}else{
			Message msg = Message.obtain(
				_msgHandler, HpBaseNative.MSG_EXIT, 0, 0, null);
			_msgHandler.sendMessage(msg);
		}
	}//exit

	//公用的部分
	public static int getPlatformID() {
		// -1 means no platform has been set.
		int id = -1;
		if (_platform != null) {
			id = _platform.getPlatformID();
		}
		return id;
	}
	
	public static String getPlatformNameAbbr() {
		String abbr = "";
		if (_platform != null) {
			abbr = _platform.getPlatformNameAbbr();
		}
		return abbr;
	}

	public static String getPushRegistrationID() {
		String id = "";
		if (_platform != null) {
			id = _platform.getPushRegistrationID();
		}
		return id;
	}	
	
	/**
	 * This method and the three after it default to true when no platform is set;
	 * isShowRegisterButton defaults to false.
	 */
	public static boolean isHandleLeakagePayment() {
		boolean ret = true;
		if (_platform != null) {
			ret = _platform.isHandleLeakagePayment();
		}
		return ret;
	}
	
	public static boolean isCanPay() {
		boolean ret = true;
		if (_platform != null) {
			ret = _platform.isCanPay();
		}
		return ret;
	}
	
	public static boolean isShowCenterButton() {
		boolean ret = true;
		if (_platform != null) {
			ret = _platform.isShowCenterButton();
		}
		return ret;
	}
	
	public static boolean isShowSwitchButton() {
		boolean ret = true;
		if (_platform != null) {
			ret = _platform.isShowSwitchButton();
		}
		return ret;
	}
	
	public static void showUserCenter() {
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_SHOW_USER_CENTER, 0, 0, null);
		_msgHandler.sendMessage(msg);	
	}
	
	public static void switchAccount() {
		Message msg = Message.obtain(
			_msgHandler, HpBaseNative.MSG_SWITCH_ACCOUNT, 0, 0, null);
		_msgHandler.sendMessage(msg);
	}
	
	public static boolean isShowRegisterButton() {
		boolean ret = false;
		if (_platform != null) {
			ret = _platform.isShowRegisterButton();
		}
		return ret;
	}
	
	/**
	 * Calls the native onGameActive directly on the caller's thread, without going through the
	 * handler.
	 */
	public static void onActive(boolean bActive) {
		onGameActive(bActive);
	}

	//java接active事件, 是java主动调用, 但是java并没有实现
	static native void onGameActive(boolean bActive);

	/**
	 * Native callbacks that Java uses to notify the game. Their bodies come from a loaded native
	 * library.
	 */
	public static native void onLoginSuccess(HashMap<String, String> args);
	public static native void onLoginError();
	public static native void onLoginCancel();
	public static native void onLogout();
	
	public static native void onPaySuccess(HashMap<String, String> args);
	public static native void onPayCancel();
	public static native void onPayError();
	public static native void onSelectNetType(int nSize);
	public static native void getSdkExtraData(HashMap<String, String> args);
	public static native void setUseOtherPlatformAcc(boolean bUse);
	public static native void onCheckSDKPay(String transId);
	public static native void onAndroidSensorChanged(float x, float y, float z);
}//HpBaseNative
