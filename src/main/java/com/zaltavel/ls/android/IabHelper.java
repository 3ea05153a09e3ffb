/*
 * Talks to Google Play's billing service over a bound AIDL connection. startSetup binds and
 * reports whether in-app items are supported. launchPurchaseFlow gets a buy intent and starts it,
 * and handleActivityResult, fed the activity's result, parses the purchase and calls the stored
 * listener. At most one purchase is pending, held in mRequestCode and mPurchaseListener. consume
 * uses the purchase token, and dispose unbinds and drops all state. Calls made while no service is
 * connected get BILLING_UNAVAILABLE.
 */
package com.zaltavel.ls.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of Google Play's in-app billing service (API version 3).
 */
public class IabHelper
{
	/**
	 * These are Play's response codes. The helper also reports its own failures with them: no
	 * service, remote errors and bad data.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(int response);
	}

	public interface OnIabPurchaseFinishedListener
	{
		/** purchase is null unless response is BILLING_RESPONSE_RESULT_OK. */
		void onIabPurchaseFinished(int response, Purchase purchase);
	}

	public static class Purchase
	{
		public final String mSku;
		public final String mOrderId;
		public final String mToken;

		/**
		 * Parses Play's purchase JSON. A missing field throws JSONException, which
		 * handleActivityResult reports as ERROR.
		 */
		Purchase(String json) throws JSONException
		{
			JSONObject o = new JSONObject(json);
			mSku = o.getString("productId");
			mOrderId = o.getString("orderId");
			mToken = o.getString("purchaseToken");
		}
	}

	private static final String TAG = "IabHelper";
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx)
	{
		// The application context is used for binding, so the connection does not depend on one
		// activity's lifetime.
		mContext = ctx.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try
				{
					// 3 is the billing API version asked for. A RemoteException becomes ERROR, so
					// the listener still gets a code.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				listener.onIabSetupFinished(response);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// After a disconnect, purchase and consume calls answer BILLING_UNAVAILABLE until
				// the service connects again.
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the intent explicit, so only the Play Store app can answer it.
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, the connection is dropped so dispose won't unbind it,
		// and the listener hears BILLING_UNAVAILABLE at once.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			listener.onIabSetupFinished(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		}
	}

	/** Starts Play's purchase screen; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		if (mService == null)
		{
			listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
			return;
		}
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				Log.e(TAG, "Unable to buy item, Error response: " + response);
				listener.onIabPurchaseFinished(response, null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Request code and listener are stored only once a buy intent exists. A second launch
			// replaces the first pending one.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (RemoteException e)
		{
			// Only getBuyIntent throws this, before the listener was stored, so there is nothing
			// to clear.
			listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_ERROR, null);
		}
		catch (IntentSender.SendIntentException e)
		{
			// The listener was already stored. Clearing it keeps a later result with the same
			// request code from calling it a second time.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_ERROR, null);
		}
	}

	/** True when the result was this helper's purchase. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// false lets the activity handle any result that is not this helper's pending purchase.
		if (mPurchaseListener == null || requestCode != mRequestCode)
			return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before any callback, so each launched purchase reports once,
		// even if the callback starts another purchase.
		mPurchaseListener = null;

		if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
			return true;
		}
		// No data counts as ERROR, while data without RESPONSE_CODE counts as OK. For example,
		// RESULT_OK with code 7 reaches the listener as 7, and an unexpected result code with OK
		// data reaches it as ERROR.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
				: data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response, null);
			return true;
		}
		try
		{
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			// Missing data is turned into a JSONException so it takes the same path as malformed
			// JSON.
			if (purchaseData == null)
				throw new JSONException("no INAPP_PURCHASE_DATA");
			listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_OK, new Purchase(purchaseData));
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Bad purchase data: " + e);
			listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_ERROR, null);
		}
		return true;
	}

	/** Consumes the purchase, so Play lets its product be bought again; returns Play's response. */
	public int consume(Purchase purchase)
	{
		if (mService == null)
			return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		try
		{
			// The purchase's token identifies what Play consumes, and Play's code is returned
			// unchanged.
			return mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
		}
		catch (RemoteException e)
		{
			return BILLING_RESPONSE_RESULT_ERROR;
		}
	}

	public void dispose()
	{
		// Unbinding happens only if startSetup bound. State is cleared anyway, so a later
		// handleActivityResult returns false.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}
}
