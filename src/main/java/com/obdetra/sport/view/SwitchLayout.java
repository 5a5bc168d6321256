/*
 * Pages full-width children horizontally by scrolling the container itself. onTouchEvent drags the
 * content with the finger, and on release a fling or the nearest page picks the target for
 * snapToScreen. snapToScreen notifies the listener, clamps curScreen and starts the Scroller, and
 * computeScroll applies the Scroller position frame by frame until it finishes.
 */
package com.obdetra.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.obdetra.sport.ifs.OnViewChangeListener;

/**
 * 左右滑动切换的页面容器（引导页）：子视图横向排开，每个占满整个宽度。
 * 每次切换都把目标页号告诉监听器；在最后一页继续左滑时，目标页号为子视图个数。
 */
public class SwitchLayout extends ViewGroup {
    /**
     * Fling threshold in pixels per second, because the velocity is computed over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private int curScreen;
    private float lastMotionX;
    private OnViewChangeListener onViewChangeListener;

    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed left to right at top 0, so page i starts at the sum of the
            // earlier widths, which is i * width when each child is as wide as the container.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-applies the current page's offset, so a size change keeps the same page in view.
        scrollTo(curScreen * getMeasuredWidth(), 0);
    }

    public void snapToScreen(int whichScreen) {
        if (onViewChangeListener != null) {
            // The listener gets the unclamped index, so a left fling on the last of 3 pages
            // reports 3 while curScreen stays 2.
            onViewChangeListener.onViewChange(whichScreen);
        }
        curScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = curScreen * getWidth() - getScrollX();
        // The duration equals the distance in milliseconds, so a 540 px move takes 540 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes x smaller and the scroll larger, which reveals the
                // next page.
                scrollBy((int) (lastMotionX - x), 0);
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // Positive velocity means the finger moved right, towards the previous page; on
                // page 0 this falls through to the nearest-page rule.
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY) {
                    snapToScreen(curScreen + 1);
                } else {
                    // Rounds to the nearest page: with width 1080 and scrollX 1600, (1600 + 540) /
                    // 1080 = 1. Math.max avoids dividing by zero before the view has a width.
                    snapToScreen((getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1));
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.onViewChangeListener = onViewChangeListener;
    }
}
