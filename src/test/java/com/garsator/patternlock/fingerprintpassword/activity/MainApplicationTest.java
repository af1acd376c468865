/*
 * Tests MainApplication startup: onCreate must wire the preference, image-loader, message-center,
 * app-lock and notification singletons, and mergeMultiProcessStore must copy settings from the
 * multi-process MMKV store into the app's own preferences. The merge only happens during onCreate
 * while the first-launch flag is set, after which the flag is cleared.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garsator.patternlock.fingerprintpassword.config.RxPreference;
import com.garsator.patternlock.fingerprintpassword.utlis.AppPreference;
import com.tencent.mmkv.MMKV;

import net.valvinex.support.ui.ObSplashPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import unnamed.ImageLoaders;
import unnamed.MessageCenter;
import valvinex.applocker.AppLockManager;
import valvinex.applocker.pref.Prefs;
import valvinex.messagesecurity.notificationhide.NmNotifyManager;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    private MainApplication app;

    @Before
    public void setUp() {
        // freshApp resets AppPreference, so the first-launch flag checked later starts from this
        // test's state.
        app = (MainApplication) ShellTests.freshApp();
    }

    @Test
    public void startRunsTheWholeChain() {
        // Called again by hand after freshApp, so the whole start chain runs against the reset
        // singletons.
        app.onCreate();
        assertNotNull(RxPreference.get());
        assertEquals("gad,cp", RxPreference.get().getPriority());
        assertNotNull(ImageLoaders.getInstance().getLoader());
        MessageCenter center = MessageCenter.getInstance(app);
        assertEquals(SplashActivity.class, center.activity);
        assertNotNull(center.trackListener);
        assertNotNull(center.nativeAdLoader);
        AppLockManager manager = AppLockManager.instance(app);
        assertEquals(MainActivity.class, manager.getActivityMainAppLock());
        assertEquals(AboutActivity.class, manager.getActivityAbout());
        assertNotNull(manager.getAdLoader());
        assertEquals(SplashActivity.class, NmNotifyManager.getInstance().getActivityMainAppLock());
        assertFalse(AppPreference.getInstance().isFirstApp());
    }

    @Test
    public void firstLaunchCopiesTheOldStoresOnce() {
        MMKV.initialize(app);
        MMKV store = MMKV.mmkvWithID("MultiProcessKV", MMKV.MULTI_PROCESS_MODE);
        // The test's store is installed as AppLockManager.multiProcessStore so the merge reads the
        // same instance the values are written into.
        AppLockManager.multiProcessStore = store;
        store.putString("pre_lockedApps", "a.b;c.d");
        store.putLong("pre_lockDelay", 5000L);
        store.putString("pre_lock_pattern_password", "hash");
        store.putInt("preferences_theme_pattern_id", 7);
        store.putBoolean("preferences_vibrate", true);
        store.putBoolean("pre_enable_intruder", true);
        // The consent flag is written to the default preferences file, the package name plus
        // _preferences, from which the first-launch start carries it into ObSplashPreference.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("spl_agree_policy", true).commit();

        app.mergeMultiProcessStore();

        assertEquals(new HashSet<>(Arrays.asList("a.b", "c.d")), Prefs.lockedApps(app));
        assertEquals(5000L, Prefs.getLockDelay(app));
        assertEquals("hash", Prefs.patternPassword(app));
        assertEquals(7, Prefs.getThemePatternId(app));
        // Start count reads 1 although the store held none, so the merge sets it itself.
        assertEquals(1, Prefs.startCount(app));
        assertTrue(Prefs.enabledVibrate(app));
        assertTrue(PrefsMesageSecurity.isEnabledDetectingIntruder(app));

        // the start copies and carries the policy over on the first launch only
        AppPreference.getInstance().setFirstApp(true);
        app.onCreate();
        assertTrue(new ObSplashPreference(app).isAcceptPolicy());
        assertFalse(AppPreference.getInstance().isFirstApp());
        Prefs.setLockDelay(app, 1L);
        app.onCreate();
        assertEquals(1L, Prefs.getLockDelay(app));
    }
}
