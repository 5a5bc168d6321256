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
 * Bottom-anchored wheel of weights in cm (100 to 250). Save hands the chosen one to the listener.
 */
public class ChooseWeightDialog extends Dialog {
    private WheelView wvValue;
    private List<String> weights = new ArrayList<>();
    private OnChooseWeightListener onChooseWeightListener;

    public ChooseWeightDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_choose_wheel);
        for (int weight = 30; weight <= 200; weight++) {
            weights.add(String.valueOf(weight));
        }
        wvValue = (WheelView) findViewById(R.id.wv_value);
        wvValue.setItems(weights);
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
                if (onChooseWeightListener != null) {
                    onChooseWeightListener.onSave(wvValue.getSelectedItem());
                }
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void selectWeight(String weight) {
        if (weights.contains(weight)) {
            wvValue.setSelection(weights.indexOf(weight));
        }
    }

    public void setOnChooseWeightListener(OnChooseWeightListener onChooseWeightListener) {
        this.onChooseWeightListener = onChooseWeightListener;
    }

    public interface OnChooseWeightListener {
        void onSave(String weight);
    }
}
