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
 * Bottom-anchored wheel of heights in cm (100 to 250). Save hands the chosen one to the listener.
 */
public class ChooseHeightDialog extends Dialog {
    private WheelView wvValue;
    private List<String> heights = new ArrayList<>();
    private OnChooseHeightListener onChooseHeightListener;

    public ChooseHeightDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_choose_wheel);
        for (int height = 100; height <= 250; height++) {
            heights.add(String.valueOf(height));
        }
        wvValue = (WheelView) findViewById(R.id.wv_value);
        wvValue.setItems(heights);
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
                if (onChooseHeightListener != null) {
                    onChooseHeightListener.onSave(wvValue.getSelectedItem());
                }
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void selectHeight(String height) {
        if (heights.contains(height)) {
            wvValue.setSelection(heights.indexOf(height));
        }
    }

    public void setOnChooseHeightListener(OnChooseHeightListener onChooseHeightListener) {
        this.onChooseHeightListener = onChooseHeightListener;
    }

    public interface OnChooseHeightListener {
        void onSave(String height);
    }
}
