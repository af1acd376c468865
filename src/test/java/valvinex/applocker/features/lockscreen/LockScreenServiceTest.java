/*
 * Tests the lock-screen service through its AIDL binder and the overlay it shows. Repeated show
 * calls reuse an overlay that is still up, the right PIN dismisses it, and the next show builds a
 * new one. Without the lock-screen password option the overlay hides its PIN pad and closes on a
 * tap. Prefs and the theme are set before the service or overlay is created.
 */
package valvinex.applocker.features.lockscreen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ILockScreenService;
import unnamed.LockScreenOverlay;
import unnamed.PasswordHasher;
import valvinex.applocker.R;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showKeepsOneLockScreenUntilTheRightPinClosesIt() throws Exception {
        Prefs.setLockType(app, 0);
        Prefs.setPinPassword(app, PasswordHasher.hash("2580"));
        Prefs.enabledPasswordOnLockscreen(app, true);
        ThemeManager.instance().loadTheme(app);
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        // For a binder from the same process, Stub.asInterface returns the local implementation,
        // so calls run directly on the service.
        ILockScreenService binder = ILockScreenService.Stub.asInterface(service.onBind(null));

        binder.show();
        shadowOf(getMainLooper()).idle();
        LockScreenOverlay first = service.lockScreen;
        assertTrue(first.rootView.isAttachedToWindow());
        // A second show while the first overlay is attached must keep the same instance rather
        // than stack another window.
        binder.show();
        shadowOf(getMainLooper()).idle();
        assertSame(first, service.lockScreen);

        // Keys 2, 5, 8 and 0 spell the PIN whose hash was stored above.
        for (int key : new int[] {R.id.iv_num_2, R.id.iv_num_5, R.id.iv_num_8, R.id.iv_num_0}) {
            first.pinView.findViewById(key).performClick();
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(first.isDismissed());

        // After the dismissal, show must build a fresh overlay.
        binder.show();
        shadowOf(getMainLooper()).idle();
        assertNotSame(first, service.lockScreen);
    }

    @Test
    public void withoutItsPasswordTheLockScreenHasNoPadAndATapClosesIt() {
        // The lock-screen password option is never turned on here, so the overlay shows no PIN
        // pad.
        Prefs.setLockType(app, 0);
        ThemeManager.instance().loadTheme(app);
        LockScreenOverlay lockScreen = new LockScreenOverlay(app);
        lockScreen.show();
        assertEquals(View.GONE, lockScreen.pinView.getVisibility());
        lockScreen.contentView.performClick();
        assertTrue(lockScreen.isDismissed());
    }
}
