/*
 * Shared helpers for the activity tests: freshApp resets the shared state, idle advances the
 * paused main looper by a fixed time, and nextStarted and nextStartedClass pop the next activity
 * intent the application recorded, so each call consumes that intent.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garsator.patternlock.fingerprintpassword.utlis.AppPreference;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import butterknife.internal.DebouncingOnClickListener;

import valvinex.applocker.AppLockManager;

/**
 * Test support: singletons outlive a Robolectric test (one JVM, many application objects), so each
 * test points the shell's at its own application again, and re-arms ButterKnife's click debounce
 * whose re-arming post a previous test's looper may have dropped.
 */
final class ShellTests {

    static Application freshApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared before init so the preference singleton is not left holding the previous test's
        // instance.
        AppPreference.instance = null;
        AppPreference.init(app);
        // The app-lock manager keeps its context in a field, so it is pointed at this test's
        // application.
        AppLockManager.instance.mContext = app;
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // The field is static, hence the null receiver; setting it true lets the next click
            // through.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
        return app;
    }

    static void idle(long millis) {
        // idleFor moves the looper clock forward by the given time and runs every task due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String nextStartedClass() {
        Intent intent = nextStarted();
        // Returns null both when nothing was started and when the intent names no component.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
