/*
 * SwipeRefreshLayout that never claims a touch gesture from its children through interception
 * until setShouldIntercept(true) is called. After that call, the normal SwipeRefreshLayout
 * interception applies.
 */
package com.pelrovio.weyao.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 修改下拉刷新控件的事件拦截
 */

public class WeyaoRefreshLayout extends SwipeRefreshLayout {
    private boolean shouldIntercept = false; // 是否需要拦截

    public void setShouldIntercept(boolean b) {
        shouldIntercept = b;
    }

    public WeyaoRefreshLayout(Context context) {
        super(context);
    }

    public WeyaoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return shouldIntercept ? super.onInterceptTouchEvent(ev) : false;
    }
}
