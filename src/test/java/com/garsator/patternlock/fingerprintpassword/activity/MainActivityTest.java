/*
 * Robolectric tests that drive MainActivity through its lifecycle and check which activities,
 * services, dialogs and preference flags result. Every test begins from ShellTests.freshApp(),
 * which re-binds the shared singletons to this test's application, and from an emptied
 * MessageCenter message list. start() builds and resumes the activity, runs the main looper for
 * 100 ms, then empties the started-activity and started-service queues, so later assertions only
 * see what the test's own actions caused. ShellTests.nextStarted() pops one intent per call, so
 * the order of the checks matters: each assertion consumes the intent it reads.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calrevel.Channel;
import com.calrevel.nativead.MatrixNativeAd;
import com.calrevel.nativead.MatrixNativeAdAbsListener;
import com.calrevel.nativead.MatrixNativeAdView;
import com.garsator.patternlock.fingerprintpassword.R;
import com.garsator.patternlock.fingerprintpassword.utlis.AppPreference;
import com.norretor.battery.optimize.BatteryOptionBuilder;
import com.norretor.battery.optimize.activity.BatteryOptimizeActivity;

import net.valvinex.common.latestrelease.SimpleDialog;
import net.valvinex.support.ui.rate.RateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import unnamed.MessageCenter;
import valvinex.applocker.AppListActivityAppLock;
import valvinex.applocker.AppLockManager;
import valvinex.applocker.SettingActivityAppLock;
import valvinex.applocker.ThemeActivityAppLock;
import valvinex.applocker.features.intruder.IntruderSetupActivityAppLock;
import valvinex.applocker.popups.PermitDialog;
import valvinex.message.MessageCenterActivity;
import valvinex.message.MessageCenterService;
import valvinex.messagesecurity.features.ui.MessageRecommendAppsActivity;
import valvinex.messagesecurity.notificationhide.notificationhide.NmNotificationHideActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application returned by freshApp; the started-activity and started-service queues are read
     * from its shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = ShellTests.freshApp();
        // MessageCenter is a singleton that lives across tests, so its list is emptied here;
        // without this the message-icon and message-center tests would not start with zero
        // messages.
        MessageCenter.getInstance(app).messages.clear();
    }

    /**
     * Builds MainActivity through create, start and resume, and lets posted work run for 100 ms so
     * startup launches land in the queues before they are drained.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShellTests.idle(100);
        // The loop bodies are empty on purpose: each getNext call removes the intent or service it
        // returns, so looping until null empties the queue.
        while (ShellTests.nextStarted() != null) {
            // drop what the start itself opened
        }
        while (shadowOf(app).getNextStartedService() != null) {
            // and the services it started
        }
        return controller;
    }

    /**
     * Returns the resource id the message ImageView's drawable was created from, which lets the
     * tests compare the read and unread icons by id.
     */
    private static int iconRes(MainActivity main) {
        return shadowOf(main.ivMessage.getDrawable()).getCreatedFromResId();
    }

    /**
     * Each click must make its paired activity the very next started intent, and the ivNew badge,
     * visible on start, must be gone once the clicks are followed by a pause and resume.
     */
    @Test
    public void eachButtonOpensItsScreen() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.ivNew.getVisibility());
        // Rows pair a clickable view id with the activity class it must open; Object[][] holds
        // both types, so both are cast back when read.
        Object[][] buttons = {
                {R.id.iv_message, MessageCenterActivity.class},
                {R.id.iv_setting, SettingActivityAppLock.class},
                {R.id.ll_action_bs, BatteryOptimizeActivity.class},
                {R.id.ll_action_msg, MessageRecommendAppsActivity.class},
                {R.id.ll_apps, AppListActivityAppLock.class},
                {R.id.rl_action_intruder, IntruderSetupActivityAppLock.class},
                {R.id.ll_notifi_clean, NmNotificationHideActivity.class},
                {R.id.ll_theme, ThemeActivityAppLock.class},
        };
        for (Object[] button : buttons) {
            main.findViewById((Integer) button[0]).performClick();
            // The 10 ms idle runs the posted re-enable of the ButterKnife click debounce, so the
            // next row's click is not swallowed as a repeat.
            ShellTests.idle(10);
            assertEquals(((Class<?>) button[1]).getName(), ShellTests.nextStartedClass());
        }
        controller.pause().resume();
        assertEquals(View.GONE, main.ivNew.getVisibility());
    }

    /**
     * Simulates the battery optimizer finishing: the listener registered by the click is called
     * directly with a finished run, which must start ResultActivity with k_is_optimized true and
     * finish the optimizer activity.
     */
    @Test
    public void batteryBoostEndsOnTheResultScreen() {
        MainActivity main = start().get();
        main.findViewById(R.id.ll_action_bs).performClick();
        // Only get() is called, so this activity never goes through its lifecycle; it exists to be
        // passed to onFinish and checked for isFinishing.
        Activity battery = Robolectric.buildActivity(BatteryOptimizeActivity.class).get();
        BatteryOptionBuilder.get().getListener().onFinish(battery, true);
        Intent result = ShellTests.nextStarted();
        // Skips earlier intents, such as the BatteryOptimizeActivity launch from the click, until
        // the ResultActivity intent or the end of the queue.
        while (result != null && !ResultActivity.class.getName().equals(result.getComponent().getClassName())) {
            result = ShellTests.nextStarted();
        }
        assertNotNull(result);
        assertTrue(result.getBooleanExtra("k_is_optimized", false));
        assertTrue(battery.isFinishing());
    }

    /**
     * With both notification flags set, one start opens MessageRecommendAppsActivity and clears
     * only the message-security flag. A second start with clearNotifi also set opens
     * NmNotificationHideActivity with clear_notifi true and clears both remaining flags. A third
     * start, with no flags left, opens neither.
     */
    @Test
    public void notificationFlagsOpenTheirScreenOnce() {
        AppPreference.getInstance().setMessageSecurityNoti(true);
        AppPreference.getInstance().setNotifyCleanerNoti(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(nextStartedIs(MessageRecommendAppsActivity.class) != null);
        assertFalse(AppPreference.getInstance().isMessageSecurityNoti());
        assertTrue(AppPreference.getInstance().isNotifyCleanerNoti());

        AppPreference.getInstance().setClearNotifi(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent cleaner = nextStartedIs(NmNotificationHideActivity.class);
        assertTrue(cleaner.getBooleanExtra("clear_notifi", false));
        assertFalse(AppPreference.getInstance().isNotifyCleanerNoti());
        assertFalse(AppPreference.getInstance().isClearNotifi());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextStartedIs(MessageRecommendAppsActivity.class));
    }

    /**
     * Pops intents until one targets the given activity and returns it; intents without a
     * component are skipped, and when nothing matches it returns null with the queue fully
     * consumed.
     */
    private static Intent nextStartedIs(Class<?> activity) {
        for (Intent intent = ShellTests.nextStarted(); intent != null; intent = ShellTests.nextStarted()) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * A fresh app lacks the usage-stats and overlay grants, so the PermitDialog shows on start and
     * survives a pause and resume. Destroying a second instance closes that instance's dialog.
     * After both grants, the next resume dismisses the first dialog and clears permitDialog.
     */
    @Test
    public void permissionDialogStaysUntilGranted() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermitDialog);
        assertTrue(dialog.isShowing());
        controller.pause().resume();
        assertTrue(dialog.isShowing());
        // Closing the screen before the grant closes the dialog with it.
        ActivityController<MainActivity> closed = start();
        // Taken before the destroy because getLatestDialog now points at the second instance's
        // dialog, while dialog still refers to the first one.
        Dialog closedDialog = ShadowDialog.getLatestDialog();
        closed.pause().stop().destroy();
        assertFalse(closedDialog.isShowing());

        // Grants usage-stats access for this uid and package and overlay drawing together before
        // the resume; the test does not separate which grant alone would dismiss the dialog.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertFalse(dialog.isShowing());
        assertNull(main.permitDialog);
    }

    /**
     * While not yet rated, the first back shows a RateDialog instead of leaving. Its positive
     * button marks the app rated, dismisses the dialog and opens the store page. Later backs use
     * the double-press rule: the first shows the hint toast, the second finishes.
     */
    @Test
    public void firstBackAsksForARatingThenTwoQuickBacksLeave() {
        MainActivity main = start().get();
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        assertTrue(rate.isShowing());
        assertFalse(main.isFinishing());

        rate.findViewById(net.valvinex.support.ui.R.id.obs_rate_positive).performClick();
        assertTrue(AppPreference.getInstance().isRated());
        assertFalse(rate.isShowing());
        assertEquals("market://details?id=" + app.getPackageName(), ShellTests.nextStarted().getDataString());

        main.onBackPressed();
        assertEquals(app.getString(R.string.hint_long_back_close), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * With rating already done, back presses only follow the timing rule. Moving prevBackTime 2500
     * ms back puts the second press outside the window, so it counts as a new first press. Moving
     * it 1500 ms back keeps the third press inside, so the activity finishes.
     */
    @Test
    public void backPressesCountOnlyWithinTwoSeconds() {
        AppPreference.getInstance().setIsRated(true);
        MainActivity main = start().get();
        main.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        main.prevBackTime -= 2500;
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.prevBackTime -= 1500;
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * The simplejob preference file stores the next due time under main_activity_update_dlg. The
     * first start writes a future time and shows no SimpleDialog; a second start leaves that time
     * unchanged. Setting it to 1 makes it overdue, so the next start runs the check and writes a
     * new time.
     */
    @Test
    public void updateCheckRunsWhenDueAndReschedules() {
        start();
        SharedPreferences jobs = app.getSharedPreferences("simplejob", Context.MODE_PRIVATE);
        long next = jobs.getLong("main_activity_update_dlg", 0L);
        assertTrue(next > System.currentTimeMillis());
        ShellTests.idle(100);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SimpleDialog);

        start();
        assertEquals(next, jobs.getLong("main_activity_update_dlg", 0L));

        jobs.edit().putLong("main_activity_update_dlg", 1L).commit();
        start();
        assertNotEquals(1L, jobs.getLong("main_activity_update_dlg", 0L));
    }

    /**
     * A received message switches the icon to the unread drawable, which survives a stop and
     * restart. Opening the message center from the icon shows the message, and after returning the
     * icon is the read one again. A result with request code 1999 and RESULT_OK starts
     * MessageCenterService.
     */
    @Test
    public void messageIconTurnsUnreadWhenAMessageArrivesUntilTheMessageCenterIsOpened() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        assertEquals(R.drawable.ic_message_center_2, iconRes(main));
        // start() already drained the startup services, so the service asserted at the end can
        // only come from onActivityResult.
        assertNull(shadowOf(app).getNextStartedService());

        MessageCenter.getInstance(app).receive("Hello");
        // receive is not reflected until the looper runs, so the icon is checked only after the 10
        // ms idle.
        ShellTests.idle(10);
        assertEquals(R.drawable.ic_message_center_unread, iconRes(main));
        controller.pause().stop().restart().start().resume();
        assertEquals(R.drawable.ic_message_center_unread, iconRes(main));

        main.findViewById(R.id.iv_message).performClick();
        ActivityController<MessageCenterActivity> center =
                Robolectric.buildActivity(MessageCenterActivity.class, ShellTests.nextStarted()).setup();
        ListView list = center.get().findViewById(net.valvinex.support.ui.R.id.obs_mc_list);
        assertEquals("Hello", list.getAdapter().getItem(0));
        center.pause().stop().destroy();
        controller.pause().stop().restart().start().resume();
        assertEquals(R.drawable.ic_message_center_2, iconRes(main));

        main.onActivityResult(1999, Activity.RESULT_OK, null);
        assertEquals(MessageCenterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The ad frame holds a native ad view; with no ad filling, the frame is collapsed after 10 ms
     * and, since setUp emptied the messages, the empty-list view is shown.
     */
    @Test
    public void messageCenterShowsItsListAndCollapsesItsAdSlot() {
        ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        View ad = controller.get().findViewById(net.valvinex.support.ui.R.id.obs_mc_ad);
        assertTrue(((FrameLayout) ad).getChildAt(0) instanceof MatrixNativeAdView);
        ShellTests.idle(10);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(net.valvinex.support.ui.R.id.obs_mc_empty).getVisibility());
    }

    /**
     * Two starts and a 6000 ms idle let any delayed recording run; each of the three counters in
     * the aslytics file must still be 1, so a repeated start records nothing more.
     */
    @Test
    public void installReferrerAndUserAreRecordedOnce() {
        start();
        start();
        ShellTests.idle(6000);
        SharedPreferences events = app.getSharedPreferences("aslytics", Context.MODE_PRIVATE);
        assertEquals(1, events.getInt("count_0", 0));
        assertEquals(1, events.getInt("count_1", 0));
        assertEquals(1, events.getInt("count_2", 0));
    }

    /**
     * The home native slot is collapsed and the interstitial unloaded after startup. The
     * lock-screen ad loader first shows its slot, then collapses it once the load fails within 10
     * ms.
     */
    @Test
    public void adSlotsCollapseWhenNoAdFills() throws Exception {
        MainActivity main = start().get();
        assertEquals(View.GONE, main.ntAdHome.getVisibility());
        assertFalse(main.interstitialAppLock.isAdLoaded());

        FrameLayout lockSlot = new FrameLayout(app);
        AppLockManager.instance(app).getAdLoader().load(lockSlot, app);
        assertEquals(View.VISIBLE, lockSlot.getVisibility());
        ShellTests.idle(10);
        assertEquals(View.GONE, lockSlot.getVisibility());
    }

    /**
     * Reads the private listener of the home ad by reflection and feeds it failures directly. The
     * slot is reset to VISIBLE before each case so a GONE left by one case cannot pass the next:
     * codes 20181214 and 20181215 collapse it, code 3 leaves it shown.
     */
    @Test
    public void onlyTheNoFillCodesCollapseTheHomeSlot() throws Exception {
        MainActivity main = start().get();
        Field field = MatrixNativeAd.class.getDeclaredField("listener");
        field.setAccessible(true);
        MatrixNativeAdAbsListener listener = (MatrixNativeAdAbsListener) field.get(main.homeNativeAd);
        int[][] cases = {{20181214, View.GONE}, {20181215, View.GONE}, {3, View.VISIBLE}};
        for (int[] c : cases) {
            main.ntAdHome.setVisibility(View.VISIBLE);
            listener.onAdFailedToLoad(main.homeNativeAd, Channel.CP, "error", c[0]);
            assertEquals(c[1], main.ntAdHome.getVisibility());
        }
    }
}
