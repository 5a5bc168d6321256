/*
 * View contract whose single method hands the implementing screen a list adapter to display.
 */
package com.obdetra.sport.ui.view;

import android.widget.BaseAdapter;

public interface BindAccountView {
    public void setContentAdapter(BaseAdapter adapter);
}
