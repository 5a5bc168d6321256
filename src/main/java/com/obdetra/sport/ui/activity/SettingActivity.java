/*
 * Builds the settings screen as a ListView of menu rows and sends each tap on to a screen chosen
 * by the row's position. initMenu adds the user guide, feedback and about rows in that order. It
 * appends a bind-account row only when UserSP returns stored user info. The click handler maps the
 * tapped position onto the MENU_ constants, so those constants and the insertion order in initMenu
 * must stay in step.
 */
package com.obdetra.sport.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends TitleActivity {

    @ViewInject(R.id.lv_content)
    private ListView lvContent;

    /**
     * Row positions, matching the order rows are added in initMenu; moving a row there without
     * changing these sends taps to the wrong screen.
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

    private void initMenu() {
        List<MenuItem> menuItemList = new ArrayList<>();

        MenuItem menuItemGuide = new MenuItem();
        menuItemGuide.setTitle(getResources().getString(R.string.title_setting_guide));
        menuItemList.add(menuItemGuide);

        MenuItem menuItemFeedback = new MenuItem();
        menuItemFeedback.setTitle(getResources().getString(R.string.title_setting_feedback));
        menuItemList.add(menuItemFeedback);

        MenuItem menuItemAbout = new MenuItem();
        menuItemAbout.setTitle(getResources().getString(R.string.title_setting_about));
        menuItemList.add(menuItemAbout);

        // The adapter is attached with the three fixed rows first; when a user is stored, a new
        // adapter over the same list, now holding four rows, replaces it below.
        MenuAdapter menuAdapter = new MenuAdapter(menuItemList, getBaseContext());
        lvContent.setAdapter(menuAdapter);

        UserInfo userInfo = UserSP.getUserInfo(this);

        // 只有登录在显示
        if (userInfo != null) {
            // Position 3 exists only on this branch, so a MENU_BIND_ACCOUNT tap can only arrive
            // when a user is stored; setShowSpace is set on this row alone.
            MenuItem menuItemBindAccount = new MenuItem();
            menuItemBindAccount.setTitle(getResources().getString(R.string.title_setting_bind_account));
            menuItemBindAccount.setShowSpace(true);

            menuItemList.add(menuItemBindAccount);
            menuAdapter = new MenuAdapter(menuItemList, getBaseContext());
            lvContent.setAdapter(menuAdapter);
        }
    }

    @Event(value = R.id.lv_content, type = AdapterView.OnItemClickListener.class)
    private void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // No header is added to lvContent, so position equals the index in menuItemList; any other
        // position falls through the switch and does nothing.
        switch (position) {
            case MENU_USER_GUIDE:
                toWebPage("http://app.example/web/user/userGuideView", R.string.title_user_guide);
                break;
            case MENU_FEEDBACK:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case MENU_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case MENU_BIND_ACCOUNT:
                startActivity(new Intent(this,BindAccountActivity.class));
                break;
        }
    }
}
