/*
 * Holds one switch that turns the bracelet's brighten-the-screen setting on or off. The switch
 * opens showing the value last stored in AppSP under "brightenTheScreen", which defaults to off.
 * Each toggle sends the command to the stored bracelet and then saves the new value.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *  点亮屏幕
 */
@ContentView(R.layout.activity_brighten_the_screen)
public class BrightenTheScreenActivity extends TitleActivity {
    @ViewInject(R.id.switch_open)
    private Switch switchOpen;
    private BleBracelet bleBracelet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_brighten_the_screen);
        // The bracelet is read once at creation, so a change of bracelet while this screen is open
        // is not seen.
        bleBracelet = BleBraceletSP.getBleBracelet(this);
        switchOpen.setChecked(AppSP.getBoolean(this, "brightenTheScreen", false));
    }

    @Event(value = R.id.switch_open, type = Switch.OnCheckedChangeListener.class)
    private void switchOpen(CompoundButton buttonView, boolean isChecked) {
        // The command is sent first, and the value is saved right after it whatever the bracelet
        // does with the command.
        CmdHelper.brightenTheScreen(this, bleBracelet.getName(), isChecked);
        AppSP.setBoolean(this, "brightenTheScreen", isChecked);
    }

}
