/*
 * Stand-in for Google Analytics' tracker (Play services): it only holds its property id.
 */
package com.google.android.gms.analytics;

public class Tracker
{
	final String mTrackingId;

	Tracker(String trackingId)
	{
		mTrackingId = trackingId;
	}
}
