/*
 * Stand-in for Google Analytics' tracker (Play services): the app only keeps it; GoogleAnalytics
 * logs the hits.
 */
package com.google.android.gms.analytics;

/**
 * Empty here; the real Tracker has send and set.
 */
public class Tracker
{
}
