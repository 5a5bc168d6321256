/*
 * Common base for the app's screens. onCreate injects annotated views through xUtils, keeps the
 * App instance and, on KitKat and later, makes the status bar translucent. onResume and onPause
 * report page and session events to Umeng analytics, and toWebPage opens WebActivity for a URL
 * tagged with the device language.
 */
package com.obdetra.sport.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.obdetra.sport.application.App;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity {
    protected App app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate before touching their @ViewInject fields, so injection
        // must happen here, before they continue.
        x.view().inject(this);
        app = (App) getApplication();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void toWebPage(String url, int titleId) {
        String language = getResources().getConfiguration().locale.getLanguage();
        // Appends the locale language as a query parameter; a url ending in /help with English
        // locale becomes /help?lang=en.
        final String finalUrl = url + "?lang=" + language;
        Intent intent = new Intent(BaseActivity.this, WebActivity.class);
        intent.putExtra("url", finalUrl);
        intent.putExtra("title", titleId);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed to onPageStart here and to onPageEnd in onPause, so each
        // start has a matching end.
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }
}
