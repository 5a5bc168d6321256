/*
 * Adapter for the sleep detail list. Each SleepDetail becomes a row with its begin and end times
 * as HH:mm-HH:mm, its duration number, and an icon and label for the sleep stage picked by its
 * type code. A custom font from assets is loaded once per inflated row and set on the duration and
 * stage views. Items come from SportBaseAdapter.
 */
package com.obdetra.sport.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.SleepDetail;
import com.obdetra.sport.utils.DateUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 睡眠详情的列表适配器
 */
public class SleepDetailAdapter extends SportBaseAdapter<SleepDetail> {

    public SleepDetailAdapter(Context context, List<SleepDetail> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sleep_detail, parent, false);
            x.view().inject(holder, convertView);
            // Loaded only when a row is inflated; recycled rows keep the typeface already set.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/TT0248M_.ttf");
            //设置字体
            holder.tvTimeMinute.setTypeface(typeface);
            holder.tvType.setTypeface(typeface);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SleepDetail sleepDetail = (SleepDetail) getItem(position);

        // Both ends keep only hours and minutes; begin and end parsed to 23:10 and 00:40 show as
        // 23:10-00:40, with no day shown.
        String beginTime = DateUtil.format(DateUtil.parseDateTime(sleepDetail.getBeginTime()), "HH:mm");
        String endTime = DateUtil.format(DateUtil.parseDateTime(sleepDetail.getEndTime()), "HH:mm");
        holder.tvTime.setText(beginTime + "-" + endTime);

        // The duration is written as the raw number; this row adds no unit to it.
        holder.tvTimeMinute.setText(String.valueOf(sleepDetail.getTime()));

        // Type 1 gives shallow sleep, 2 deep sleep and 3 awake, and each case sets both the icon
        // and the label.
        switch (sleepDetail.getType()) {
            case 1:
                holder.imgvIcon.setImageResource(R.mipmap.ic_sleep_detail_shallow_sleep);
                holder.tvType.setText(R.string.shallow_sleep);
                break;
            case 2:
                holder.imgvIcon.setImageResource(R.mipmap.ic_sleep_detail_deep_sleep);
                holder.tvType.setText(R.string.deep_sleep);
                break;
            case 3:
                holder.imgvIcon.setImageResource(R.mipmap.ic_sleep_detail_wake_up);
                holder.tvType.setText(R.string.sober_sleep);

                break;
        }

        return convertView;
    }

    /**
     * Filled by x.view().inject from the ids in item_sleep_detail.
     */
    class ViewHolder {

        @ViewInject(R.id.tv_time)
        TextView tvTime;

        @ViewInject(R.id.tv_time_minute)
        TextView tvTimeMinute;

        @ViewInject(R.id.imgv_icon)
        ImageView imgvIcon;

        @ViewInject(R.id.tv_type)
        TextView tvType;

    }

}
