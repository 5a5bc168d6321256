/*
 * Profile screen showing the stored user's nickname, avatar and statistics, plus a three-item menu
 * for step target, measurement unit and settings. onViewCreated sets up circular avatar options,
 * pushes the stored profile to the server with uploadUserInfo and builds the screen with initData.
 * Every return from a launched activity repeats both steps. A successful upload replaces the
 * stored profile with the server's copy. Choosing a unit in ChooseUnitDialog saves it to UserSP
 * and to a device preference, then redraws the menu.
 */
package com.obdetra.sport.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.activity.LoginActivity;
import com.obdetra.sport.activity.ProfileActivity;
import com.obdetra.sport.activity.SetSportTargetActivity;
import com.obdetra.sport.activity.SettingActivity;
import com.obdetra.sport.adapter.MenuAdapter;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.dialog.ChooseUnitDialog;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.utils.LogUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.NumberUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {

    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getName();

    @ViewInject(R.id.imgv_head)
    private ImageView imgvHead;
    @ViewInject(R.id.ibtn_edit)
    private ImageButton ibtnEdit;
    @ViewInject(R.id.tv_nickname)
    private TextView tvNickname;
    @ViewInject(R.id.tv_login)
    private TextView tvLogin;
    @ViewInject(R.id.tv_average_step)
    private TextView tvAverageStep;
    @ViewInject(R.id.tv_total_mileage)
    private TextView tvTotalMileage;
    @ViewInject(R.id.tv_target_done)
    private TextView tvTargetDone;
    @ViewInject(R.id.lv_content)
    private ListView lvContent;

    private ImageOptions imageOptions;
    private ChooseUnitDialog chooseUnitDialog;
    /**
     * These must match the list positions in the order initData adds the items, so reordering the
     * items there means renumbering these.
     */
    private final int MENU_SPORT_TARGET = 0;
    private final int MENU_UNIT = 1;
    private final int MENU_SETTING = 2;
    /**
     * Passed to startActivityForResult, but onActivityResult does not read them, so every return
     * leads to the same refresh.
     */
    private final int REQUEST_CODE_LOGIN = 100;
    private final int REQUEST_CODE_LOGOUT = 101;
    private final int REQUEST_CODE_SET_SPORT = 102;
    private final int REQUEST_CODE_EDIT_USER_INFO = 103;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Circular, center-cropped avatar, with the default head image shown while loading and on
        // failure.
        imageOptions = new ImageOptions.Builder()
                .setCircular(true) //设置图片圆形显示
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.img_default_head)
                .setFailureDrawableId(R.mipmap.img_default_head)
                .build();
        // The upload is asynchronous, so initData shows the locally stored data right away.
        uploadUserInfo();
        initData();
    }

    /**
     * Rebuilds the menu adapter on each call so the target and unit descriptions stay current; a
     * stored unit of 2 shows British and any other value shows metric. With a stored user it shows
     * the profile views and stats, converting total mileage with NumberUtil.meterToKilometre.
     * Without one it shows only the login link and leaves the stat texts unchanged.
     */
    private void initData() {
        List<MenuItem> data = new ArrayList<>();
        MenuItem menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.menu_title_sport_target));
        menuItem.setIcon(R.mipmap.ic_menu_sport_target);
        menuItem.setDescribe(UserSP.getSportTargetStep(getContext()) + getResources().getString(R.string.unit_step));
        data.add(menuItem);
        menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.dialog_title_unit));
        menuItem.setIcon(R.mipmap.ic_menu_unit);
        if (UserSP.getUnit(getContext()) == 2)
            menuItem.setDescribe(getResources().getString(R.string.unit_british_system));
        else
            menuItem.setDescribe(getResources().getString(R.string.unit_metric_system));
        data.add(menuItem);
        menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.title_setting));
        menuItem.setIcon(R.mipmap.ic_menu_setting);
        // Only the settings row gets the extra space.
        menuItem.setShowSpace(true);
        data.add(menuItem);
        lvContent.setAdapter(new MenuAdapter(data, getContext()));
        UserInfo userInfo = UserSP.getUserInfo(getContext());
        if (userInfo != null) {
            tvLogin.setVisibility(View.GONE);
            imgvHead.setVisibility(View.VISIBLE);
            ibtnEdit.setVisibility(View.VISIBLE);
            tvNickname.setVisibility(View.VISIBLE);
            tvNickname.setText(userInfo.getNickname());
            tvAverageStep.setText(StringUtil.intToString(userInfo.getAverageStep(), 0));
            tvTotalMileage.setText(StringUtil.intToString(NumberUtil.meterToKilometre(userInfo.getTotalMileage()), 0));
            tvTargetDone.setText(StringUtil.intToString(userInfo.getTargetDone(), 0));
            x.image().bind(imgvHead, userInfo.getAvatar(), imageOptions);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            imgvHead.setVisibility(View.GONE);
            ibtnEdit.setVisibility(View.GONE);
            tvNickname.setVisibility(View.GONE);
        }
    }

    /**
     * The position maps straight to the MENU_ constants, so it relies on the adapter keeping
     * initData's order.
     */
    @Event(value = R.id.lv_content, type = AdapterView.OnItemClickListener.class)
    private void menuClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case MENU_SPORT_TARGET: {
                startActivityForResult(new Intent(getActivity(), SetSportTargetActivity.class), REQUEST_CODE_SET_SPORT);
            }
            break;
            case MENU_UNIT: {
                // A new dialog is made on each click, and the radio button matching the stored
                // unit is checked before it is shown; 2 selects British and anything else selects
                // metric.
                chooseUnitDialog = new ChooseUnitDialog(getContext());
                chooseUnitDialog.setOnCheckedChangeListener(new ChooseUnitListener());

                if (UserSP.getUnit(getContext()) == 2) {
                    chooseUnitDialog.selectBritishSystem();
                } else
                    chooseUnitDialog.selectMetricSystem();

                chooseUnitDialog.show();
            }
            break;
            case MENU_SETTING: {
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), REQUEST_CODE_LOGOUT);
            }
            break;
            default:
                break;
        }
    }

    @Event(value = R.id.tv_login)
    private void onLogin(View view) {
        // When the login link is visible no user is stored, so it opens login; otherwise the click
        // goes to profile editing.
        if (tvLogin.getVisibility() == View.VISIBLE) {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_CODE_LOGIN);
        } else
            editUserInfo();
    }

    private void editUserInfo() {
        startActivityForResult(new Intent(getActivity(), ProfileActivity.class), REQUEST_CODE_EDIT_USER_INFO);
    }

    @Event(value = R.id.ibtn_edit)
    private void onEditUserInfo(View view) {
        editUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code, including a cancelled one, so changes made in the
        // login, profile, target or settings screens show up here and are pushed to the server.
        super.onActivityResult(requestCode, resultCode, data);
        initData();
        uploadUserInfo();
    }

    /**
     * 将用户信息同步到服务器
     */
    public void uploadUserInfo() {
        // When offline, it shows a toast and returns without touching the statistics.
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }

        UserInfo userInfo = UserSP.getUserInfo(getContext());
        // Without a stored user, nothing is sent and the statistics are reset to zero.
        if (userInfo == null) {
            tvAverageStep.setText("0");
            tvTotalMileage.setText("0");
            tvTargetDone.setText("0");
            return;
        }

        // userId, nickname and unit are always sent, and the other profile fields only when
        // non-null. The token is computed from the parameters present at that point, which covers
        // all of them except phoneId, appended afterward, so this order must be kept.
        RequestParams request = new RequestParams("https://api.example/app/user/updateUserInfo");
        request.addQueryStringParameter("userId", String.valueOf(userInfo.getId()));
        request.addQueryStringParameter("nickname", userInfo.getNickname());
        if (userInfo.getSex() != null)
            request.addQueryStringParameter("sex", String.valueOf(userInfo.getSex()));
        if (userInfo.getBirthday() != null)
            request.addQueryStringParameter("birthday", userInfo.getBirthday());
        if (userInfo.getHeight() != null)
            request.addQueryStringParameter("height", String.valueOf(userInfo.getHeight()));
        if (userInfo.getWeight() != null)
            request.addQueryStringParameter("weight", String.valueOf(userInfo.getWeight()));
        if (userInfo.getActivityTarget() != null)
            request.addQueryStringParameter("activityTarget", String.valueOf(userInfo.getActivityTarget()));
        request.addQueryStringParameter("unit",String.valueOf(UserSP.getUnit(getActivity())));
        request.addQueryStringParameter("token", StringUtil.getEncryptionContent(request));
        request.addQueryStringParameter("phoneId", PhoneUtil.getAndroidID(getActivity()));

        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, result);
                // The callback can arrive after the fragment is detached, when getActivity is null
                // and getResources would fail, so each callback checks this first.
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new Gson();
                // A null parse result or any code other than RESULT_SUCCESS counts as a server
                // failure.
                UserResult userResult = gson.fromJson(result, UserResult.class);
                if (userResult == null || userResult.getCode() != ResultIfs.RESULT_SUCCESS) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
                    return;
                }

                // Replaces the stored profile with the server's data, serialized again by Gson,
                // then tells App to reload it. The views are not redrawn here; they pick up the
                // new data on the next initData call.
                UserSP.setUserInfo(getActivity().getBaseContext(), gson.toJson(userResult.getData()));
                App.refreshUserInfo(getActivity().getBaseContext());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Handles the unit dialog's radio change: it closes the dialog, saves the choice and redraws
     * the menu.
     */
    private class ChooseUnitListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (chooseUnitDialog != null) {
                chooseUnitDialog.dismiss();
                int unit;
                // The metric button maps to unit 1 and BorMSystem "0", and any other checked id
                // maps to unit 2 and "1". The two stores use different numbering, so both must be
                // updated together.
                if (checkedId == R.id.rb_metric_system) {
                    unit = 1;
                    DeviceUtil.setPreferences(getActivity(), "BorMSystem", "0");
                } else {
                    unit = 2;
                    DeviceUtil.setPreferences(getActivity(), "BorMSystem", "1");
                }
                UserSP.setUnit(getContext(), unit);
                // Redraws the menu so the unit description updates. The server receives the new
                // unit on the next uploadUserInfo call.
                initData();
            }
        }
    }
}
