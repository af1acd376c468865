/*
 * Tests SplashActivity: the consent panel is shown until the policy is accepted, notification
 * extras of each incoming intent are written to AppPreference flags, and after a delay the splash
 * opens SetupPasswordActivityAppLock and finishes. The last test drives SplashAdController's
 * native-ad path by hand.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsator.patternlock.fingerprintpassword.R;
import com.garsator.patternlock.fingerprintpassword.utlis.AppPreference;

import net.valvinex.support.ui.ObSplashPreference;
import net.valvinex.support.ui.SplashAdConfig;
import net.valvinex.support.ui.SplashAdController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import valvinex.applocker.SetupPasswordActivityAppLock;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = ShellTests.freshApp();
    }

    @Test
    public void consentThenSplashOpensPasswordSetup() {
        // The extra must be copied into the message-security flag as soon as the activity is
        // created.
        Intent intent = new Intent(app, SplashActivity.class).putExtra("k_message_security_noti", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(AppPreference.getInstance().isMessageSecurityNoti());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.obs_splash_consent).getVisibility());
        String consent = ((TextView) splash.findViewById(R.id.obs_splash_consent_text)).getText().toString();
        // The consent text is passed as the message, so a failure shows what was actually
        // displayed.
        assertTrue(consent, consent.contains("Terms of Service") && consent.contains("Privacy Policy"));

        // Accepting stores the consent and hides the panel, which starts the delayed hand-off.
        splash.findViewById(R.id.obs_splash_accept).performClick();
        assertTrue(new ObSplashPreference(app).isAcceptPolicy());
        assertEquals(View.GONE, splash.findViewById(R.id.obs_splash_consent).getVisibility());
        // At 4000 ms after acceptance the splash is still open; by 5500 ms it has opened password
        // setup and finished, so the hand-off falls between the two.
        ShellTests.idle(4000);
        assertFalse(splash.isFinishing());
        ShellTests.idle(1500);
        assertEquals(SetupPasswordActivityAppLock.class.getName(), ShellTests.nextStartedClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void acceptedSplashSkipsConsentAndEachIntentResetsTheFlags() {
        new ObSplashPreference(app).setAcceptPolicy();
        Intent intent = new Intent(app, SplashActivity.class)
                .putExtra("k_notify_cleaner_noti", true).putExtra("clear_notifi", true);
        // The policy was accepted beforehand, so the consent panel is hidden from the start.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        assertEquals(View.GONE, controller.get().findViewById(R.id.obs_splash_consent).getVisibility());
        assertTrue(AppPreference.getInstance().isNotifyCleanerNoti());
        assertTrue(AppPreference.getInstance().isClearNotifi());

        // The new intent carries only the message-security extra, and the other two flags turn
        // false, so each intent rewrites all three flags instead of adding to them.
        controller.newIntent(new Intent(app, SplashActivity.class).putExtra("k_message_security_noti", true));
        assertTrue(AppPreference.getInstance().isMessageSecurityNoti());
        assertFalse(AppPreference.getInstance().isNotifyCleanerNoti());
        assertFalse(AppPreference.getInstance().isClearNotifi());
        // Without consent to wait for, 5100 ms after creation is enough for the hand-off.
        ShellTests.idle(5100);
        assertEquals(SetupPasswordActivityAppLock.class.getName(), ShellTests.nextStartedClass());
    }

    @Test
    public void splashAdWithoutATypeLoadsAndShowsOnTheNativePath() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The config names only the next activity and sets no ad type, which is the case this test
        // covers.
        SplashAdController controller = new SplashAdController(splash,
                new SplashAdConfig().setNextActivity(SetupPasswordActivityAppLock.class));
        controller.loadAndShow();
        // With no type, loadAndShow takes the native path and creates cpNativeAd.
        assertNotNull(controller.cpNativeAd);
        // What a load listener does when an ad fills.
        controller.adLoaded = true;
        // With adLoaded true, showAdIfReady moves on to the next activity and finishes the splash.
        controller.showAdIfReady();
        assertEquals(SetupPasswordActivityAppLock.class.getName(), ShellTests.nextStartedClass());
        assertTrue(splash.isFinishing());
    }
}
