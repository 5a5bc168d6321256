/*
 * Hosts three fragments, StaticsHeartByDayFragment, StaticsHeartByWeekFragment and
 * StaticsHeartByMonthFragment, behind a bottom navigation bar. onCreate creates one instance of
 * each in the fragments array, indexed by the FRAGMENT_POSITION_ constants, and opens the day tab.
 * Each navigation tap calls changeSelectTab, which swaps the chosen instance into
 * R.id.fragment_content. The same three instances are reused for the life of the activity, and the
 * title-bar back button closes it.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.obdetra.sport.R;
import com.obdetra.sport.ui.fragment.StaticsHeartByDayFragment;
import com.obdetra.sport.ui.fragment.StaticsHeartByMonthFragment;
import com.obdetra.sport.ui.fragment.StaticsHeartByWeekFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_statics_heart)
public class StaticsHeartActivity extends BaseActivity implements View.OnClickListener {

    private final int FRAGMENT_POSITION_DAY = 0;
    private final int FRAGMENT_POSITION_WEEK = 1;
    private final int FRAGMENT_POSITION_MONTH = 2;

    private Fragment[] fragments;

    @ViewInject(R.id.ib_title_bar_back)
    private ImageButton ibtnBack;

    /**
     * Returning true marks the tapped item as selected in the bar; an id outside the three menu
     * items returns false and leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ibtnBack.setOnClickListener(this);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The array must be filled before the first changeSelectTab call, which indexes it
        // directly; setting the listener does not fire it, so the day fragment is put in place
        // explicitly.
        fragments = new Fragment[3];
        fragments[FRAGMENT_POSITION_DAY] = new StaticsHeartByDayFragment();
        fragments[FRAGMENT_POSITION_WEEK] = new StaticsHeartByWeekFragment();
        fragments[FRAGMENT_POSITION_MONTH] = new StaticsHeartByMonthFragment();

        changeSelectTab(FRAGMENT_POSITION_DAY);
    }

    private void changeSelectTab(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in the container and adds this instance; position
        // must be 0 to 2 or the array access throws.
        transaction.replace(R.id.fragment_content, fragments[position]);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Set only on the back button, so any click reaching here closes the activity.
        finish();
    }
}
