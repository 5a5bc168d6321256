package com.obdetra.sport.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Button;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way, shown
 * on the given button.
 *
 * The calls to {@link TimeCount#onTick(long)} are synchronized to this object so that
 * one call to {@link TimeCount#onTick(long)} won't occur before the previous call
 * completes.  This is only relevant when the implementation of {@link TimeCount#onTick(long)}
 * takes an amount of time to execute that is significant compared to the countdown
 * interval.
 */
public class TimeCount {
    /**
     * Duration of the countdown in millis.
     */
    private final long mMillisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long mCountdownInterval;

    private long mStopTimeInFuture;
    private Button btnReset;
    /**
     * @param millisInFuture The number of seconds from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval in seconds along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public TimeCount(long millisInFuture, long countDownInterval,Button btn) {
        // Arguments are in seconds and are stored as milliseconds. Example: 60 becomes 60000.
        mMillisInFuture = millisInFuture*1000;
        mCountdownInterval = countDownInterval*1000;
        this.btnReset = btn;
    }

    /**
     * Cancel the countdown.
     */
    public void cancel() {
        // Restores the button before dropping the pending tick, so the countdown stops with the
        // button usable.
        btnReset.setEnabled(true);
        btnReset.setText("重新获取");
        mHandler.removeMessages(MSG);

    }

    /**
     * Start the countdown.
     */
    public synchronized TimeCount start() {
        // A non-positive duration finishes at once without any tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // The first tick is sent at once, so the button updates immediately.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public void onTick(long millisUntilFinished) {
        // After onDestory the button is null and ticks are ignored.
        if (btnReset == null) return;
        try{
            btnReset.setEnabled(false);
            // Integer division truncates. A remainder of 61 whole seconds (e.g. 61500 ms) is shown
            // as 60.
            if(millisUntilFinished/1000 == 61){
                btnReset.setText(60+ "秒后重发");

            }else{

                btnReset.setText(millisUntilFinished / 1000+ "秒后重发");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Callback fired when the time is up.
     */
    public void onFinish() {
        btnReset.setEnabled(true);
        btnReset.setText("重新获取");


    }

    private static final int MSG = 1;


    // handles counting down
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (TimeCount.this) {
                // elapsedRealtime is unaffected by wall-clock changes.
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    /**
     * Drops every pending message before releasing the button, so no tick arrives afterwards.
     */
    public void onDestory(){
        mHandler.removeMessages(MSG);
        mHandler.removeCallbacksAndMessages(null);
        btnReset = null;
    }
}
