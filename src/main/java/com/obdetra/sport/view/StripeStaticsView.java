/*
 * Draws a horizontally scrollable bar chart: each value becomes a vertical bar above a strip of
 * titles, and the bar whose left edge sits in the centre slot is painted in the selected colours.
 * A drag shifts every bar by one shared offset, moveWidth, and on release aligning() snaps the
 * nearest bar to the centre. A tap is checked 100 ms after the press by a posted runnable, which
 * scrolls the tapped bar to the centre with selectTo. onDraw and the runnable report the centred
 * and tapped indexes through a Handler, so listener calls run later on the looper. Callers set
 * values and titles of equal length and then call refresh(), because the setters do not redraw.
 */
package com.obdetra.sport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdetra.sport.R;

import java.util.List;

public class StripeStaticsView extends View {

    private static final String TAG = "StripeStaticsView";

    /**
     * onItemClick gets the index of a tapped bar. onSelectChanged gets the index of a bar newly
     * drawn in the centre slot, and for index 0 it fires on every redraw that shows that bar
     * centred.
     */
    public interface OnStripeStaticsListener {
        void onItemClick(int position);

        void onSelectChanged(int position);
    }
    /**
     * body 背景颜色
     */
    private int bodyBackGroundColor;
    /**
     * title 背景颜色
     */
    private int titleBackGroundColor;
    /**
     * 每个条目 颜色
     */
    private int itemColor;
    /**
     * 选中每个条目 颜色
     */
    private int itemSelectColor;
    /**
     * 每个条目 间隔
     */
    private float itemSpaceWidth;
    /**
     * 每个条目 宽度
     */
    private float itemWidth;

    /**
     * 数值最大值
     */
    private int maxValue;

    /**
     * 移动过的 的 宽度
     */
    private float moveWidth = 0;
    /**
     * title 文字大小
     */
    private float titleTextSize;
    /**
     * title 行间距
     */
    private float titleTextLineSpace;

    /**
     * title 文字颜色
     */
    private int titleTextColor;
    /**
     * title 选中文字颜色
     */
    private int titleTextSelectColor;

    private Paint stripePaint;
    private Paint stripeSelectedPaint;
    private Paint titleTextPaint;
    private Paint bodyBackGroundPaint;
    private Paint titleBackGroundPaint;

    /**
     * Cached in onMeasure; onDraw derives all layout from these.
     */
    private int width, height;
    /**
     * Left-edge x at which a bar is exactly centred; aligning and the selected-slot test both
     * measure against it.
     */
    private float centerX;
    /**
     * Left edge of bar 0 when moveWidth is 0, placed so that the last bar lands on centerX. It is
     * recomputed only in onDraw with a non-empty list, so touch handling uses the value from the
     * last draw.
     */
    private float startX;
    private float titleHeight;
    private float titleTextY;
    /**
     * Pixels per unit of value.
     */
    private float itemHeight;

    /**
     * Set to the press x on ACTION_DOWN, then to the latest x after each applied move step, so
     * drag deltas are per step; the tap runnable hit-tests this value.
     */
    private float touchStarX = 0;
    /**
     * Set by any ACTION_MOVE and cleared on press and after aligning; the tap runnable reads it
     * together with isUp.
     */
    private boolean isMove = false;
    private boolean isUp = false;
    private TouchEventCountThread touchEventCountThread;
    private List<Integer> values;
    private List<String> titles;

    private OnStripeStaticsListener onStripeStaticsListener;
    /**
     * Index last drawn in the centre slot; -1 until the first such draw, and set to 0 by setValue.
     */
    private int selectPosition = -1;

    private final int HANDLER_WHAT_CLICK = 1;
    private final int HANDLER_WHAT_SELECT_CHANGE = 2;
    private ViewGroup parentViewGroup;

    public StripeStaticsView(Context context) {
        super(context);
        init(context, null);
    }

    public StripeStaticsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StripeStaticsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public StripeStaticsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Missing attributes fall back to a 10dp gap, 20dp bars, a maximum of 100 and 12sp text. One
     * Paint is built per colour, and the runnable is created once and reposted on every press.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StripeStaticsView);
        itemColor = typedArray.getColor(R.styleable.StripeStaticsView_itemColor, Color.BLACK);
        itemSelectColor = typedArray.getColor(R.styleable.StripeStaticsView_itemSelectColor, Color.WHITE);
        itemSpaceWidth = typedArray.getDimension(R.styleable.StripeStaticsView_itemSpace, dip2px(10));
        itemWidth = typedArray.getDimension(R.styleable.StripeStaticsView_itemWidth, dip2px(20));
        maxValue = typedArray.getInt(R.styleable.StripeStaticsView_maxValue, 100);
        titleTextSize = typedArray.getDimension(R.styleable.StripeStaticsView_titleTextSize, sp2px(12));
        titleTextLineSpace = typedArray.getDimension(R.styleable.StripeStaticsView_titleTextLineSpace, dip2px(10));
        titleTextColor = typedArray.getColor(R.styleable.StripeStaticsView_titleTextColor, Color.WHITE);
        titleTextSelectColor = typedArray.getColor(R.styleable.StripeStaticsView_titleTextSelectColor, Color.WHITE);
        bodyBackGroundColor = typedArray.getColor(R.styleable.StripeStaticsView_bodyBackGroundColor, Color.WHITE);
        titleBackGroundColor = typedArray.getColor(R.styleable.StripeStaticsView_titleBackGroundColor, Color.WHITE);

        stripePaint = new Paint();
        stripePaint.setColor(itemColor);
        stripePaint.setAntiAlias(true);
        stripePaint.setStyle(Paint.Style.FILL);

        stripeSelectedPaint = new Paint();
        stripeSelectedPaint.setColor(itemSelectColor);
        stripeSelectedPaint.setAntiAlias(true);
        stripeSelectedPaint.setStyle(Paint.Style.FILL);

        titleTextPaint = new Paint();
        titleTextPaint.setColor(titleTextColor);
        titleTextPaint.setTextSize(titleTextSize);
        titleTextPaint.setAntiAlias(true);

        bodyBackGroundPaint = new Paint();
        bodyBackGroundPaint.setColor(bodyBackGroundColor);
        bodyBackGroundPaint.setStyle(Paint.Style.FILL);

        titleBackGroundPaint = new Paint();
        titleBackGroundPaint.setColor(titleBackGroundColor);
        titleBackGroundPaint.setStyle(Paint.Style.FILL);

        touchEventCountThread = new TouchEventCountThread();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        centerX = (width - itemWidth) / 2;
        if (values != null && values.size() > 0) {
            // Example: width 300, itemWidth 20, space 10 and 3 values give 150 + 10 - (60 + 20) =
            // 80, so the bars start at 80, 110 and 140, and the last one sits on centerX 140.
            startX = width / 2 + itemWidth / 2 - (values.size() * itemWidth + (values.size() - 1) * itemSpaceWidth);
        }
        // The title strip is the text size plus one line space above and below, and the body above
        // it maps maxValue to its full height. Example: height 300, text 12 and space 10 give a 32
        // px strip and 2.68 px per unit with maxValue 100, so a value of 50 tops out at y 134.
        titleHeight = titleTextSize + titleTextLineSpace * 2;
        itemHeight = (height - titleHeight) / maxValue;
        titleTextY = height - titleTextSize;
        canvas.drawRect(0, 0, width, height - titleHeight, bodyBackGroundPaint);
        canvas.drawRect(0, height - titleHeight, width, height, titleBackGroundPaint);

        // Bars are drawn only when titles match values one to one; otherwise only the two
        // backgrounds appear.
        if (values != null && values.size() > 0
                && titles != null && titles.size() == values.size()) {
            for (int i = 0; i < values.size(); i++) {
                int item = values.get(i);
                float itemLeftX = startX + (itemWidth + itemSpaceWidth) * i + moveWidth;
                float itemTopY = height - titleHeight - itemHeight * item;
                float itemRightX = itemLeftX + itemWidth;
                float itemBottomY = height - titleHeight;
                String title = titles.get(i);
                float titleWidth = titleTextPaint.measureText(title, 0, title.length());
                // Centres the title under its bar, so a title wider than the bar spills equally to
                // both sides.
                float titleStarWidth = itemLeftX + (itemWidth - titleWidth) / 2;
                // The selected slot accepts left edges from centerX to centerX + itemWidth, which
                // is 140 to 160 with the numbers above. titleTextPaint is shared by all titles, so
                // its colour is set before each one is drawn.
                if (itemLeftX >= centerX && itemLeftX <= (width + itemWidth) / 2) {
                    canvas.drawRect(itemLeftX, itemTopY, itemRightX, itemBottomY, stripeSelectedPaint);
                    titleTextPaint.setColor(titleTextSelectColor);
                    canvas.drawText(title, titleStarWidth, titleTextY, titleTextPaint);
                    // A change of centred bar is posted once, while bar 0 is posted on every draw
                    // where it is centred; the message moves the listener call out of onDraw.
                    if (i == 0 || selectPosition != i) {
                        Message message = handler.obtainMessage();
                        message.what = HANDLER_WHAT_SELECT_CHANGE;
                        message.arg1 = i;
                        message.sendToTarget();
                    }
                    selectPosition = i;
                } else {
                    canvas.drawRect(itemLeftX, itemTopY, itemRightX, itemBottomY, stripePaint);
                    titleTextPaint.setColor(titleTextColor);
                    canvas.drawText(title, titleStarWidth, titleTextY, titleTextPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                // Moves of 1 px or less are not applied and do not advance touchStarX, so they add
                // up until the next step crosses the threshold, though they still set isMove.
                if (Math.abs(event.getX() - touchStarX) > 1) {
                    moveWidth += event.getX() - touchStarX;
                    postInvalidate();
                    touchStarX = event.getX();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchStarX = event.getX();
                isMove = false;
                isUp = false;
                // The runnable checks the flags 100 ms later. Asking the parent not to intercept
                // keeps a scrolling container from taking the horizontal drag until release.
                postDelayed(touchEventCountThread, 100);
                if (parentViewGroup != null) {
                    parentViewGroup.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                isUp = true;
                if (isMove) {
                    // Snapping happens only after a drag; taps are handled by the runnable.
                    aligning();
                }
                if (parentViewGroup != null) {
                    parentViewGroup.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return true;
    }

    /**
     * 对齐到离中心最近的条目
     */
    private void aligning() {
        // Boxed floats let null mean that no bar has been seen, so a null or empty list leaves
        // moveWidth unchanged, and the strict < keeps the lowest index on a tie. Example: with
        // centerX 140 and the nearest left edge at 152, stepX is -12, which shifts every bar 12 px
        // left so that bar lands on 140.
        Float minDistanceX = null;
        Float stepX = null;
        for (int i = 0; values != null && i < values.size(); i++) {
            float itemLeftX = startX + (itemWidth + itemSpaceWidth) * i + moveWidth;
            float distanceX = Math.abs(centerX - itemLeftX);
            if (minDistanceX == null || distanceX < minDistanceX) {
                minDistanceX = distanceX;
                stepX = centerX - itemLeftX;
            }
        }
        if (minDistanceX != null) {
            moveWidth += stepX;
        }
        // With isMove cleared here, a runnable still pending from this press sees no move.
        isMove = false;
        postInvalidate();
    }

    /**
     * Stores the list as given and keeps the current moveWidth; nothing is redrawn until
     * refresh().
     */
    public void setValue(List<Integer> values) {
        this.values = values;
        selectPosition = 0;
    }

    /**
     * Must match the values in size before any bar is drawn.
     */
    public void setTitle(List<String> titles) {
        this.titles = titles;
    }

    public void refresh() {
        postInvalidate();
    }

    /**
     * Rounds to the nearest pixel. Example: 10dp at density 2.0 gives 20.5, which is cast to 20.
     */
    private int dip2px(float dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Adds 0.5 but keeps the fraction. Example: 12sp at scaledDensity 2.0 gives 24.5.
     */
    private float sp2px(float spValue) {
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return spValue * fontScale + 0.5f;
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that created the view; a message with no listener set is dropped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_WHAT_CLICK:
                    if (onStripeStaticsListener != null) {
                        onStripeStaticsListener.onItemClick(msg.arg1);
                    }
                    break;
                case HANDLER_WHAT_SELECT_CHANGE:
                    if (onStripeStaticsListener != null) {
                        onStripeStaticsListener.onSelectChanged(msg.arg1);
                    }
                    break;
            }
        }
    };

    /**
     * Runs 100 ms after each press and returns early while the finger is still down or isMove is
     * set. Otherwise it finds the first bar whose span contains touchStarX, centres it with
     * selectTo and posts a click message. A tap between bars does nothing.
     */
    class TouchEventCountThread implements Runnable {
        public int touchCount = 0;
        public boolean isLongClick = false;

        @Override
        public void run() {
            if (isMove || !isUp) {
                return;
            }
            if (values != null && values.size() > 0
                    && titles != null && titles.size() == values.size()) {
                for (int i = 0; i < values.size(); i++) {
                    float itemLeftX = startX + (itemWidth + itemSpaceWidth) * i + moveWidth;
                    float itemRightX = itemLeftX + itemWidth;
                    // Both edges are inclusive.
                    if (touchStarX >= itemLeftX && itemRightX >= touchStarX) {
                        selectTo(i);
                        if (onStripeStaticsListener != null) {
                            Message message = handler.obtainMessage();
                            message.what = HANDLER_WHAT_CLICK;
                            message.arg1 = i;
                            message.sendToTarget();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * 滑动到某一个位置
     *
     * @param position
     */
    public void selectTo(int position) {
        // Shifts by whole item steps from the centred item. Example: moving from 2 to 5 with
        // itemWidth 20 and space 10 subtracts 90. selectPosition is updated only by the next
        // onDraw (setValue sets it to 0 while the last item is centred), so the centred item is
        // taken from moveWidth: the last one at 0, one step less for each step moved right.
        int centred = values == null ? selectPosition
                : values.size() - 1 - Math.round(moveWidth / (itemWidth + itemSpaceWidth));
        if (centred == position) {
            return;
        }
        // Moving to a higher index shifts the bars left through a smaller offset, and moving to a
        // lower index shifts them right.
        if (position > centred) {
            moveWidth -= (itemWidth + itemSpaceWidth) * (position - centred);
        } else {
            moveWidth += (itemWidth + itemSpaceWidth) * (centred - position);
        }
        postInvalidate();
    }

    public void setOnStripeStaticsListener(OnStripeStaticsListener onStripeStaticsListener) {
        this.onStripeStaticsListener = onStripeStaticsListener;
    }

    /**
     * This parent is asked not to intercept touches from press to release; without it, a scrolling
     * container may take over the horizontal drag.
     */
    public void setParentViewGroup(ViewGroup viewGroup) {
        this.parentViewGroup = viewGroup;
    }
}
