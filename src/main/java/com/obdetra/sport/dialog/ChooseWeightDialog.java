/*
 * Narrows ChooseNumberDialog to weights, exposing its protected select and listener setter under
 * weight names.
 */
package com.obdetra.sport.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Bottom-anchored wheel of weights in kg (30 to 200).
 */
public class ChooseWeightDialog extends ChooseNumberDialog {

    public ChooseWeightDialog(@NonNull Context context) {
        super(context, 30, 200);
    }

    /**
     * weight must be the plain text of a whole number such as "65"; any other string leaves the
     * wheel unmoved.
     */
    public void selectWeight(String weight) {
        select(weight);
    }

    public void setOnChooseWeightListener(OnChooseWeightListener onChooseWeightListener) {
        setOnSaveListener(onChooseWeightListener);
    }

    public interface OnChooseWeightListener extends OnSaveListener {
    }
}
