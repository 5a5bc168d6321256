/*
 * Builds the settings list and routes taps on it to the guide web page, feedback, about and, for
 * logged-in users, account binding. The logout button clears the stored user. Because list
 * positions map to the MENU_ constants, the order in which items are added must match them. Logout
 * returns RESULT_OK so the caller can refresh.
 */
package com.obdetra.sport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obdetra.sport.R;
import com.obdetra.sport.adapter.MenuAdapter;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.sp.UserSP;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置页面
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends TitleActivity {

    @ViewInject(R.id.btn_logout)
    private Button btnLogout;

    @ViewInject(R.id.lv_content)
    private ListView lvContent;

    /**
     * These are row positions in lvContent, not ids, and must follow the add order in initMenu.
     * Bind account is added last and only when logged in, so position 3 can be tapped only then.
     */
    private final int MENU_USER_GUIDE = 0;
    private final int MENU_FEEDBACK = 1;
    private final int MENU_ABOUT = 2;
    private final int MENU_BIND_ACCOUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_setting);

        initMenu();
    }

    /**
     * 初始化菜单内容
     */
    private void initMenu() {
        List<MenuItem> menus = new ArrayList<MenuItem>();
        MenuItem menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.title_setting_guide));
        menus.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.title_setting_feedback));
        menus.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.title_setting_about));
        menus.add(menuItem);

        // Set before the login check so logged-out users see the three base rows.
        lvContent.setAdapter(new MenuAdapter(menus, getBaseContext()));

        // 如果没有登录
        if (UserSP.getUserInfo(this) == null) {
            btnLogout.setVisibility(View.GONE);
        } else {
            menuItem = new MenuItem();
            menuItem.setTitle(getResources().getString(R.string.title_setting_bind_account));
            menuItem.setShowSpace(true);
            menus.add(menuItem);

            lvContent.setAdapter(new MenuAdapter(menus, getBaseContext()));
        }
    }

    /**
     * 列表被点击
     *
     * @param parent   所属的ListView
     * @param view     被点击的View
     * @param position list位置
     * @param id       ID
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_content)
    private void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // Switches on the row position; intent stays null for the guide row because toWebPage
        // handles that navigation.
        switch (position) {
            case MENU_USER_GUIDE: // 用户指南
                toWebPage("http://sport.example/web/user/userGuideView", R.string.title_user_guide);
                break;
            case MENU_FEEDBACK:
                intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case MENU_ABOUT:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case MENU_BIND_ACCOUNT:
                intent = new Intent(this, BindAccountActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 注销
     *
     * @param clickView 点击的View
     */
    @Event(R.id.btn_logout)
    private void onLogout(View clickView) {
        // Clears the stored login before refreshing App's user state, so the refresh sees the
        // cleared data; RESULT_OK lets the caller react to the change.
        UserSP.logout(this);
        App.refreshUserInfo(getBaseContext());
        setResult(RESULT_OK);
        finish();
    }
}
