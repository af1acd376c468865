/*
 * Shows the themes in a three-column grid whose spacing and item size are scaled from the screen
 * size, and fills it from an asynchronous ThemeServer request. One shared Handler posts request
 * results to the adapter, refreshes the adapter 350 ms after each resume, and loses all pending
 * callbacks in onDestroy. The start_theme_from_lock_screen extra, read at creation and on each new
 * intent, makes back simply finish the screen.
 */
package valvinex.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import valvinex.applocker.features.theme.Theme;
import valvinex.applocker.features.theme.ThemeServer;
import valvinex.applocker.pref.Prefs;

import androidx.core.view.ViewCompat;

import valvinex.messagesecurity.utils.ToastUtilsMS;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.BaseLockActivity;
import unnamed.ScreenUtils;
import unnamed.ThemeAdapter;

public class ThemeActivityAppLock extends BaseLockActivity {
    public GridView gridView;
    public ThemeAdapter adapter;
    /**
     * Created with the activity, so posted work runs on the thread that created it, the main
     * thread; onDestroy removes everything still pending.
     */
    public Handler handler = new Handler();
    public boolean fromLockScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.activity_theme);
        initViews();

        loadThemes();
        fromLockScreen = getIntent().getBooleanExtra("start_theme_from_lock_screen", false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A reused instance takes the flag from the new intent, so back behaves as the latest
            // caller asked.
            fromLockScreen = intent.getBooleanExtra("start_theme_from_lock_screen", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid shortly after each resume, so items can reflect changes made while the
        // screen was hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 350);
    }

    @Override
    public void initViews() {
        super.initViews();
        titleView.setText(R.string.theme);
        gridView = findViewById(R.id.gridView);
        setupGrid(gridView);
    }

    /**
     * Spacing is scaled against a 1080x1920 reference. For example, at a width of 720, hSpacing =
     * 15*720/1080 = 10, padding = 16, itemWidth = (720-52)/3 = 222 and itemHeight = 222*586/330 =
     * 394.
     */
    public final void setupGrid(final GridView gridView) {
        final float screenWidth = ScreenUtils.screenWidth(this);
        final float screenHeight = ScreenUtils.screenHeight(this);
        final int hSpacing = (int) (15 * screenWidth / 1080);
        final int vSpacing = (int) (24 * screenHeight / 1920);
        gridView.setHorizontalSpacing(hSpacing);
        gridView.setVerticalSpacing(vSpacing);

        int padding = (int) (hSpacing * 1.6F);
        gridView.setPadding(padding, vSpacing, padding, 0);
        ViewCompat.setOverScrollMode(gridView, View.OVER_SCROLL_ALWAYS);

        int itemWidth = (int) ((screenWidth - hSpacing * 5.2F) / 3);
        int itemHeight = (int) (itemWidth * 586 / 330.0F);
        adapter = new ThemeAdapter(this, itemWidth, itemHeight);
        // this.gridView is the same view passed in from initViews; the adapter also handles item
        // clicks.
        this.gridView.setAdapter(adapter);
        this.gridView.setOnItemClickListener(adapter);
    }

    public final void loadThemes() {
        ThemeServer.request(this, new ThemeServer.RequestThemeListener() {
            @Override
            public void onAsyncSuccess(final LinkedHashMap<String, Theme> themes) {
                // A null or empty result is ignored, so the adapter keeps what it had; the post
                // moves the update onto the handler's thread.
                if (themes != null && themes.size() != 0) {
                    handler.post(() -> addThemesToAdapter(themes));
                }
            }

            private void addThemesToAdapter(LinkedHashMap<String, Theme> themes) {
                ArrayList<Theme> themeArray = new ArrayList<>(themes.values());
                adapter.setThemes(themeArray);
                // Saves how many themes were loaded.
                Prefs.setLastThemeCount(getApplicationContext(), themeArray.size());
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only request code 100 returning RESULT_OK shows the apply-theme toast.
            if (requestCode == 100) {
                ToastUtilsMS.toastShort(getApplicationContext(), R.string.apply_theme);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the lock screen, back only closes this screen and clears the flag.
        if (fromLockScreen) {
            fromLockScreen = false;
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Removes the pending refresh and result posts, so none of them touch the adapter after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
