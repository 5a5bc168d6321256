/*
 * Adapter that lists scanned Bluetooth devices held as MyBluetoothDevice items, one row each with
 * the signal value, the device name and the MAC address. Item access comes from SportBaseAdapter,
 * and rows reuse an injected ViewHolder. One click listener, set through setItemClick, is shared
 * by every row's button. Each button carries its row position as a tag so the listener can tell
 * which device was chosen.
 */
package com.obdetra.sport.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.bluetoothdevice.MyBluetoothDevice;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 手环绑定列表的适配器
 */
public class BraceletAdapter extends SportBaseAdapter<MyBluetoothDevice> {

    private View.OnClickListener itemClick;

    public BraceletAdapter(Context context, List<MyBluetoothDevice> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bracelet, parent, false);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item is fetched through the base adapter and cast back, since getItem returns
        // Object.
        MyBluetoothDevice device = (MyBluetoothDevice) getItem(position);
        //信号值
        holder.tv_rrsi.setText(String.valueOf(device.getRssi()));
        //设备名称
        String deviceName = device.getDevice().getName();

        // A null or empty name falls back to a fixed unknown-device label.
        if (deviceName != null && deviceName.length() > 0) {
            holder.tvModel.setText(deviceName);
        } else {
            holder.tvModel.setText("未知设备");
        }
        //mac地址
        holder.tvMac.setText(device.getDevice().getAddress());

        // The tag is reset on every bind, so a recycled button always reports the row it now
        // shows.
        if (itemClick != null) {
            holder.button.setOnClickListener(itemClick);
            holder.button.setTag(position);
        }

        return convertView;
    }

    /**
     * Only rows bound after this call get the listener; rows already on screen pick it up when
     * they are bound again.
     */
    public void setItemClick(View.OnClickListener itemClick) {
        this.itemClick = itemClick;
    }

    class ViewHolder {

        @ViewInject(R.id.tv_rrsi)
        TextView tv_rrsi;

        @ViewInject(R.id.tv_model)
        TextView tvModel;

        @ViewInject(R.id.tv_mac)
        TextView tvMac;

        @ViewInject(R.id.button)
        Button button;
    }


}
