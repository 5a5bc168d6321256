/*
 * Shows one list row per name from ClockUtil.getRepeatName, so a row's position is the repeat type
 * the caller gets back. The current type goes to the adapter so it can mark that row. Tapping any
 * row dismisses the dialog first, then reports the position if a listener is set.
 */
package com.obdetra.sport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdetra.sport.R;
import com.obdetra.sport.adapter.ChooseDateTypeAdapter;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.utils.ClockUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-anchored list of the alarm repeat types (rows 0 to 3: once, every day, working days,
 * custom, as ClockUtil names them), the current type checked. A tap closes the dialog and reports
 * the row.
 */
public class ChooseDateTypeDialog extends Dialog implements AdapterView.OnItemClickListener {
    private OnSelectedChangeListener onSelectedChangeListener;

    public ChooseDateTypeDialog(@NonNull Context context, Integer chooseDateType) {
        super(context);
        // Inflated with a null parent, so the root's layout params from the XML are not applied;
        // width and height are set on the window below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_date_type, null);
        ListView lvContent = (ListView) view.findViewById(R.id.lv_content);
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (String name : ClockUtil.getRepeatName(context)) {
            MenuItem item = new MenuItem();
            item.setTitle(name);
            items.add(item);
        }
        // A MenuItem's position in items equals its repeat type only because the names are added
        // in ClockUtil's order.
        lvContent.setAdapter(new ChooseDateTypeAdapter(context, items, null, chooseDateType));
        lvContent.setOnItemClickListener(this);
        setContentView(view);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.dismiss();
        if (onSelectedChangeListener != null) {
            // position counts from 0, matching Clock.repeatType; e.g. the third row reports 2,
            // working days.
            onSelectedChangeListener.selected(position);
        }
    }

    /**
     * Receives the tapped row, which is the repeat type (3 = custom).
     */
    public interface OnSelectedChangeListener {
        void selected(int which);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
        this.onSelectedChangeListener = onSelectedChangeListener;
    }
}
