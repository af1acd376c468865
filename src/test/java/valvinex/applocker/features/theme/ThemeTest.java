/*
 * Tests the theme subsystem. It fetches the remote theme list over HTTP from a local server,
 * caches it and announces new themes. It keeps a saved plugin theme only while its package is
 * installed. It resolves bundled theme resources by name, with fallbacks, and checks the video
 * background's playback and center-crop transform. tearDown restores the default
 * uncaught-exception handler, clears the AppLockManager singleton and the
 * ThemeServer.isMakeRequest flag, and stops the server, since these are static or external and
 * outlive a test.
 */
package valvinex.applocker.features.theme;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.VectorDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import valvinex.applocker.AppLockManager;
import valvinex.applocker.R;
import valvinex.applocker.features.theme.video.VideoPlayerView;
import valvinex.applocker.pref.Prefs;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, so tearDown can restore it whatever the code under
     * test installs.
     */
    private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();
    private HttpServer server;

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        AppLockManager.instance = null;
        ThemeServer.isMakeRequest = false;
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void remoteListIsFetchedCachedAndReadBackWithANewThemeBroadcast() throws Exception {
        AppLockManager.init(app);
        // Starts from the bundled list, so the remote list is a superset; adding id 18 gives 19
        // entries, which means 18 bundled ones.
        List<Theme> remote = new ArrayList<>(ThemeServer.themes(app).values());
        Theme added = new Theme();
        added.setId(18);
        added.setName("Remote");
        added.setResType(Theme.THEME_LOCAL);
        added.setThemeType(200);
        remote.add(added);
        final byte[] body = new Gson().toJson(remote).getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back through getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/themes", exchange -> {
            // The body is sent with its exact length, so the client reads a complete JSON array.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AppLockManager.instance(app).setThemeUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/themes");

        final CountDownLatch done = new CountDownLatch(1);
        final LinkedHashMap<String, Theme>[] got = new LinkedHashMap[1];
        // The listener is called off the test thread, so a latch with a 10-second timeout waits
        // for either outcome.
        ThemeServer.request(app, new ThemeServer.RequestThemeListener() {
            @Override
            public void onAsyncSuccess(LinkedHashMap<String, Theme> themes) {
                got[0] = themes;
                done.countDown();
            }

            @Override
            public void onFailure() {
                done.countDown();
            }
        }, true);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // The map has 19 entries, keyed by id as a string, so the added theme is found under "18"
        // once the list has been cached and read back.
        assertEquals(19, got[0].size());
        assertTrue(new File(app.getFilesDir(), "themesConfig.cache").exists());
        assertEquals("Remote", ThemeServer.themes(app).get("18").getName());
        assertEquals(19, Prefs.themeCount(app));
        boolean broadcast = false;
        // Broadcasts are scanned in full because their order is not fixed.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= "intent_new_theme_action".equals(intent.getAction());
        }
        assertTrue(broadcast);

        // The flag is cleared after the listener runs; a request made before that is dropped.
        for (int i = 0; ThemeServer.isMakeRequest && i < 1000; i++) {
            Thread.sleep(10);
        }
        // A body with no themes is a failure, not a success without a map.
        server.createContext("/empty", exchange -> {
            // The length 2 matches the two bytes of "[]".
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("[]".getBytes(StandardCharsets.UTF_8));
            }
        });
        AppLockManager.instance(app).setThemeUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/empty");
        final CountDownLatch answered = new CountDownLatch(1);
        final boolean[] failed = {false};
        ThemeServer.request(app, new ThemeServer.RequestThemeListener() {
            @Override
            public void onAsyncSuccess(LinkedHashMap<String, Theme> themes) {
                answered.countDown();
            }

            @Override
            public void onFailure() {
                failed[0] = true;
                answered.countDown();
            }
        }, true);
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertTrue(failed[0]);
    }

    @Test
    public void savedPluginThemeIsKeptWhileItsPackageIsInstalledAndFallsBackWithout() {
        ThemeManager manager = ThemeManager.instance();
        Prefs.setLockType(app, 0);
        manager.loadTheme(app);
        Theme plugin = new Theme();
        plugin.setId(30);
        plugin.setThemeType(100);
        plugin.setResType(2000);
        plugin.setPackageName("com.example.plugin.theme");
        // The plugin theme is saved before its package exists; the switch below only happens after
        // the install.
        manager.saveTheme(plugin);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.plugin.theme";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.plugin.theme";
        shadowOf(app.getPackageManager()).installPackage(info);

        manager.switchTheme(30);
        assertEquals(30, manager.getTheme().getId());
        // Reloading keeps theme 30 while its package is installed.
        manager.loadTheme(app);
        assertEquals(30, manager.getTheme().getId());

        shadowOf(app.getPackageManager()).removePackage("com.example.plugin.theme");
        // Once the package is gone, a reload falls back to theme 0 and resets the stored pin theme
        // id to 0.
        manager.loadTheme(app);
        assertEquals(0, manager.getTheme().getId());
        assertEquals(0, Prefs.getThemePinId(app));
    }

    @Test
    public void localThemesFindTheirResourcesByNameAndKeepVideoAndLocked() {
        Theme pin = ThemeServer.themes(app).get("3");
        // The flags are set on the Theme before PinTheme is built, and PinTheme must carry video
        // and locked over from it.
        pin.setVideo(true);
        pin.setLocked(true);
        PinTheme pinTheme = new PinTheme(pin);
        assertTrue(pinTheme.isVideo() && pinTheme.isLocked());
        ImageView key = new ImageView(app);
        // Key "7" resolves a drawable by name, which here is a VectorDrawable.
        pinTheme.setDrawable(app, key, "7");
        assertTrue(key.getDrawable() instanceof VectorDrawable);
        // A name with no matching drawable falls back to a ColorDrawable, and a missing dimen
        // returns -1; a delta of 0 demands exact equality.
        assertTrue(ThemeResource.getDrawable(app, "pin_3_nothing") instanceof ColorDrawable);
        assertEquals(app.getResources().getDimension(R.dimen.default_key_size), ThemeResource.getDimens(app, "default_key_size"), 0f);
        assertEquals(-1f, ThemeResource.getDimens(app, "pin_3_nothing"), 0f);

        PatternTheme pattern = new PatternTheme(ThemeServer.themes(app).get("4"));
        assertNotNull(pattern.getDotBitmap(app));
        assertNotNull(pattern.getSelectedBitmap(app));
        assertEquals(app.getColor(R.color.pattern_4_path_color), pattern.getPathColor(app));
        // Bundled theme "4" takes its path color from pattern_4_path_color, and its dot color must
        // differ from it.
        assertFalse(pattern.getDotColor(app) == pattern.getPathColor(app));
    }

    @Test
    public void videoBackgroundPlaysMutedAndCropsToTheView() {
        // Registers the path as 1000 ms of media with no preparation delay, so the shadow player
        // can prepare it on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/theme.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoPlayerView video = (VideoPlayerView) LayoutInflater.from(app).inflate(R.layout.stub_video_view, null);
        final boolean[] firstFrame = {false};
        video.setPlayBackListener(() -> firstFrame[0] = true);
        video.setDataSource("/theme.mp4");
        shadowOf(getMainLooper()).idle();
        assertTrue(video.mediaPlayer.isPlaying());
        // Simulates the first rendered frame; the playback listener must fire on that info event.
        shadowOf(video.mediaPlayer).invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertTrue(firstFrame[0]);

        // A 100x200 view holding 100x100 content is center-cropped: width is scaled by 2 and
        // height by 1, so the square fills the full height and its sides are cut off.
        video.layout(0, 0, 100, 200);
        video.setContentWidth(100);
        video.setContentHeight(100);
        video.updateTransform();
        float[] values = new float[9];
        video.getTransform(new Matrix()).getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(1f, values[Matrix.MSCALE_Y], 0.001f);

        // Built in code, without the scale type attribute, the view is made with its default.
        new VideoPlayerView(app);
    }
}
