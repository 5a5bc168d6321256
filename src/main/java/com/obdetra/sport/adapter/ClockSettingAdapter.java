/*
 * Adapter for alarm-clock rows that show time, AM/PM marker, repeat text and description, plus an
 * on/off switch. The description is visible only while the clock is on. Switch clicks reach
 * MyClickListener with the row position taken from the switch's tag, and updataView lets the
 * caller check a visible row's switch without rebuilding the list.
 */
package com.obdetra.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.Clock;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClockSettingAdapter extends SportBaseAdapter<Clock> {
    private List<Clock> dataList;
    private MyClickListener mListener;
    int posi = -1;
    private Context context;
    public ClockSettingAdapter(Context context, List<Clock> dataList, MyClickListener listener) {
        super(context, dataList);
        this.dataList = dataList;
        this.mListener = listener;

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
        holder.tvAmOrPm.setText(clock.getAmOrPm());
        holder.tvRepeat.setText(clock.getRepeat());
        holder.tvDescribe.setText(clock.getDescribe());

        // The switch state comes from the Clock on every bind, so a recycled row never keeps the
        // previous clock's state.
        holder.switch1.setChecked(clock.isSwitch());
        if (clock.isSwitch()) {
            holder.tvDescribe.setVisibility(View.VISIBLE);
        } else {
            holder.tvDescribe.setVisibility(View.GONE);
        }
        holder.switch1.setOnClickListener(mListener);
        // The position is stored on each bind; MyClickListener unboxes it, so the tag must stay an
        // Integer.
        holder.switch1.setTag(position);

        return convertView;
    }



    class ViewHolder {
        @ViewInject(R.id.tv_time)
        TextView tvTime;
        @ViewInject(R.id.tv_am_or_pm)
        TextView tvAmOrPm;
        @ViewInject(R.id.tv_repeat)
        TextView tvRepeat;
        @ViewInject(R.id.tv_describe)
        TextView tvDescribe;
        @ViewInject(R.id.switch1)
        private Switch switch1;

    }

    public static abstract class MyClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag set in getView is the row position; this casts it back and passes it to
            // myOnClick along with the clicked switch.
            int position = (int) v.getTag();
            myOnClick(position, v);
        }

        public abstract void myOnClick(int position, View v);
    }

    /**
     * 刷新
     *
     * @param position
     * @param listView
     */
    public void updataView(int position, ListView listView) {
        //得到第一个可显示控件的位置，
        int visiblePosition = listView.getFirstVisiblePosition();
        //只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
        if (position >= visiblePosition && position <= listView.getLastVisiblePosition()) {
            //得到要更新的item的view
            View view = listView.getChildAt(position - visiblePosition);
            //从view中取得holder
            ViewHolder holder = (ViewHolder) view.getTag();
            // Only the on-screen switch is checked; the Clock in the list is not changed, so the
            // next getView for this row shows clock.isSwitch() again. Example: with rows 4 to 9
            // visible, position 6 maps to child index 2.
            holder.switch1.setChecked(true);
        }
    }

}
