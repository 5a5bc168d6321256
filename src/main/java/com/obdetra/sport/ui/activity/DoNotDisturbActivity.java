/*
 * Edits the do-not-disturb setting: an on/off flag plus begin and end times stored in AppSP as
 * "hour:minute" text. The time pickers only update the labels and the stored times. The switch
 * handler is the one place that sends CmdHelper.doNotDisturb, reading both times back from the
 * labels. A changed time therefore reaches the bracelet only when the switch is next toggled.
 */
package com.obdetra.sport.ui.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.StringUtil;

import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_do_not_disturb)
public class DoNotDisturbActivity extends TitleActivity {

    // 开启
    @ViewInject(R.id.switch_open)
    private Switch switchOpen;

    // 开始时间："时:分"
    @ViewInject(R.id.tv_begin_time)
    private TextView tvBeginTime;

    // 结束时间："时:分"
    @ViewInject(R.id.tv_end_time)
    private TextView tvEndTime;

    /**
     * The paired bracelet, read once in onCreate. Its name is sent with each command.
     */
    BleBracelet bracelet;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this,R.string.title_do_not_disturb);
        bracelet = BleBraceletSP.getBleBracelet(this);
        // 免打扰开始时间："时:分"
        String notifyDoNotDisturbBeginTime = AppSP.getNotifyDoNotDisturbBeginTime(this);
        // 免打扰结束时间："时:分"
        String notifyDoNotDisturbEndTime = AppSP.getNotifyDoNotDisturbEndTime(this);
        tvBeginTime.setText(notifyDoNotDisturbBeginTime);
        tvEndTime.setText(notifyDoNotDisturbEndTime);
        // 开启开关

        switchOpen.setChecked(AppSP.getBoolean(this, "notifyDoNotDisturb", false));
    }

    /**
     * 开启开关的监听
     */
    @Event(value = R.id.switch_open, type = CompoundButton.OnCheckedChangeListener.class)
    private void onChange(CompoundButton compoundButton, boolean isChecked) {
        // The flag is stored first, so it is saved even if parsing the times below fails.
        AppSP.setBoolean(this, "notifyDoNotDisturb", isChecked);
        // 开始时间文字："时:分"
        String beginTime = tvBeginTime.getText().toString();
        // 结束时间文字："时:分"
        String endTime = tvEndTime.getText().toString();
        // Parses the label text, so "08:30" gives the values 8 and 30. Each label must hold two
        // numeric parts separated by ':'.
        String[] beginTimes = beginTime.split(":");
        String[] endTimes = endTime.split(":");
        CmdHelper.doNotDisturb(this.getBaseContext(), bracelet.getName(), isChecked, Integer.valueOf(beginTimes[0]), Integer.valueOf(beginTimes[1]), Integer.valueOf(endTimes[0]), Integer.valueOf(endTimes[1]));
    }



    /**
     * 开始时间
     */
    @Event(value = R.id.rl_begin_time)
    private void clickBeginTime(View v) {
        // The picker opens at the current time, not at the stored begin time.
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(DoNotDisturbActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hourString = StringUtil.fillZero(hourOfDay, 2);
                String minuteString = StringUtil.fillZero(minute, 2);
                String time = hourString + ":" + minuteString;

                // A begin time equal to the end time is rejected and both values stay as they
                // were. The string comparison only matches when both are formatted alike, as
                // fillZero output is on both sides. For example, picking 22:00 while the end shows
                // "22:00" only shows the toast.
                if (tvEndTime.getText().toString().equals(time)) {
                    showTimeEqualsToast();
                } else {
                    tvBeginTime.setText(time);
                    // Stored at once but not sent to the bracelet until the switch is toggled.
                    AppSP.setNotifyDoNotDisturbBeginTime(getBaseContext(), time);
                }
            }
        }, hour, minute, true);
        dialog.show();
    }

    /**
     * 结束时间
     */
    @Event(value = R.id.rl_end_time)
    private void clickEndTime(View v) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(DoNotDisturbActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        String hourString = StringUtil.fillZero(hourOfDay, 2);
                        String minuteString = StringUtil.fillZero(minute, 2);
                        String time = hourString + ":" + minuteString;
                        // Same check in reverse: the end time may not equal the current begin
                        // time.
                        if (tvBeginTime.getText().toString().equals(time)) {
                            showTimeEqualsToast();
                        } else {
                            tvEndTime.setText(time);
                            AppSP.setNotifyDoNotDisturbEndTime(getBaseContext(), time);
                        }

                    }
                }, hour, minute, true);
        dialog.show();
    }

    /**
     * 提示时间冲突
     */
    private void showTimeEqualsToast() {
        ContextUtil.showToastShort(this, R.string.alert_device_time_equals);
    }
}
