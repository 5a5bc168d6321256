/*
 * Shows sleep statistics by day, week and month in one container and switches between them with a
 * bottom navigation bar. The three fragments are built once in onCreate and held in an array
 * indexed by the FRAGMENT_POSITION constants. Each tab selection replaces the contents of
 * fragment_content with the matching instance, and the day view opens first. The title-bar back
 * button finishes the page.
 */
package com.obdetra.sport.activity;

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
import com.obdetra.sport.fragment.StaticsSleepByDayFragment;
import com.obdetra.sport.fragment.StaticsSleepByMonthFragment;
import com.obdetra.sport.fragment.StaticsSleepByWeekFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_statics_sleep)
public class StaticsSleepActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.ib_title_bar_back)
    private ImageButton ibtnBack;

    private Fragment[] fragments;

    /**
     * Indexes into fragments; changeSelectTab relies on them staying 0 to 2 to fit the array of
     * length 3.
     */
    private final int FRAGMENT_POSITION_DAY = 0;
    private final int FRAGMENT_POSITION_WEEK = 1;
    private final int FRAGMENT_POSITION_MONTH = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ibtnBack is used right after super.onCreate, so it must be injected by then. It is the
        // only view with this listener, so onClick finishes without checking which view was
        // tapped.
        ibtnBack.setOnClickListener(this);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        fragments = new Fragment[3];
        fragments[FRAGMENT_POSITION_DAY] = new StaticsSleepByDayFragment();
        fragments[FRAGMENT_POSITION_WEEK] = new StaticsSleepByWeekFragment();
        fragments[FRAGMENT_POSITION_MONTH] = new StaticsSleepByMonthFragment();

        // Puts the day view in place on open, since the navigation listener only reacts to later
        // selections.
        changeSelectTab(FRAGMENT_POSITION_DAY);
    }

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
            // Any other item id returns false, so BottomNavigationView leaves that item
            // unselected.
            return false;
        }

    };

    /**
     * replace swaps out whatever fragment is shown for the chosen one. The same instances are
     * reused on every switch, and commit schedules the change rather than applying it immediately.
     */
    private void changeSelectTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, fragments[index]);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
