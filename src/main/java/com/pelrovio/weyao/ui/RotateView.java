/*
 * Fills a slanted band in bgColor across the view's top-right corner; setBgColor changes the
 * colour and triggers a redraw.
 */
package com.pelrovio.weyao.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义横幅旋转View
 */

public class RotateView extends View {
    private String bgColor = "#00B2EE";

    public RotateView(Context context) {
        super(context);
    }

    public RotateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();
        // parseColor throws IllegalArgumentException for a string it cannot parse, and this
        // happens during drawing, not in setBgColor.
        p.setColor(Color.parseColor(bgColor));// 设置背景颜色
        // Filling closes the first outline back to the top-left point, so the band has corners
        // (0,0), (w,h), (w,h/2) and (w/2,0). On a 100×100 view those are (0,0), (100,100),
        // (100,50) and (50,0).
        p.setStyle(Paint.Style.FILL);

        // 四边形横幅
        Path path1 = new Path();
        // 左上点
        path1.moveTo(0, 0);
        // 右下点
        path1.lineTo(this.getWidth(), getHeight());
        // 右侧中点
        path1.lineTo(this.getWidth(), this.getHeight() / 2F);
        // 顶部中间点
        path1.lineTo(this.getWidth() / 2F, 0);
        // 回到左上点
        path1.moveTo(0, 0);
        // 连接路径，形成一个封闭图形
        path1.close();// 封闭
        // 将路径转化为图形
        canvas.drawPath(path1, p);
    }

    /**
     * 设置背景画布的颜色
     *
     * @param color 要设置的颜色
     */
    public void setBgColor(String color) {
        this.bgColor = color;
        invalidate();// 重新显现
    }

}
