/*
 * Draws a row of fixed-width vertical bars, one per Content, each as tall as its percent of the
 * plot height. Below each bar are two text rows, its label and its "N%" value, with an axis line
 * under the bars. setContent spreads the bars so the first meets the left padding and the last the
 * right padding, and stores the gap between them. onMeasure recomputes the vertical scale and
 * reruns setContent once the width is known, so content may be set before layout.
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

import java.util.List;

public class HeartRateZoneView extends View {
    private int attrItemColor;
    private int attrTextColor;
    private int attrXLineColor;
    private float attrItemWidth;
    private float attrXLineHeight;
    private float attrTextSize;
    private float attrTextMarginTop;
    private float attrTextMarginBottom;
    private float attrPaddingTop;
    private float attrPaddingLeft;
    private float attrPaddingRight;
    private float attrPaddingBottom;
    private Paint stripePaint;
    private Paint textPaint;
    private Paint xLinePaint;
    /**
     * blankWidth is the gap between adjacent bars set by setContent; it is 0 for a single bar or
     * none.
     */
    private float blankWidth;
    private List<Content> contents;
    private int height;
    private int width;
    private float textHeight;
    private float contentEndY;
    private float itemHeight;

    public HeartRateZoneView(Context context) {
        super(context);
        init(context, null);
    }

    public HeartRateZoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HeartRateZoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public HeartRateZoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.HeartRateZoneView);

        // Dimension defaults are raw pixel values, not dp.
        attrItemColor = attrsArray.getColor(R.styleable.HeartRateZoneView_itemColor, Color.BLUE);
        attrTextColor = attrsArray.getColor(R.styleable.HeartRateZoneView_textColor, Color.GRAY);
        attrXLineColor = attrsArray.getColor(R.styleable.HeartRateZoneView_xLineColor, Color.GRAY);

        attrTextSize = attrsArray.getDimension(R.styleable.HeartRateZoneView_textSize, 10);
        attrTextMarginTop = attrsArray.getDimension(R.styleable.HeartRateZoneView_textMarginTop, 10);
        attrTextMarginBottom = attrsArray.getDimension(R.styleable.HeartRateZoneView_textMargineBottom, 10);

        attrPaddingTop = attrsArray.getDimension(R.styleable.HeartRateZoneView_paddingTop, 10);
        attrPaddingLeft = attrsArray.getDimension(R.styleable.HeartRateZoneView_paddingLeft, 10);
        attrPaddingRight = attrsArray.getDimension(R.styleable.HeartRateZoneView_paddingRight, 10);
        attrPaddingBottom = attrsArray.getDimension(R.styleable.HeartRateZoneView_paddingBottom, 10);

        attrXLineHeight = attrsArray.getDimension(R.styleable.HeartRateZoneView_xLineHeight, 1);

        attrItemWidth = attrsArray.getDimension(R.styleable.HeartRateZoneView_itemWidth, 50);

        textPaint = new Paint();
        textPaint.setTextSize(attrTextSize);
        textPaint.setColor(attrTextColor);
        textPaint.setAntiAlias(true);

        stripePaint = new Paint();
        stripePaint.setColor(attrItemColor);
        stripePaint.setAntiAlias(true);
        stripePaint.setStyle(Paint.Style.FILL);

        xLinePaint = new Paint();
        xLinePaint.setColor(attrXLineColor);
        xLinePaint.setStrokeWidth(attrXLineHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        textHeight = measureTextHeight(textPaint);
        // The baseline leaves room for the bottom padding, the bottom text margin and two text
        // rows, each with its top margin.
        contentEndY = height - attrTextMarginBottom - (attrTextMarginTop + textHeight) * 2 - attrPaddingBottom;
        // One percent in pixels, so that 100% reaches paddingTop: with contentEndY 210 and
        // paddingTop 10, each percent is 2 px.
        itemHeight = (contentEndY - attrPaddingTop) / 100;
        // Bars set before the width was known get their gap again from it.
        if (contents != null) {
            setContent(contents);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Content content = null;
        if (contents != null && contents.size() > 0) {
            for (int i = 0; i < contents.size(); i++) {
                content = contents.get(i);

                // Each bar steps right by the bar width plus the gap, starting from the left
                // padding.
                float left = i * (attrItemWidth + blankWidth) + attrPaddingLeft;
                float top = contentEndY - (itemHeight * content.getPercent());
                float right = left + attrItemWidth;
                float bottom = contentEndY;
                // Each bar's own color replaces the paint color, so itemColor is seen only if
                // nothing overrides it.
                stripePaint.setColor(content.getColor());
                canvas.drawRect(left, top, right, bottom, stripePaint);

                float textX;
                // Labels after the first are centred over their bar within a slot one bar plus one
                // gap wide, starting half a gap left of the bar. With bar 50, gap 32.5 and text 40
                // wide, textX = left - 16.25 + 21.25 = left + 5. Text wider than the slot starts
                // at the slot's left edge, and the first label is aligned to its bar's left.
                if (i != 0) {
                    float slotWidth = right - left + blankWidth;
                    float slotHalfSpaceWidth = blankWidth / 2;

                    float measureTextWidth = textPaint.measureText(content.getText());
                    float realWidth = (measureTextWidth > slotWidth) ? slotWidth : measureTextWidth;

                    textX = left - slotHalfSpaceWidth  + ((slotWidth - realWidth) / 2);
                } else {
                    textX = left;
                }
                canvas.drawText(content.getText(), textX, contentEndY + textHeight, textPaint);

                float valueX;
                // The percent text uses the same centring as the label, one text row lower.
                String s = content.getPercent() + "%";
                if (i != 0) {
                    float slotWidth = right - left + blankWidth;
                    float slotHalfSpaceWidth = blankWidth / 2;

                    float measureTextWidth = textPaint.measureText(s);
                    float realWidth = (measureTextWidth > slotWidth) ? slotWidth : measureTextWidth;

                    valueX = left - slotHalfSpaceWidth  + ((slotWidth - realWidth) / 2);
                } else {
                    valueX = left;
                }

                canvas.drawText(s, valueX, contentEndY + textHeight * 2, textPaint);
            }

        }

        // The axis is drawn just below the baseline, offset by its stroke height.
        canvas.drawLine(0, contentEndY + attrXLineHeight, width, contentEndY + attrXLineHeight, xLinePaint);
    }

    public void setContent(List<Content> contents) {
        this.contents = contents;
        if (contents != null && contents.size() > 1) {
            float contentWidth = contents.size() * attrItemWidth;
            float paddingWidth = attrPaddingLeft + attrPaddingRight;
            // The gap splits the remaining width evenly: width 400, padding 10+10 and five bars of
            // 50 give (400 - 20 - 250) / 4 = 32.5, so the last bar ends at 390. Before measure,
            // width is 0 and the gap is negative until onMeasure reruns this.
            blankWidth = (width - paddingWidth - contentWidth) / (contents.size() - 1);
        } else {
            blankWidth = 0f;
        }

        postInvalidate();
    }

    public static float measureTextHeight(Paint paint) {
        if (paint == null) {
            return 0;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Content is a non-static inner class, so an instance needs an enclosing view, as in view.new
     * Content(); a percent of 100 fills the full bar height.
     */
    public class Content {
        private int percent;
        private int color;
        private String text;

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
