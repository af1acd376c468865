/*
 * Tests ResultActivity, the screen shown after a battery boost: its text depends on the
 * k_is_optimized extra and the stored time increment, it offers a rating panel, and its toolbar
 * navigation closes it.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.garsator.patternlock.fingerprintpassword.R;
import com.garsator.patternlock.fingerprintpassword.utlis.AppPreference;
import com.norretor.battery.optimize.BatteryPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = ShellTests.freshApp();
    }

    /**
     * Builds and resumes the screen with the given k_is_optimized extra.
     */
    private ActivityController<ResultActivity> start(boolean optimized) {
        Intent intent = new Intent(app, ResultActivity.class).putExtra("k_is_optimized", optimized);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup();
    }

    @Test
    public void showsTheGainRatesAndGoesBack() {
        // The increment is in seconds and is shown in whole minutes: 150 s becomes 2m, dropping
        // the remaining 30 s.
        BatteryPrefManager.get(app).setTimeIncrement(150);
        ActivityController<ResultActivity> controller = start(false);
        ResultActivity result = controller.get();
        assertEquals(app.getString(R.string.battery_save_power_extended_time) + " 2m", result.tvResult.getText().toString());
        assertEquals(app.getString(R.string.battery_saver), result.getSupportActionBar().getTitle());
        ShellTests.idle(10);
        assertEquals(View.GONE, result.matrixNativeadView.getVisibility());

        // The rating click opens the store page, shows the guide toast and marks the app rated.
        // The rating panel stays until the next resume, which hides it because the app is now
        // rated.
        result.tvPositive.performClick();
        assertEquals("market://details?id=" + app.getPackageName(), ShellTests.nextStarted().getDataString());
        assertEquals(app.getString(net.valvinex.support.ui.R.string.obs_rate_guide), ShadowToast.getTextOfLatestToast());
        assertTrue(AppPreference.getInstance().isRated());
        assertEquals(View.VISIBLE, result.viewContainerRate.getVisibility());
        controller.pause().resume();
        assertEquals(View.GONE, result.viewContainerRate.getVisibility());

        // The toolbar's navigation button is an ImageButton child, so every ImageButton is
        // clicked; this must finish the activity.
        for (int i = 0; i < result.toolbar.getChildCount(); i++) {
            if (result.toolbar.getChildAt(i) instanceof ImageButton) {
                result.toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(result.isFinishing());
    }

    /**
     * The optimized text wins in two cases: the extra is true even with 150 s gained, or the extra
     * is false but 59 s is under one minute.
     */
    @Test
    public void optimizedOrUnderAMinuteSaysOptimized() {
        String optimized = app.getString(R.string.battery_result_optimized);
        BatteryPrefManager.get(app).setTimeIncrement(150);
        assertEquals(optimized, start(true).get().tvResult.getText().toString());
        BatteryPrefManager.get(app).setTimeIncrement(59);
        assertEquals(optimized, start(false).get().tvResult.getText().toString());
    }
}
