/*
 * Lists the stored alarm clocks and keeps the device's eight alarm slots in step with them, using
 * each clock's list position as its slot number. On every resume it reloads from ClockDBService
 * and switches off one-time alarms whose ring moment has passed. It then rebuilds the adapter and
 * sends all eight slots through CmdHelper.clock. Toggling a row's switch saves that clock, reloads
 * the list and sends just that slot. Adding is refused once eight clocks exist.
 */
package com.obdetra.sport.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.db.entity.Clock;
import com.obdetra.sport.db.service.ClockDBService;
import com.obdetra.sport.ui.adapter.ClockSettingAdapter;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_title_list)
public class ClockSettingActivity extends TitleActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.lv_content)
    private ListView lvContent;
    @ViewInject(R.id.add_colck_text)
    private TextView add_colck_text;

    /**
     * The position of a clock in this list is also the device slot index used by syncClock and
     * onCheckedChanged.
     */
    private List<Clock> clocks = null;

    private ClockDBService clockDBService;

    private ClockSettingAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_clock_setting);
        clockDBService = new ClockDBService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading runs first so that expired one-time alarms are already switched off when the
        // slots are sent.
        loadClock();
        syncClock();
    }

    private void loadClock() {
        clocks = clockDBService.getAllClock();

        // A null result becomes an empty list so the size checks in addClock and syncClock still
        // work.
        if (clocks == null) {
            clocks = new ArrayList<Clock>();
        }
        // Switch off one-time alarms whose ring time has already passed
        for (Clock c:clocks){
            // Repeat type 0 is a one-time alarm, and only those can expire.
            if(c.isOpen() && c.getRepeatType()==0){
                String[] time = c.getTime().split(":");
                // Converts to 24-hour form: "12" AM gives 0, "12" PM gives 12, and "08" PM gives
                // 20.
                int alarmHour = Integer.valueOf(time[0]) % 12;
                int alarmMinute = Integer.valueOf(time[1]);

                if(!c.isAm()){
                    alarmHour+=12;
                }
                // The ring moment is the first occurrence of the alarm time after the clock was
                // last saved or toggled (its updateTime).
                Date alarmDate = c.getUpdateTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(alarmDate);
                int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
                int nowMinute = calendar.get(Calendar.MINUTE);
                int diffTime = 0;
                // If the alarm time is later on the same day, the gap is taken directly. Otherwise
                // it rolls to the next day, so saving at 22:10 for 07:30 gives
                // (7-22+24)*60+(30-10) = 560 minutes, and the same minute gives 1440.
                if(alarmHour>nowHour || (alarmHour==nowHour && alarmMinute>nowMinute)){
                    diffTime = (alarmHour-nowHour)*60+(alarmMinute-nowMinute);
                }else{
                    diffTime = (alarmHour-nowHour+24)*60+(alarmMinute-nowMinute);
                }
                // The ring moment is alarmDate moved by diffTime minutes. If that moment is
                // already past, the alarm has rung.
                Date date = DateUtil.getBeforeOrAfterMinute(alarmDate,diffTime);
                long beforeTime = date.getTime();
                long nowTime = System.currentTimeMillis();
                if(beforeTime<nowTime){
                    // The switched-off clock is the same object held in the list, so the adapter
                    // shows it as off and syncClock sends its slot as disabled.
                    c.setOpen(false);
                    c.setUpdateTime(new Date());
                    clockDBService.saveOrUpdateClock(c);
                }
            }
        }

        // onCheckedChanged expects each switch's tag to hold its list position as an Integer.
        adapter = new ClockSettingAdapter(getBaseContext(), clocks, this);
        lvContent.setAdapter(adapter);
    }

    @Event(R.id.add_colck_text)
    private void addClock(View v) {
        // The eight-clock limit matches the eight device slots written by syncClock.
        if (clocks.size() < 8) {
            Intent intent = new Intent(this, ClockDetailActivity.class);
            startActivity(intent);
        } else {
            ContextUtil.showToastShort(ClockSettingActivity.this, R.string.toast_alarm_clocks_max_number);
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_content)
    private void onDetailItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ClockDetailActivity.class);
        intent.putExtra("id", clocks.get(position).getId());
        startActivity(intent);
    }

    private void syncClock() {
        // All eight slots are written on every sync. Slots beyond the list and closed clocks are
        // sent as disabled with zero time and empty content, which clears anything the device
        // still holds there.
        for (int i = 0; i < 8; i++) {
            if (clocks != null && i < clocks.size() && clocks.get(i).isOpen()) {
                Clock clock = clocks.get(i);
                String[] time = clock.getTime().split(":");
                int h = Integer.valueOf(time[0]) % 12;
                if (!clock.isAm()) {
                    h += 12;
                }
                int m = Integer.valueOf(time[1]);
                CmdHelper.clock(this.getBaseContext(), i, true, h, m, clock.getRepeatType(), clock.getRepeatContent());
            } else {
                CmdHelper.clock(this.getBaseContext(), i, false, 0, 0, 0, "");
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tag is unboxed to an int, so it must be a non-null Integer.
        int position = (int) compoundButton.getTag();
        clocks.get(position).setOpen(isChecked);
        Clock clock = clocks.get(position);
        // A fresh updateTime puts the next ring moment in the future, so the loadClock call below
        // does not switch off a one-time alarm that was just turned on.
        clock.setUpdateTime(new Date());
        clockDBService.saveOrUpdateClock(clock);
        loadClock();
        if (isChecked) {
            String[] time = clock.getTime().split(":");
            int h = Integer.valueOf(time[0]) % 12;
            int m = Integer.valueOf(time[1]);
            if (!clock.isAm()) {
                h += 12;
            }

            // Only this slot is sent, with the hour converted to 24-hour form as in syncClock.
            CmdHelper.clock(this.getBaseContext(), position, true, h, m, clock.getRepeatType(), clock.getRepeatContent());
        } else {
            CmdHelper.clock(this.getBaseContext(), position, false, 0, 0, 0, "");
        }
    }
}
