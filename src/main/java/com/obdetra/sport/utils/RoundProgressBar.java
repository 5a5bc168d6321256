/*
 * Draws a full grey ring plus a colored arc for progress out of max. The arc starts at 12 o'clock
 * and sweeps clockwise, and progress above max is capped at a full circle. Setters only store a
 * value and ask for a redraw; onDraw works out the geometry from the current size each time.
 */
package com.obdetra.sport.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上，从顶部顺时针画出 progress / max 的一段；超过 max 时为整环
 */
public class RoundProgressBar extends View {
    private Paint ringPaint;
    private Paint progressPaint;
    private RectF oval = new RectF();
    /**
     * Defaults to 100, so progress is read as a percentage unless setMax is called.
     */
    private int max = 100;
    private double progress;

    public RoundProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // An 8 dp stroke converted to pixels for the screen density.
        float ringWidth = 8 * getResources().getDisplayMetrics().density;
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(Color.LTGRAY);

        // Copies the ring's stroke width and style, so both arcs have the same thickness.
        progressPaint = new Paint(ringPaint);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
    }

    public void setMax(int max) {
        this.max = max;
        // postInvalidate lets these setters be called from any thread.
        postInvalidate();
    }

    public void setProgress(double progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the ring's outer edge inside the view.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        // Example: a 200 × 100 view with a 16 px stroke has half 8 and size 100, giving an oval
        // from (58, 8) to (142, 92), a square centred in the view.
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // A non-positive max or progress draws only the grey ring, which also avoids dividing by
        // zero.
        if (max > 0 && progress > 0) {
            // Example: progress 6000 with max 8000 gives 360 × 6000 / 8000 = 270 degrees; progress
            // 9000 is capped to 8000 and gives 360.
            float sweep = (float) (360 * Math.min(progress, max) / max);
            // -90 degrees is 12 o'clock, since drawArc measures angles clockwise from 3 o'clock.
            canvas.drawArc(oval, -90, sweep, false, progressPaint);
        }
    }
}
