/*
 * Draws a filled sine wave clipped to a circle. The wave scrolls sideways while its level rises
 * from the bottom, wrapping back to empty after passing the view height. onMeasure samples one
 * wave offset per pixel column into yArray. start runs two timer tasks that advance movingX and
 * movingY, and onDraw rotates the samples by movingX, lifts them by movingY and fills down to the
 * bottom. stop cancels the timer, and it is also called when the view becomes GONE.
 */
package com.obdetra.sport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obdetra.sport.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WatterWaveView extends View {
    private Paint paint;
    private Timer timer;
    private boolean  isStart;           //  是否是开始
    private int width,height;           //  控制的宽高
    private Path path ;                 // 创建绘制的路径
    private int movingX = 0;
    private int movingY = 0;
    /**
     * One wave offset per pixel column, rebuilt on each measure so its size equals the width.
     */
    private List<Float> yArray;         //  存放y坐标
    private List<Float> arrayTag;           //  临时的数组
    private Path clipPath;              //  裁剪的路径

    public WatterWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WatterWaveView);
        int color = typedArray.getColor(R.styleable.WatterWaveView_waveColor, Color.RED);
        // 波浪的画笔
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        timer = new Timer();
        arrayTag = new ArrayList<>();
        clipPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero level draws nothing, both before start and briefly each time the level wraps back
        // to 0.
        if(movingY == 0){
            return;
        }
        path = new Path();
        arrayTag.clear();
        int yArraySize = yArray.size();
        // Rotates the samples right by movingX: with width 200 and movingX 4, entries 196 to 199
        // come first, then 0 to 195.
        for (int i = yArraySize -movingX;i<yArraySize;i++){
            arrayTag.add(yArray.get(i));
        }
        for(int i = 0;i<yArraySize-movingX;i++){
            arrayTag.add(yArray.get(i));
        }
        for (int i = 0;i<arrayTag.size();i++){
            // Samples span -10 to 10, so the wave's mean line sits movingY pixels above the
            // bottom.
            float y = arrayTag.get(i) + (height-movingY);
            float x = i;
            if(i == 0){
                path.moveTo(x,y);   // 将笔迹移动到第一个数据
            }else{
                path.lineTo(x,y);
            }
        }
        // Running down to both bottom corners turns the wave line into a filled shape.
        path.lineTo(width,height);
        path.lineTo(0,height);
        path.close();

        canvas.save();      //  保存当前画布
        //  裁剪圆形
        clipPath.reset();
        // The circle is centred in the view with a radius of half the width.
        clipPath.addCircle(width/2,height/2,width/2, Path.Direction.CCW);
        clipPath.close();
        canvas.clipPath(clipPath, Region.Op.INTERSECT);

        canvas.drawPath(path, paint);
        canvas.restore();       //  恢复画布,取消裁剪
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //  取得宽高
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        //  初始化数据
        yArray = new ArrayList<>();
        //  存放y坐标
        for (int i = 0;i<width;i++){
            yArray.add(getWaveY(i));
        }
    }
    /**
     * 开始动画
     */
    public void start(){
        if(isStart){
            return;
        }
        movingY = 0;
        // A cancelled Timer cannot schedule again, so each start builds a new one.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run off the UI thread, hence postInvalidate. Wrapping at width keeps
                // movingX a valid index into yArray.
                movingX = movingX + 2;
                if (movingX >= width) {
                    movingX = 0;
                }
                postInvalidate();
            }

        }, 50, 20);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The level rises one pixel every 50 ms and restarts from 0 after passing the
                // height.
                movingY = movingY + 1;
                if (movingY > height) {
                    movingY = 0;
                }
            }

        }, 50, 50);
        isStart = true;
    }

    /**
     * 停止动画
     */
    public void stop(){
        if(isStart){
            timer.cancel();
        }
        isStart = false;
    }

    //  正弦波,相位偏移约 π/4
    private float getWaveY(int x){
        // x is read as degrees, so one wave spans 360 pixels with amplitude 10.
        return (float) (10 * Math.sin((x*(Math.PI/180)+0.7853982f)));
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        switch (visibility){
            case View.VISIBLE:
                // Only GONE stops the timers; INVISIBLE leaves them running, and VISIBLE does not
                // restart them.
                break;
            case View.GONE:
                stop();
                break;
        }
    }
}
