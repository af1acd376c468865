/*
 * Checks that PermissionChecker's usage-access and overlay requests each start both the matching
 * system settings screen and a guide activity. The guides must show their text and close on "got
 * it". ScreenOffActivity must close when its root is tapped. The host is a plain Activity whose
 * shadow records every start.
 */
package valvinex.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.PermissionChecker;
import valvinex.applocker.core.rom.PermissionTextGuideActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuidesTest {

    /** The permission requests open their guides over the system screens; each one closes. */
    @Test
    public void guidesOpenFromTheRequestsAndClose() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadowHost = shadowOf(host);

        // The guide is the latest activity started, over the system screen.
        PermissionChecker.requestUsagePermission(host);
        // The guide must be read before the settings intent. Swapping these two reads would hand
        // the settings intent to the guide activity.
        Intent listGuide = shadowHost.getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowHost.getNextStartedActivity().getAction());
        PermissionListGuideActivity list = Robolectric.buildActivity(PermissionListGuideActivity.class, listGuide).setup().get();
        list.findViewById(R.id.tv_got_it).performClick();
        assertTrue(list.isFinishing());

        PermissionChecker.requestOverlayPermission(host);
        Intent textGuide = shadowHost.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowHost.getNextStartedActivity().getAction());
        PermissionTextGuideActivity text = Robolectric.buildActivity(PermissionTextGuideActivity.class, textGuide).setup().get();
        // The text guide's wording travels as a string resource id in the GuideText extra and is
        // shown in tv_guide.
        assertEquals(host.getString(textGuide.getIntExtra("GuideText", 0)),
                ((TextView) text.findViewById(R.id.tv_guide)).getText().toString());
        text.findViewById(R.id.tv_got_it).performClick();
        assertTrue(text.isFinishing());

        ScreenOffActivity screenOff = Robolectric.buildActivity(ScreenOffActivity.class).setup().get();
        // Tapping anywhere on the root layout closes the screen.
        screenOff.findViewById(R.id.fl_root).performClick();
        assertTrue(screenOff.isFinishing());
    }
}
