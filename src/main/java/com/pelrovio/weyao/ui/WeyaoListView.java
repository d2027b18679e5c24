/*
 * ListView that reports touch coordinates to an optional listener and can be told to stop
 * intercepting touches from its children.
 */
package com.pelrovio.weyao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 自定义的ListView组件
 */

public class WeyaoListView extends ListView {
    // 触摸事件的监听器
    private OnSingleTouchListener onSingleTouchListener;

    public void setShouldIntercept(boolean shouldIntercept) {
        this.shouldIntercept = shouldIntercept;
    }

    // 是否需要截断触摸事件，默认截断
    private boolean shouldIntercept = true;

    public WeyaoListView(Context context) {
        super(context);
    }

    public WeyaoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeyaoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onSingleTouchListener != null) {
            // Called before the intercept decision, so the listener sees every event that reaches
            // this step, whether or not the list then takes the gesture.
            onSingleTouchListener.touch(ev.getX(), ev.getY());
        }
        // With shouldIntercept false the list never claims a gesture through interception, so a
        // gesture that starts on a child stays with that child.
        return shouldIntercept ? super.onInterceptTouchEvent(ev) : false;
    }


    /**
     * 当触摸事件传递到ListView时，该事件将会被触发
     */
    public interface OnSingleTouchListener {
        void touch(float x, float y);
    }
}
