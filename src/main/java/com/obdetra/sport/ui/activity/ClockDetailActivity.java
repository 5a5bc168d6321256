/*
 * Edits one alarm clock and saves it through ClockDBService. The clock is either loaded by the
 * "id" intent extra or built with defaults: 08:00, switched on, AM and repeat type 1. Three wheel
 * pickers, the remark field and the repeat label are filled from the shared Clock field. The
 * repeat dialogs change that field directly. Save then copies the wheel selections and the remark
 * into it, stores it and finishes.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.db.entity.Clock;
import com.obdetra.sport.db.service.ClockDBService;
import com.obdetra.sport.dialog.ChooseDateTypeDialog;
import com.obdetra.sport.dialog.CustomWeekDialog;
import com.obdetra.sport.utils.ClockUtil;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_clock_detail)
public class ClockDetailActivity extends TitleActivity {
    @ViewInject(R.id.wv_hour)
    private WheelView wvHour;
    @ViewInject(R.id.wv_minute)
    private WheelView wvMinute;
    @ViewInject(R.id.wv_am_or_pm)
    private WheelView wvAmOrPm;
    @ViewInject(R.id.remarks_editText)
    private EditText remarks_editText;
    @ViewInject(R.id.delete_clock)
    private RelativeLayout delete_clock;
    @ViewInject(R.id.type_selector_text)
    private TextView type_selector_text;

    private ClockDBService dbService;
    /**
     * The alarm being edited. The dialog listeners and save all mutate this one instance, and
     * nothing reaches the database until save or delete runs.
     */
    private Clock clock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_clock_setting);
        dbService = new ClockDBService();

        // A missing extra yields 0, so any id that is not positive is treated as a new clock.
        int id = this.getIntent().getIntExtra("id", 0);

        if (id > 0) {
            clock = dbService.getClockById(id);
        } else {
            // A new clock keeps a null id, which hides the delete button in loadData.
            clock = new Clock();
            clock.setTime("08:00");
            clock.setOpen(true);
            clock.setAm(true);
            clock.setRepeatType(1);
        }
        loadData();
    }

    /**
     * Builds the wheel item lists, then turns the clock's "hh:mm" text into wheel indexes by
     * looking each part up in those lists.
     */
    private void loadData() {
        List<String> hour = new ArrayList<String>();
        // Twelve hour labels starting at 1, so the hour text "08" is found at index 7.
        for (int i = 1; i <= 12; i++) {
            hour.add(StringUtil.supplementZero(i, 2));
        }
        wvHour.setOffset(1);
        wvHour.setItems(hour);

        List<String> minute = new ArrayList<String>();
        for (int i = 0; i <= 59; i++) {
            minute.add(StringUtil.supplementZero(i, 2));
        }
        wvMinute.setOffset(1);
        wvMinute.setItems(minute);

        List<String> itemes = new ArrayList<String>();
        itemes.add(getString(R.string.time_am));
        itemes.add(getString(R.string.time_pm));
        wvAmOrPm.setOffset(1);
        wvAmOrPm.setItems(itemes);

        // Time is stored as 12-hour "hour:minute" text, and AM/PM is kept separately in isAm.
        String[] time = clock.getTime().split(":");
        int initHour = hour.indexOf(time[0]);
        int initMinute = minute.indexOf(time[1]);
        // indexOf only matches when the stored text is formatted exactly like the wheel items. On
        // -1 the wheel keeps its default selection. For "08:00" this selects hour index 7 and
        // minute index 0.
        if (initHour >= 0) {
            wvHour.setSelection(initHour);
        }
        if (initMinute >= 0) {
            wvMinute.setSelection(initMinute);
        }

        // AM is item 0 and is the wheel's starting choice, so only PM needs an explicit selection.
        if (!clock.isAm()) {
            wvAmOrPm.setSelection(1);
        }

        if (clock.getRemark() != null) {
            remarks_editText.setText(clock.getRemark());
        }

        // A null id means the clock has never been stored, so there is nothing to delete.
        if (clock.getId() == null) {
            delete_clock.setVisibility(View.GONE);
        } else {
            delete_clock.setVisibility(View.VISIBLE);
        }

        type_selector_text.setText(ClockUtil.getRepeatName(getBaseContext(), clock.getRepeatType(), clock.getRepeatContent()));
    }

    @Event(R.id.repeat_layout)
    private void clickRepeat(View v){
        // The dialog opens with the clock's current repeat type preselected.
        ChooseDateTypeDialog dialog = new ChooseDateTypeDialog(this,clock.getRepeatType());
        dialog.setOnSelectedChangeListener(onSelectedChangeListener);
        dialog.show();
    }

    ChooseDateTypeDialog.OnSelectedChangeListener onSelectedChangeListener = new ChooseDateTypeDialog.OnSelectedChangeListener() {
        @Override
        public void selected(int which) {
            // Choice 3 is the custom day rule. The clock is only changed once the week dialog
            // reports days, so the label refresh below still shows the old rule for this choice.
            if (which == 3) {
                CustomWeekDialog customWeekDialog = new CustomWeekDialog(ClockDetailActivity.this,clock.getRepeatContent());
                customWeekDialog.setOnChooseWeekListener(onChooseWeekListener);
                customWeekDialog.show();
            } else {
                clock.setRepeatType(which);
            }
            type_selector_text.setText(ClockUtil.getRepeatName(getBaseContext(),clock.getRepeatType(),clock.getRepeatContent()));
        }
    };


    CustomWeekDialog.OnChooseWeekListener onChooseWeekListener = new CustomWeekDialog.OnChooseWeekListener() {
        @Override
        public void onDone(List<Integer> dayOfWeeks) {
            // An empty or null selection leaves the clock and the label untouched.
            if (dayOfWeeks == null || dayOfWeeks.size() == 0){
                return;
            } else if (dayOfWeeks.size() == 7) {
                clock.setRepeatType(1);
                clock.setRepeatContent("");
            } else if (dayOfWeeks.size() == 5 && !dayOfWeeks.contains(6) && !dayOfWeeks.contains(5)) {
                clock.setRepeatType(2);
                clock.setRepeatContent("");
            } else {
                String repeatContent = null;
                if (dayOfWeeks != null && dayOfWeeks.size() > 0) {
                    // Any other selection is kept as comma-joined text, so [1,3] is stored as
                    // "1,3" under type 3.
                    repeatContent = TextUtils.join(",", dayOfWeeks);
                }
                clock.setRepeatType(3);
                clock.setRepeatContent(repeatContent);
            }
            type_selector_text.setText(ClockUtil.getRepeatName(getBaseContext(), clock.getRepeatType(), clock.getRepeatContent()));
        }
    };



    @Event(R.id.save)
    private void save(View v) {
        // Joins the selected wheel texts, for example "08" and "30" into "08:30", the same format
        // loadData parses back.
        String time = wvHour.getSelectedItem() + ":" + wvMinute.getSelectedItem();
        LogUtil.d("time:" + time);
        clock.setTime(time);

        // Wheel index 0 is AM and any other index is PM.
        if (wvAmOrPm.getSelectedIndex() == 0) {
            clock.setAm(true);
        } else {
            clock.setAm(false);
        }
        clock.setRemark(remarks_editText.getText().toString().trim());
        // ClockSettingActivity measures one-time alarm expiry from this timestamp.
        clock.setUpdateTime(new Date());
        ClockDBService clockDBService = new ClockDBService();
        clockDBService.saveOrUpdateClock(clock);

        // Returning to ClockSettingActivity triggers its onResume, which reloads the list and
        // sends every slot to the device.
        this.finish();
    }
    @Event(R.id.delete_clock)
    private void deleteClock(View v){
        // An unsaved clock has nothing stored, so the screen just closes.
        if(clock.getId() != null){
            ClockDBService clockDBService = new ClockDBService();
            clockDBService.deleteById(clock.getId());
        }
        this.finish();
    }

}
