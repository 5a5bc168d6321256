/*
 * Hosts a three-page ViewPager of step, sleep and heart-rate fragments and keeps three indicator
 * images matched to the visible page. onViewCreated builds the page list, marks page 0, then
 * attaches the listener and a HomePagerAdapter on the child fragment manager.
 * MyOnPageChangeListener passes each selected position to setCurrentCircleColor, which swaps the
 * drawables of the three images.
 */
package com.obdetra.sport.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obdetra.sport.R;
import com.obdetra.sport.adapter.HomePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {

    @ViewInject(R.id.step_circle)
    private ImageView step_circle;
    @ViewInject(R.id.sleep_circle)
    private ImageView sleep_circle;
    @ViewInject(R.id.heart_circle)
    private ImageView heart_circle;
    @ViewInject(R.id.pager)
    private ViewPager viewPager;

    private List<Fragment> fragments;
    private int mCurSel;//当前圆点位置

    /**
     * Only page selection is handled; the scroll callbacks are left empty, and positions outside 0
     * to 2 leave the indicators unchanged.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {


        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    setCurrentCircleColor(0);
                    break;

                case 1:
                    setCurrentCircleColor(1);
                    break;

                case 2:
                    setCurrentCircleColor(2);
                    break;

                default:
                    break;
            }
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list order fixes the page positions: 0 is steps, 1 is sleep, 2 is heart rate,
        // matching the three indicator images.
        fragments = new ArrayList<>();
        fragments.add(new HomeStepFragment());
        fragments.add(new HomeSleepFragment());
        fragments.add(new HomeHeartRateFragment());

        // Marks the first page up front so the indicators are set before any selection event
        // arrives.
        setCurrentCircleColor(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // getChildFragmentManager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), fragments));
    }

    /**
     * The circle at index gets current_color_step and the other two get current_color_pass; for
     * example, index 1 highlights sleep_circle. Any other index changes nothing.
     */
    public void setCurrentCircleColor(int index){
        switch (index) {
            case 0://选中左边
                step_circle.setImageDrawable(getResources().getDrawable(R.mipmap.current_color_step));
                sleep_circle.setImageDrawable(getResources().getDrawable(R.mipmap.current_color_pass));
                heart_circle.setImageDrawable(getResources().getDrawable(R.mipmap.current_color_pass));
                break;
            case 1://选中中间
                step_circle.setImageDrawable(getResources().getDrawable(R.mipmap.current_color_pass));
                sleep_circle.setImageDrawable(getResources().getDrawable(R.mipmap.current_color_step));
                heart_circle.setImageDrawable(getResources().getDrawable(R.mipmap.current_color_pass));
                break;
            case 2://选中右边
                step_circle.setImageDrawable(getResources().getDrawable(R.mipmap.current_color_pass));
                sleep_circle.setImageDrawable(getResources().getDrawable(R.mipmap.current_color_pass));
                heart_circle.setImageDrawable(getResources().getDrawable(R.mipmap.current_color_step));
                break;
        }
    }
}
