package com.zaltavel.ls.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyApp extends Application
{
	// The app's Google Analytics property: a placeholder until the game's account issues one.
	private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

	/**
	 * APP_TRACKER is the only key, so at most one tracker is ever made.
	 */
	public enum TrackerName
	{
		APP_TRACKER
	}

	/**
	 * Only touched inside the synchronized getTracker.
	 */
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/** Makes the tracker on first use and returns the same one afterwards. */
	public synchronized Tracker getTracker(TrackerName trackerId)
	{
		if (!mTrackers.containsKey(trackerId))
		{
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
