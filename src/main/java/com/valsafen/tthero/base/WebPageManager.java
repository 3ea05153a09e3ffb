/*
 * Opens a web address in whatever app handles ACTION_VIEW for it, using the Context passed to the
 * constructor.
 */
package com.valsafen.tthero.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebPageManager {	 
	private Context me=null;
	 
	public WebPageManager(Context mContext){
		me = mContext;
	}
	
	//打開一個網頁
	public void OpenUrl(String url) {
		Uri uri = Uri.parse(url);
	    me.startActivity(new Intent(Intent.ACTION_VIEW, uri)); 
	}
}
