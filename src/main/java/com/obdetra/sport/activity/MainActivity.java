/*
 * Hosts the app's three main screens behind a bottom navigation bar and starts the background
 * services when the activity is created. onCreate restores the selected tab, adds the home
 * fragment, then lets changeSelectTab and switchContent hide the current fragment and show or add
 * the chosen one; tabPosition and mFragmentContent are the shared state they rely on. It also
 * starts BluetoothLeService and UploadService, and may send an upload broadcast. Through delayed
 * handler posts it asks the user to turn on accessibility and notification access with two
 * dialogs, tying the accessibility dialog back to onActivityResult through request code 8.
 */
package com.obdetra.sport.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.dialog.DoubleCustomDialog;
import com.obdetra.sport.fragment.BaseFragment;
import com.obdetra.sport.fragment.BraceletFragment;
import com.obdetra.sport.fragment.HomeFragment;
import com.obdetra.sport.fragment.MineFragment;
import com.obdetra.sport.service.BluetoothLeService;
import com.obdetra.sport.service.NotificationService;
import com.obdetra.sport.service.UploadService;
import com.obdetra.sport.utils.DeviceUtil;
import com.obdetra.sport.utils.NetworkManager;
import com.obdetra.sport.utils.PollingUtils;
import com.obdetra.sport.utils.StringUtil;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate; the dialog builders and delayed runnables use it as their
     * context.
     */
    protected Context context;
    /**
     * Tab indexes: tabPosition holds one of these, changeSelectTab switches on them, and the value
     * is saved under "tabPosition" across recreation.
     */
    private final int FRAGMENT_POSITION_HOME = 0;
    private final int FRAGMENT_POSITION_BRACELET = 1;
    private final int FRAGMENT_POSITION_MINE = 2;
    private int tabPosition = 0;
    /**
     * The fragment now on screen; switchContent compares against it and hides it, so it must
     * always be a fragment already added to fragment_content.
     */
    private BaseFragment mFragmentContent;
    private HomeFragment mHomeFragment;
    private BraceletFragment mBraceletFragment;
    private MineFragment mMineFragment;
    private Intent i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragments are restored: initFragment adds them anew, and restored ones would overlap them.
        super.onCreate(null);

        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("tabPosition", 0);
        }

        context = this;

        DeviceUtil.setPreferences(this, "guideOrNoGuide", "1");

        // Must run before changeSelectTab, because switchContent hides mFragmentContent, which is
        // only the added home fragment after initFragment.
        initFragment();

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // For example, a restored tabPosition of 2 makes switchContent hide the home fragment and
        // add the mine fragment, so the user returns to the tab they left.
        changeSelectTab();

        i = new Intent(MainActivity.this, BluetoothLeService.class);
        App.getContextObject().startService(i);
        // The service was just started above; if the running-services scan still does not list it,
        // PollingUtils is asked to start it repeatedly instead.
        if (!isServiceRunning()) {

            PollingUtils.startPollingService(getApplicationContext(), 20, BluetoothLeService.class, "com.devuser.Services");
        }

        //手环已连接且有网络时，发广播上传全部数据
        if (App.mConnected && NetworkManager.isNetworkAvailable(MainActivity.this) && StringUtil.isToday(this)) {
            // Sent only when the bracelet is connected, a network is available and
            // StringUtil.isToday returns true; no receiver for this action is registered in this
            // class.
            sendBroadcast(new Intent("UPLOAD_ALL_DATA"));
        }

        // After 11000 ms, checks whether accessibility settings are on and shows the accessibility
        // dialog if they are not.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The returned flag is not used here; only the call itself is made.
                NotificationService.isNotificationListenEnable(context, getPackageName());
                if (!(PollingUtils.isAccessibilitySettingsOn(MainActivity.this))) {
                    goToSystemSetting2();
                }
            }
        }, 11000);
        startUploadService();

    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true lets the navigation view mark the item as selected; an unknown item
            // id returns false and nothing changes.
            switch (item.getItemId()) {
                case R.id.menu_home:
                    tabPosition = FRAGMENT_POSITION_HOME;
                    changeSelectTab();
                    return true;
                case R.id.menu_bracelet:
                    tabPosition = FRAGMENT_POSITION_BRACELET;
                    changeSelectTab();
                    return true;
                case R.id.menu_mine:
                    tabPosition = FRAGMENT_POSITION_MINE;
                    changeSelectTab();
                    return true;
            }
            return false;
        }

    };

    /**
     * Creates all three fragments but adds only the home one; the other two are added the first
     * time their tab is chosen.
     */
    private void initFragment() {
        mHomeFragment = new HomeFragment();
        mBraceletFragment = new BraceletFragment();
        mMineFragment = new MineFragment();
        mFragmentContent = mHomeFragment;
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, mHomeFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, after 2000 ms, shows the notification-access dialog only when
        // notification listening is off and accessibility is already on, so it does not compete
        // with the accessibility dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!(NotificationService.isNotificationListenEnable(context, getPackageName()))) {
                    if (PollingUtils.isAccessibilitySettingsOn(MainActivity.this)) {
                        goToSystemSetting();
                    }
                }
            }
        }, 2000);
    }


    /**
     * Dialog asking the user to open the notification listener settings; cancel only dismisses it.
     */
    public void goToSystemSetting() {
        DoubleCustomDialog.Builder builder = new DoubleCustomDialog.Builder(context);
        builder.setTitle(R.string.notify);
        builder.setMessage(R.string.notice_tip2);
        builder.setPositiveButton(R.string.title_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotificationService.startNotificationListenSettings(context);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The delayed posts can fire after the activity is gone, so the dialog is shown only while
        // it is not destroyed.
        if (!isDestroyed()) {
            builder.create().show();
        }

    }

    /**
     * Dialog asking the user to open the system accessibility settings.
     */
    public void goToSystemSetting2() {
        DoubleCustomDialog.Builder builder = new DoubleCustomDialog.Builder(context);
        builder.setTitle(R.string.notify);
        builder.setMessage(R.string.notice_tip);
        builder.setPositiveButton(R.string.title_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // Request code 8 is matched in onActivityResult when the user comes back from the
                // settings screen.
                startActivityForResult(intent, 8);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (!isDestroyed()) {
            builder.create().show();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Read back in onCreate under the same key, with 0 (home) as the default.
        savedInstanceState.putInt("tabPosition", tabPosition);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("onDestroy");
        super.onDestroy();
    }

    /**
     * Built on the main thread during instantiation, so the runnables posted to it run on the UI
     * thread; messages themselves are not handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    private void changeSelectTab() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // A tabPosition outside 0 to 2 matches no case and leaves the shown fragment unchanged.
        switch (tabPosition) {
            case FRAGMENT_POSITION_HOME:
                switchContent(mFragmentContent, mHomeFragment);
                break;
            case FRAGMENT_POSITION_BRACELET:
                switchContent(mFragmentContent, mBraceletFragment);
                break;
            case FRAGMENT_POSITION_MINE:
                switchContent(mFragmentContent, mMineFragment);
                break;
        }
        transaction.commit();

    }


    private void switchContent(Fragment from, BaseFragment to) {
        // Choosing the tab that is already shown does nothing, so no empty hide and show is
        // committed.
        if (mFragmentContent != to) {
            mFragmentContent = to;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Fragments are hidden rather than removed, so each keeps its views and state; a
            // target is added once and only shown afterwards.
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.fragment_content, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    private boolean isServiceRunning() {

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Scans every running service and compares class names with BluetoothLeService.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BluetoothLeService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the accessibility settings, waits 1000 ms and checks notification
        // listening again.
        if (requestCode == 8) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationService.isNotificationListenEnable(context, getPackageName());
                }
            }, 1000);
        }
    }

    private void startUploadService() {

        // Started on every onCreate; a service that is already running receives the start again.
        Intent i = new Intent(this, UploadService.class);
        startService(i);
    }
}
