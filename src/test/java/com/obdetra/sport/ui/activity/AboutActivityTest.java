/*
 * Opens the about screen, checks that its version label reads V1.0.0, and checks that the back
 * button finishes the activity.
 */
package com.obdetra.sport.ui.activity;

import android.widget.TextView;

import com.obdetra.sport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheAppVersionAndGoesBack() {
        // setup() runs create, start and resume, so the views exist before they are looked up.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
