/*
 * Adapter that turns a list of BindAccount records into rows with an optional group header, a
 * title, an optional description, an icon and a bind or already-bound marker. Each row is recycled
 * through a ViewHolder that xUtils fills once per inflated layout and that is kept as the row's
 * tag. Whether an account counts as bound is read only from its description: a non-empty
 * description shows the bound marker and an empty one shows the bind marker. The row at position 0
 * shows neither marker.
 */
package com.obdetra.sport.ui.adapter;

import android.content.Context;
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

/**
 * 绑定账号列表适配器
 */
public class BindAccountAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept as the reference passed in; getCount and getView read it directly, so the caller's
     * changes appear once the list is redrawn.
     */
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
        // The position doubles as the id, so an id follows the slot, not the account, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a freshly inflated view is injected; a recycled view reuses the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bind_account, parent, false);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every branch below sets visibility both ways, because a recycled row still shows
        // whatever the previous item left.
        BindAccount bindAccount = bindAccounts.get(position);
        //当有记录显示分组时
        if (bindAccount.getGroupId() != null) {
            holder.tvGroup.setText(bindAccount.getGroupId());
            holder.viewGroup.setVisibility(View.VISIBLE);
        } else {
            holder.viewGroup.setVisibility(View.GONE);
        }
        //标题
        holder.tvTitle.setText(bindAccount.getTitle());
        //描述
        if (!TextUtils.isEmpty(bindAccount.getDesc())) {
            holder.tvDes.setText(bindAccount.getDesc());
            holder.tvDes.setVisibility(View.VISIBLE);
        } else {
            holder.tvDes.setVisibility(View.GONE);
        }
        // getIcon is used as a drawable resource id; Context.getDrawable(int) needs API level 21
        // or above.
        holder.imgvIcon.setImageDrawable(context.getDrawable(bindAccount.getIcon()));

        /*
        *   第0项不显示绑定按钮
        *   其余项 --绑定按钮，已绑定按钮
         */
        if (position == 0) {
            // Example: the row at position 0 hides both markers even when it has a description
            // that would mark it bound at any other position.
            holder.tvBind.setVisibility(View.GONE);
            holder.tvBound.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(bindAccount.getDesc())) {//未绑定时显示此行
                holder.tvBind.setVisibility(View.VISIBLE);
                holder.tvBound.setVisibility(View.GONE);
            } else {//已绑定显示此行
                holder.tvBind.setVisibility(View.GONE);
                holder.tvBound.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }


    class ViewHolder {

        @ViewInject(R.id.view_group)
        View viewGroup;

        @ViewInject(R.id.tv_group)
        TextView tvGroup;

        @ViewInject(R.id.imgv_icon)
        ImageView imgvIcon;

        @ViewInject(R.id.tv_title)
        TextView tvTitle;

        @ViewInject(R.id.tv_des)
        TextView tvDes;

        @ViewInject(R.id.tv_bind)
        TextView tvBind;

        @ViewInject(R.id.tv_bound)
        TextView tvBound;

    }
}
