/*
 * Asks for confirmation and then sends the bracelet's clear-data command, provided a BLE
 * connection is up at the moment the user confirms.
 */
package com.obdetra.sport.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.utils.ContextUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 清除手环数据：确认后发送清除命令（手机上的记录不动）
 */
@ContentView(R.layout.activity_clear_data)
public class ClearDataActivity extends TitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_func_clear);
    }

    @Event(R.id.btn_clear)
    private void clear(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.clear_bracelet_data_alert_message);
        builder.setPositiveButton(R.string.btn_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The connection is checked when the user taps Clear, not when the dialog opens,
                // because the link may drop while the dialog is showing.
                if (BleUtil.getConnectStatus(getBaseContext()) == BluetoothProfile.STATE_CONNECTED) {
                    // The bracelet is read from BleBraceletSP at confirm time; its name addresses
                    // the command.
                    BleBracelet bracelet = BleBraceletSP.getBleBracelet(getBaseContext());
                    CmdHelper.clear(getBaseContext(), bracelet.getName());
                    // The success toast follows straight after the send; no reply from the
                    // bracelet is awaited here.
                    ContextUtil.showToastShort(ClearDataActivity.this, R.string.toast_bracelet_data_cleared);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.disconnected_to_bound), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener means Cancel just closes the dialog.
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.create().show();
    }
}
