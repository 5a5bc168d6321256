/*
 * Sets up the shared title bar, putting in the title text and making the back button finish the
 * page.
 */
package com.obdetra.sport.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obdetra.sport.R;

/**
 * 带标题栏（返回按钮 + 标题）的页面，布局中 include @layout/title_bar
 */
public class TitleActivity extends BaseActivity {

    /**
     * Looks up R.id.tv_title and R.id.ib_back in the given activity, so its layout must already
     * contain the title bar.
     */
    protected void initTitleBar(final Activity activity, int titleId) {
        TextView tvTitle = (TextView) activity.findViewById(R.id.tv_title);
        // A titleId of 0 keeps whatever text the layout gives the title.
        if (titleId != 0) {
            tvTitle.setText(titleId);
        }
        activity.findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
