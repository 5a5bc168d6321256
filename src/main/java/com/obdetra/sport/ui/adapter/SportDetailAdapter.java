/*
 * Adapter for the activity detail list. Each SportDetail becomes a row with a one-hour span
 * starting at the item's time, plus its steps, calories and distance. The length unit preference
 * is read from AppSP once, in the constructor. Distance shows in metres, or in feet after
 * conversion by NumberUtil, and a changed setting only shows up in a new adapter. A custom font is
 * loaded once per inflated row.
 */
package com.obdetra.sport.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.SportDetail;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.utils.DateUtil;
import com.obdetra.sport.utils.NumberUtil;

import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 运动详情的列表适配器
 */
public class SportDetailAdapter extends SportBaseAdapter<SportDetail> {

    //是否是公制单位
    private boolean isMetricSystem;

    public SportDetailAdapter(Context context, List<SportDetail> list) {
        super(context, list);
        // The key unitLengthMetricSystem defaults to true, so metric is used when the preference
        // has never been saved.
        isMetricSystem = AppSP.getBoolean(context, "unitLengthMetricSystem", true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sport_detail, parent, false);
            x.view().inject(holder, convertView);
            // Loaded per inflated row, not per bind, and set on the step, calorie and distance
            // numbers only.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/TT0248M_.ttf");
            //设置字体
            holder.tvStep.setTypeface(typeface);
            holder.tvKcal.setTypeface(typeface);
            holder.tvDistance.setTypeface(typeface);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SportDetail sportDetail = (SportDetail) getItem(position);

        Date date = DateUtil.parseDateTime(sportDetail.getTime());

        String startTime = DateUtil.format(date, "HH:mm");
        // The end is the start plus one hour; a time parsed to 08:00 shows 08:00-09:00, and one at
        // 23:00 shows 23:00-00:00.
        String endTime = DateUtil.format(DateUtil.getBeforeOrAfterHour(date, 1), "HH:mm");

        holder.tvTime.setText(startTime + "-" + endTime);
        holder.tvStep.setText(String.valueOf(sportDetail.getStep()));
        holder.tvKcal.setText(String.valueOf(sportDetail.getCalorie()));

        /*
        根据公制或英制显示不同的距离和单位
            公制为：m

            英制为：feet（foot）
         */
        if (isMetricSystem) {
            // The mileage is shown as stored, with the metre unit label.
            holder.tvDistance.setText(String.valueOf(sportDetail.getMileage()));
            holder.tvDistanceUnit.setText(R.string.unit_metre);
        } else {
            // Converted on each bind; the item's stored mileage is only read, never changed.
            holder.tvDistance.setText(String.valueOf(NumberUtil.metreToFoot(sportDetail.getMileage())));
            holder.tvDistanceUnit.setText(R.string.unit_foot);
        }

        return convertView;
    }

    /**
     * Filled by x.view().inject from the ids in item_sport_detail.
     */
    class ViewHolder {

        @ViewInject(R.id.tv_time)
        TextView tvTime;

        /**
         * 根据公制和英制来的
         * 公制：米
         * 英制：英尺
         */
        @ViewInject(R.id.tv_distance)
        TextView tvDistance;

        /**
         * 距离单位
         */
        @ViewInject(R.id.tv_distance_unit)
        TextView tvDistanceUnit;

        /**
         * 卡路里
         */
        @ViewInject(R.id.tv_kcal)
        TextView tvKcal;

        @ViewInject(R.id.tv_step)
        TextView tvStep;

    }

}
