/*
 * Adapter for the heart-rate detail list. Each HeartRatesBean becomes a row with its clock time as
 * HH:mm, its rate, and a zone label chosen from its type code. The custom font is loaded from
 * assets only when a row is first inflated and is set on the rate view, so recycled rows keep it
 * without loading it again. Items come from SportBaseAdapter.
 */
package com.obdetra.sport.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.HeartRateDetailModel;
import com.obdetra.sport.utils.DateUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 心率详情的列表适配器
 */
public class HeartRateDetailAdapter extends SportBaseAdapter<HeartRateDetailModel.HeartRatesBean> {

    public HeartRateDetailAdapter(Context context, List<HeartRateDetailModel.HeartRatesBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_heart_rate_detail, parent, false);
            x.view().inject(holder, convertView);
            // Runs per inflated row, not per bind, so scrolling does not reload the font.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/TT0248M_.ttf");
            //设置字体
            holder.tvHeartRate.setTypeface(typeface);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HeartRateDetailModel.HeartRatesBean heartRatesBean = (HeartRateDetailModel.HeartRatesBean) getItem(position);

        // The stored time string is parsed to a Date and formatted again, keeping only hours and
        // minutes; a value parsed to 14:05:30 shows as 14:05.
        holder.tvTime.setText(DateUtil.format(DateUtil.parseDateTime(heartRatesBean.getTime()), "HH:mm"));
        holder.tvHeartRate.setText(String.valueOf(heartRatesBean.getHearRate()));

        int typeResId;
        // Codes 2 to 5 pick the fat-loss, aerobic, anaerobic and extreme labels; any other code
        // falls to the normal label.
        switch (heartRatesBean.getType()) {
            case 2:
                typeResId = R.string.heart_rate_type_fat_loss;
                break;
            case 3:
                typeResId = R.string.heart_rate_type_aerobics;
                break;
            case 4:
                typeResId = R.string.heart_rate_type_anaerobic_exercise;
                break;
            case 5:
                typeResId = R.string.heart_rate_type_extreme;
                break;
            default:
                typeResId = R.string.heart_rate_type_normal;
                break;
        }

        // setText with a resource id looks up the string in the current locale.
        holder.tvType.setText(typeResId);

        return convertView;
    }


    class ViewHolder {

        @ViewInject(R.id.tv_time)
        TextView tvTime;

        @ViewInject(R.id.tv_heart_rate)
        TextView tvHeartRate;

        @ViewInject(R.id.tv_type)
        TextView tvType;

    }

}
