/*
 * Builds a two-wheel picker for a year and a month and reports the pair when Save is pressed. The
 * constructor fills both lists once, so the year wheel ends at the year current at construction,
 * and selectBirthday looks its strings up in those same lists to move the wheels. Both buttons
 * dismiss the dialog; only Save calls the listener, after dismissing.
 */
package com.obdetra.sport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.obdetra.sport.R;
import com.obdetra.sport.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom-anchored year (1900 to this year) and month (01 to 12) wheels. Save hands the chosen
 * year and month to the listener; selectBirthday takes "year-month", e.g. "1990-05".
 */
public class ChooseBirthdayDialog extends Dialog {
    private WheelView wvYear;
    private WheelView wvMonth;
    private List<String> years = new ArrayList<>();
    private List<String> months = new ArrayList<>();
    private OnChooseBirthdayListener onChooseBirthdayListener;

    public ChooseBirthdayDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_choose_birthday);
        // Years are kept as strings so selectBirthday can match the text of a stored birthday with
        // contains and indexOf.
        for (int year = 1900; year <= Calendar.getInstance().get(Calendar.YEAR); year++) {
            years.add(String.valueOf(year));
        }
        for (int month = 1; month <= 12; month++) {
            // Zero-padded, so "5" never appears; a birthday must use "05" for its month to be
            // found.
            months.add(String.format("%02d", month));
        }
        wvYear = (WheelView) findViewById(R.id.wv_year);
        wvYear.setItems(years);
        wvMonth = (WheelView) findViewById(R.id.wv_month);
        wvMonth.setItems(months);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onChooseBirthdayListener != null) {
                    // Reads each wheel's current item at tap time, not the values last passed to
                    // selectBirthday.
                    onChooseBirthdayListener.onSave(wvYear.getSelectedItem(), wvMonth.getSelectedItem());
                }
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void selectBirthday(String birthday) {
        // Input without "-" gives one part, so only the year wheel moves; a year or month outside
        // the lists leaves that wheel where it was.
        String[] parts = birthday.split("-");
        if (years.contains(parts[0])) {
            wvYear.setSelection(years.indexOf(parts[0]));
        }
        if (parts.length > 1 && months.contains(parts[1])) {
            wvMonth.setSelection(months.indexOf(parts[1]));
        }
    }

    public void setOnChooseBirthdayListener(OnChooseBirthdayListener onChooseBirthdayListener) {
        this.onChooseBirthdayListener = onChooseBirthdayListener;
    }

    public interface OnChooseBirthdayListener {
        void onSave(String year, String month);
    }
}
