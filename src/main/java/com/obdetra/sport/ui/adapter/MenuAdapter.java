/*
 * Adapter for a menu list built from MenuItem objects. Each row has a title and an optional icon,
 * description, trailing arrow and spacer block, each toggled by the item's own fields. Because
 * rows are recycled, every optional view is set either visible or gone on every bind. Only the row
 * at position 0 shows the top divider line. Unlike the other adapters here, the constructor takes
 * the list before the context.
 */
package com.obdetra.sport.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.MenuItem;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 菜单列表适配器
 */
public class MenuAdapter extends BaseAdapter {

    /**
     * Held as passed in and read directly by getCount, getItem and getView.
     */
    private List<MenuItem> dataList;
    private Context context;

    public MenuAdapter(List<MenuItem> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read straight from the list rather than through getItem, so no cast is needed.
        MenuItem item = dataList.get(position);

        //标题
        holder.tvTitle.setText(item.getTitle());
        //图标
        if (item.getIcon() != null) {
            holder.imgvIcon.setImageResource(item.getIcon());
            holder.imgvIcon.setVisibility(View.VISIBLE);
        } else {
            holder.imgvIcon.setVisibility(View.GONE);
        }
        //是否显示分隔块
        if (item.getShowSpace()) {
            holder.viewSpace.setVisibility(View.VISIBLE);
        } else {
            holder.viewSpace.setVisibility(View.GONE);
        }
        //第一项时显示分隔线
        if (position == 0) {
            // Only the first row gets the divider above it, so the list has one top line however
            // the items are arranged.
            holder.viewFirstLine.setVisibility(View.VISIBLE);
        } else {
            holder.viewFirstLine.setVisibility(View.GONE);
        }
        //描述信息
        if (item.getDescribe() != null) {
            holder.tvDescribe.setVisibility(View.VISIBLE);
            holder.tvDescribe.setText(item.getDescribe());
        } else {
            holder.tvDescribe.setVisibility(View.GONE);
        }
        //是否显示箭头
        if (item.getShowArrow()) {
            holder.imgvArrow.setVisibility(View.VISIBLE);
        } else {
            holder.imgvArrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Filled by x.view().inject from the ids in item_menu.
     */
    class ViewHolder {

        @ViewInject(R.id.imgv_icon)
        ImageView imgvIcon;

        @ViewInject(R.id.tv_title)
        TextView tvTitle;

        @ViewInject(R.id.tv_describe)
        TextView tvDescribe;

        @ViewInject(R.id.imgv_arrow)
        ImageView imgvArrow;

        //分隔块
        @ViewInject(R.id.view_space)
        View viewSpace;

        //第一项上面的分隔线
        @ViewInject(R.id.view_first_line)
        View viewFirstLine;

    }

}
