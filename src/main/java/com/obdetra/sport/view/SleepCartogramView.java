/*
 * Draws sleep segments as colored bars across the width, mapping time linearly so the first start
 * sits at x = 0 and the last end at the right edge. A touch or a drag picks the segment under the
 * finger, outlines it, and notifies the listener only when the choice changes. While a touch is
 * held it can stop a parent from intercepting, so dragging across segments does not scroll the
 * list.
 */
package com.obdetra.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 睡眠分段图：按时间从左到右画出每一段睡眠，宽度与时长成正比；
 * 触摸某一段时选中它并回调 onChanaged(index)
 */
public class SleepCartogramView extends View {

    /**
     * Receives the index into values of the newly selected segment.
     */
    public interface OnSelectedChanaged {
        void onChanaged(int index);
    }

    /**
     * 每一段：[0] 开始时间（毫秒），[1] 结束时间（毫秒），[2] 颜色（可以为 null）
     */
    private List<Long[]> values;
    private OnSelectedChanaged onSelectedChanaged;
    private ViewGroup parentViewGroup;
    /**
     * -1 means no segment is selected.
     */
    private int selectedIndex = -1;

    private Paint itemPaint;
    private Paint selectedPaint;

    public SleepCartogramView(Context context) {
        super(context);
        init();
    }

    public SleepCartogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepCartogramView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        itemPaint = new Paint();
        itemPaint.setAntiAlias(true);
        itemPaint.setStyle(Paint.Style.FILL);

        selectedPaint = new Paint();
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setStyle(Paint.Style.STROKE);
        // The outline is drawn over the fill of the selected segment.
        selectedPaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values == null || values.isEmpty()) {
            return;
        }
        for (int i = 0; i < values.size(); i++) {
            Long[] value = values.get(i);
            // A null color entry is drawn grey; otherwise the Long is cast to an ARGB int.
            itemPaint.setColor(value[2] == null ? Color.GRAY : value[2].intValue());
            canvas.drawRect(toX(value[0]), 0, toX(value[1]), getHeight(), itemPaint);
            if (i == selectedIndex) {
                // Drawn straight after its own fill, so later segments can paint over the
                // outline's overlap.
                canvas.drawRect(toX(value[0]), 0, toX(value[1]), getHeight(), selectedPaint);
            }
        }
    }

    /**
     * 时间在宽度上的位置：第一段的开始在最左边，最后一段的结束在最右边
     */
    private float toX(long time) {
        // Example: begin 0, end 3,600,000 ms and a width of 600 px put time 1,800,000 at x = 300.
        long begin = values.get(0)[0];
        long end = values.get(values.size() - 1)[1];
        // A range of zero or less maps every time to 0 instead of dividing by zero.
        if (end <= begin) {
            return 0;
        }
        return (time - begin) * getWidth() / (float) (end - begin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and MOVE both select; UP and CANCEL just hand interception back to the parent.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (parentViewGroup != null) {
                    // 滑动选择时不让父控件（ListView）拦截
                    parentViewGroup.requestDisallowInterceptTouchEvent(true);
                }
                select(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                select(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parentViewGroup != null) {
                    parentViewGroup.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Returning true keeps the MOVE and UP events for this gesture coming to this view.
        return true;
    }

    private void select(float x) {
        if (values == null || values.isEmpty()) {
            return;
        }
        for (int i = 0; i < values.size(); i++) {
            Long[] value = values.get(i);
            // Segments are scanned in order and the first one that holds x wins, so a shared
            // boundary belongs to the earlier segment; touches in gaps change nothing.
            if (x >= toX(value[0]) && x <= toX(value[1])) {
                // Touching the segment that is already selected neither redraws nor calls the
                // listener.
                if (i != selectedIndex) {
                    selectedIndex = i;
                    invalidate();
                    if (onSelectedChanaged != null) {
                        onSelectedChanaged.onChanaged(i);
                    }
                }
                return;
            }
        }
    }

    public void setValues(List<Long[]> values) {
        this.values = values;
        // A new list clears the selection, since old indexes may not match the new segments.
        selectedIndex = -1;
        invalidate();
    }

    public void setOnSelectedChanaged(OnSelectedChanaged onSelectedChanaged) {
        this.onSelectedChanaged = onSelectedChanaged;
    }

    public void setParentViewGroup(ViewGroup parentViewGroup) {
        // Without a parent set, touches still select but cannot stop the parent from intercepting.
        this.parentViewGroup = parentViewGroup;
    }
}
