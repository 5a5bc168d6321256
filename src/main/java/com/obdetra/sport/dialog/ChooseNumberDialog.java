/*
 * Fills one wheel with the strings of from through to, both included, and reports the selected
 * string when Save is pressed; Cancel only dismisses. Subclasses fix the range and expose select
 * and setOnSaveListener under their own names.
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
import java.util.List;

/**
 * Bottom-anchored wheel of the whole numbers from..to. Save hands the chosen one to the listener.
 */
public class ChooseNumberDialog extends Dialog {
    private WheelView wvValue;
    private List<String> values = new ArrayList<>();
    private OnSaveListener onSaveListener;

    public ChooseNumberDialog(@NonNull Context context, int from, int to) {
        super(context);
        setContentView(R.layout.dialog_choose_wheel);
        // If from is greater than to the list stays empty; e.g. 100 to 250 gives 151 items.
        for (int value = from; value <= to; value++) {
            values.add(String.valueOf(value));
        }
        wvValue = (WheelView) findViewById(R.id.wv_value);
        wvValue.setItems(values);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value handed over is a String, so the listener parses it itself; it is read
                // from the wheel's current item after dismiss.
                dismiss();
                if (onSaveListener != null) {
                    onSaveListener.onSave(wvValue.getSelectedItem());
                }
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * Matches by exact text, so "070" or "70.5" is not found and the selection stays as it was.
     */
    protected void select(String value) {
        if (values.contains(value)) {
            wvValue.setSelection(values.indexOf(value));
        }
    }

    protected void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    public interface OnSaveListener {
        void onSave(String value);
    }
}
