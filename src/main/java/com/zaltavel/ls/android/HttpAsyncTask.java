/*
 * Performs one HTTP GET off the UI thread and hands a condensed JSON reply to a callback.
 * doInBackground reads the body as UTF-8, requires a JSON object with an integer result field, and
 * returns a new JSON string with that result and an optional sku taken from the second parameter;
 * onPostExecute passes it to the callback on the UI thread.
 */
package com.zaltavel.ls.android;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAsyncTask extends AsyncTask<String, Integer, String> {

	public interface HttpAsyncTaskCallback {
		void onTaskFinished(String result);
	}

	private HttpAsyncTaskCallback mCallback = null;

	public HttpAsyncTask(HttpAsyncTaskCallback callback) {
		mCallback = callback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Stays null on protocol, I/O or JSON errors, and the callback then receives null; other
		// runtime exceptions are not caught.
		String result = null;
		
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(params[0]);
			
			HttpResponse response = httpclient.execute(httpRequest);
			InputStream instream = response.getEntity().getContent();
			StringWriter writer = new StringWriter();
			IOUtils.copy(instream, writer, "utf-8");
			String responseStr = writer.toString();
			
			JSONObject json = new JSONObject(responseStr);
			
			JSONObject rt = new JSONObject();
			rt.put("result", json.getInt("result"));
			
			// Defaults to a single space; execute(url, "sku1") with a body whose result is 1
			// returns an object with result 1 and sku sku1.
			String item_sku = " ";
			if (params.length>=2){
				item_sku = params[1];
			}
			
			rt.put("sku", item_sku);
			
			result = rt.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (mCallback != null) {
			mCallback.onTaskFinished(result);
		}
		super.onPostExecute(result);
	}

}
