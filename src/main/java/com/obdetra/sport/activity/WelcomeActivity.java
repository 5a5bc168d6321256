/*
 * Full-screen splash screen that fades in over one second and, when the fade ends, opens the next
 * screen and finishes itself. The stored "guideOrNoGuide" preference picks the route: if it is
 * empty, the guide screen opens and the five reminder switches are stored as "1"; otherwise the
 * main screen opens directly.
 */
package com.obdetra.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.obdetra.sport.R;
import com.obdetra.sport.utils.DeviceUtil;

public class WelcomeActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = View.inflate(this, R.layout.activity_welcome, null);
        setContentView(view);

        //渐变展示启动屏
        AlphaAnimation aa = new AlphaAnimation(0.3f,1.0f);
        // At 1000 ms, the fade from 30% to full opacity sets how long the splash stays, since
        // navigation waits for onAnimationEnd.
        aa.setDuration(1000);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                //判断是否是第一次开启应用
                boolean isFirstOpen = "".equals(DeviceUtil.getPreferences(WelcomeActivity.this, "guideOrNoGuide", ""));
                //如果是第一次启动则先进入功能引导页
                if(isFirstOpen){
                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this,GuideActivity.class);
                    startActivity(intent);

                    WelcomeActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    //提醒事项    短信  电话    微信     QQ   其它 默认都是1 开启状态
                    DeviceUtil.setPreferences(WelcomeActivity.this,"Msg_switch","1");
                    DeviceUtil.setPreferences(WelcomeActivity.this,"Tel_switch","1");
                    DeviceUtil.setPreferences(WelcomeActivity.this,"Wechat_switch","1");
                    DeviceUtil.setPreferences(WelcomeActivity.this,"Qq_switch","1");
                    DeviceUtil.setPreferences(WelcomeActivity.this,"Other_switch","1");
                    // finish removes the splash from the back stack, so pressing Back on the next
                    // screen does not return to it.
                    finish();
                }else{
                    //如果不是第一次启动则直接进入功能主页
                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this,MainActivity.class);
                    startActivity(intent);

                    WelcomeActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    finish();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


}
