/*
 * Shows the bracelet search screen for a logged-out user; the layout comes from the annotation,
 * and onCreate only sets the title bar.
 */
package com.obdetra.sport.activity;

import android.os.Bundle;

import com.obdetra.sport.R;

import org.xutils.view.annotation.ContentView;

/**
 * 没有登录的时候搜索手环页面
 * 
 */
@ContentView(R.layout.activity_search_bracelet_not_login)
public class SearchBraceletNotLoginActivity extends TitleActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(this, R.string.title_func_search_bracelet);
	}

}
