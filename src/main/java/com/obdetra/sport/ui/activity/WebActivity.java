/*
 * Shows a WebView page whose address and title resource come from the starting Intent's "url" and
 * "title" extras.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.obdetra.sport.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web)
public class WebActivity extends TitleActivity {

    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        // A missing title extra yields 0, which is still passed to initTitleBar as the title id.
        int title = getIntent().getIntExtra("title", 0);

        initTitleBar(this, title);

        webView.loadUrl(url);
    }
}
