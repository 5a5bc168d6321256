/*
 * Puts three fragments, StaticsStepByDayFragment, StaticsStepByWeekFragment and
 * StaticsStepByMonthFragment, behind a bottom navigation bar. onCreate fills the fragments array
 * with one instance each at the FRAGMENT_POSITION_ indices and shows the day one first. A tap in
 * the bar calls changeSelectTab, which replaces the content of R.id.fragment_content with the
 * chosen instance. The three instances live as long as the activity and are reused on each switch;
 * the title-bar back button closes the screen.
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
import com.obdetra.sport.ui.fragment.StaticsStepByDayFragment;
import com.obdetra.sport.ui.fragment.StaticsStepByMonthFragment;
import com.obdetra.sport.ui.fragment.StaticsStepByWeekFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_statics_step)
public class StaticsStepActivity extends BaseActivity implements View.OnClickListener {

    private final int FRAGMENT_POSITION_DAY = 0;
    private final int FRAGMENT_POSITION_WEEK = 1;
    private final int FRAGMENT_POSITION_MONTH = 2;

    private Fragment[] fragments;

    @ViewInject(R.id.ib_title_bar_back)
    private ImageButton ibtnBack;

    /**
     * Returning true lets the bar highlight the tapped item; any id other than the three menu
     * items returns false and keeps the current highlight.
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

        // Filled before the first changeSelectTab, which indexes the array with no check; because
        // setting the listener does not trigger it, the day fragment is shown explicitly.
        fragments = new Fragment[3];
        fragments[FRAGMENT_POSITION_DAY] = new StaticsStepByDayFragment();
        fragments[FRAGMENT_POSITION_WEEK] = new StaticsStepByWeekFragment();
        fragments[FRAGMENT_POSITION_MONTH] = new StaticsStepByMonthFragment();

        changeSelectTab(FRAGMENT_POSITION_DAY);
    }

    private void changeSelectTab(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace takes out the fragment already in the container and adds this instance; only
        // positions 0 to 2 are valid for the array.
        transaction.replace(R.id.fragment_content, fragments[position]);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // This listener is attached to the back button alone, so any click closes the activity.
        finish();
    }
}
