package com.valsafen.tthero.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GLES 2 view: its renderer hands the surface size and, once enabled, each frame to
 * the engine; it owns the soft keyboard's MsgHandler and the IME connection.
 */
public class GL2JNIView extends GLSurfaceView
{
	public boolean _bIMEVisible = false;
	public MyInputConnection _inputConnection;

	/**
	 * Static so the engine can reach it through the static showKeyboard; each new view replaces
	 * it.
	 */
	private static MsgHandler _msgHandler = null;
	/**
	 * volatile because enableFrame's caller writes it while the GL render thread reads it every
	 * frame.
	 */
	private volatile boolean _bEnableFrame = false;

	public GL2JNIView(Context context)
	{
		super(context);
		// Must come before setRenderer to get a GLES 2 context.
		setEGLContextClientVersion(2);
		setRenderer(new Renderer());

		_inputConnection = new MyInputConnection(this, false);
		_msgHandler = new MsgHandler();
		_msgHandler._view = this;
	}

	public void setFocus()
	{
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/** Frames reach the engine only once enabled. */
	public void enableFrame(boolean bEnable)
	{
		_bEnableFrame = bEnable;
	}

	public void pauseFrame(boolean bPause)
	{
		if (bPause)
			onPause();
		else
			onResume();
	}

	/** Called by the engine: shows the soft keyboard when true, hides it when false. */
	public static void showKeyboard(boolean bShow)
	{
		// Sent as a message so the caller never touches the view itself; arg1 is 1 to show and 0
		// to hide.
		Message.obtain(_msgHandler, 0, bShow ? 1 : 0, 0).sendToTarget();
	}

	@Override
	public boolean onCheckIsTextEditor()
	{
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		// No fullscreen extract editor, so the game stays visible behind the keyboard.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return _inputConnection;
	}

	private class Renderer implements GLSurfaceView.Renderer
	{
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			nativeResize(width, height);
		}

		public void onDrawFrame(GL10 gl)
		{
			if (_bEnableFrame)
				nativeRender();
		}
	}

	private static native void nativeResize(int width, int height);
	private static native void nativeRender();

	public static native void onImeShow(int width, int height);
	public static native void onInputText(String text);
	public static native void onInputComposingText(String text);
}
