/*
 * Shows the two password-recovery fragments, email and phone, in a ViewPager with two tab labels
 * above it. Tapping a label moves the pager, and swiping calls onPageSelected. Both paths first
 * reset both labels to the plain look and then highlight the chosen one. Page 0 is email and page
 * 1 is phone, following the order in which the adapter fills mFragments.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.ui.fragment.FindPasswordByEmailFragment;
import com.obdetra.sport.ui.fragment.FindPasswordByPhoneFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_find_password)
public class FindPasswordActivity extends TitleActivity implements
        ViewPager.OnPageChangeListener,View.OnClickListener {

    private TextView tv_email, tv_phone;
    /**
     * Filled by the MyFragmentPagerAdapter constructor. Each adapter built appends another pair,
     * so the adapter must be created only once.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyFragmentPagerAdapter adapter;
    private ViewPager mContainerVp;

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
        // Keeps the label highlight in step with swipes.
        mContainerVp.setOnPageChangeListener(this);
        tv_email.setOnClickListener(this);
        tv_phone.setOnClickListener(this);

        // 初始化tv_email背景
        tv_email.setBackgroundColor(getResources().getColor(R.color.text_regist));
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                // Both labels are reset first so that only the selected one stays highlighted.
                setTextBackground();
                tv_email.setTextColor(getResources().getColor(
                        R.color.default_bg));
                tv_email.setBackgroundColor(getResources().getColor(
                        R.color.text_regist));
                break;
            case 1:
                setTextBackground();
                tv_phone.setTextColor(getResources().getColor(
                        R.color.default_bg));
                tv_phone.setBackgroundColor(getResources().getColor(
                        R.color.text_regist));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * The fragments are created here, so getItem always returns these same two instances.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_email:
                setTextBackground();
                tv_email.setTextColor(getResources().getColor(
                        R.color.default_bg));
                tv_email.setBackgroundColor(getResources().getColor(
                        R.color.text_regist));
                // setCurrentItem also calls onPageSelected when the page actually changes, which
                // repeats the same highlighting.
                mContainerVp.setCurrentItem(0, true); // true代表加入動畫的過度状态
                break;
            case R.id.tv_phone:
                setTextBackground();
                tv_phone.setTextColor(getResources().getColor(
                        R.color.default_bg));
                tv_phone.setBackgroundColor(getResources().getColor(
                        R.color.text_regist));
                mContainerVp.setCurrentItem(1, true);
                break;
            default:
                break;
        }
    }


    /**
     * Gives both labels the unselected look: no background and text_regist text. Callers then swap
     * the colors on the chosen label, with default_bg text on a text_regist background.
     */
    public void setTextBackground() {
        tv_email.setBackground(null);
        tv_phone.setBackground(null);
        tv_email.setTextColor(getResources().getColor(R.color.text_regist));
        tv_phone.setTextColor(getResources().getColor(R.color.text_regist));
    }


}
