/*
 * Runs the launch splash: a full-screen layout fades from 30% to full opacity over one second.
 * When the fade ends, the activity opens either GuideActivity or MainActivity with a slide
 * transition and finishes itself.
 */
package com.obdetra.sport.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.obdetra.sport.R;
import com.obdetra.sport.utils.DeviceUtil;

public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The root view is inflated here rather than set by layout id, so the fade can be started
        // on it directly.
        View view = View.inflate(this, R.layout.activity_welcome, null);

        setContentView(view);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);

        alphaAnimation.setDuration(1000);
        view.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The guide is opened when the guideOrNoGuide lookup gives back the empty default
                // passed to it; any other value leads to MainActivity.
                if ("".equals(DeviceUtil.getPreferences(WelcomeActivity.this, "guideOrNoGuide", ""))) {
                    Intent intent = new Intent();

                    intent.setClass(WelcomeActivity.this, GuideActivity.class);
                    WelcomeActivity.this.startActivity(intent);
                    // Called right after startActivity so the slide animations apply to this
                    // transition.
                    WelcomeActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    // On the guide path, the five switch preferences are each written as "1"
                    // before this activity finishes.
                    DeviceUtil.setPreferences(WelcomeActivity.this, "Msg_switch", "1");
                    DeviceUtil.setPreferences(WelcomeActivity.this, "Tel_switch", "1");

                    DeviceUtil.setPreferences(WelcomeActivity.this, "Wechat_switch", "1");
                    DeviceUtil.setPreferences(WelcomeActivity.this, "Qq_switch", "1");
                    DeviceUtil.setPreferences(WelcomeActivity.this, "Other_switch", "1");
                    WelcomeActivity.this.finish();
                } else {
                    Intent intent = new Intent();

                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                    WelcomeActivity.this.startActivity(intent);
                    WelcomeActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    // Both paths finish the splash, so Back from the next screen does not return
                    // to it.
                    WelcomeActivity.this.finish();
                }
            }
        });
    }
}
