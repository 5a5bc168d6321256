/*
 * Adapter for a settings-style menu built from MenuItem entries. Each row shows a title and turns
 * optional parts on or off from the item: an icon when one is set, a spacer, a description and a
 * trailing arrow, plus a top divider on the first row only. Rows are recycled through an injected
 * ViewHolder.
 */
package com.obdetra.sport.adapter;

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

public class MenuAdapter extends BaseAdapter {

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

        MenuItem item = dataList.get(position);

        holder.tvTitle.setText(item.getTitle());
        // A null icon hides the image; a non-null value is used as an image resource id.
        if (item.getIcon() != null) {
            holder.imgvIcon.setImageResource(item.getIcon());
            holder.imgvIcon.setVisibility(View.VISIBLE);
        } else {
            holder.imgvIcon.setVisibility(View.GONE);
        }

        // Every optional view gets an explicit visibility on each bind so that recycled rows carry
        // nothing over from the item they held before.
        if (item.getShowSpace()) {
            holder.viewSpace.setVisibility(View.VISIBLE);
        } else {
            holder.viewSpace.setVisibility(View.GONE);
        }

        // Only position 0 draws the top line, so the list gets a single divider above its first
        // entry rather than one per row.
        if (position == 0) {
            holder.viewFirstLine.setVisibility(View.VISIBLE);
        } else {
            holder.viewFirstLine.setVisibility(View.GONE);
        }

        // Only null hides the description; an empty string still makes it visible, with no text.
        if (item.getDescribe() != null) {
            holder.tvDescribe.setVisibility(View.VISIBLE);
            holder.tvDescribe.setText(item.getDescribe());
        } else {
            holder.tvDescribe.setVisibility(View.GONE);
        }

        if (item.getShowArrow()) {
            holder.imgvArrow.setVisibility(View.VISIBLE);
        } else {
            holder.imgvArrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {

        @ViewInject(R.id.view_first_line)
        View viewFirstLine;

        @ViewInject(R.id.view_space)
        View viewSpace;

        @ViewInject(R.id.imgv_icon)
        ImageView imgvIcon;

        @ViewInject(R.id.tv_title)
        TextView tvTitle;

        @ViewInject(R.id.imgv_arrow)
        ImageView imgvArrow;

        @ViewInject(R.id.tv_describe)
        TextView tvDescribe;

    }
}
