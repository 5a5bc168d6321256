/*
 * Shows a firmware screen that never offers an update: after the title bar is set up it fills in
 * the wearable model held in App, shows a fixed up-to-date message, hides the update button and
 * empties the log.
 */
package com.obdetra.sport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.utils.PhoneUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 固件升级
 */
@ContentView(R.layout.activity_firmware_upgrade)
public class FirmwareUpgradeActivity extends TitleActivity {

    @ViewInject(R.id.tv_version)
    private TextView tvVersion;
    @ViewInject(R.id.tv_model)
    private TextView tvModel;
    @ViewInject(R.id.tv_update_log)
    private TextView tvUpdateLog;
    @ViewInject(R.id.btn_immediately_update)
    private Button btnUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this,R.string.title_firmware_upgrade);
        tvModel.setText(App.wearModel);
        // The version shown is the phone app's own version name with a "v" prefix, not a value
        // read from the wearable.
        tvVersion.setText("v"+PhoneUtil.getAppVersionName(this)+" \n当前已是最新版本！");
        btnUpdate.setVisibility(View.GONE);
        tvUpdateLog.setText("");
    }
}
