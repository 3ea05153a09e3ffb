package com.zaltavel.ls.android;

import android.util.Log;

import java.util.HashMap;

/**
 * Google Play purchases for HPActivity: sets up billing, runs the purchase flow, reports the
 * result to the engine and the billing server, and consumes a purchase once it is verified.
 */
public class GooglePlayPayMgr
{
	private static final String TAG = "GooglePlayPayMgr";
	private static final int RC_REQUEST = 10001;

	private static GooglePlayPayMgr _instance = null;

	private HPActivity mActivity;
	private IabHelper mHelper;
	private final HashMap<String, IabHelper.Purchase> mPurchases = new HashMap<String, IabHelper.Purchase>();

	public static synchronized GooglePlayPayMgr getInstance()
	{
		if (_instance == null)
			_instance = new GooglePlayPayMgr();
		return _instance;
	}

	public IabHelper onInit(HPActivity activity)
	{
		// Releases any helper from an earlier activity before a new one binds.
		onDestroy();
		mActivity = activity;
		mHelper = new IabHelper(activity);
		return mHelper;
	}

	public void Setup()
	{
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(int response)
			{
				if (response != IabHelper.BILLING_RESPONSE_RESULT_OK)
					mActivity.complain("Problem setting up in-app billing: " + response);
			}
		});
	}

	public void PayItem(String id, final String transId)
	{
		mHelper.launchPurchaseFlow(mActivity, id, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener()
		{
			public void onIabPurchaseFinished(int response, IabHelper.Purchase purchase)
			{
				Log.i(TAG, "purchase finished: " + response);
				if (response == IabHelper.BILLING_RESPONSE_RESULT_OK)
				{
					// Kept by product id until ConsumeItem; a second purchase of the same product
					// replaces the first.
					mPurchases.put(purchase.mSku, purchase);
					// The server is told before the engine hears of success; the purchase stays
					// unconsumed until ConsumeItem.
					mActivity.syncPayToServer(purchase.mOrderId);
					mActivity.onGPPaySuccess(transId);
				}
				else if (response == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED)
				{
					mActivity.onPayCancel();
				}
				else
				{
					mActivity.onPayError();
				}
			}
		}, transId);
	}

	/** Consumes the kept purchase of the product, so it can be bought again. */
	public void ConsumeItem(String id)
	{
		IabHelper.Purchase purchase = mPurchases.remove(id);
		// There is nothing to consume if the product has no kept purchase or if onDestroy has run.
		if (purchase != null && mHelper != null)
		{
			Log.i(TAG, "consume " + id + ": " + mHelper.consume(purchase));
		}
	}

	public void onDestroy()
	{
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
	}
}
