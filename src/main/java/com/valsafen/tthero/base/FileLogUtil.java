/*
 * Keeps one FileWriter opened in append mode for crash text. Each write is flushed at once and
 * synchronized with close.
 */
package com.valsafen.tthero.base;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/** A log file that crash reports are appended to. */
public class FileLogUtil
{
	private final Writer _writer;

	private FileLogUtil(Writer writer)
	{
		_writer = writer;
	}

	public static FileLogUtil open(String path) throws IOException
	{
		// true appends, so a reopened log keeps its earlier reports.
		return new FileLogUtil(new FileWriter(path, true));
	}

	public synchronized void write(String text)
	{
		try
		{
			_writer.write(text);
			_writer.flush();
		}
		catch (IOException e)
		{
			// Failures, including writes after close, are only logged here and never reach the
			// caller.
			Log.e("FileLogUtil", "write failed " + e.getMessage());
		}
	}

	public synchronized void close() throws IOException
	{
		_writer.close();
	}
}
