/*
 * Turns keyboard events into text for the GL view. Composing text is cached and echoed, then
 * flushed as input when composing ends; committed text is sent directly.
 */
package com.valsafen.tthero.base;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class MyInputConnection extends BaseInputConnection {
	
	public MyInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
    }
	
	public String _text = "";
	
    @Override
    public boolean finishComposingText() {
        GL2JNIView.onInputText(_text);
        _text = "";
        return true;
    }
    
    public boolean finishComposing() {
        return true;
    }
    
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        GL2JNIView.onInputText(text.toString());
 
        _text = "";
        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        
        // The cached text is what finishComposingText later sends as final input.
        _text = text.toString();
        
        GL2JNIView.onInputComposingText(text.toString());
        return true;
    }
    
    @Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
    	// magic: in latin IME, this is a backspace
		if (beforeLength > afterLength) {
			// One backspace is sent for each character of difference. For example, before 3 and
			// after 1 sends two "\b"; nothing is sent when beforeLength is less than or equal to
			// afterLength.
			int del_count = beforeLength - afterLength;
			for (int i = 0; i < del_count; i++) {
				GL2JNIView.onInputText("\b");
			}
		}

		return true;
	}
    
}
