/*
 * Implements a two-pane slide-out menu: the first child is a menu laid out just off the left edge,
 * the second fills the view, and the content is scrolled to negative x to reveal the menu.
 * onInterceptTouchEvent decides on ACTION_DOWN whether to take a gesture. onTouchEvent drags the
 * content with scrollTo and, on release, hands a snap target to a Scroller. computeScroll steps
 * that Scroller each frame and, once it finishes, sets menuStatus from the final position, so the
 * status only changes after an animation ends.
 */
package com.pelrovio.weyao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pelrovio.weyao.global.WeyaoApplication;
import com.pelrovio.weyao.util.AppUtils;

public class WeyaoSlideLayout extends ViewGroup {
	private static final String TAG = "WeyaoSlideLayout";
	/**
	 * scrollStatus is SCROLLING only from the first accepted drag move until the next ACTION_UP;
	 * onInterceptTouchEvent reads it so it does not take a new touch while a drag is running.
	 */
	private final int SCROLLING = 1;
	private final int SCROLL_REST = 0;
	/**
	 * Width of the left-edge strip where a drag may open a closed menu; it is converted from dp
	 * once, when the class is initialized, using the application context.
	 */
	private static final float SCROLL_START_AREA_X = AppUtils.dpToPx(
			WeyaoApplication.getContext(), 15);
	private int scrollStatus = SCROLL_REST;
	// 菜单显示的两种状态
	private enum MenuStatus {
		closed, opened
	}
	/**
	 * Set only in computeScroll after an animation settles, so during a drag it still reports the
	 * state from before the gesture.
	 */
	private MenuStatus menuStatus = MenuStatus.closed;
	private Context context;
	/** 按下时的手势x坐标 */
	private float lastX;

	private View menuView, mainView;
	private Scroller scroller;
	private int touchSlop;

	public WeyaoSlideLayout(Context context) {
		this(context, null, 0);
	}

	public WeyaoSlideLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeyaoSlideLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		scroller = new Scroller(context);
		// Minimum horizontal travel, in pixels, before a move counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The children are captured only here, so onMeasure and onLayout rely on exactly two
		// children, with the menu first and the main content second.
		if (getChildCount() != 2) {
			Log.d(TAG, "childCount=" + getChildCount());
			throw new IllegalStateException("子布局必须为两个，第一个是菜单布局，第二个是主界面布局！");
		}

		menuView = this.getChildAt(0);
		if (null == menuView)
			throw new NullPointerException("没有找到菜单布局！");

		mainView = this.getChildAt(1);

		if (null == mainView)
			throw new NullPointerException("没有找到菜单布局！");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		this.setMeasuredDimension(width, height);

		// The menu is exactly screen width minus 70dp, which leaves a strip of main content
		// visible when it is open; if 70dp is 210 px on a 1080 px screen, the menu is 870 px wide.
		int rightMargin = (int) AppUtils.dpToPx(context, 70);

		int widthMeasureSpecForMenu = MeasureSpec
				.makeMeasureSpec(
						AppUtils.getDisplayMetrics(context).widthPixels
								- rightMargin, MeasureSpec.EXACTLY);
		menuView.measure(widthMeasureSpecForMenu, heightMeasureSpec);

		/** 主页面布局填充整个屏幕大小 */
		mainView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The menu lies wholly at negative x, so it is drawn only when the content is scrolled left of
	 * zero; at scrollX = -menuWidth it is fully shown.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		/** 菜单布局除右侧留出空间外填满整个屏幕 */
		menuView.layout(-menuView.getMeasuredWidth(), t, l,
				menuView.getMeasuredHeight());

		mainView.layout(l, t, mainView.getMeasuredWidth(),
				mainView.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		
		// Only ACTION_DOWN is decided here; later events of the gesture fall to the default
		// ViewGroup handling.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (menuStatus == MenuStatus.closed) {
				// A closed menu takes the touch only if it starts inside the edge strip; touches
				// anywhere else go to the children.
				if (ev.getX() < SCROLL_START_AREA_X) {
					
					Log.d(TAG, "ev.getX()=" + ev.getX());
					intercepted = true;
				} else {
					intercepted = super.onInterceptTouchEvent(ev);
				}
			} else if (menuStatus == MenuStatus.opened) {
				// While a drag is in progress, intercepted stays false.
				if (scrollStatus == SCROLL_REST) {
					// With the menu open and idle, touches in the top 50dp or on the menu stay
					// with the children, and a touch on the visible main strip is taken so it can
					// close or drag the menu.
					if (ev.getY() < AppUtils.dpToPx(context, 50) || ev.getX() < menuView.getMeasuredWidth()) {
						intercepted =  false;
					} else {
						intercepted = true;
					}
				}
			}
		} else {
			intercepted = super.onInterceptTouchEvent(ev);
		}		
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			
			// Returning true on ACTION_DOWN is what makes the following MOVE and UP events arrive
			// here.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (Math.abs(event.getX() - lastX) > touchSlop) {
				// 关闭状态下仅允许从左侧边缘开始滑动
				if (menuStatus == MenuStatus.closed && lastX < SCROLL_START_AREA_X
						|| menuStatus == MenuStatus.opened) {
					scrollStatus = SCROLLING;
					float dest = 0;
					// dest is the finger x capped at the menu width, so the menu edge follows the
					// finger but never goes past fully open.
					if (event.getX() > menuView.getMeasuredWidth()) {
						dest = menuView.getMeasuredWidth();
					} else {
						dest = event.getX();
					}

					if (menuStatus == MenuStatus.closed) {
						scrollTo(-(int) dest, 0);
					} else {
						// If the drag started on the main strip, the content follows the finger's
						// offset from that start, with a floor of 0; for example, a 600 px menu
						// with lastX 650 and x 500 gives dest 450, so scrollTo(-450).
						if (lastX > menuView.getMeasuredWidth()) {
							dest = event.getX()
									- (lastX - menuView.getMeasuredWidth());
							if (dest <= 0) {
								dest = 0;
							}
							scrollTo(-(int) dest, 0);
						} else {
							// If the drag started inside the menu, the finger's gap to the menu's
							// right edge is added and dest is capped at the menu width; for
							// example, a 600 px menu with lastX 400 and x 300 gives 300 + 200 =
							// 500.
							dest += menuView.getMeasuredWidth() - lastX;
							if (dest > menuView.getMeasuredWidth()) {
								dest = menuView.getMeasuredWidth();
							}
							scrollTo(-(int) dest, 0);
						}
					}

					postInvalidate();
				}

			}

			// MOVE events are consumed even when they stay under touchSlop or start outside the
			// allowed area.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {

			// 更新当前x坐标，准备开始动画，动画需要从当前位置开始
			int currentXAtFinger = Math.abs(getScrollX());

			// 菜单打开时点击菜单右侧区域则关闭菜单
			if (menuStatus == MenuStatus.opened) {
				// A tap is recognized only when the up x equals the down x exactly.
				if ((event.getX() == lastX)
						&& event.getX() > menuView.getMeasuredWidth()) {
					switchMenuStatus();
				}
			}

			// The snap point is half the menu width: with a 600 px menu, a |scrollX| of 320 opens
			// and 280 closes.
			if (scrollStatus == SCROLLING) {

				// 开始动画
				if (currentXAtFinger > menuView.getMeasuredWidth() / 2) {
					// 菜单可见面积大于一半，滑动到打开位置
					smoothScrollTo(-menuView.getMeasuredWidth());
				} else {
					// 菜单可见面积不足一半，滑动回关闭位置
					smoothScrollTo(0);
				}
			}

			scrollStatus = SCROLL_REST;
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/** 平滑滑动到指定位置 */
	private void smoothScrollTo(int x) {
		// Animates from the current scrollX to x over 500 ms with no vertical change; invalidate
		// leads to computeScroll, which applies each step.
		scroller.startScroll(getScrollX(), scroller.getFinalY(), x - getScrollX(), 0, 500);
		invalidate();
	}

	/** 计算滚动动画，动画结束后更新菜单状态 */
	@Override
	public void computeScroll() {
		super.computeScroll();

		// While the animation runs, each step scrolls and requests another frame. Once it is
		// finished, every later draw re-derives menuStatus from the final x: with a 600 px menu,
		// -600 ≤ -300 gives opened and 0 gives closed.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else {
			// 动画复位之后进行状态更新等操作
			if (scroller.getCurrX() > -menuView.getMeasuredWidth() / 2) {
				menuStatus = MenuStatus.closed;
			} else if (scroller.getCurrX() <= -menuView.getMeasuredWidth() / 2) {
				// 将菜单置为打开状态
				menuStatus = MenuStatus.opened;
			}
		}
	}

	/**
	 * Animates to the opposite end from menuStatus; the status itself flips only when
	 * computeScroll sees the animation finish.
	 */
	public void switchMenuStatus() {
		if (menuStatus == MenuStatus.closed) {
			smoothScrollTo(-menuView.getMeasuredWidth());
		} else {
			smoothScrollTo(0);
		}
	}
}
