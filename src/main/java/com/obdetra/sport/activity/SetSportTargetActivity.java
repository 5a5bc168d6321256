/*
 * Lets the user pick a daily step target from a wheel of 30 values and saves it to UserSP. If a
 * user is logged in, the stored user info gets the same target so both copies agree.
 */
package com.obdetra.sport.activity;

import android.os.Bundle;
import android.view.View;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.WheelView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置运动目标页面
 * 
 */
@ContentView(R.layout.activity_set_sport_target)
public class SetSportTargetActivity extends TitleActivity {

	@ViewInject(R.id.wv_sport)
	private WheelView wvSport;

	private List<String> targetList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(this, R.string.title_set_sport_target);

		targetList = new ArrayList<String>();
		int select = UserSP.getSportTargetStep(this);
		int step = 2000;
		int index = -1;
		// step is raised before the compare, so a match at i is item i+1, and ++index below lands
		// on it. For example, a saved 3000 gives index 0, then selection 1, the 3000 item. With no
		// match, or a saved 2000, index stays -1 and the selection becomes 0.
		for (int i = 0; i < 30; i++) { // 从2000步到31000步
			targetList.add(StringUtil.formatInteger(step));
			step += 1000;
			if (step == select) {
				index = i;
			}
		}

		wvSport.setOffset(2);
		wvSport.setItems(targetList);
		wvSport.setSelection(++index);
	}

	/**
	 * 确定
	 * 
	 * @param clickView
	 *            点击的View
	 */
	@Event(R.id.btn_done)
	private void onDone(View clickView) {
		String target = wvSport.getSelectedItem();
		// Removes any commas in the label so Integer.valueOf can parse it, e.g. "12,000" becomes
		// 12000.
		target = target.replace(",", "");

		// 设置运动目标
		UserSP.setSportTargetStep(this, Integer.valueOf(target));

		// 如果登录了，更新保存的用户信息
		UserInfo userInfo = UserSP.getUserInfo(getBaseContext());
		if (userInfo != null) {
			Gson gson = new Gson();
			userInfo.setActivityTarget(Integer.valueOf(target));
			UserSP.setUserInfo(getBaseContext(), gson.toJson(userInfo));
		}

		setResult(RESULT_OK);
		finish();
	}
}
