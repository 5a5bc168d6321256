/*
 * Adapter for the reminder settings list, in which each row shows a title, an icon and a switch.
 * Positions 0 to 4 are tied to the stored keys Msg_switch, Tel_switch, Wechat_switch, Qq_switch
 * and Other_switch, and showSwitch sets each switch from that stored value. Taps on a switch reach
 * MyClickListener with the row position read from the switch's tag.
 */
package com.obdetra.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.utils.DeviceUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageAdapter extends SportBaseAdapter<MenuItem> {
    private MyClickListener mListener;
    private Context mContext;

    public MessageAdapter(Context context, List<MenuItem> dataList, MyClickListener listener) {
        super(context, dataList);
        this.mListener = listener;
        mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem item = (MenuItem) getItem(position);

        holder.tvTitle.setText(item.getTitle());
        holder.imgvIcon.setImageResource(item.getIcon());
        holder.switch_item.setOnClickListener(mListener);

        /**
         * 点击记录对应位置
         */
        holder.switch_item.setTag(position);
        // The row order must match the key order, so moving an item in dataList ties it to another
        // key. Rows at position 5 and above keep whatever checked state their recycled view had.
        switch (position) {
            case 0://短信
                showSwitch(holder, "Msg_switch");
                break;
            case 1://电话
                showSwitch(holder, "Tel_switch");
                break;
            case 2://微信
                showSwitch(holder, "Wechat_switch");
                break;
            case 3://QQ
                showSwitch(holder, "Qq_switch");
                break;
            case 4://其它
                showSwitch(holder, "Other_switch");
                break;

            default:
                break;

        }
        return convertView;
    }

    public void showSwitch(ViewHolder holder, String type) {
        // Any value other than "0" counts as on, and a key never stored reads as "0", so it shows
        // off. Example: after WelcomeActivity stores "1" on first launch, all five switches show
        // on.
        String switchState = DeviceUtil.getPreferences(mContext, type, "0");
        if("0".equals(switchState)) {
            //设置未选中状态
            holder.switch_item.setChecked(false);
        }else{
            //设置选中状态
            holder.switch_item.setChecked(true);
        }
    }


    class ViewHolder {
        @ViewInject(R.id.tv_title)
        TextView tvTitle;
        @ViewInject(R.id.imgv_icon)
        ImageView imgvIcon;
        @ViewInject(R.id.switch_item)
        Switch switch_item;


    }

    public static abstract class MyClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Casts back the Integer position set in getView before calling myOnClick.
            int position = (int) v.getTag();
            myOnClick(position, v);
        }

        public abstract void myOnClick(int position, View v);
    }


}
