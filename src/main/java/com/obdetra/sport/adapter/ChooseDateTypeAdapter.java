/*
 * Adapter for a list of date-type choices, each row a title with a check box. A row is checked
 * when its position equals the clicked selectedPosition or the chooseDateType currently on
 * display, so up to two rows can be checked at once.
 */
package com.obdetra.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.ui.adapter.SportBaseAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChooseDateTypeAdapter extends SportBaseAdapter<MenuItem> {

    /**
     * Null means no row has been clicked yet.
     */
    private Integer selectedPosition = null;
    private Context mContext;
    private int chooseDateType;


    public ChooseDateTypeAdapter(Context context, List<MenuItem> dataList, Integer selectedPosition, int chooseDateType) {
        super(context, dataList);
        mContext = context;
        this.selectedPosition = selectedPosition;
        this.chooseDateType = chooseDateType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChooseDateTypeAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_date_type, parent, false);
            holder = new ChooseDateTypeAdapter.ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);

        } else {
            holder = (ChooseDateTypeAdapter.ViewHolder) convertView.getTag();
        }

        MenuItem item = (MenuItem) getItem(position);

        holder.tvTitle.setText(item.getTitle());
        //点击事项的样式
        if (selectedPosition != null && selectedPosition == position) {
            holder.switch_item.setChecked(true);
        } else {
            holder.switch_item.setChecked(false);
        }
        //设置当前显示日期类型的样式
        if (position == chooseDateType) {

            holder.switch_item.setChecked(true);
        }

        return convertView;
    }



    class ViewHolder {

        @ViewInject(R.id.tv_title)
        TextView tvTitle;
        @ViewInject(R.id.switch_item)
        CheckBox switch_item;
    }
}
