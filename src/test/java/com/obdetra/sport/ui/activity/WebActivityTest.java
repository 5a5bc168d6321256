/*
 * Opens the web screen with a url extra and a title given as a string resource id, then checks
 * that its WebView loaded that url and that its title view shows the resource's text.
 */
package com.obdetra.sport.ui.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheUrlExtraUnderItsTitle() {
        // Confirms Robolectric created the app's own App class as the application, so the screen
        // runs with it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        String url = "http://app.example/web/user/userGuideView?lang=en";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("title", R.string.title_setting_about);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.title_setting_about),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
