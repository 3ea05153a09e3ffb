/*
 * Stand-in for Google's GCM client library and the push service behind it; no registry serves
 * them. register has the stand-in push service issue a registration id made for this app and
 * sender, kept in the app's preferences as the registrar keeps it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar
{
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/**
	 * Checks nothing; the real one throws without Google's services framework.
	 */
	public static void checkDevice(Context context)
	{
		// Every device the host gives has the push service.
	}

	/** Throws when the manifest lacks the permission GCM needs to deliver messages. */
	public static void checkManifest(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions == null
					|| !Arrays.asList(info.requestedPermissions).contains("com.google.android.c2dm.permission.RECEIVE"))
				throw new IllegalStateException("Application does not request com.google.android.c2dm.permission.RECEIVE");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Could not get package info", e);
		}
	}

	public static String getRegistrationId(Context context)
	{
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context)
	{
		return getRegistrationId(context).length() > 0;
	}

	/**
	 * Stores the id at once; the real register answers asynchronously.
	 */
	public static void register(Context context, String... senderIds)
	{
		String seed = context.getPackageName() + "|" + String.join(",", senderIds) + "|" + UUID.randomUUID();
		String regId = "APA91" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Log.i("GCM", "push service registered " + context.getPackageName() + " for sender " + String.join(",", senderIds));
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
