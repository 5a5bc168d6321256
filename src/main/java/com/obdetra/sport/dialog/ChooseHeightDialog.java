/*
 * Narrows ChooseNumberDialog to heights, exposing its protected select and listener setter under
 * height names.
 */
package com.obdetra.sport.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Bottom-anchored wheel of heights in cm (100 to 250).
 */
public class ChooseHeightDialog extends ChooseNumberDialog {

    public ChooseHeightDialog(@NonNull Context context) {
        super(context, 100, 250);
    }

    /**
     * height must be the plain text of a whole number such as "175"; any other string leaves the
     * wheel unmoved.
     */
    public void selectHeight(String height) {
        select(height);
    }

    public void setOnChooseHeightListener(OnChooseHeightListener onChooseHeightListener) {
        setOnSaveListener(onChooseHeightListener);
    }

    public interface OnChooseHeightListener extends OnSaveListener {
    }
}
