/*
 * Shows a screen for bracelet search while not logged in; it only sets the title, and the layout
 * comes from the ContentView annotation.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;

import com.obdetra.sport.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_search_bracelet_not_login)
public class SearchBraceletNotLoginActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_func_search_bracelet);
    }
}
