/*
 * Runs the full-screen guide pager. The pages live in a SwitchLayout, and a LinearLayout holds one
 * indicator ImageView per page, matched by index. Tapping an indicator selects it and scrolls the
 * pager, while swiping reports the new page back through OnViewChangeListener. Both routes go
 * through setCurPoint, which keeps exactly one indicator disabled as the current-page marker. The
 * start button opens MainActivity and closes the guide.
 */
package com.obdetra.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.ifs.OnViewChangeListener;
import com.obdetra.sport.view.SwitchLayout;

public class GuideActivity extends Activity implements View.OnClickListener {

	private SwitchLayout switchLayout;
	private LinearLayout linearLayout;

	private int mViewCount;
	private ImageView mImageView[];
	private int mCurSel;
	private TextView TextView1;
	private TextView TextView2;
	private TextView TextView3;
	private TextView TextView4;
	private TextView TextView5;
	private TextView TextView6;
	private long starttime = 0;
	private Button button;
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟三秒

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String switchTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView, because the framework rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);
		init();
	}

	private void init() {
		switchLayout = (SwitchLayout) findViewById(R.id.switchLayoutID);
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		button = (Button) findViewById(R.id.lijitiyan);
		button.setOnClickListener(this);
		// The indicator count is taken from the pager's child count, so the LinearLayout needs at
		// least as many ImageView children as there are pages.
		mViewCount = switchLayout.getChildCount();
		mImageView = new ImageView[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mImageView[i] = (ImageView) linearLayout.getChildAt(i);
			mImageView[i].setEnabled(true);
			mImageView[i].setOnClickListener(new MOnClickListener());
			// The tag holds the page index that MOnClickListener reads back when the indicator is
			// tapped.
			mImageView[i].setTag(i);
		}
		mCurSel = 0;
		mImageView[mCurSel].setEnabled(false);
		switchLayout.setOnViewChangeListener(new MOnViewChangeListener());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lijitiyan) {
			Intent intent = new Intent();
			intent.setClass(GuideActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private class MOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			System.out.println("pos:--" + pos);
			setCurPoint(pos);
			switchLayout.snapToScreen(pos);
		}
	}

	private class MOnViewChangeListener implements OnViewChangeListener {
		@Override
		public void onViewChange(int view) {
			System.out.println("view:--" + view);
			// Negative indexes and the already-selected page are ignored. With three pages, a
			// report of 3 is past the last index 2 and ends the guide.
			if (view < 0 || mCurSel == view) {
				return;
			}
			if (view > mViewCount - 1) {
				finish();
			}
			setCurPoint(view);
		}
	}
	private void setCurPoint(int index) {
		if (index < 0 || index > mViewCount - 1 || mCurSel == index)
			return;

		mImageView[mCurSel].setEnabled(true);
		mImageView[index].setEnabled(false);
		mCurSel = index;
	}
}
