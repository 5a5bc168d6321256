/*
 * Adapter that pairs two parallel arrays, titles and icon resource ids, into item_func rows of an
 * icon plus a title.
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FuncAdapter extends BaseAdapter {

    private Context context;
    private String[] titles;
    private Integer[] icons;

    /**
     * The arrays are kept as given; position i shows titles[i] with icons[i].
     */
    public FuncAdapter(Context context, String[] titles, Integer[] icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count follows titles, so icons needs at least as many entries or getView throws for
        // the extra rows.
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

        // Each Integer resource id is unboxed here, so a null entry in icons fails.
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
