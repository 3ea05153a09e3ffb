/*
 * Stand-in for Google Play's in-app billing service (the Play Store's side). It answers unpaid:
 * its purchase screen comes back canceled unless a test's own call to setPaid(true) makes it
 * complete purchases. It makes each completed purchase's order id and token itself, keeps the
 * product owned until its token is consumed, and refuses to sell an owned product again.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub
{
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	private static final String TAG = "PlayBilling";
	private static final int RESULT_OK = 0;
	private static final int RESULT_ERROR = 6;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final HashMap<String, String> mOwnedByToken = new HashMap<String, String>();
	private boolean mPaid = false;
	private int mOrders = 0;

	public InAppBillingService(Context context)
	{
		mContext = context;
	}

	/** For a test's own call only: true makes the purchase screen complete purchases. */
	public void setPaid(boolean paid)
	{
		mPaid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// Subscriptions ("subs") get RESULT_ERROR here, though Play's version 3 supports them.
		return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_ERROR;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle bundle = new Bundle();
		if (mOwnedByToken.containsValue(sku))
		{
			bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
			return bundle;
		}
		Intent screen = new Intent(ACTION_PURCHASE).putExtra("packageName", packageName)
				.putExtra("productId", sku).putExtra("developerPayload", developerPayload);
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/**
	 * The purchase screen's answer to the screen intent of getBuyIntent: null when the player
	 * leaves unpaid (the result is canceled), else the result data of a completed purchase.
	 */
	public synchronized Intent answer(Intent screen) throws JSONException
	{
		if (!mPaid)
		{
			Log.i(TAG, "purchase of " + screen.getStringExtra("productId") + " left unpaid");
			return null;
		}
		String token = UUID.randomUUID().toString();
		String sku = screen.getStringExtra("productId");
		JSONObject purchase = new JSONObject()
				.put("orderId", "GPA." + (1000 + ++mOrders) + "-" + token.substring(0, 8))
				.put("packageName", screen.getStringExtra("packageName"))
				.put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis())
				.put("purchaseState", 0)
				.put("developerPayload", screen.getStringExtra("developerPayload"))
				.put("purchaseToken", token);
		mOwnedByToken.put(token, sku);
		Log.i(TAG, "purchase completed " + purchase);
		// No INAPP_DATA_SIGNATURE is returned, unlike Play, which signs every completed purchase.
		return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
				.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		String sku = mOwnedByToken.remove(purchaseToken);
		Log.i(TAG, "consume " + purchaseToken + ": " + (sku != null ? sku : "not owned"));
		return sku != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
