/*
 * Tests AppLockManager.init and the crash handler it installs. init copies settings from the old
 * shared preferences into the multi-process store and marks the copy done. It also sets up a
 * cached HTTP client and a theme, starts LockService and registers a receiver for theme switches.
 * The handler restarts through RecoveryService for a known failure and passes any other failure to
 * the handler that was installed before init.
 */
package valvinex.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.services.LockService;
import valvinex.applocker.services.RecoveryService;

@RunWith(RobolectricTestRunner.class)
public class AppLockManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * init replaces the process-wide default handler, so the one seen before any test is kept here
     * and restored in tearDown.
     */
    private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() {
        // Clears the singleton so each init runs from the start.
        AppLockManager.instance = null;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        AppLockManager.instance = null;
    }

    @Test
    public void initMovesOldSettingsIntoMmkvAndStartsTheLockService() {
        // A value in the old preferences that init should carry over.
        app.getSharedPreferences("appLocker2", 0).edit().putString("pre_lucky_num", "77").commit();
        // Clears the preferences named after the multi-process store so no copiedFromOld flag is
        // left from an earlier run.
        app.getSharedPreferences("mmkv_MultiProcessKV", 0).edit().clear().commit();
        shadowOf(app).clearStartedServices();

        AppLockManager.init(app);

        assertEquals("77", AppLockManager.multiProcessStore.decodeString("pre_lucky_num"));
        // Marks the copy as done.
        assertTrue(AppLockManager.multiProcessStore.decodeBool("copiedFromOld", false));
        assertNotNull(AppLockManager.getHttpClient().cache());
        assertNotNull(ThemeManager.instance().getTheme());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("intent_switch_theme")));
    }

    @Test
    public void crashHandlerRestartsThroughRecoveryOnlyForKnownFailures() {
        final List<Throwable> passedOn = new ArrayList<>();
        // Installed before init, so this recording handler is the one init passes unknown failures
        // on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        AppLockManager.init(app);
        shadowOf(app).clearStartedServices();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        // An IllegalStateException whose message names TimeoutException counts as known:
        // RecoveryService is started and nothing is passed on.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("java.util.concurrent.TimeoutException"));
        assertEquals(RecoveryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(passedOn.isEmpty());

        // Any other message goes on to the earlier handler.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("something else"));
        assertFalse(passedOn.isEmpty());
    }
}
