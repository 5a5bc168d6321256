/*
 * String keys shared for a Bluetooth device's name and address, and for the intent extra carrying
 * data to send over BLE.
 */
package com.obdetra.sport.bean.bluetoothdevice;

public class Constans {
    public static final String NAME = "name";
    public static final String ADDRESS = "address";
    public static final String EXTRA_SEND_DATA_TO_BLE = "EXTRA_SEND_DATA_TO_BLE";
}
