/*
 * Hosts the main screen: a bottom navigation bar swaps one of three fragments into a single
 * container, and the chosen tab is saved across recreation. On creation it tries to reconnect the
 * saved bracelet, then posts two delayed tasks on a Handler. The first checks the app version
 * after 10 seconds; the second removes old sport, heart-rate and sleep data after 20 seconds. Each
 * resume starts BootService and UploadService if they are not running. The version check posts to
 * the server and, if the response carries version data, offers a dialog that opens its download
 * URL.
 */
package com.obdetra.sport.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import cn.calrotra.walle.ble.utils.BleUtil;
import cn.calrotra.walle.ble.utils.ToolUtil;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.AppVersion;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.bean.result.AppVersionResult;
import com.obdetra.sport.db.service.HeartRateDBService;
import com.obdetra.sport.db.service.SleepDBService;
import com.obdetra.sport.db.service.SportDBService;
import com.obdetra.sport.dialog.DoubleCustomDialog;
import com.obdetra.sport.ifs.ResultIfs;
import com.obdetra.sport.service.BootService;
import com.obdetra.sport.service.UploadService;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.ui.fragment.BaseFragment;
import com.obdetra.sport.ui.fragment.BraceletFragment;
import com.obdetra.sport.ui.fragment.HomeFragment;
import com.obdetra.sport.ui.fragment.MineFragment;
import com.obdetra.sport.utils.ContextUtil;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.utils.PhoneUtil;
import com.obdetra.sport.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private Handler handler;
    protected Context context;
    private final int FRAGMENT_POSITION_HOME = 0;
    private final int FRAGMENT_POSITION_BRACELET = 1;
    private final int FRAGMENT_POSITION_MINE = 2;
    /**
     * Index of the shown tab: 0 home, 1 bracelet, 2 mine. It is saved in onSaveInstanceState and
     * read back in onCreate.
     */
    private int tabPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getInt falls back to 0, the home tab, when the key is missing.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("tabPosition", 0);
        }
        context = this;
        // Stores "1" under guideOrNoGuide through DeviceUtil each time this screen is created.
        DeviceUtil.setPreferences(this, "guideOrNoGuide", "1");//修改下次不导航

        // A HomeFragment is added first, then changeSelectTab replaces it with the fragment for
        // tabPosition. After recreation with tabPosition 2, the screen ends on MineFragment.
        initFragment();
        //底部导航栏
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        changeSelectTab();
        // The Handler is created on the thread running onCreate, so both delayed tasks, including
        // the database deletes, run on the main thread.
        handler = new Handler();


        //1.自动连接手环
        autoConnectBle();
        //2.开始删除老数据
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("开始删除老数据");
                SportDBService sportDBService = new SportDBService();
                sportDBService.deleteOutmodedData();

                HeartRateDBService heartRateDBService = new HeartRateDBService();
                heartRateDBService.deleteOutmodedData();

                SleepDBService sleepDBService = new SleepDBService();
                sleepDBService.deleteOutmodedData();
            }
        }, 20000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAppVersion();
            }
        }, 10000);
    }

    /**
     * Sets the app's BLE status to 1 only when a bracelet is saved, BleUtil does not report
     * STATE_CONNECTED, and a connection to the saved address is started. In every other case the
     * status is set to 0.
     */
    private void autoConnectBle() {
        BleBracelet bleBracelet = BleBraceletSP.getBleBracelet(this);
        if (bleBracelet != null) {
            if (BleUtil.getConnectStatus(getBaseContext()) != BluetoothProfile.STATE_CONNECTED) {
                BleUtil.connectDevice(this, bleBracelet.getAddress());//开始连接手环
                ((App) getApplication()).setBleStatus(1);
            } else {
                ((App) getApplication()).setBleStatus(0);
            }
        } else {
            ((App) getApplication()).setBleStatus(0);
        }
    }

    private void initFragment() {
        HomeFragment initFragment = new HomeFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_content, initFragment);
        transaction.commit();
    }


    private void switchContent(Fragment from, BaseFragment to) {


    }

    /**
     * 底部导航栏
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        // Returning true marks the tapped item as selected. An unknown item id returns false and
        // leaves tabPosition unchanged.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_home://切换至首页
                    tabPosition = FRAGMENT_POSITION_HOME;
                    changeSelectTab();
                    return true;
                case R.id.menu_bracelet://切换至手环
                    tabPosition = FRAGMENT_POSITION_BRACELET;
                    changeSelectTab();
                    return true;
                case R.id.menu_mine://切换至我
                    tabPosition = FRAGMENT_POSITION_MINE;
                    changeSelectTab();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The running check keeps each resume from delivering another start to a service that is
        // already running.
        if (!ToolUtil.isServiceRunning(BootService.class.getName(), this)) {
            LogUtil.d("正在开启BootService");
            Intent bootService = new Intent(this, BootService.class);
            startService(bootService);
        }
        if (!ToolUtil.isServiceRunning(UploadService.class.getName(), this)) {
            LogUtil.d("正在开启UploadService");
            Intent uploadService = new Intent(this, UploadService.class);
            startService(uploadService);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabPosition", tabPosition);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("onDestroy");
        super.onDestroy();
    }


    /**
     * 底部导航栏切换
     */
    private void changeSelectTab() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (tabPosition) {
            case FRAGMENT_POSITION_HOME://切换至首页
                HomeFragment homeFragment = new HomeFragment();
                transaction.replace(R.id.fragment_content, homeFragment);
                break;

            case FRAGMENT_POSITION_BRACELET://切换至手环
                transaction.replace(R.id.fragment_content, new BraceletFragment());
                break;

            case FRAGMENT_POSITION_MINE://切换至我
                MineFragment mineFragment = new MineFragment();
                transaction.replace(R.id.fragment_content, mineFragment);
                break;
        }
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only logs the request code, the permissions and the grant results; nothing else reacts
        // to them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogUtil.d("requestCode:" + requestCode);
        if (permissions.length > 0) {
            for (String p : permissions) {
                LogUtil.i("permission " + p);
            }
        }
        for (int grantResult : grantResults) {
            LogUtil.i("grantResult " + grantResult);
        }
    }

    private void checkAppVersion() {
        String url = "https://service.example/app/version/checkNewVersion";

        RequestParams params = new RequestParams(url);
        // Sends the installed version code with a token computed over it, as the login request
        // does. The token is added after the parameters it covers.
        params.addQueryStringParameter("versionCode", String.valueOf(PhoneUtil.getAppVersionCode(getBaseContext())));
        String paramsToken = StringUtil.getEncryptionContent(params);
        params.addQueryStringParameter("token", paramsToken);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are reported through the saved context field, which is this activity.
                ContextUtil.showNetRequestError(ex, context);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Gson gson = new Gson();
                AppVersionResult appVersionResult = gson.fromJson(result, AppVersionResult.class);
                // The dialog appears only for a success code with non-null data. Its title appends
                // the new version name, such as "(V2.1)".
                if (appVersionResult.getCode() == ResultIfs.RESULT_SUCCESS) {//请求成功
                    if (appVersionResult.getData() != null) {
                        final AppVersion appVersion = appVersionResult.getData();
                        DoubleCustomDialog.Builder builder = new DoubleCustomDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.dialog_app_version_title) + "(V" + appVersion.getVersionName() + ")");
                        builder.setMessage(appVersion.getContent());
                        builder.setPositiveButton(R.string.dialog_app_version_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                // Confirm opens the returned URL with ACTION_VIEW, handing it to
                                // whatever app handles that link.
                                Uri content_url = Uri.parse(appVersion.getUrl());
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_app_version_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // The response can arrive after the activity is destroyed, and showing a
                        // dialog on a destroyed activity fails, so the dialog is skipped then.
                        if (!isDestroyed()) {
                            builder.create().show();
                        }

                    }
                }
            }

        });

    }
}
