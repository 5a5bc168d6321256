/*
 * Shows items as a vertical column of fixed-height rows inside a ScrollView, with offset blank
 * rows above and below so the first and last items can reach the middle row. onScrollChanged maps
 * the scroll position to the nearest row and recolors the rows. After a touch ends, the snap
 * runnable waits for scrolling to stop and then eases onto that row.
 */
package com.obdetra.sport.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的一列文字，中间一行为选中项，上下各显示 offset 行；
 * 松手并停止滚动后对齐到最近的一行。下标都是 items 中的下标（不含上下留白的 offset 行）。
 */
public class WheelView extends ScrollView {
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int COLOR_SELECTED = Color.BLACK;
    private static final int COLOR_NORMAL = Color.GRAY;

    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex = 0;
    private int itemHeight;
    private int lastScrollY;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        // Converts 40 dp to pixels, so at density 3 a row is 120 px.
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /**
     * 选中行上下各显示的行数，在 setItems 之前设置
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>(list);
        views.removeAllViews();
        // With offset 1 and 3 items this builds 5 rows while the view shows 3, so the largest
        // scroll is 2 rows, which puts the last item in the middle.
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        for (String item : items) {
            views.addView(createView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        selectedIndex = 0;
        refreshItems();
        requestLayout();
    }

    private TextView createView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18);
        tv.setText(text);
        return tv;
    }

    /**
     * 选中 items 中的第 index 项并滚动到该行
     */
    public void setSelection(final int index) {
        selectedIndex = index;
        refreshItems();
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so that it runs after layout, when the content is tall enough to scroll.
                // Scrolling by index rows leaves the item, which sits at padded row index +
                // offset, in the middle row.
                scrollTo(0, index * itemHeight);
            }
        });
    }

    public String getSelectedItem() {
        // Throws IndexOutOfBoundsException while items is empty.
        return items.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * With offset 1 and 120 px rows, the view is measured 360 px high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度正好显示 offset * 2 + 1 行
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (items.isEmpty()) {
            return;
        }
        // Rounds to the nearest row: with 120 px rows, a scroll of 170 px gives index 1 and 180 px
        // gives 2.
        int index = Math.round((float) t / itemHeight);
        selectedIndex = Math.max(0, Math.min(items.size() - 1, index));
        refreshItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            // A fling keeps scrolling after the finger lifts, so the snap check starts 50 ms
            // later.
            postDelayed(snap, 50);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 惯性滚动结束后对齐到选中行
     */
    private final Runnable snap = new Runnable() {
        @Override
        public void run() {
            // Polls every 50 ms. Only when two reads match has scrolling stopped, and the smooth
            // scroll then lands exactly on the selected row.
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            } else {
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        }
    };

    private void refreshItems() {
        // The padding rows shift item positions by offset, so item selectedIndex is drawn black
        // and every other row gray.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + offset ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
