/*
 * Settings screen for nine per-app message notification switches. initMenu builds the rows in a
 * fixed order, and each row starts from its AppSP boolean (default false). onCheckedChanged maps a
 * row position back to its key and saves the new state. On creation, validNotify checks whether
 * any notification listener of this package is enabled. If none is, it offers a dialog that opens
 * the system notification-access settings, trying the standard action first and an explicit
 * Settings component second.
 */
package com.obdetra.sport.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.MessageNotifySwitch;
import com.obdetra.sport.dialog.DoubleCustomDialog;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.ui.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 手机app消息推送
 */
@ContentView(R.layout.activity_title_list)
public class AppMessageActivity extends TitleActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.lv_content)
	private ListView lvContent;

	private MessageAdapter adapter;

	private List<MessageNotifySwitch> messageNotifySwitches;
	/**
	 * Hidden in onCreate because this screen reuses the shared list layout.
	 */
	@ViewInject(R.id.add_colck_text)
	private TextView add_colck_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitleBar(this, R.string.title_func_app_message);
		add_colck_text.setVisibility(View.GONE);
		// A row tap only toasts its position; toggling is handled by the adapter's switch
		// listener.
		lvContent.setOnItemClickListener(this);

		initMenu();
		validNotify();
	}

	/**
	 * Rows are added in the order WeChat, QQ, Weibo, Facebook, Twitter, WhatsApp, Instagram, Line,
	 * KakaoTalk, which gives positions 0 to 8. onCheckedChanged relies on that order, so
	 * reordering here needs the same change in its switch.
	 */
	private void initMenu() {
		messageNotifySwitches = new ArrayList<>();

		MessageNotifySwitch mns = new MessageNotifySwitch();
		//微信
		mns.setTitle(getResources().getString(R.string.item_msg_push_wechat));
		mns.setIcon(R.mipmap.ic_msg_push_wechat);
		mns.setOn(AppSP.getBoolean(getBaseContext(), AppSP.KEY_NOTIFY_WE_CHAT, false));
		messageNotifySwitches.add(mns);
		//QQ
		MessageNotifySwitch mns1 = new MessageNotifySwitch();
		mns1.setIcon(R.mipmap.ic_msg_push_qq);
		mns1.setOn(AppSP.getBoolean(getBaseContext(), AppSP.KEY_NOTIFY_QQ, false));
		mns1.setTitle(getResources().getString(R.string.item_msg_push_qq));
		messageNotifySwitches.add(mns1);
		//微博
		MessageNotifySwitch mns2 = new MessageNotifySwitch();
		mns2.setIcon(R.mipmap.ic_msg_push_wei_bo);
		mns2.setOn(AppSP.getBoolean(getBaseContext(), AppSP.KEY_NOTIFY_WEI_BO, false));
		mns2.setTitle(getResources().getString(R.string.item_msg_push_wei_bo));
		messageNotifySwitches.add(mns2);
		//facebook
		MessageNotifySwitch mns3 = new MessageNotifySwitch();
		mns3.setIcon(R.mipmap.ic_msg_push_facebook);
		mns3.setOn(AppSP.getBoolean(getBaseContext(), AppSP.KEY_NOTIFY_FACEBOOK, false));
		mns3.setTitle(getResources().getString(R.string.item_msg_push_facebook));
		messageNotifySwitches.add(mns3);

		//twitter
		MessageNotifySwitch mns4 = new MessageNotifySwitch();
		mns4.setIcon(R.mipmap.ic_msg_push_twrtter);
		mns4.setOn(AppSP.getBoolean(getBaseContext(), AppSP.KEY_NOTIFY_TWITTER, false));
		mns4.setTitle(getResources().getString(R.string.item_msg_push_twitter));
		messageNotifySwitches.add(mns4);


		//whats_app
		MessageNotifySwitch mns5 = new MessageNotifySwitch();
		mns5.setIcon(R.mipmap.ic_msg_push_whats_app);
		mns5.setOn(AppSP.getBoolean(getBaseContext(), AppSP.KEY_NOTIFY_WHATS_APP, false));
		mns5.setTitle(getResources().getString(R.string.item_msg_push_whats_app));
		messageNotifySwitches.add(mns5);

		//instagram
		MessageNotifySwitch mns6 = new MessageNotifySwitch();
		mns6.setIcon(R.mipmap.ic_msg_push_instagram);
		mns6.setOn(AppSP.getBoolean(getBaseContext(), AppSP.KEY_NOTIFY_INSTAGRAM, false));
		mns6.setTitle(getResources().getString(R.string.item_msg_push_instragram));
		messageNotifySwitches.add(mns6);

		//line
		MessageNotifySwitch mns7 = new MessageNotifySwitch();
		mns7.setIcon(R.mipmap.ic_msg_push_line);
		mns7.setOn(AppSP.getBoolean(getBaseContext(), AppSP.KEY_NOTIFY_LINE, false));
		mns7.setTitle(getResources().getString(R.string.item_msg_push_line));
		messageNotifySwitches.add(mns7);

		//kakao_talk
		MessageNotifySwitch mns8 = new MessageNotifySwitch();
		mns8.setIcon(R.mipmap.ic_msg_push_ka_kao_talk);
		mns8.setOn(AppSP.getBoolean(getBaseContext(), AppSP.KEY_NOTIFY_KA_KAO_TALK, false));
		mns8.setTitle(getResources().getString(R.string.item_msg_push_ka_kao_talk));
		messageNotifySwitches.add(mns8);

		// onCheckedChanged casts each switch's tag to an Integer position, so the adapter must tag
		// every switch with its row index.
		adapter = new MessageAdapter(getBaseContext(), messageNotifySwitches);
		lvContent.setAdapter(adapter);
		adapter.setOnCheckedChangeListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Toast.makeText(this, String.valueOf(position), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unboxing the tag throws NullPointerException if a switch has no tag, and
		// ClassCastException if the tag is not an Integer.
		int position = (Integer) buttonView.getTag();

		// Updates the model as well as the preference, so a recycled row redraws with the state
		// just chosen.
		messageNotifySwitches.get(position).setOn(isChecked);

		// Positions outside 0 to 8 match no case, so the model changes but nothing is saved.
		switch (position) {
			case 0://微信
				AppSP.setBoolean(getBaseContext(), AppSP.KEY_NOTIFY_WE_CHAT, isChecked);
				break;
			case 1://QQ
				AppSP.setBoolean(getBaseContext(), AppSP.KEY_NOTIFY_QQ, isChecked);
				break;
			case 2://微博
				AppSP.setBoolean(getBaseContext(), AppSP.KEY_NOTIFY_WEI_BO, isChecked);
				break;
			case 3://facebook
				AppSP.setBoolean(getBaseContext(), AppSP.KEY_NOTIFY_FACEBOOK, isChecked);
				break;
			case 4://Twitter
				AppSP.setBoolean(getBaseContext(), AppSP.KEY_NOTIFY_TWITTER, isChecked);
				break;
			case 5://whats_app
				AppSP.setBoolean(getBaseContext(), AppSP.KEY_NOTIFY_WHATS_APP, isChecked);
				break;
			case 6://instagram
				AppSP.setBoolean(getBaseContext(), AppSP.KEY_NOTIFY_INSTAGRAM, isChecked);
				break;
			case 7://line
				AppSP.setBoolean(getBaseContext(), AppSP.KEY_NOTIFY_LINE, isChecked);
				break;
			case 8://kakao
				AppSP.setBoolean(getBaseContext(), AppSP.KEY_NOTIFY_KA_KAO_TALK, isChecked);
				break;
		}
	}

	/**
	 * Returns at once when a listener is already enabled; otherwise it builds a two-button dialog
	 * whose positive button opens the access settings.
	 */
	private void validNotify() {
		if (isNotificationListenersEnabled()) {
			return;
		}
		DoubleCustomDialog.Builder builder = new DoubleCustomDialog.Builder(this);
		builder.setTitle(R.string.notify);
		builder.setMessage(R.string.notice_tip2);
		builder.setPositiveButton(R.string.title_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				gotoNotificationAccessSetting();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		// Skips showing the dialog once the activity is destroyed, because a dialog cannot be
		// attached to a destroyed activity's window.
		if (!isDestroyed())
			builder.create().show();
	}


	/**
	 * 打开通知使用权设置页面
	 */
	public boolean gotoNotificationAccessSetting() {
		try {
			// The literal equals the value of Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.
			Intent intent = new Intent(
					"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {// 普通情况下找不到的时候需要再特殊处理找一次
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.Settings$NotificationAccessSettingsActivity"));
				intent.putExtra(":settings:show_fragment",
						"NotificationAccessSettings");
				startActivity(intent);
				return true;
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(this, "对不起，您的手机暂不支持", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		return false;
	}


	private boolean isNotificationListenersEnabled() {
		String pkgName = getPackageName();
		// The setting holds flattened component names joined by ":", for example
		// "a.b/a.b.S:c.d/c.d.T", which splits into two entries.
		final String flat = Settings.Secure.getString(getContentResolver(),
				"enabled_notification_listeners");
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName
						.unflattenFromString(names[i]);
				// Entries that cannot be unflattened give null and are skipped.
				if (cn != null) {
					// Matches on package only, so any enabled listener component of this app
					// counts as enabled.
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}


}
