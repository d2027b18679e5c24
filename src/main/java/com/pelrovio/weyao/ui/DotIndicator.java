/*
 * Page indicator that lays out a row of square dot images. setDotCount rebuilds the ImageViews,
 * onMeasure sizes the view as its height times the dot count, and onLayout gives each dot its own
 * square. setDotHighLight swaps images so one dot shows the focused drawable, and it needs
 * setDotCount to have run first.
 */
package com.pelrovio.weyao.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrovio.weyao.R;
import com.pelrovio.weyao.global.WeyaoApplication;

import java.util.ArrayList;
import java.util.List;

public class DotIndicator extends ViewGroup {
    private static final String TAG = "DotIndicator";
    // dot 图片集合
    List<ImageView> imageDots = new ArrayList<ImageView>();
    // 点的数目
    private int dotCount = 0;

    public DotIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DotIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DotIndicator(Context context) {
        this(context, null, 0);
    }

    /**
     * 设置点的高亮
     *
     * @param index 第几个点高亮
     */
    public void setDotHighLight(int index) {
        // Negative indexes and indexes past the dot count throw; every dot other than the one at
        // index gets the normal drawable.
        if (index < 0 || index > imageDots.size()) {
            throw new NullPointerException("index值越界:" + index);
        }
        for (int i = 0; i < imageDots.size(); i++) {
            if (index == i) {
                imageDots.get(i).setImageResource(R.drawable.dot_focused);
            } else {
                imageDots.get(i).setImageResource(R.drawable.dot_normal);
            }
        }
    }

    public void setDotCount(int count) {
        Log.d(TAG, "setDotCount=" + count);

        dotCount = count;
        // Clearing both the list and the child views keeps them in step, since measuring and
        // layout iterate the list. New dots show switch_btn_pressed until setDotHighLight runs,
        // and a count of 0 leaves the view zero wide.
        imageDots.clear();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(WeyaoApplication.getContext());
            imageView.setImageResource(R.drawable.switch_btn_pressed);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            imageDots.add(imageView);
            addView(imageView);
        }
        // 重新显现
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is the spec size whatever the spec mode. For example, a 20px height with 3
        // dots gives a 60px-wide view and three children each measured exactly 20×20.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = height * imageDots.size();
        setMeasuredDimension(width, height);

        // 测量子控件
        for (ImageView img : imageDots) {
            img.measure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 每个点占一个边长为控件高度的正方形，横向依次排列
        for (int index = 0; index < imageDots.size(); index++) {
            // Dot i spans i·h to (i+1)·h across the row; with h = 20, dot 2 sits at 40–60. The
            // bounds passed in are not used.
            int l = index * getMeasuredHeight();
            int r = l + getMeasuredHeight();
            int t = 0;
            int b = getMeasuredHeight();
            imageDots.get(index).layout(l, t, r, b);
        }
    }
}
