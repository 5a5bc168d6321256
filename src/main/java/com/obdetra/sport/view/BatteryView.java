/*
 * Draws a battery icon: an outlined body, a filled head on the right, and an inner bar whose
 * length follows the progress in steps of ten. init reads colors and sizes from XML attributes
 * once and builds the three paints. onMeasure caches the view size that onDraw uses. setProgress
 * stores the value and schedules a redraw.
 */
package com.obdetra.sport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obdetra.sport.R;

public class BatteryView extends View {
    private int borderColor;
    private int progressColor;
    private float borderWidth;
    private Paint borderPaint;
    private Paint centerPaint;
    private float headWidth;
    private int width;
    private int height;
    private Paint headPaint;
    private int progress = 0;

    public BatteryView(Context context) {
        super(context);
        init(context, null);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.BatteryView);

        // Missing attributes default to black and to 2 px widths.
        borderColor = attrsArray.getColor(R.styleable.BatteryView_borderColor, Color.BLACK);
        progressColor = attrsArray.getColor(R.styleable.BatteryView_progressColor, Color.BLACK);
        borderWidth = attrsArray.getDimension(R.styleable.BatteryView_borderWidth, 2);
        headWidth = attrsArray.getDimension(R.styleable.BatteryView_headWidth, 2);

        initPaint();
    }

    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        headPaint = new Paint();
        headPaint.setColor(borderColor);
        headPaint.setAntiAlias(true);
        headPaint.setStrokeWidth(borderWidth);
        headPaint.setStyle(Paint.Style.FILL);

        centerPaint = new Paint();
        centerPaint.setColor(progressColor);
        centerPaint.setAntiAlias(true);
        centerPaint.setStrokeWidth(borderWidth);
        centerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The body outline spans the view's width minus the head.
        canvas.drawRect(0, 0, width - headWidth, height, borderPaint);
        // Integer division drops the units digit, so 57 gives level 5 and any progress under 10
        // draws no fill.
        int level = progress / 10;
        if (level > 0) {
            float start = borderWidth + 1;
            // The fill starts one pixel inside the border, and each level adds a tenth of the
            // inner length. With width 100, headWidth 10 and borderWidth 2, start is 3 and level 5
            // ends at 8.5*5+3 = 45.5.
            float end = (width - headWidth - 2 - start) / 10 * level + start;
            canvas.drawRect(start, borderWidth + 1, end, height - borderWidth - 1, centerPaint);
        }
        // headWidth serves both as the head's width and as its inset from the top and bottom.
        canvas.drawRect(width - headWidth, headWidth, width, height - headWidth, headPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
