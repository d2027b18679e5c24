/*
 * Draws ordinary TextView text rotated 45 degrees about the view's centre. Saving and restoring
 * the canvas keeps the rotation from affecting anything drawn on it afterwards.
 */
package com.pelrovio.weyao.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 角标横幅上的文字，与RotateView的横幅一样倾斜45度
 */
public class RotateTextView extends TextView {

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(45, getWidth() / 2F, getHeight() / 2F);
        super.onDraw(canvas);
        canvas.restore();
    }
}
