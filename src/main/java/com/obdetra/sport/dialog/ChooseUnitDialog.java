/*
 * Shows a bottom sheet with the two unit buttons from its layout; it sets no listeners and reports
 * no choice itself.
 */
package com.obdetra.sport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;

import com.obdetra.sport.R;

/**
 * Bottom-anchored choice between the metric and the imperial unit (rb_metric_system, rb_british_system).
 */
public class ChooseUnitDialog extends Dialog {

    public ChooseUnitDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_choose_unit);
        // Bottom gravity with MATCH_PARENT width pins the dialog to the lower edge across the full
        // screen width.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
