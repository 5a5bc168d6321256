/*
 * Adapter for the message-notification settings list. Each MessageNotifySwitch row shows an icon
 * and a title, then one of three trailing layouts chosen per item. Toggle events go to one
 * listener set through setOnCheckedChangeListener. Each switch is tagged with its row position so
 * that listener can find the item.
 */
package com.obdetra.sport.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.MessageNotifySwitch;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息推送设置的适配器
 */
public class MessageAdapter extends SportBaseAdapter<MessageNotifySwitch> {

    //设置开关的监听器
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public MessageAdapter(Context context, List<MessageNotifySwitch> list) {
        super(context, list);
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

        // The item is fetched through the base adapter and cast back from Object.
        MessageNotifySwitch switchItem = (MessageNotifySwitch) getItem(position);
        //标题
        holder.tvTitle.setText(switchItem.getTitle());
        //图标
        holder.imgvIcon.setImageResource(switchItem.getIcon());

        /*
        * 有描述时显示描述和箭头
        * 无描述且有开关状态时显示开关
        * 都没有时只显示箭头
        * */
        if (!TextUtils.isEmpty(switchItem.getDescribe())) {
            // Null and empty descriptions both count as absent, so an empty description with a
            // non-null on state falls through to the switch branch.
            holder.switchItem.setVisibility(View.GONE);
            holder.tvDescribe.setVisibility(View.VISIBLE);
            holder.tvDescribe.setText(switchItem.getDescribe());
            //显示箭头
            holder.imgvArrow.setVisibility(View.VISIBLE);
        } else if (switchItem.getOn() != null) {
            holder.switchItem.setVisibility(View.VISIBLE);
            holder.tvDescribe.setVisibility(View.GONE);
            // The listener is removed before setChecked, so binding a recycled row does not report
            // a toggle the user never made.
            holder.switchItem.setOnCheckedChangeListener(null);
            // getOn is a nullable Boolean, unboxed here only after the null check above.
            holder.switchItem.setChecked(switchItem.getOn());
            if (onCheckedChangeListener != null) {
                holder.switchItem.setOnCheckedChangeListener(onCheckedChangeListener);
                // The position tag is how the shared listener maps a toggled switch back to its
                // item.
                holder.switchItem.setTag(position);
            }
            //隐藏箭头
            holder.imgvArrow.setVisibility(View.GONE);
        } else {
            holder.tvDescribe.setVisibility(View.GONE);
            holder.switchItem.setVisibility(View.GONE);
            //显示箭头
            holder.imgvArrow.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    /**
     * Rows already bound keep no listener until they are bound again, so this is best called
     * before the list is shown.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Filled by x.view().inject from the ids in item_message.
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

        @ViewInject(R.id.switch_item)
        Switch switchItem;
    }

}
