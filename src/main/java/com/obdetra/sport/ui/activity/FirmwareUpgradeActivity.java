/*
 * Shows the name and firmware version of the bracelet saved in BleBraceletSP and states that this
 * firmware is the latest. It also hides the update button and clears the update log.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.sp.BleBraceletSP;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_firmware_upgrade)
public class FirmwareUpgradeActivity extends TitleActivity {
    private BleBracelet bleBracelet;

    @ViewInject(R.id.tv_model)
    private TextView tvModel;
    @ViewInject(R.id.tv_version)
    private TextView tvVersion;
    @ViewInject(R.id.btn_immediately_update)
    private Button btnUpdate;
    @ViewInject(R.id.tv_update_log)
    private TextView tvUpdateLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_firmware_upgrade);
        bleBracelet = BleBraceletSP.getBleBracelet(this);

        // With no saved bracelet the model is blank and the version line starts with a bare "V". A
        // version name of 1.0 gives "V1.0 ", a line break, then the latest-version text.
        tvModel.setText(bleBracelet!=null?bleBracelet.getName():"");
        tvVersion.setText("V"+(bleBracelet!=null?bleBracelet.getVersionName():"")+" \n"+getString(R.string.firmware_is_also_the_latest_version));
        btnUpdate.setVisibility(View.GONE);
        tvUpdateLog.setText("");
    }
}
