/*
 * Adapter for the alarm list. Each Clock row shows its time, an AM or PM label, a repeat
 * description from ClockUtil and an on/off switch, plus a countdown text while the alarm is on.
 * The switch listener comes in through the constructor and is shared by every row. Each switch is
 * tagged with its position so the listener can find which Clock changed. Rows reuse an injected
 * ViewHolder.
 */
package com.obdetra.sport.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.db.entity.Clock;
import com.obdetra.sport.utils.ClockUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 闹钟设置列表适配器
 */
public class ClockSettingAdapter extends SportBaseAdapter<Clock> {

    /**
     * Shared by all rows' switches; it has to read the switch's tag to learn which position fired.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private Context context;

    public ClockSettingAdapter(Context context, List<Clock> dataList, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        super(context, dataList);
        this.dataList = dataList;
        this.onCheckedChangeListener = onCheckedChangeListener;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_clock_setting, parent, false);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Clock clock = (Clock) getItem(position);

        holder.tvTime.setText(clock.getTime());
        // isAm true picks the time_am string; false picks time_pm.
        holder.tvAmOrPm.setText(clock.isAm() ? context.getString(R.string.time_am) : context.getString(R.string.time_pm));
        holder.tvRepeat.setText(ClockUtil.getRepeatName(context, clock.getRepeatType(), clock.getRepeatContent()));
        // A recycled row's switch still holds the listener and the old position, so the listener is
        // taken off while the new state is set.
        holder.switchOpen.setOnCheckedChangeListener(null);
        holder.switchOpen.setChecked(clock.isOpen());
        // The tag is set before the listener is reattached, so any later toggle reports this row's
        // position.
        holder.switchOpen.setTag(position);
        holder.switchOpen.setOnCheckedChangeListener(onCheckedChangeListener);

        //当前的闹钟处于开启状态时
        if (clock.isOpen()) {
            holder.tvDescribe.setVisibility(View.VISIBLE);
            // The countdown is worked out from the time, AM flag and repeat settings at bind time,
            // so it only changes when the row is bound again.
            holder.tvDescribe.setText(ClockUtil.getCountdown(context, clock.getTime(), clock.isAm(), clock.getRepeatType(), clock.getRepeatContent()));
        } else {
            holder.tvDescribe.setVisibility(View.GONE);
            // The text is also cleared, so no old countdown stays in a recycled row's view.
            holder.tvDescribe.setText("");
        }

        return convertView;
    }

    /**
     * Filled by x.view().inject from the ids in item_clock_setting.
     */
    class ViewHolder {

        @ViewInject(R.id.tv_time)
        TextView tvTime;

        @ViewInject(R.id.tv_am_or_pm)
        TextView tvAmOrPm;

        @ViewInject(R.id.tv_describe)
        TextView tvDescribe;

        @ViewInject(R.id.tv_repeat)
        TextView tvRepeat;

        @ViewInject(R.id.switch_open)
        private Switch switchOpen;
    }

}
