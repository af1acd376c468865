/*
 * Robolectric tests for the recommended-lock list, the full app list and the theme gallery and
 * detail screens. setUp makes ParallelAsyncTaskMS run its tasks inline, so lists are loaded by the
 * time setup() returns. It also reloads the theme from fresh preferences, and tearDown restores
 * the executor. install adds a labelled package with an icon. lastSync reads the newest broadcast,
 * which must be the sync action sent to this app's own package with the locked set as an extra.
 * Each change to the locked set is checked twice: once in Prefs and once in that broadcast.
 */
package valvinex.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsator.patternlock.fingerprintpassword.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import unnamed.PasswordHasher;
import valvinex.applocker.features.theme.Theme;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.features.theme.ThemeServer;
import valvinex.applocker.pref.Prefs;
import valvinex.messagesecurity.utils.ParallelAsyncTaskMS;

@RunWith(RobolectricTestRunner.class)
public class LockListsAndThemesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Executor executor;

    @Before
    public void setUp() {
        // The real executor is kept so tearDown can put it back for other tests.
        executor = ParallelAsyncTaskMS.executor;
        // Tasks run at once on the calling thread, so adapters are filled by the time setup()
        // returns.
        ParallelAsyncTaskMS.executor = Runnable::run;
        // Clearing the cached theme makes loadTheme read it again rather than reuse one from an
        // earlier test.
        ThemeManager.instance().theme = null;
        ThemeManager.instance().loadTheme(app);
    }

    @After
    public void tearDown() {
        ParallelAsyncTaskMS.executor = executor;
        AppLockManager.instance = null;
        ThemeManager.instance().theme = null;
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Each installed app also gets an icon, so rows that load one find it.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> lastSync() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked: the newest sync must match the current locked set.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("intent_sync_locked_apps", last.getAction());
        assertEquals(app.getPackageName(), last.getPackage());
        // The locked set travels as a serializable HashSet under this key.
        return (HashSet<String>) last.getSerializableExtra("intent_sync_locked_apps_key");
    }

    /** Installed recommended apps are listed once each; one tap locks those still checked. */
    @Test
    public void recommendListLocksCheckedAppsInOneTap() {
        install("com.whatsapp", "WhatsApp");
        install("com.kakao.talk", "KakaoTalk");
        // Only installed recommended apps are listed, so these two give two rows.
        RecommendLockActivityAppLock activity = Robolectric.buildActivity(RecommendLockActivityAppLock.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not fixed, so the position of the KakaoTalk row is looked up in the adapter
        // before clicking it.
        int kakao = "com.kakao.talk".equals(activity.adapter.getApps().get(0).getPackageName()) ? 0 : 1;
        // Rows start checked, so this click unchecks KakaoTalk while WhatsApp stays checked.
        list.performItemClick(null, kakao, kakao);

        // The one-tap button locks every row still checked, saves and syncs the set, then opens
        // MainActivity.
        activity.findViewById(R.id.tv_one_tap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HashSet<String> locked = Prefs.lockedApps(app);
        assertTrue(locked.contains("com.whatsapp"));
        assertFalse(locked.contains("com.kakao.talk"));
        assertEquals(locked, lastSync());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Every launchable app is listed with its lock state; a tap toggles, saves and tells the service. */
    @Test
    public void appListTogglesLocks() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Two other apps plus this app's own package; the own package is already installed, so
        // only the others are added.
        for (String pkg : new String[] {"com.example.chat", "com.example.bank", app.getPackageName()}) {
            if (!pkg.equals(app.getPackageName())) {
                // substring(12) drops the "com.example." prefix, leaving labels "chat" and "bank".
                install(pkg, pkg.substring(12));
            }
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = pkg;
            resolve.activityInfo.name = pkg + ".Main";
            resolve.activityInfo.applicationInfo = new ApplicationInfo();
            resolve.activityInfo.applicationInfo.packageName = pkg;
            resolve.nonLocalizedLabel = pkg.substring(12);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
        }
        HashSet<String> before = new HashSet<>();
        before.add("com.example.chat");
        // chat starts locked so the list has to show both states.
        Prefs.setLockedApps(app, before);

        AppListActivityAppLock activity = Robolectric.buildActivity(AppListActivityAppLock.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_apps);
        // The app's own launcher entry is left out, leaving two rows.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("bank", activity.adapter.getItem(0).getName());
        assertFalse(activity.adapter.getItem(0).isProtected());
        assertTrue(activity.adapter.getItem(1).isProtected());

        // Tapping an unlocked row locks it, saves the set and broadcasts it.
        list.performItemClick(null, 0, 0);
        assertTrue(Prefs.lockedApps(app).contains("com.example.bank"));
        assertEquals(Prefs.lockedApps(app), lastSync());
        // Tapping a locked row unlocks it, and the sync broadcast no longer carries it.
        list.performItemClick(null, 1, 1);
        assertFalse(Prefs.lockedApps(app).contains("com.example.chat"));
        assertFalse(lastSync().contains("com.example.chat"));
    }

    /** The gallery lists the bundled themes and opens a detail; applying a theme without its password asks for one. */
    @Test
    public void themeGalleryDetailAndApply() {
        // A pattern password exists but no PIN, which decides which theme applies at once and
        // which asks for a password.
        Prefs.setPatternPassword(app, PasswordHasher.hash("0125"));
        ThemeActivityAppLock gallery = Robolectric.buildActivity(ThemeActivityAppLock.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridView);
        assertTrue(grid.getAdapter().getCount() > 1);
        // The gallery stores how many themes it showed.
        assertEquals(grid.getAdapter().getCount(), Prefs.getLastThemeCount(app));
        // A tap opens the detail screen for a result with request code 100.
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        ShadowActivity.IntentForResult detailIntent = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(ThemeDetailActivityAppLock.class.getName(), detailIntent.intent.getComponent().getClassName());
        assertEquals(100, detailIntent.requestCode);

        // A pattern theme: a pattern exists, so it applies at once (previews stay off the network).
        Theme pattern = ThemeServer.themes(app).get("4");
        // Without a preview address the detail screen loads nothing from the network.
        pattern.setPreviewUrl(null);
        ThemeDetailActivityAppLock detail = Robolectric.buildActivity(ThemeDetailActivityAppLock.class, detailFor(pattern)).setup().get();
        detail.findViewById(R.id.tv_apply).performClick();
        // Applying makes theme 4 current, returns RESULT_OK and closes the detail screen.
        assertEquals(4, ThemeManager.instance().getTheme().getId());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());

        // A PIN theme without a PIN: password setup for result, then the detail closes.
        Theme pin = ThemeServer.themes(app).get("0");
        pin.setPreviewUrl(null);
        detail = Robolectric.buildActivity(ThemeDetailActivityAppLock.class, detailFor(pin)).setup().get();
        detail.findViewById(R.id.tv_apply).performClick();
        ShadowActivity.IntentForResult setup = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ChangePasswordActivityAppLock.class.getName(), setup.intent.getComponent().getClassName());
        // Mode 0 is passed for setup, along with the id of the theme in use, 4, so the previous
        // theme can be returned to.
        assertEquals(0, setup.intent.getIntExtra("intent_mode", -1));
        assertEquals(4, setup.intent.getIntExtra("intent_pre_theme_id", -1));
        // No PIN exists yet at this point.
        assertTrue(TextUtils.isEmpty(Prefs.pinPassword(app)));
        // A successful setup result closes the detail screen.
        shadowOf(detail).receiveResult(setup.intent, Activity.RESULT_OK, new Intent().putExtra("setUpSuccessfull", true));
        assertTrue(detail.isFinishing());
        // Lets work posted with a delay after closing run before the next screen is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // A theme whose package is not installed is fetched from the store, not applied.
        Theme sea = ThemeServer.themes(app).get("9");
        sea.setPreviewUrl(null);
        // The theme in use is noted so the test can show the store path leaves it unchanged.
        int inUse = ThemeManager.instance().getTheme().getId();
        detail = Robolectric.buildActivity(ThemeDetailActivityAppLock.class, detailFor(sea)).setup().get();
        TextView apply = detail.findViewById(R.id.tv_apply);
        // A theme whose package is not installed shows "download" on the apply button.
        assertEquals(detail.getString(R.string.download), apply.getText().toString());
        apply.performClick();
        Intent store = shadowOf(detail).getNextStartedActivity();
        // The click opens the store page for the theme's package, leaves the current theme in
        // place and keeps the detail screen open.
        assertEquals("market://details?id=" + sea.getPackageName(), store.getDataString());
        assertEquals(inUse, ThemeManager.instance().getTheme().getId());
        assertFalse(detail.isFinishing());
    }

    /**
     * The detail screen reads the theme as a parcelable under "Theme", inside a bundle under the
     * extra "bundle".
     */
    private Intent detailFor(Theme theme) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Theme", theme);
        return new Intent(app, ThemeDetailActivityAppLock.class).putExtra("bundle", bundle);
    }
}
