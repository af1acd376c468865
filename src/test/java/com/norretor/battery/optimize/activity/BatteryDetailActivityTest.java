/*
 * Tests BatteryDetailActivity: setUp sends a sticky battery broadcast with fixed readings,
 * BatteryDetailActivity.start launches the screen, open checks that the started intent targets it
 * and builds it, and text reads a TextView's string.
 */
package com.norretor.battery.optimize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.norretor.battery.optimize.R;
import com.norretor.commons.utils.PowerProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class BatteryDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Frames follow the looper clock, so the endless spinner does not hold idle() forever.
        ShadowChoreographer.setPaused(true);
        // Clearing the PowerProfile singleton makes each test read the profile afresh.
        PowerProfile.instance = null;
        // Sticky, so the activity receives these readings when it registers. The values are traced
        // in the assertions: temperature 312 shows as 31.2°C and voltage 4200 as 4.20 V.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    }

    private Activity open(Intent started) {
        assertEquals(BatteryDetailActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BatteryDetailActivity.class, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheBatteryReadingAndRunTimes() {
        BatteryDetailActivity.start(app);
        Activity activity = open(shadowOf(app).getNextStartedActivity());

        int capacity = (int) PowerProfile.getInstance(app).getBatteryCapacity();
        assertTrue(capacity > 0);
        // The scale row shows the profile's battery capacity in mAh.
        assertEquals(capacity + " mAh", text(activity, R.id.scale));
        // Level 50 of scale 100 gives half the capacity with integer division, for example 3000
        // becomes 1500 mAh.
        assertEquals(capacity * 50 / 100 + " mAh", text(activity, R.id.level));
        assertEquals("31.2°C", text(activity, R.id.temperature));
        // The health constant is shown by its name.
        assertEquals("OVERHEAT", text(activity, R.id.health));
        assertEquals("4.20 V", text(activity, R.id.voltage));
        assertEquals("Li-ion", text(activity, R.id.technology));
        for (int id : new int[] {R.id.phone, R.id.web, R.id.music, R.id.video, R.id.airplane}) {
            // Each estimated run time must be whole hours and minutes.
            assertTrue(text(activity, id), text(activity, id).matches("\\d+h \\d+m"));
        }
    }

    @Test
    public void givenTemperatureReplacesTheReading() {
        // A temperature string passed to start is shown instead of the broadcast reading.
        BatteryDetailActivity.start(app, "40°C");
        assertEquals("40°C", text(open(shadowOf(app).getNextStartedActivity()), R.id.temperature));
    }

    /** "cpu.awake" is gone from current platform profiles: a zero would make the airplane time endless. */
    @Test
    public void missingPowerValuesFallBackToNonZeroDefaults() {
        PowerProfile profile = PowerProfile.getInstance(app);
        // The CPU-awake power must be positive, and so must the derived discharge time for one
        // percent.
        assertTrue(profile.getAveragePower(PowerProfile.POWER_CPU_AWAKE) > 0);
        assertTrue(PowerProfile.getDischargingTimeForOnePercent(app) > 0);
    }
}
