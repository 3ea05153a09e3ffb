/*
 * On every layout pass, reports the size of the window's visible area to the GL view.
 */
package com.valsafen.tthero.base;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class MyGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	public FrameLayout _layout;

    @Override
    public void onGlobalLayout() {
        //判断窗口可见区域大小
        Rect r = new Rect();
        //获取屏幕的尺寸和位置
        _layout.getWindowVisibleDisplayFrame(r);
        // The size is reported as width and height. For example, a visible frame from (0,0) to
        // (1080,1200) is sent as 1080 by 1200.
        GL2JNIView.onImeShow(r.right - r.left, r.bottom - r.top);
    }
}
