package com.obdetra.sport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obdetra.sport.R;

import java.util.ArrayList;
import java.util.List;

public class WaveformView extends View {
    private Paint paintLine;          //  画笔
    private int width;            //  宽
    private int height;           //  高
    /**
     * Current left shift in pixels; it grows by 2 per scrolling frame up to one spaceWidth.
     */
    private float moveX = 0;
    private float spaceWidth;
    private float lineSize;
    private int lineColor;
    private int maxValue = 100;         //  最大值
    private int minValue;         //  最小值
    private boolean moving = false;
    private float itemHeight;
    /**
     * Number of points that fit, set in onMeasure; addValue starts scrolling when the list reaches
     * it.
     */
    private int maxValueSize;
    private List<Integer> values;         //  存放的值列表
    private Paint guidesPaint;            // 辅助线画笔
    private Paint guidesTextPaint;            // 辅助线文字的画笔
    private int guidesColor;             // 辅助线颜色
    private float guidesSize;             // 辅助线尺寸
    private int guidesNumber;             // 辅助线所在的数值
    private String guidesText;             // 辅助线文字
    private int guidesTextColor ;        //  辅助线文字的颜色
    private float guidesTextSize ;        //  辅助线文字的尺寸
    private float linePaddingRight ;   //  线的右边留白
    private Paint paintLinePoint;            //  点的画笔
    public WaveformView(Context context) {
        super(context);
        init(context,null);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }


    /**
     * Dimension defaults are raw pixels.
     */
    private void init(Context context,AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveformView);
        lineSize = typedArray.getDimension(R.styleable.WaveformView_lineSize,10);
        lineColor = typedArray.getColor(R.styleable.WaveformView_lineColor, Color.BLACK);
        guidesColor = typedArray.getColor(R.styleable.WaveformView_guidesColor, Color.BLACK);
        guidesNumber = typedArray.getInt(R.styleable.WaveformView_guidesNumber, 80);
        spaceWidth = typedArray.getDimension(R.styleable.WaveformView_spaceWidth,20);
        guidesSize = typedArray.getDimension(R.styleable.WaveformView_guidesSize,5);
        linePaddingRight = typedArray.getDimension(R.styleable.WaveformView_linePaddingRight,20);
        guidesText = typedArray.getString(R.styleable.WaveformView_guidesText);
        guidesTextColor = typedArray.getColor(R.styleable.WaveformView_guidesTextColor, Color.BLACK);
        guidesTextSize = typedArray.getDimension(R.styleable.WaveformView_guidesTextSize,10);
        paintLine = new Paint();
        paintLine.setColor(lineColor);
        paintLine.setStrokeWidth(lineSize);
        paintLine.setAntiAlias(true);
        paintLine.setStyle(Paint.Style.STROKE);


        paintLinePoint = new Paint();
        paintLinePoint.setColor(lineColor);
        paintLinePoint.setStrokeWidth(lineSize);
        paintLinePoint.setAntiAlias(true);
        paintLinePoint.setStyle(Paint.Style.FILL);


        //  辅助线
        guidesPaint = new Paint();
        guidesPaint.setColor(guidesColor);
        guidesPaint.setStrokeWidth(guidesSize);
        guidesPaint.setStyle(Paint.Style.STROKE);
        guidesPaint.setAntiAlias(true);

        //  辅助线文字
        guidesTextPaint = new Paint();
        guidesTextPaint.setColor(guidesTextColor);
        guidesTextPaint.setTextSize(guidesTextSize);
        guidesTextPaint.setAntiAlias(true);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //  取得宽高
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        //  根据最大最小值和高度,计算每个单位的Y值
        itemHeight = (float) height/(maxValue - minValue);
        // Both terms are truncated to int: width 1080, padding 20 and spacing 20 give 53.
        maxValueSize = (width - (int)linePaddingRight)/(int)spaceWidth;
        if(values != null && values.size() > maxValueSize){
            // Copies only the newest maxValueSize values into a new list, so the list passed to
            // setValues is not trimmed itself.
            List<Integer> tagValues = new ArrayList<>();
            for (int i = values.size() - maxValueSize;i<values.size();i++){
                tagValues.add(values.get(i));
            }
            values = tagValues;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With height 300, range 0 to 100 and guidesNumber 80 this gives y 60.
        float guidesY = height - (guidesNumber - minValue) * itemHeight;
        //绘制基准线
        float startY = guidesY;

        float endX = width;

        DashPathEffect effects =
                new DashPathEffect(new float[]{10, 10}, 1);
        guidesPaint.setPathEffect(effects);

        Path path = new Path();
        path.moveTo(endX,guidesY);
        path.lineTo(0,startY);

        canvas.drawPath(path, guidesPaint);

        if(guidesText != null && guidesText.length() >0){
            //  绘制基准文字
            float guidesTextX = width - guidesTextSize * guidesText.length();
            // The baseline sits 10 dp above the guide line.
            float guidesTextY = guidesY - dip2px(10);
            canvas.drawText(guidesText,guidesTextX,guidesTextY,guidesTextPaint);
        }

        if(values != null && values.size() > 1){
            for (int i = 1;i < values.size();i++){
                int startValue = values.get(i -1);
                int endValue = values.get(i);
                int yStartValue = getValueY(startValue);
                int yEndValue = getValueY(endValue);
                // The clamped value times pixels per unit, measured up from the bottom: value 50
                // at 3 per unit lands at y 300-150 = 150.
                float startHeightY = yStartValue * itemHeight;
                float endHeightY = yEndValue * itemHeight;
                //  计算坐标
                float startX = spaceWidth * (i -1);
                float stopX = spaceWidth * (i);
                float startY1 = height-startHeightY;
                float stopY = height-endHeightY;
                canvas.drawLine(startX-moveX,startY1,stopX-moveX,stopY,paintLine);
                if(i ==values.size() -1){
                    // Marks the newest point with a 10-pixel dot.
                    canvas.drawCircle(stopX-moveX,stopY,10,paintLinePoint);
                }
            }
        }

        if(moving){
            moveX += 2;
            // Once the shift equals one spacing, dropping the oldest point and resetting the shift
            // puts every point where the next frame continues, so the scroll looks continuous.
            // With spaceWidth 20 that happens every 10 frames.
            if(moveX >= spaceWidth){
                //  移动超过一个单位,删除第一个数据
                values.remove(0);
                moveX = 0;
            }
            // Scrolling ends, without posting another frame, once the list is back down to
            // capacity.
            if(values.size() <= maxValueSize){
                moving = false;
                return;
            }
            // Each frame posts the next 1 ms later, so the line advances 2 pixels per drawn frame.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postInvalidate();
                }
            },1);
        }else{
            moving = false;
            // Frames already posted before setStopMoving also land here and draw unshifted.
            moveX = 0;
        }
    }

    /**
     * 值对应的Y坐标
     */
    private int getValueY(int value){
        if (value < minValue){
            value = minValue;
        }else if(value > maxValue){
            value = maxValue;
        }
        //  除去最小值的偏移
        return value- minValue;
    }

    /**
     * 停止移动
     */
    public void setStopMoving(){
        moving = false;
        moveX = 0;
    }

    /**
     * 设置最大值
     */
    public void setMaxValue(int maxValue){
        this.maxValue = maxValue;
    }

    /**
     * 设置最小值
     */
    public void setMinValue(int minValue){
        this.minValue = minValue;
    }

    /**
     * 设置值列表
     */
    public void setValues(List<Integer> values){
        // Stored as given; trimming to capacity happens only in onMeasure, and no redraw is
        // requested.
        this.values = values;
    }

    /**
     * 添加一个值
     */
    public void addValue(int value){
        // Values added while scrolling just queue and are consumed as frames drop the oldest.
        // Below capacity the new point is just drawn; scrolling starts once the list reaches
        // capacity.
        if(values == null){
            values = new ArrayList<>();
        }
        values.add(value);
        if(moving){
            //  动画中等待
            return;
        }
        if(values.size() < maxValueSize){
            postInvalidate();
            return;
        }
        moving = true;
        postInvalidate();
    }



    /**
     * dp转换成px
     */
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
