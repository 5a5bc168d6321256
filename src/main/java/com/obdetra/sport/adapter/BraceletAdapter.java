/*
 * Adapter for a Bluetooth scan list: each row shows a found device's signal strength, name and
 * address, with a button whose tag holds the row position. addDevice appends new devices, resorts
 * the whole list by RSSI with the strongest first, then refreshes, while clear empties it. Clicks
 * go through MyClickListener, which reads the position back from the tag.
 */
package com.obdetra.sport.adapter;

import android.bluetooth.BluetoothDevice;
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

public class BraceletAdapter extends SportBaseAdapter<MyBluetoothDevice> {

    /**
     * This is the caller's list itself, not a copy, so clear and addDevice change that list in
     * place.
     */
    private List<MyBluetoothDevice> mLeDevices;
    private Context mContext;
    private MyClickListener mListener;
    /**
     * Temporary slot for the swap in addDevice; it has no meaning between calls.
     */
    private MyBluetoothDevice deviceBean;

    public BraceletAdapter(Context context, List<MyBluetoothDevice> dataList, MyClickListener listener) {
        super(context, dataList);
        this.mContext = context;
        this.mLeDevices = dataList;
        mListener = listener;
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

        BluetoothDevice device = mLeDevices.get(position).getDevice();


        holder.tv_rrsi.setText(mLeDevices.get(position).getRssi() + "");
        // A null or empty name shows a fixed placeholder label instead.
        final String deviceName = device.getName();
        if (deviceName != null && deviceName.length() > 0)
            holder.tvModel.setText(deviceName);
        else
            holder.tvModel.setText("未知设备");

        holder.tvMac.setText(device.getAddress());

        holder.button.setOnClickListener(mListener);
        // The position tag is what MyClickListener casts back to int; it is reset on every bind so
        // a recycled button reports its current row.
        holder.button.setTag(position);

        return convertView;
    }


    class ViewHolder {
        @ViewInject(R.id.tv_model)
        TextView tvModel;
        @ViewInject(R.id.button)
        Button button;
        @ViewInject(R.id.tv_mac)
        TextView tvMac;
        @ViewInject(R.id.tv_rrsi)
        TextView tv_rrsi;
    }

    public static abstract class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer tag set in getView, then hands the position and view to the
            // subclass.
            int position = (int) v.getTag();
            myOnClick(position, v);
        }

        public abstract void myOnClick(int position, View v);
    }

    public void clear() {
        mLeDevices.clear();
        notifyDataSetChanged();
    }


    public void addDevice(MyBluetoothDevice device) {
        // Duplicates are found with List.contains, that is with MyBluetoothDevice.equals; a
        // repeated device is not added, but the list is still resorted.
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
        }

        // 按信号强度从强到弱排序
        for (int i = 0; i < mLeDevices.size(); i++) {
            for (int j = i + 1; j < mLeDevices.size(); j++) {
                if (mLeDevices.get(i).getRssi() < mLeDevices.get(j).getRssi()) {
                    deviceBean = mLeDevices.get(i);
                    mLeDevices.set(i, mLeDevices.get(j));
                    mLeDevices.set(j, deviceBean);
                }
            }
        }
        notifyDataSetChanged();
    }


    public BluetoothDevice getDevice(int position) {
        return mLeDevices.get(position).getDevice();
    }


}
