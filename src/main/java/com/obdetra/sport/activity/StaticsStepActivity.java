/*
 * Shows step statistics as three tabs, by day, week and month, switched from a bottom navigation
 * bar. onCreate wires the back button and the navigation listener, builds one fragment per tab in
 * an array indexed by the position constants, and opens the day tab. Each tab selection goes
 * through changeSelectTab, which swaps the chosen fragment into the content container, and the
 * back button just finishes the activity.
 */
package com.obdetra.sport.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.obdetra.sport.R;
import com.obdetra.sport.fragment.StaticsStepByDayFragment;
import com.obdetra.sport.fragment.StaticsStepByMonthFragment;
import com.obdetra.sport.fragment.StaticsStepByWeekFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_statics_step)
public class StaticsStepActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ib_title_bar_back)
    private ImageButton ibtnBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ibtnBack.setOnClickListener(StaticsStepActivity.this);


        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The array is filled once per onCreate, so switching tabs reuses the same three fragment
        // instances rather than creating new ones on each tap.
        fragments = new Fragment[3];
        fragments[FRAGMENT_POSITION_DAY] = new StaticsStepByDayFragment();
        fragments[FRAGMENT_POSITION_WEEK] = new StaticsStepByWeekFragment();
        fragments[FRAGMENT_POSITION_MONTH] = new StaticsStepByMonthFragment();
        // Shows the day tab first, before any navigation item has been tapped.
        changeSelectTab(FRAGMENT_POSITION_DAY);

    }

    private Fragment[] fragments;

    private final int FRAGMENT_POSITION_DAY = 0;
    private final int FRAGMENT_POSITION_WEEK = 1;
    private final int FRAGMENT_POSITION_MONTH = 2;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected; an id outside the three menu
            // entries falls through to false and leaves the current selection as it was.
            switch (item.getItemId()) {
                case R.id.menu_day:
                    changeSelectTab(FRAGMENT_POSITION_DAY);
                    return true;
                case R.id.menu_week:
                    changeSelectTab(FRAGMENT_POSITION_WEEK);
                    return true;
                case R.id.menu_month:
                    changeSelectTab(FRAGMENT_POSITION_MONTH);
                    return true;
            }
            return false;
        }

    };

    /**
     * replace removes whatever fragment is in the container and adds the one at tabPosition;
     * tabPosition must be 0, 1 or 2 or the array lookup throws.
     */
    private void changeSelectTab(int tabPosition) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, fragments[tabPosition]);
        transaction.commit();
    }


    @Override
    public void onClick(View v) {
        finish();
    }
}
