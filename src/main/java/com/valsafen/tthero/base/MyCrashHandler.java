package com.valsafen.tthero.base;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler: writes the stack trace to logcat and to the log that
 * HpBaseActivity.initLog opened, then hands the exception to the handler installed before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler
{
	private static MyCrashHandler _instance = null;
	private Thread.UncaughtExceptionHandler _defaultHandler = null;

	public static synchronized MyCrashHandler instance()
	{
		if (_instance == null)
			_instance = new MyCrashHandler();
		return _instance;
	}

	public void init()
	{
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a second init, which would save this handler as its own previous handler
		// and make it call itself forever.
		if (current != this)
		{
			_defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String trace = sw.toString();

		Log.e("crash", trace);
		if (HpBaseActivity._logUtil != null)
			HpBaseActivity._logUtil.write(trace);

		// Handing on keeps the previous handler's behaviour; if none was saved, the crash stops
		// here.
		if (_defaultHandler != null)
			_defaultHandler.uncaughtException(thread, ex);
	}
}
