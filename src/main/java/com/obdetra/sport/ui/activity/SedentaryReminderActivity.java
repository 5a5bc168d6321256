/*
 * Configures the bracelet's sedentary reminder through a begin time, an end time and an on/off
 * switch, all kept in app preferences. A time picked in a dialog is saved only when it differs
 * from the time at the other end. Flipping the switch saves its state and sends the command with
 * both times parsed from the labels. A time edit alone is saved locally and reaches the bracelet
 * only on the next switch change.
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

/**
 * 久坐提醒
 */
@ContentView(R.layout.activity_sedentary_reminder)
public class SedentaryReminderActivity extends TitleActivity {

    @ViewInject(R.id.tv_begin_time)
    private TextView tvBeginTime;

    @ViewInject(R.id.tv_end_time)
    private TextView tvEndTime;

    @ViewInject(R.id.switch_open)
    private Switch switchOpen;

    /**
     * Read once in onCreate; the switch handler uses its name to address the command.
     */
    BleBracelet bleBracelet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_sedentary_reminder);

        bleBracelet = BleBraceletSP.getBleBracelet(this);
        String beginTime = AppSP.getSedentaryReminderBeginTime(this);
        String endTime = AppSP.getSedentaryReminderEndTime(this);
        tvBeginTime.setText(beginTime);
        tvEndTime.setText(endTime);
        switchOpen.setChecked(AppSP.getBoolean(this, "notifySedentaryReminder", false));
    }


    @Event(type = CompoundButton.OnCheckedChangeListener.class, value = R.id.switch_open)
    private void onChange(CompoundButton buttonView, boolean isChecked){
        AppSP.setBoolean(this ,"notifySedentaryReminder", isChecked);
        String strBbeginTime = tvBeginTime.getText().toString();
        String strEndTime = tvEndTime.getText().toString();

        // Labels hold hour:minute text; for example, "09:30" splits into hour 9 and minute 30 for
        // the command.
        String bTime[] = strBbeginTime.split(":");
        String eTime[] = strEndTime.split(":");

        CmdHelper.sedentaryReminder(this.getBaseContext(), bleBracelet.getName(), isChecked,Integer.valueOf(bTime[0]),Integer.valueOf(bTime[1]),
                Integer.valueOf(eTime[0]),Integer.valueOf(eTime[1]));

    }

    @Event(R.id.tv_begin_time)
    private void clickBeginTime(View view) {
        // The picker opens at the current clock time, not at the saved begin time.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Builds the same colon-separated text that onChange later splits on ':'.
                String time = StringUtil.fillZero(hour, 2) + ":" + StringUtil.fillZero(minute, 2);
                String strEndTime = tvEndTime.getText().toString();
                // Only identical begin and end times are rejected; any other pair is accepted,
                // including a begin time later than the end time.
                if (strEndTime.equals(time)) {
                    showTimeEqualsToast();
                    return;
                }
                tvBeginTime.setText(time);
                AppSP.setSedentaryReminderBeginTime(getBaseContext(), time);
            }
        }, hour, minute, true);
        dialog.show();
    }

    @Event(R.id.tv_end_time)
    private void clickEndTime(View view) {
        // The picker opens at the current clock time, not at the saved end time.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                String time = StringUtil.fillZero(hour, 2) + ":" + StringUtil.fillZero(minute, 2);
                String strBeginTime = tvBeginTime.getText().toString();
                if (strBeginTime.equals(time)) {
                    showTimeEqualsToast();
                    return;
                }

                tvEndTime.setText(time);

                AppSP.setSedentaryReminderEndTime(getBaseContext(), time);
            }
        }, hour, minute, true);
        dialog.show();
    }

    private void showTimeEqualsToast(){
        ContextUtil.showToastShort(this, R.string.alert_device_time_equals);
    }

}
