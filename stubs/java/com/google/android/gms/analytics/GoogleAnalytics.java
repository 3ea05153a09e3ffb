/*
 * Stand-in for Google Analytics (Play services); no registry serves it. It logs the hits it
 * would send under the tag "Analytics".
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics
{
	private static GoogleAnalytics sInstance;

	/**
	 * The context is ignored here; the real getInstance keeps it.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public Tracker newTracker(String trackingId)
	{
		Log.i("Analytics", "new tracker " + trackingId);
		return new Tracker();
	}

	public void reportActivityStart(Activity activity)
	{
		Log.i("Analytics", "hit: activity start " + activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity)
	{
		Log.i("Analytics", "hit: activity stop " + activity.getClass().getName());
	}
}
