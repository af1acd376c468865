/*
 * Checks the About screen reached through the consent setup, and the feedback helper. The first
 * test registers documents and the about activity with ConsentSdk, lets AppLockManager report
 * which activity class to open, and builds it. It then checks colours, row visibility and what
 * each row starts. Each click is matched with the next intent ShellTests.nextStarted returns, so
 * clicks and checks must stay paired in order.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.garsator.patternlock.fingerprintpassword.R;
import com.garsator.patternlock.fingerprintpassword.utlis.AppUtils;

import net.valvinex.common.internal.consent.ConsentAboutConfiguration;
import net.valvinex.common.internal.consent.ConsentSdk;
import net.valvinex.common.internal.consent.ConsentViewerConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valvinex.applocker.AppLockManager;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = ShellTests.freshApp();
    }

    @Test
    public void rowsReachStoreMailAndDocuments() {
        // Registers the two documents that the terms and privacy rows are expected to open, and
        // names AboutActivity as the about activity.
        ConsentSdk.initWith(app, new ConsentViewerConfiguration()
                .withTosDocument("https://docs.test/tos").withPolicyDocument("https://docs.test/policy"),
                new ConsentAboutConfiguration().activity(AboutActivity.class));
        Class<?> about = AppLockManager.instance(app).getActivityAbout();
        // asSubclass throws ClassCastException if the class AppLockManager reports is not an
        // AboutActivity, so the test fails before any check.
        AboutActivity activity = (AboutActivity) Robolectric.buildActivity(about.asSubclass(AboutActivity.class)).setup().get();
        int primary = ContextCompat.getColor(app, R.color.primary);
        Toolbar toolbar = activity.findViewById(net.valvinex.support.ui.R.id.obs_about_toolbar);
        // The toolbar is expected to carry a ColorDrawable; any other background type fails the
        // cast.
        assertEquals(primary, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(primary, activity.getWindow().getStatusBarColor());
        assertEquals(View.GONE, row(activity, net.valvinex.support.ui.R.id.obs_about_help).getVisibility());
        assertEquals("1.0", ((TextView) row(activity, net.valvinex.support.ui.R.id.obs_about_version)).getText().toString());

        // Rate and update are both expected to open the same store page for this package.
        String store = "market://details?id=" + app.getPackageName();
        row(activity, net.valvinex.support.ui.R.id.obs_about_rate).performClick();
        assertEquals(store, ShellTests.nextStarted().getDataString());
        row(activity, net.valvinex.support.ui.R.id.obs_about_update).performClick();
        assertEquals(store, ShellTests.nextStarted().getDataString());

        row(activity, net.valvinex.support.ui.R.id.obs_about_feedback).performClick();
        // Feedback is wrapped in a chooser; the actual mail intent is its EXTRA_INTENT and must
        // address only the feedback address from resources.
        Intent chooser = ShellTests.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{app.getString(R.string.email_feedback)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        row(activity, net.valvinex.support.ui.R.id.obs_about_tos).performClick();
        assertEquals("https://docs.test/tos", ShellTests.nextStarted().getDataString());
        row(activity, net.valvinex.support.ui.R.id.obs_about_privacy).performClick();
        assertEquals("https://docs.test/policy", ShellTests.nextStarted().getDataString());
    }

    @Test
    public void feedbackFromTheApplicationContextOpensTheChooser() {
        // Calls the helper with the Application instead of an Activity, checking that it still
        // starts a chooser from a context that is not an activity.
        AppUtils.sendFeedback(app, app.getString(R.string.email_feedback));
        assertEquals(Intent.ACTION_CHOOSER, ShellTests.nextStarted().getAction());
    }

    /**
     * Returns null for an id not in the layout, so a renamed row fails the test with a
     * NullPointerException.
     */
    private static View row(AboutActivity activity, int id) {
        return activity.findViewById(id);
    }
}
