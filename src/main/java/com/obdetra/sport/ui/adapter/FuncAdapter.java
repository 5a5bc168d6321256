/*
 * Adapter for a list of function entries built from two parallel arrays, where titles[i] and
 * icons[i] make up row i. Only the titles array sets the count, and the item for a position is its
 * title string. Rows reuse an injected ViewHolder.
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能列表适配器
 */
public class FuncAdapter extends BaseAdapter {

    private Context context;
    private String[] titles;
    /**
     * Drawable resource ids; each entry is unboxed by setImageResource, so entries must be
     * non-null and the array at least as long as titles.
     */
    private Integer[] icons;

    public FuncAdapter(Context context, String[] titles, Integer[] icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_func, parent, false);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example: three titles with two icons reach icons[2] at position 2, which is out of
        // bounds.
        holder.imgvIcon.setImageResource(icons[position]);
        holder.tvTitle.setText(titles[position]);


        return convertView;
    }


    class ViewHolder {
        @ViewInject(R.id.imgv_icon)
        ImageView imgvIcon;

        @ViewInject(R.id.tv_title)
        TextView tvTitle;
    }
}
