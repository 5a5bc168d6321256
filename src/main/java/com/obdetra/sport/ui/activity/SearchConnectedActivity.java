/*
 * Lets the user make the saved bracelet signal itself. Tapping the search area sends a find
 * command, addressed by the bracelet's name, when Bluetooth reports a connected state. Otherwise a
 * toast says the device is disconnected. The bracelet is read once in onCreate, and the layout is
 * set with setContentView rather than an annotation.
 */
package com.obdetra.sport.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.sp.BleBraceletSP;

public class SearchConnectedActivity extends TitleActivity implements View.OnClickListener {

    private RelativeLayout search_rl;
    private BleBracelet bleBracelet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_connected);

        initTitleBar(this, R.string.title_func_search_bracelet);
        search_rl = (RelativeLayout) findViewById(R.id.search_rl);
        search_rl.setOnClickListener(this);

        //Get the saved bracelet
        bleBracelet = BleBraceletSP.getBleBracelet(this);
    }

    @Override
    public void onClick(View v) {

        //Check the connection status
        if (BleUtil.getConnectStatus(getBaseContext()) == BluetoothProfile.STATE_CONNECTED) {
            // Uses the bracelet read in onCreate; it is not re-read on each tap.
            CmdHelper.findBracelet(getBaseContext(), bleBracelet.getName());
        } else {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.disconnected_to_bound), Toast.LENGTH_SHORT).show();
        }
    }
}
