/*
 * Mutable holder for one scanned device: the platform BluetoothDevice plus its rssi, name and
 * address as separate fields. Each field has its own setter, so nothing keeps deviceName or
 * deviceAddress in step with device. rssi is an Integer and may be null.
 */
package com.obdetra.sport.bean.bluetoothdevice;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的蓝牙设备
 */
public class MyBluetoothDevice {
    private BluetoothDevice device;
    private Integer rssi;
    private String deviceName;
    private String deviceAddress;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
