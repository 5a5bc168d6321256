/*
 * Draws a bar chart with one bar per integer value, each labelled underneath by the string at the
 * same index, over a filled background and above a horizontal axis line. init reads the XML
 * attributes once into fields and paints. onMeasure fixes contentEndY, the bottom edge of the
 * bars, above a band reserved for labels, then rescales bar width and per-unit height. setValues,
 * setTime and setMaxValue supply the data, and onDraw lays the bars out left to right from that
 * state.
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

public class TimeBarCartogramView extends View {
    private Paint timeTextPaint;      //  坐标轴文字
    private Paint stripePaint;        //  柱子
    private Paint paintLine;        //  分割线
    private Paint xLinePaint;        //  X轴
    private Paint bodyBGPaint;        //  主体背景
    /**
     * Bar width in whole pixels, recomputed by setValues from the current width; onMeasure calls
     * setValues again once the width is known.
     */
    private int itemWidth;        //  子项宽度
    /**
     * Pixels per value unit, set only by setMaxValue; while it is 0 every bar has zero height.
     */
    private float itemHeight;       //  子项高度
    private int   attrMaxValue;        //  最大值(高度)
    private float attrSpacing;        //  间距
    private List<Integer>  values;        //  值
    private List<String>  times;        //  时间
    private float attrPaddingTop;        //  顶部填充
    private float attrXLineHeight;        //  X轴高度
    private float attrTextSize;        //  文字大小
    private float attrTextMarginBottom;        //  文字底部边距
    private float attrTextMarginTop;        //  文字顶部边距
    private int attrItemColor;        //  柱子颜色
    private int attrBodyColor;        //  主体背景颜色
    private int attrTextColor;        //  文字颜色
    private int attrXLineColor;        //  X轴线颜色
    private int width,height;    //  控制的宽高
    /**
     * Y where bars stand; the label band below it is the text height plus both text margins.
     */
    private float contentEndY;




    public TimeBarCartogramView(Context context) {
        super(context);
        init(context,null);
    }

    public TimeBarCartogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public TimeBarCartogramView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public TimeBarCartogramView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    /**
     * Dimension defaults are raw pixels.
     */
    private void init(Context context,AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeBarCartogramView);
        attrMaxValue          = typedArray.getInteger(R.styleable.TimeBarCartogramView_maxValue, 100);
        attrSpacing           = typedArray.getDimension(R.styleable.TimeBarCartogramView_spacing, 5);
        attrItemColor         = typedArray.getColor(R.styleable.TimeBarCartogramView_itemColor, Color.BLUE);
        attrTextColor         = typedArray.getColor(R.styleable.TimeBarCartogramView_textColor, Color.GRAY);
        attrBodyColor         = typedArray.getColor(R.styleable.TimeBarCartogramView_bodyColor, Color.GRAY);
        attrXLineColor        = typedArray.getColor(R.styleable.TimeBarCartogramView_xLineColor, Color.GRAY);
        attrTextSize          = typedArray.getDimension(R.styleable.TimeBarCartogramView_textSize, 10);
        attrTextMarginTop     = typedArray.getDimension(R.styleable.TimeBarCartogramView_textMarginTop, 10);
        attrTextMarginBottom  = typedArray.getDimension(R.styleable.TimeBarCartogramView_textMarginBottom, 10);
        attrPaddingTop        = typedArray.getDimension(R.styleable.TimeBarCartogramView_paddingTop, 10);
        attrXLineHeight       = typedArray.getDimension(R.styleable.TimeBarCartogramView_xLineHeight, 1);
        timeTextPaint = new Paint();
        timeTextPaint.setTextSize(attrTextSize);
        timeTextPaint.setColor(attrTextColor);

        stripePaint = new Paint();
        stripePaint.setColor(attrItemColor);
        stripePaint.setAntiAlias(true);
        stripePaint.setStyle(Paint.Style.FILL);


        xLinePaint = new Paint();
        xLinePaint.setColor(attrXLineColor);
        xLinePaint.setStrokeWidth(attrXLineHeight);


        bodyBGPaint = new Paint();
        bodyBGPaint.setColor(attrBodyColor);
        bodyBGPaint.setAntiAlias(true);
        bodyBGPaint.setStyle(Paint.Style.FILL);

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //  取得宽高
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Example: height 200, both margins 10 and text height 12 give contentEndY 168.
        contentEndY = height - attrTextMarginBottom - attrTextMarginTop - measureTextHeight(timeTextPaint);
        // Values and a maximum set before the size was known are scaled again to it.
        setValues(values);
        // The zero check skips rescaling when setMaxValue has never run, so bars stay flat until
        // it is called.
        if (itemHeight != 0) {
            setMaxValue(attrMaxValue);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0,0,width,contentEndY,bodyBGPaint);
        // Bars and labels are paired by index, so they are drawn only when both lists exist, are
        // non-empty and match in size; otherwise only the background and axis appear.
        if(values != null && values.size() > 0 && times != null && values.size() == times.size()){
            for (int i = 0;i<values.size();i++){
                // Example: width 320, spacing 5 and seven values give itemWidth (320-40)/7 = 40,
                // so bar 2 starts at 5+2*45 = 95.
                float itemLeft = attrSpacing + i*(itemWidth+attrSpacing);
                // The top sits value times pixels-per-unit above contentEndY, so a value above the
                // maximum reaches into the top padding or beyond.
                canvas.drawRect(itemLeft,contentEndY - itemHeight * values.get(i),itemLeft + itemWidth,contentEndY,stripePaint);

                // Centres the label under its bar, with its baseline attrTextMarginBottom above
                // the view's bottom.
                canvas.drawText(times.get(i),itemLeft + (itemWidth - timeTextPaint.measureText(times.get(i)))/2,height - attrTextMarginBottom,timeTextPaint);

            }

        }
        // The axis is shifted below contentEndY by its own stroke width.
        canvas.drawLine(0,contentEndY+attrXLineHeight,width,contentEndY+attrXLineHeight,xLinePaint);

    }


    /**
     * 最大值,决定item的高度 即:最高幅值
     */
    public void setMaxValue(int maxValue){
        this.attrMaxValue = maxValue;
        // Pixels per unit, so maxValue reaches attrPaddingTop. Example: contentEndY 168, padding
        // 10, max 100 gives 1.58. This uses contentEndY, so before onMeasure it is worked out again
        // there.
        itemHeight = (contentEndY - attrPaddingTop)/this.attrMaxValue;
        // postInvalidate lets this run off the UI thread.
        postInvalidate();
    }

    /**
     * 值集合
     */
    public void setValues(List<Integer> values){
        this.values = values;
        if(this.values != null && this.values.size() > 0){
            //  计算每个条目宽度
            itemWidth = (width - (int)attrSpacing * (this.values.size()+1))/this.values.size();

        }

    }

    /**
     * 时间集合
     */
    public void setTime(List<String>  times){
        // Only stores the labels; they appear on the next draw.
        this.times = times;
    }


    /**
     * dp转换成px
     */
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 计算指定的 Paint 画出的文本的高度
     *
     * @return 计算指定的 Paint 画出的文本的高度
     */
    public static float measureTextHeight(Paint paint) {
        if (paint == null) return 0;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this is the full height from ascent to descent; a null paint
        // yields 0.
        return fm.descent - fm.ascent;
    }
}
