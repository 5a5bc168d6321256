/*
 * Lets the user pick metric or British units for length and for weight, each stored as a boolean
 * in AppSP under unitLengthMetricSystem and unitWeightMetricSystem. init reads both flags and
 * shows the check image on the chosen option of each pair, hiding the other. onResume and every
 * option click run init, and each click first writes the new flag.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_unit_setting)
public class UnitSettingActivity extends TitleActivity {

    BleBracelet bleBracelet;

    @ViewInject(R.id.imgv_length_metric_system)
    private ImageView imgvLengthMetricSystem;
    @ViewInject(R.id.imgv_length_british_system)
    private ImageView imgvLengthBritishSystem;
    @ViewInject(R.id.imgv_weight_metric_system)
    private ImageView imgvWeightMetricSystem;
    @ViewInject(R.id.imgv_weight_british_system)
    private ImageView imgvWeightBritishSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar(this, R.string.title_unit_setting);

        bleBracelet = BleBraceletSP.getBleBracelet(this);
    }

    /**
     * init runs here rather than in onCreate, so the marks are reread from AppSP each time the
     * screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void init() {

        // Both flags default to true, so a user who has never chosen sees metric selected for both
        // length and weight.
        boolean isLengthMetricSystem = AppSP.getBoolean(this, "unitLengthMetricSystem", true);
        boolean isWeightMetricSystem = AppSP.getBoolean(this, "unitWeightMetricSystem", true);

        // One image of each pair ends up visible, and each pair is driven only by its own flag.
        if (isLengthMetricSystem) {
            imgvLengthMetricSystem.setVisibility(View.VISIBLE);
            imgvLengthBritishSystem.setVisibility(View.GONE);
        } else {
            imgvLengthBritishSystem.setVisibility(View.VISIBLE);
            imgvLengthMetricSystem.setVisibility(View.GONE);
        }

        if (isWeightMetricSystem) {
            imgvWeightBritishSystem.setVisibility(View.GONE);
            imgvWeightMetricSystem.setVisibility(View.VISIBLE);
        } else {
            imgvWeightBritishSystem.setVisibility(View.VISIBLE);
            imgvWeightMetricSystem.setVisibility(View.GONE);
        }
    }

    @Event(R.id.tv_length_metric_system)
    private void onClickLengthMetricSystem(View view) {
        // The flag is written before init so the redraw reads the new value; tapping an option
        // that is already selected just writes the same value again.
        AppSP.setBoolean(this, "unitLengthMetricSystem", true);
        init();
    }

    @Event(R.id.tv_length_british_system)
    private void onClickLengthBritishSystem(View view) {
        AppSP.setBoolean(this, "unitLengthMetricSystem", false);
        init();
    }

    @Event(R.id.tv_weight_metric_system)
    private void onClickWeightMetricSystem(View view) {
        AppSP.setBoolean(this, "unitWeightMetricSystem", true);
        init();
    }

    @Event(R.id.tv_weight_british_system)
    private void onClickWeightBritishSystem(View view) {
        AppSP.setBoolean(this, "unitWeightMetricSystem", false);
        init();
    }

}
