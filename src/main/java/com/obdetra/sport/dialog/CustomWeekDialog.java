/*
 * Shows a dialog anchored to the bottom of the screen with seven day rows, each with a checkbox.
 * It is preloaded from a comma-separated string of day numbers and hands the checked days to a
 * listener. The constructors store that string before calling init. init inflates the layout,
 * routes every row and both buttons to onClick, sizes the window and then runs initSwitches to
 * apply the string. Tapping a row flips its checkbox; save collects the checked days as 0 to 6
 * and, if at least one is set, closes the dialog and calls onDone.
 */
package com.obdetra.sport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obdetra.sport.R;
import com.obdetra.sport.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomWeekDialog extends Dialog implements View.OnClickListener {
    /**
     * Row N is the tappable container for checkbox N, and day value N-1 in both the repeat string
     * and the saved list belongs to this pair, so day1 is 0 and day7 is 6.
     */
    private RelativeLayout day1;
    private RelativeLayout day2;
    private RelativeLayout day3;
    private RelativeLayout day4;
    private RelativeLayout day5;
    private RelativeLayout day6;
    private RelativeLayout day7;
    private CheckBox day1_checkBox;
    private CheckBox day2_checkBox;
    private CheckBox day3_checkBox;
    private CheckBox day4_checkBox;
    private CheckBox day5_checkBox;
    private CheckBox day6_checkBox;
    private CheckBox day7_checkBox;
    private Button btn_cancel;
    private Button btn_save;
    /**
     * Comma-separated day numbers read only during construction to pre-check boxes, e.g. "1,3"
     * checks day2 and day4; null or empty leaves every box unchecked.
     */
    private String repeat;
    /**
     * Null until setOnChooseWeekListener is called; while it is null, Save is ignored and the
     * dialog stays open.
     */
    private OnChooseWeekListener onChooseWeekListener;

    public CustomWeekDialog(@NonNull Context context, String repeat) {
        super(context);
        // Assigned before init because init ends in initSwitches, which reads repeat; reversing
        // these two lines would silently skip the preselection.
        this.repeat = repeat;
        init(context);
    }

    public CustomWeekDialog(@NonNull Context context, int themeResId, String repeat) {
        super(context, themeResId);
        this.repeat = repeat;
        init(context);
    }

    protected CustomWeekDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, String repeat) {
        super(context, cancelable, cancelListener);
        this.repeat = repeat;
        init(context);
    }

    private void init(Context context) {
        // Inflated with a null parent because the view is attached through setContentView below
        // rather than here.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_week_date, null);
        day1 = (RelativeLayout) view.findViewById(R.id.day1);
        day2 = (RelativeLayout) view.findViewById(R.id.day2);
        day3 = (RelativeLayout) view.findViewById(R.id.day3);
        day4 = (RelativeLayout) view.findViewById(R.id.day4);
        day5 = (RelativeLayout) view.findViewById(R.id.day5);
        day6 = (RelativeLayout) view.findViewById(R.id.day6);
        day7 = (RelativeLayout) view.findViewById(R.id.day7);
        day1_checkBox = (CheckBox) view.findViewById(R.id.day1_checkBox);
        day2_checkBox = (CheckBox) view.findViewById(R.id.day2_checkBox);
        day3_checkBox = (CheckBox) view.findViewById(R.id.day3_checkBox);
        day4_checkBox = (CheckBox) view.findViewById(R.id.day4_checkBox);
        day5_checkBox = (CheckBox) view.findViewById(R.id.day5_checkBox);
        day6_checkBox = (CheckBox) view.findViewById(R.id.day6_checkBox);
        day7_checkBox = (CheckBox) view.findViewById(R.id.day7_checkBox);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        // All rows and both buttons share this one listener, and onClick tells them apart by view
        // id.
        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        day1.setOnClickListener(this);
        day2.setOnClickListener(this);
        day3.setOnClickListener(this);
        day4.setOnClickListener(this);
        day5.setOnClickListener(this);
        day6.setOnClickListener(this);
        day7.setOnClickListener(this);
        setContentView(view);
        // Pins the window to the bottom and stretches it to full width with height following the
        // content, then writes the edited attributes back through setAttributes so the window
        // applies them.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.horizontalMargin = 80;
        getWindow().setAttributes(params);
        // Runs last so that every checkbox field is already assigned when the stored days are
        // applied.
        initSwitches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            // Closing through cancel reports nothing to onChooseWeekListener.
            this.cancel();
            break;
        case R.id.btn_save:
            save();
            break;
        // A tap on the row inverts its checkbox, so two taps restore the earlier state; days 2 to
        // 7 below follow the same pattern.
        case R.id.day1:
            if (day1_checkBox.isChecked()) {
                day1_checkBox.setChecked(false);
            } else {
                day1_checkBox.setChecked(true);
            }
            break;
        case R.id.day2:
            if (day2_checkBox.isChecked()) {
                day2_checkBox.setChecked(false);
            } else {
                day2_checkBox.setChecked(true);
            }
            break;
        case R.id.day3:
            if (day3_checkBox.isChecked()) {
                day3_checkBox.setChecked(false);
            } else {
                day3_checkBox.setChecked(true);
            }
            break;
        case R.id.day4:
            if (day4_checkBox.isChecked()) {
                day4_checkBox.setChecked(false);
            } else {
                day4_checkBox.setChecked(true);
            }
            break;
        case R.id.day5:
            if (day5_checkBox.isChecked()) {
                day5_checkBox.setChecked(false);
            } else {
                day5_checkBox.setChecked(true);
            }
            break;
        case R.id.day6:
            if (day6_checkBox.isChecked()) {
                day6_checkBox.setChecked(false);
            } else {
                day6_checkBox.setChecked(true);
            }
            break;
        case R.id.day7:
            if (day7_checkBox.isChecked()) {
                day7_checkBox.setChecked(false);
            } else {
                day7_checkBox.setChecked(true);
            }
            break;
        }
    }

    private void save() {
        if (onChooseWeekListener == null) {
            return;
        }
        // Boxes are read in fixed order, so the list is ascending with no duplicates; e.g. day2,
        // day5 and day7 checked gives [1, 4, 6].
        List<Integer> days = new ArrayList<Integer>();
        if (day1_checkBox.isChecked()) {
            days.add(0);
        }
        if (day2_checkBox.isChecked()) {
            days.add(1);
        }
        if (day3_checkBox.isChecked()) {
            days.add(2);
        }
        if (day4_checkBox.isChecked()) {
            days.add(3);
        }
        if (day5_checkBox.isChecked()) {
            days.add(4);
        }
        if (day6_checkBox.isChecked()) {
            days.add(5);
        }
        if (day7_checkBox.isChecked()) {
            days.add(6);
        }
        // With nothing checked, a toast asks for at least one day and the dialog stays open for
        // another try.
        if (days.size() == 0) {
            ContextUtil.showToastShort(getContext(), R.string.clock_toast_choose_at_least_one);
            return;
        }
        // Dialog.cancel also fires any OnCancelListener given to the protected constructor, so
        // that listener runs on Save as well as on Cancel, and it runs before onDone.
        this.cancel();
        onChooseWeekListener.onDone(days);
    }

    private void initSwitches() {
        if (TextUtils.isEmpty(repeat)) {
            return;
        }
        // Each piece must parse as an integer: an empty piece such as the middle of "1,,3" or a
        // padded one like " 2" makes Integer.valueOf throw NumberFormatException, while a trailing
        // comma is dropped by split.
        String[] repeats = repeat.split(",");
        if (null != repeats && repeats.length > 0) {
            for (int i = 0; i < repeats.length; i++) {
                switch (Integer.valueOf(repeats[i])) {
                case 0:
                    day1_checkBox.setChecked(true);
                    break;
                case 1:
                    day2_checkBox.setChecked(true);
                    break;
                case 2:
                    day3_checkBox.setChecked(true);
                    break;
                case 3:
                    day4_checkBox.setChecked(true);
                    break;
                case 4:
                    day5_checkBox.setChecked(true);
                    break;
                case 5:
                    day6_checkBox.setChecked(true);
                    break;
                case 6:
                    day7_checkBox.setChecked(true);
                    break;
                // Numbers outside 0 to 6 are skipped, and a repeated number just checks the same
                // box again.
                default:
                    break;
                }
            }
        }
    }

    /**
     * onDone receives a non-empty list of day numbers in ascending order.
     */
    public interface OnChooseWeekListener {
        void onDone(List<Integer> days);
    }

    public void setOnChooseWeekListener(OnChooseWeekListener onChooseWeekListener) {
        this.onChooseWeekListener = onChooseWeekListener;
    }
}
