/*
 * Runs the "mine" screen: a header with the stored user's nickname, avatar and three counters, a
 * login prompt when no user is stored, and a four-entry menu that opens other screens. Display
 * state comes from UserSP and AppSP. initData rebuilds both the menu and the header from those
 * stores. uploadUserInfo posts the stored user fields to the server, saves the returned user, and
 * calls initData again on success. onActivityResult runs both methods again whenever a launched
 * activity returns, so changes made on other screens show up here.
 */
package com.obdetra.sport.ui.fragment;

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
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.bean.result.UserResult;
import com.obdetra.sport.dialog.ChooseUnitDialog;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.activity.LoginActivity;
import com.obdetra.sport.ui.activity.ProfileActivity;
import com.obdetra.sport.ui.activity.SetSportTargetActivity;
import com.obdetra.sport.ui.activity.SettingActivity;
import com.obdetra.sport.ui.activity.SportRankingActivity;
import com.obdetra.sport.ui.activity.UnitSettingActivity;
import com.obdetra.sport.ui.adapter.MenuAdapter;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.NumberUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @description: 我的界面
 */

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {

    /**
     * Views injected by xUtils from fragment_mine. initData shows imgvHead, ibtnEdit and
     * tvNickname when a user is stored and hides tvLogin, and does the reverse when none is
     * stored.
     */
    @ViewInject(R.id.ibtn_edit)
    private ImageButton ibtnEdit;
    @ViewInject(R.id.lv_content)
    private ListView lvContent;

    @ViewInject(R.id.imgv_head)
    private ImageView imgvHead;
    @ViewInject(R.id.tv_nickname)
    private TextView tvNickname;
    @ViewInject(R.id.tv_average_step)
    private TextView tvAverageStep;
    @ViewInject(R.id.tv_total_mileage)
    private TextView tvTotalMileage;
    @ViewInject(R.id.tv_target_done)
    private TextView tvTargetDone;
    @ViewInject(R.id.tv_login)
    private TextView tvLogin;

    /**
     * Built once in onViewCreated before the first initData call, which passes it to every avatar
     * bind.
     */
    private ImageOptions imageOptions;
    /**
     * ChooseUnitListener does nothing unless this is non-null.
     */
    private ChooseUnitDialog chooseUnitDialog;

    /**
     * These values must match the order in which initData adds items to the list, because
     * menuClick switches on the ListView position.
     */
    private final int MENU_SPORT_TARGET = 0;//运动目标
    private final int MENU_UNIT = 1;//单位设置
    private final int MENU_SPORT_RANKING = 2;//运动排行
    private final int MENU_SETTING = 3;//系统设置

    /**
     * onActivityResult ignores these codes, so every activity launched for result triggers the
     * same full refresh when it returns.
     */
    private final int REQUEST_CODE_LOGIN = 100;
    private final int REQUEST_CODE_LOGOUT = 101;
    private final int REQUEST_CODE_SET_SPORT = 102;
    private final int REQUEST_CODE_EDIT_USER_INFO = 103;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Circular, centre-cropped avatar, with the default head drawable shown both while loading
        // and on failure.
        imageOptions = new ImageOptions.Builder()
                .setCircular(true)
                //设置圆图
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.img_default_head)
                .setFailureDrawableId(R.mipmap.img_default_head)
                .build();
        // uploadUserInfo runs first. When no user is stored it zeroes the three counters.
        // initData's logged-out branch leaves those counters alone, so the zeros remain. The
        // server request is asynchronous and calls initData again on success.
        uploadUserInfo();
        initData();
    }

    /**
     * Creates a fresh item list and a new MenuAdapter on every call, so any change in AppSP or
     * UserSP appears after any call.
     */
    private void initData() {
        List<MenuItem> list = new ArrayList<>();
        MenuItem sportTarget = new MenuItem();
        sportTarget.setTitle(getResources().getString(R.string.menu_title_sport_target));
        sportTarget.setIcon(R.mipmap.ic_menu_sport_target);

        // The target step count is read from AppSP on each rebuild, so a target changed in
        // SetSportTargetActivity appears once onActivityResult calls this method.
        sportTarget.setDescribe(AppSP.getSportTargetStep(getContext()) + getResources().getString(R.string.unit_step));
        list.add(sportTarget);


        MenuItem unitSetting = new MenuItem();
        unitSetting.setTitle(getResources().getString(R.string.menu_title_unit_setting));
        unitSetting.setIcon(R.mipmap.ic_menu_unit);
        unitSetting.setShowArrow(true);
        list.add(unitSetting);

        MenuItem sportRanking = new MenuItem();
        sportRanking.setTitle(getResources().getString(R.string.menu_title_sport_ranking));
        sportRanking.setIcon(R.mipmap.ic_menu_ranking);
        sportRanking.setShowSpace(true);
        list.add(sportRanking);

        MenuItem setting = new MenuItem();
        setting.setTitle(getResources().getString(R.string.title_setting));
        setting.setIcon(R.mipmap.ic_menu_setting);
        setting.setShowSpace(true);
        list.add(setting);

        // Item positions 0 to 3 in this list are the positions menuClick receives.
        lvContent.setAdapter(new MenuAdapter(list, getContext()));

        // The logged-in state is decided only by whether UserSP returns a UserInfo.
        UserInfo userInfo = UserSP.getUserInfo(getContext());
        if (userInfo != null) {
            tvLogin.setVisibility(View.GONE);
            imgvHead.setVisibility(View.VISIBLE);
            ibtnEdit.setVisibility(View.VISIBLE);
            tvNickname.setVisibility(View.VISIBLE);
            /** 显示昵称 **/
            tvNickname.setText(userInfo.getNickname());
            /** 显示 平均步数，总步程，完成目标 **/
            tvAverageStep.setText(StringUtil.intToString(userInfo.getAverageStep(), 0));
            // Total mileage goes through NumberUtil.meterToKilometre before formatting, unlike the
            // other two counters, which are formatted as stored.
            tvTotalMileage.setText(StringUtil.intToString(NumberUtil.meterToKilometre(userInfo.getTotalMileage()), 0));
            tvTargetDone.setText(StringUtil.intToString(userInfo.getTargetDone(), 0));
            // The avatar loads asynchronously using the circular options built in onViewCreated.
            x.image().bind(imgvHead, userInfo.getAvatar(), imageOptions);
        } else {
            /** 显示 登录/注册 **/
            tvLogin.setVisibility(View.VISIBLE);
            // Only the login-related views change here; the three counter texts keep whatever they
            // last showed.
            imgvHead.setVisibility(View.GONE);
            ibtnEdit.setVisibility(View.GONE);
            tvNickname.setVisibility(View.GONE);
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_content)
    private void menuClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside 0 to 3 match no case and do nothing.
        switch (position) {
            case MENU_SPORT_TARGET: /** 运动目标 **/
                // The target and setting screens are launched for result so their return refreshes
                // this screen. The unit and ranking screens use plain startActivity and cause no
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(), SetSportTargetActivity.class), REQUEST_CODE_SET_SPORT);
                break;
            case MENU_UNIT: /** 单位设置 **/
                startActivity(new Intent(getContext(), UnitSettingActivity.class));
                break;
            case MENU_SPORT_RANKING: /** 运动排行 **/
                startActivity(new Intent(getContext(), SportRankingActivity.class));
                break;
            case MENU_SETTING: /** 系统设置 **/
                // On return, initData reloads from UserSP. If the stored user was removed, the
                // header switches to the login prompt.
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), REQUEST_CODE_LOGOUT);
                break;
        }
    }

    @Event(R.id.tv_login)
    private void onLogin(View v) {
        // The tv_login click opens login while the prompt is visible, and opens profile editing
        // otherwise.
        if (tvLogin.getVisibility() == View.VISIBLE) {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_CODE_LOGIN);
        } else {/** 编辑用户信息 **/
            editUserInfo();
        }
    }

    /**
     * Shared by onLogin and the ibtn_edit handler. Launched for result so that saving a profile
     * refreshes the header.
     */
    private void editUserInfo() {
            startActivityForResult(new Intent(getActivity(), ProfileActivity.class), REQUEST_CODE_EDIT_USER_INFO);
    }
    @Event(R.id.ibtn_edit)
    private void onEditUserInfo(View v){
        editUserInfo();
    }

    /**
     * requestCode and resultCode are not examined, so even a cancelled activity causes a local
     * reload followed by a server request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initData();
        uploadUserInfo();
    }

    /**
     * 从服务器获取用户信息，并更新UI
     */
    public void uploadUserInfo() {
        // When offline, the method returns before the logged-out check, so the counters are not
        // zeroed on this path.
        if (!NetworkManager.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_netework), Toast.LENGTH_SHORT).show();
            return;
        }
        UserInfo userInfo = UserSP.getUserInfo(getContext());
        if(userInfo == null){
            //未登录
            //说明是未登录状态
            tvAverageStep.setText("0");
            tvTotalMileage.setText("0");
            tvTargetDone.setText("0");
            return;
        }
        // userId, nickname and unit are always sent. sex, birthday, height, weight and
        // activityTarget are sent only when the stored value is non-null.
        final RequestParams params = new RequestParams("https://sport.example/app/user/updateUserInfo");
        params.addQueryStringParameter("userId", userInfo.getId() + "");
        params.addQueryStringParameter("nickname", userInfo.getNickname());
        if (userInfo.getSex() != null) {
            params.addQueryStringParameter("sex", userInfo.getSex() + "");
        }
        if (userInfo.getBirthday() != null) {
            params.addQueryStringParameter("birthday", userInfo.getBirthday());
        }
        if (userInfo.getHeight() != null) {
            params.addQueryStringParameter("height", userInfo.getHeight() + "");
        }
        if (userInfo.getWeight() != null) {
            params.addQueryStringParameter("weight", userInfo.getWeight() + "");
        }
        if (userInfo.getActivityTarget() != null) {
            params.addQueryStringParameter("activityTarget", userInfo.getActivityTarget() + "");
        }
        // Sends 1 when the metric preference is true, and true is the default when the preference
        // is missing. Otherwise it sends 2, the same 1/2 encoding that ChooseUnitListener passes
        // to AppSP.setUnit.
        params.addQueryStringParameter("unit", (AppSP.getBoolean(getActivity(), AppSP.KEY_UNIT_LENGTH_METRIC_SYSTEM, true) ? 1 : 2) + "");
        // getEncryptionContent receives the parameters added so far. phoneId is added after it, so
        // reordering these two lines changes the token's input.
        params.addQueryStringParameter("token", StringUtil.getEncryptionContent(params));
        params.addQueryStringParameter("phoneId",PhoneUtil.getAndroidID(getActivity()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException exception) {
                // The fragment may already be detached when the cancellation arrives; without an
                // activity, no toast is shown.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContextUtil.showNetRequestError(ex,getContext());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                // Returns before parsing if the fragment has been detached, since saving and
                // initData both need the activity.
                if (getActivity() == null) {
                    return;
                }
                final Gson gson = new Gson();
                UserResult userResult = gson.fromJson(result, UserResult.class);
                // On a non-success code, the error for that code is shown and the previously
                // stored user is kept.
                if (userResult.getCode() != RESULT_SUCCESS) {
                    ContextUtil.showNetRequestError(userResult.getCode(), getContext());
                    return;
                }

                //获取用户信息，保存到本地
                UserSP.setUserInfo(getActivity().getBaseContext(), gson.toJson(userResult.getData()));
                //刷新用户信息
                App.refreshUserInfo(getActivity().getBaseContext());
                // Rebuilds the screen from the user just saved, so the header and counters show
                // the server's values.
                initData();

            }
        });
    }

    /**
     * Maps the checked radio button to a unit. rb_metric_system gives unit 1 and BorMSystem "0";
     * any other id gives unit 2 and BorMSystem "1".
     */
    private class ChooseUnitListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (chooseUnitDialog != null) {
                chooseUnitDialog.dismiss();
                int unit;
                if (checkedId == R.id.rb_metric_system) {
                    unit = 1;
                    DeviceUtil.setPreferences(getActivity(), "BorMSystem", "0");
                } else {
                    unit = 2;
                    DeviceUtil.setPreferences(getActivity(), "BorMSystem", "1");
                }
                AppSP.setUnit(getContext(), unit);
                // initData is called again after storing the unit.
                initData();
            }
        }
    }
}
