/*
 * Hosts a two-page ViewPager for registration, with the email fragment at index 0 and the phone
 * fragment at index 1, plus two tab labels above it. Tapping a label restyles the labels and moves
 * the pager. Swiping fires onPageSelected, which applies the same styling, so either path ends
 * with one highlighted label. setTextBackground resets both labels before the chosen one is
 * highlighted. The fragment list is filled in the adapter's constructor, so the adapter must exist
 * before the pager asks for pages.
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
import com.obdetra.sport.ui.fragment.RegistEmailFragment;
import com.obdetra.sport.ui.fragment.RegistPhoneFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends TitleActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView tv_email;
    private TextView tv_phone;
    private ViewPager mContainerVp;

    /**
     * Shared with the inner adapter, which appends both fragments when it is constructed. The
     * order decides page index, and onPageSelected and onClick rely on email being 0 and phone 1.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    private MyFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_register);

        initUI();
    }

    private void initUI() {
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        mContainerVp = (ViewPager) findViewById(R.id.content_fl);
        //添加Fragment到ViewPager中
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mContainerVp.setAdapter(adapter);
        // Keeps the label styling in step when the user swipes instead of tapping a label.
        mContainerVp.setOnPageChangeListener(this);
        //设置控件点击事件
        tv_email.setOnClickListener(this);
        tv_phone.setOnClickListener(this);

        // Marks the email label as selected at start, matching page 0 being shown first.
        tv_email.setBackgroundColor(getResources().getColor(R.color.text_regist));

    }

    /**
     * Non-static inner class, so getItem and getCount read the activity's mFragments list
     * directly.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments.add(new RegistEmailFragment());
            mFragments.add(new RegistPhoneFragment());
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
    public void onPageSelected(int position) {
        // Cases match the order the fragments were added; any other position leaves the labels
        // untouched.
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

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
                tv_email.setTextColor(getResources().getColor(R.color.default_bg));

                tv_email.setBackgroundColor(getResources().getColor(R.color.text_regist));

                // Smooth-scrolls to page 0. If the page actually changes, onPageSelected then
                // applies the same styling again.
                mContainerVp.setCurrentItem(0,true);
                break;
            case R.id.tv_phone:
                setTextBackground();
                tv_phone.setTextColor(getResources().getColor(R.color.default_bg));

                tv_phone.setBackgroundColor(getResources().getColor(R.color.text_regist));
                mContainerVp.setCurrentItem(1,true);
                break;
        }
    }

    /**
     * Clears both backgrounds and gives both labels the highlight text colour, so a caller only
     * needs to restyle the chosen label afterwards.
     */
    public void setTextBackground() {
        tv_email.setBackground(null);
        tv_phone.setBackground(null);

        tv_email.setTextColor(getResources().getColor(R.color.text_regist));
        tv_phone.setTextColor(getResources().getColor(R.color.text_regist));
    }

}
