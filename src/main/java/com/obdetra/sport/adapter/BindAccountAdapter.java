/*
 * Adapter that lists BindAccount entries, one item_bind_account row each, with an optional group
 * header, a title, an optional description, an icon and a bind or bound label. Rows are recycled
 * through a ViewHolder whose fields xUtils injects once per inflated view. The first row never
 * shows either label; in later rows a non-empty description counts as the bound state.
 */
package com.obdetra.sport.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BindAccount;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BindAccountAdapter extends BaseAdapter {

    private Context context;
    private List<BindAccount> bindAccounts;

    public BindAccountAdapter(Context context, List<BindAccount> bindAccounts) {
        this.context = context;
        this.bindAccounts = bindAccounts;
    }

    @Override
    public int getCount() {
        return bindAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return bindAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with attachToRoot false lets the list attach the row itself; a recycled row
        // already carries its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bind_account, parent, false);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BindAccount bindAccount = bindAccounts.get(position);

        // The group id is used as a string resource id, and a null id hides the header, so only
        // rows with a group start a new section.
        if (bindAccount.getGroupId() != null) {
            int group = bindAccount.getGroupId();
            holder.tvGroup.setText(group);
            holder.viewGroup.setVisibility(View.VISIBLE);
        } else {
            holder.viewGroup.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(bindAccount.getTitle());
        if (!TextUtils.isEmpty(bindAccount.getDesc())) {
            holder.tvDes.setText(bindAccount.getDesc());
            holder.tvDes.setVisibility(View.VISIBLE);
        } else {
            holder.tvDes.setVisibility(View.GONE);
        }

        // getIcon must be a drawable resource id; Context.getDrawable needs API level 21 or above.
        Drawable icon = context.getDrawable(bindAccount.getIcon());
        holder.imgvIcon.setImageDrawable(icon);

        // Every branch sets both labels because a recycled row may still show the state of the
        // entry it last held. Example: row 3 with desc "" shows tvBind, while row 3 with desc
        // "abc" shows tvBound.
        if (position == 0) {
            holder.tvBind.setVisibility(View.GONE);
            holder.tvBound.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(bindAccount.getDesc())) {
                holder.tvBind.setVisibility(View.VISIBLE);
                holder.tvBound.setVisibility(View.GONE);
            } else {
                holder.tvBind.setVisibility(View.GONE);
                holder.tvBound.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.tv_group)
        TextView tvGroup;

        @ViewInject(R.id.view_group)
        View viewGroup;

        @ViewInject(R.id.tv_title)
        TextView tvTitle;

        @ViewInject(R.id.tv_des)
        TextView tvDes;

        @ViewInject(R.id.imgv_icon)
        ImageView imgvIcon;

        @ViewInject(R.id.tv_bind)
        TextView tvBind;

        @ViewInject(R.id.tv_bound)
        TextView tvBound;
    }
}
