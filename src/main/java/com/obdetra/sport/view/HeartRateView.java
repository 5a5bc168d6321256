/*
 * Plots a list of integer readings as a line chart, with a gradient-shaded area beneath it, y-axis
 * labels at chosen guide values and a horizontal baseline. init reads attributes and builds the
 * paints. onMeasure derives the baseline y, the pixels per unit and the plot's left edge, then
 * reruns setValues so point spacing matches the measured width. onDraw uses only these cached
 * numbers, so values may be set before or after layout. setGuidesValues requests no redraw, so new
 * guide labels appear on the next draw.
 */
package com.obdetra.sport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obdetra.sport.R;

import java.util.List;

public class HeartRateView extends View {
    private float attrLineWidth;
    private int attrLinkLineColor;
    private int attrShadeColor;
    private float attrTextMarginTop;
    private float attrTextMarginBottom;
    private float attrXTextSize;
    private int attrXTextColor;
    private int attrXLineColor;
    private float attrXLineWidth;
    private float attrYTextSize;
    private int attrYTextColor;
    private float attrGuidesTextMarginLeft;
    private float attrGuidesTextMarginRight;
    private float attrPaddingRight;
    private Paint linkLinePaint;
    private Paint shadePaint;
    private Paint yTextPaint;
    private Paint xTextPaint;
    private Paint xLinePaint;
    private float height;
    private float width;
    private int maxValue;
    private float contentEndY;
    private List<Integer> values;
    private float itemHeight;
    private int[] guidesValues;
    private float itemWidth;
    private float conentStartX;

    public HeartRateView(Context context) {
        super(context);
        init(context, null);
    }

    public HeartRateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HeartRateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HeartRateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.HeartRateView);

        // dip2px converts the 0.5 dp default for the screen density.
        attrLineWidth = attrsArray.getDimension(R.styleable.HeartRateView_lineWidth, dip2px(0.5f));
        attrLinkLineColor = attrsArray.getColor(R.styleable.HeartRateView_linkLineColor, Color.RED);
        attrShadeColor = attrsArray.getColor(R.styleable.HeartRateView_shadeColor, Color.RED);

        // maxValue is the reading that reaches the top of the plot; it defaults to 180.
        maxValue = attrsArray.getInteger(R.styleable.HeartRateView_maxValue, 180);
        attrXTextSize = attrsArray.getDimension(R.styleable.HeartRateView_xTextSize, 20);
        attrXTextColor = attrsArray.getColor(R.styleable.HeartRateView_xTextColor, Color.GRAY);
        attrXLineWidth = attrsArray.getDimension(R.styleable.HeartRateView_xLineWidth, dip2px(0.5f));
        attrXLineColor = attrsArray.getColor(R.styleable.HeartRateView_xLineColor, Color.GRAY);

        attrYTextSize = attrsArray.getDimension(R.styleable.HeartRateView_yTextSize, 20);
        attrYTextColor = attrsArray.getColor(R.styleable.HeartRateView_yTextColor, Color.GRAY);
        attrGuidesTextMarginLeft = attrsArray.getDimension(R.styleable.HeartRateView_guidesTextMarginLeft, 20);
        attrGuidesTextMarginRight = attrsArray.getDimension(R.styleable.HeartRateView_guidesTextMarginRight, 20);
        attrPaddingRight = attrsArray.getDimension(R.styleable.HeartRateView_paddingRight, 20);

        linkLinePaint = new Paint();
        linkLinePaint.setColor(attrLinkLineColor);
        linkLinePaint.setStrokeWidth(attrLineWidth);
        linkLinePaint.setStyle(Paint.Style.STROKE);
        linkLinePaint.setAntiAlias(true);

        shadePaint = new Paint();
        shadePaint.setStyle(Paint.Style.FILL);

        xTextPaint = new Paint();
        xTextPaint.setColor(attrXTextColor);
        xTextPaint.setTextSize(attrXTextSize);
        xTextPaint.setAntiAlias(true);

        yTextPaint = new Paint();
        yTextPaint.setColor(attrYTextColor);
        yTextPaint.setTextSize(attrYTextSize);
        yTextPaint.setAntiAlias(true);

        xLinePaint = new Paint();
        xLinePaint.setColor(attrXLineColor);
        xLinePaint.setStrokeWidth(attrXLineWidth);
        xLinePaint.setAntiAlias(true);
        xLinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // contentEndY is the baseline y: the full height minus one line of x-axis text and its
        // margins.
        contentEndY = height - attrTextMarginBottom - attrTextMarginTop - measureTextHeight(xTextPaint);
        // Pixels per unit: with contentEndY 360 and maxValue 180 each unit is 2 px, so a reading
        // of 90 sits at y 180.
        itemHeight = (contentEndY) / maxValue;

        // The plot begins right of a label column sized to the text of maxValue plus the two guide
        // margins.
        conentStartX = attrGuidesTextMarginLeft + yTextPaint.measureText(String.valueOf(maxValue))
                + attrGuidesTextMarginRight;
        // Values set before the width was known get their spacing again from it.
        if (values != null) {
            setValues(values);
        }
    }

    public static float measureTextHeight(Paint paint) {
        if (paint == null) {
            return 0;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Returns the full line height from ascent to descent; a null paint gives 0.
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (guidesValues != null && guidesValues.length > 0) {
            for (int value : guidesValues) {
                float x = attrGuidesTextMarginLeft;
                // y is the text baseline at the guide value's level, so the label sits just above
                // that level.
                float y = contentEndY - (value * itemHeight);

                canvas.drawText(String.valueOf(value), x, y, yTextPaint);

            }
        }

        // A line needs at least two points.
        if (values != null && values.size() > 1) {
            Path shade = new Path();
            Path line = new Path();

            shade.moveTo(conentStartX, contentEndY - values.get(0) * itemHeight);
            line.moveTo(conentStartX, contentEndY - values.get(0) * itemHeight);

            float currentX = 0f;
            float currentY = 0f;
            for (int i = 1; i < values.size(); i++) {
                currentX = conentStartX + i * itemWidth;
                currentY = contentEndY - values.get(i) * itemHeight;

                // The last point is pinned to the right edge whatever the spacing. With width 400,
                // padding 20, start 60 and 5 values, itemWidth is 64, so points fall at 60, 124,
                // 188, 252 and the last at 380 rather than 316.
                if (i == values.size() - 1) {
                    currentX = width - attrPaddingRight;
                }

                shade.lineTo(currentX, currentY);
                line.lineTo(currentX, currentY);
            }

            // Running the shade back along the baseline to the first point closes a region under
            // the curve for filling.
            shade.lineTo(width - attrPaddingRight, contentEndY);
            shade.lineTo(conentStartX, contentEndY);
            shade.lineTo(conentStartX, contentEndY - values.get(0) * itemHeight);
            shade.close();

            // The gradient runs from white at the baseline to the shade color at the top of the
            // view; MIRROR repeats it reversed beyond those bounds.
            LinearGradient mLinearGradient = new LinearGradient(0, contentEndY, 0, 0, Color.WHITE, attrShadeColor, Shader.TileMode.MIRROR);
            shadePaint.setShader(mLinearGradient);
            canvas.drawPath(shade, shadePaint);

            canvas.drawPath(line, linkLinePaint);
        }

        canvas.drawLine(0, contentEndY, width, contentEndY, xLinePaint);
    }

    public void setValues(List<Integer> values) {
        this.values = values;
        // Spacing divides the plot width by the number of values, not by that number minus one. A
        // null list throws NullPointerException here. Before measure, width and conentStartX are
        // still 0.
        this.itemWidth = (width - attrPaddingRight - conentStartX) / values.size();
        postInvalidate();
    }

    public void setGuidesValues(int[] guidesValues) {
        this.guidesValues = guidesValues;
    }

    private float dip2px(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 as a rounding offset, although the result stays a float.
        return dpValue * scale + 0.5f;
    }
}
