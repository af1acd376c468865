/*
 * Robolectric tests for the hidden-notification feature: NmAppInstallActivity picks the apps whose
 * notifications are hidden, and NmNotificationHideActivity lists the rows stored through
 * NmNotificationHideHelper. Rows are written straight to that helper before the list screen opens.
 * The tests then check the count line, per-row checkboxes, deletion through the menu and the
 * dialog's tv_clear, and row and menu clicks. They also cover the clear-all entry through the
 * clear_notifi extra, the blank time for a row whose time can't be read, and that a reload sent by
 * broadcast drops the checked rows.
 */
package valvinex.messagesecurity.notificationhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvinex.messagesecurity.MsTestSupport.app;
import static valvinex.messagesecurity.MsTestSupport.installLauncherApp;
import static valvinex.messagesecurity.MsTestSupport.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.notificationhide.appinstall.NmAppInstallActivity;
import valvinex.messagesecurity.notificationhide.notificationhide.NmNotificationHideActivity;
import valvinex.messagesecurity.notificationhide.obj.NmNotificationHideHelper;
import valvinex.messagesecurity.notificationhide.obj.NmNotificationHideObj;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;

@RunWith(RobolectricTestRunner.class)
public class NotificationHideTest {

    @Test
    public void chosenAppsAreSavedAsTheHideList() throws Exception {
        installLauncherApp("com.example.news", "News");
        installLauncherApp("com.example.shop", "Shop");
        // The stored list starts with the news package. Clicking each of the two rows once toggles
        // both, so news is removed, shop is added and the stored string ends up as exactly the
        // shop package.
        PrefsMesageSecurity.setStringAppNotify(app(), "com.example.news");
        NmAppInstallActivity activity = Robolectric.buildActivity(NmAppInstallActivity.class).setup().get();
        // The app list loads in the background, so the test waits until both apps are listed
        // before clicking.
        waitFor(() -> activity.listApp.size() == 2);

        ListView list = activity.findViewById(R.id.lv_app_install);
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, i);
        }
        assertEquals("com.example.shop", PrefsMesageSecurity.getStringAppNotify(app()));
    }

    @Test
    public void hiddenListDeletesTheSelectedRowsOpensAppsAndClearsAll() throws Exception {
        installLauncherApp("com.example.shop", "Shop");
        // Picasso takes its context from PicassoProvider, so the provider is set up before the
        // list screen starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        NmNotificationHideHelper db = new NmNotificationHideHelper(app());
        for (String title : new String[]{"Sale", "Cart", "Sent"}) {
            // Positions 0 and 2 hold the first and last rows written, which is why only the middle
            // row, Cart, survives the delete below.
            db.addNotificationHide(new NmNotificationHideObj(title, "com.example.shop", "text", "0", "1000"));
        }
        NmNotificationHideActivity activity = Robolectric.buildActivity(NmNotificationHideActivity.class).setup().get();
        assertEquals("Total 3 notifications", activity.tvCountNotification.getText().toString());
        ListView list = activity.lvNotificationHide;

        // Each getView call builds a fresh view, so both checks reach the delete only because the
        // checked state is kept outside the views.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_item_check).performClick();
        list.getAdapter().getView(2, null, list).findViewById(R.id.cb_item_check).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The menu delete opens a dialog, and its tv_clear confirms the delete and removes only
        // the checked rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear).performClick();
        List<NmNotificationHideObj> rows = db.getAllNotificationHide();
        assertEquals(1, rows.size());
        assertEquals("Cart", rows.get(0).getTitle());

        // Clicking a row must launch that row's package.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("com.example.shop", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        assertEquals(NmAppInstallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Opening the screen with clear_notifi set to true shows the clear dialog at once, and
        // confirming it empties the table.
        Intent clear = new Intent(app(), NmNotificationHideActivity.class).putExtra("clear_notifi", true);
        Robolectric.buildActivity(NmNotificationHideActivity.class, clear).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_clear).performClick();
        assertTrue(db.getAllNotificationHide().isEmpty());
    }

    @Test
    public void aRowWithoutAReadableTimeShowsNoTime() throws Exception {
        installLauncherApp("com.example.shop", "Shop");
        Robolectric.setupContentProvider(PicassoProvider.class);
        NmNotificationHideHelper db = new NmNotificationHideHelper(app());
        db.addNotificationHide(new NmNotificationHideObj("Sale", "com.example.shop", "text", "0", "1000"));
        // This row's time, soon, is not a number, so it has no time to show.
        db.addNotificationHide(new NmNotificationHideObj("Cart", "com.example.shop", "text", "0", "soon"));
        ListView list = Robolectric.buildActivity(NmNotificationHideActivity.class).setup().get().lvNotificationHide;
        // The view is first bound to position 1, which has a readable time, then reused for
        // position 0, the unreadable row. The empty text therefore proves that a reused row's old
        // time is cleared rather than left behind.
        View row = list.getAdapter().getView(1, null, list);
        row = list.getAdapter().getView(0, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_item_time)).getText().toString());
    }

    @Test
    public void aReloadFromANewHiddenNotificationDropsTheOldSelection() throws Exception {
        installLauncherApp("com.example.shop", "Shop");
        Robolectric.setupContentProvider(PicassoProvider.class);
        NmNotificationHideHelper db = new NmNotificationHideHelper(app());
        db.addNotificationHide(new NmNotificationHideObj("Sale", "com.example.shop", "text", "0", "1000"));
        NmNotificationHideActivity activity = Robolectric.buildActivity(NmNotificationHideActivity.class).setup().get();
        ListView list = activity.lvNotificationHide;
        // Sale is the only row at this point, so this check selects it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_item_check).performClick();

        db.addNotificationHide(new NmNotificationHideObj("Cart", "com.example.shop", "text", "0", "2000"));
        // The broadcast tells the open screen that a new row was hidden. Idling the looper
        // delivers it, and the list reloads with Cart at position 0.
        app().sendBroadcast(new Intent("com.lib.notificationhide").putExtra("notificationhide", 1));
        shadowOf(Looper.getMainLooper()).idle();
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_item_check).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear).performClick();

        List<NmNotificationHideObj> rows = db.getAllNotificationHide();
        // Had the reload kept the old check, both rows would have been deleted. Instead only Sale
        // remains, and the adapter also shows a single row.
        assertEquals(1, rows.size());
        assertEquals("Sale", rows.get(0).getTitle());
        assertEquals(1, list.getAdapter().getCount());
    }
}
