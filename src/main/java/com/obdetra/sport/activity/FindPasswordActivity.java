/*
 * Shows two password-recovery forms, by email and by phone, as pages of a ViewPager with two text
 * tabs above them. A tab tap turns the pager to that tab's page. A page change, by swipe or by
 * tap, restyles the tabs so that the current one gets the highlight colors. setTextBackground
 * resets both tabs before one is highlighted, and the inner adapter serves the two fragments from
 * the activity's list.
 */
package com.obdetra.sport.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.fragment.FindPasswordByEmailFragment;
import com.obdetra.sport.fragment.FindPasswordByPhoneFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_find_password)
public class FindPasswordActivity extends TitleActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView tv_email;
    private TextView tv_phone;
    private ViewPager mContainerVp;
    private MyFragmentPagerAdapter adapter;
    /**
     * Filled by the adapter constructor. Index 0 is the email form and 1 the phone form, matching
     * the tab positions used in onPageSelected and onClick.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_retrieve_password);
        initUI();
    }

    private void initUI() {
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        mContainerVp = (ViewPager) findViewById(R.id.content_fl);

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mContainerVp.setAdapter(adapter);
        // The activity is the page listener, so a swipe restyles the tabs the same way a tap does.
        mContainerVp.setOnPageChangeListener(this);

        tv_email.setOnClickListener(this);
        tv_phone.setOnClickListener(this);

        //修改样式
        tv_email.setBackgroundColor(getResources().getColor(R.color.text_regist));


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Positions match mFragments: 0 highlights the email tab and 1 the phone tab. The adapter
        // has only two pages, so no other position arrives.
        switch (position) {
            case 0:
                setTextBackground();
                tv_email.setTextColor(getResources().getColor(R.color.default_bg));
                tv_email.setBackgroundColor(getResources().getColor(R.color.text_regist));
                break;

            case 1:
                setTextBackground();
                tv_phone.setTextColor(getResources().getColor(R.color.default_bg));
                tv_phone.setBackgroundColor(getResources().getColor(R.color.text_regist));
                break;

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //点击系统返回按钮时触发该事件
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_email:
                setTextBackground();
                tv_email.setTextColor(getResources().getColor(R.color.default_bg));
                tv_email.setBackgroundColor(getResources().getColor(R.color.text_regist));
                // setCurrentItem also fires onPageSelected when the page changes, which repeats
                // this same styling.
                mContainerVp.setCurrentItem(0, true);
                break;
            case R.id.tv_phone:
                setTextBackground();
                tv_phone.setTextColor(getResources().getColor(R.color.default_bg));
                tv_phone.setBackgroundColor(getResources().getColor(R.color.text_regist));
                mContainerVp.setCurrentItem(1, true);
                break;
            default:
                break;
        }
    }

    /**
     * Resets both tabs to the plain look, with no background and text_regist text; callers then
     * highlight one tab, so this must run first.
     */
    public void setTextBackground() {
        tv_email.setBackground(null);
        tv_phone.setBackground(null);
        tv_email.setTextColor(getResources().getColor(R.color.text_regist));
        tv_phone.setTextColor(getResources().getColor(R.color.text_regist));
    }


    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Each adapter instance appends both fragments to mFragments, and initUI creates only one
         * adapter, so the list holds exactly two.
         */
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments.add(new FindPasswordByEmailFragment());
            mFragments.add(new FindPasswordByPhoneFragment());

        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

}
