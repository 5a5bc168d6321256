/*
 * Shows the about screen under the about title and displays the app's version name with a leading
 * "V".
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.utils.PhoneUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends TitleActivity {

	@ViewInject(R.id.tv_version)
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitleBar(this, R.string.title_setting_about);

		tvVersion.setText("V" + PhoneUtil.getAppVersionName(this));
	}
}
