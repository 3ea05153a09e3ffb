/*
 * Shows or hides the soft keyboard for the GL view when a message with what 0 arrives; other codes
 * are ignored.
 */
package com.valsafen.tthero.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

class MsgHandler extends Handler {
	
	public GL2JNIView _view = null;
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (_view != null) {
				_view.setFocus();
			}
			
			// arg1 0 hides the keyboard. Any other value clears the pending composing text first,
			// so a new session starts empty, then forces the keyboard to show and records its
			// visibility on the view.
			InputMethodManager imm = (InputMethodManager)_view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				if (msg.arg1 == 0) {
					imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
					_view._bIMEVisible = false;
					Log.w("gentek", "hide imm");
				}else{
					_view._inputConnection._text = "";
					imm.showSoftInput(_view, InputMethodManager.SHOW_FORCED);					
					_view._bIMEVisible = true;
					Log.w("gentek", "show imm");
				}
			}
		}
	}
}
