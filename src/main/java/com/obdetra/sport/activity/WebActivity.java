/*
 * Loads in a WebView the page whose address arrives in the intent's "url" extra, under a title bar
 * set from the "title" extra.
 */
package com.obdetra.sport.activity;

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
        // The title is a resource id and is 0 when the caller omits it.
        int titleRes = getIntent().getIntExtra("title",0);
        initTitleBar(this, titleRes);

        webView.loadUrl(url);
    }
}
