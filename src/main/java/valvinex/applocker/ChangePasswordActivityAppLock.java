/*
 * Lets the user set or change the lock credential. On a confirmed match it stores the hash through
 * Prefs together with lock type 1 for pattern or 0 for PIN. It then returns RESULT_OK carrying the
 * "setUpSuccessfull" extra, optionally opens the main screen and finishes. The title comes from
 * "intent_setUp" and the text colours from the current theme. When "intent_restore_theme" is set,
 * leaving without success switches back to the previous theme in onStop.
 */
package valvinex.applocker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import valvinex.applocker.features.theme.PatternTheme;
import valvinex.applocker.features.theme.PinTheme;
import valvinex.applocker.features.theme.Theme;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;
import valvinex.applocker.views.LockPatternView;
import valvinex.applocker.views.LockPinView;

import java.util.List;

import unnamed.BaseLockActivity;
import unnamed.PasswordHasher;

/**
 * Two-step entry: the first input is kept in firstInput, and the second must equal it before
 * anything is saved. Mode 0 uses the PIN view; any other mode, default 1, uses the pattern view.
 */
public class ChangePasswordActivityAppLock extends BaseLockActivity
        implements View.OnClickListener, LockPatternView.OnPatternListener,
        LockPinView.OnPinListener {

    public LockPatternView lockPatternView;
    public LockPinView pinView;
    public TextView guideText;
    public TextView resetText;
    public TextView titleText;

    /**
     * The mode is read from "intent_mode" and defaults to 1.
     */
    public int mode;
    public String firstInput;
    /**
     * True while the next input is the first one. It becomes false after the first input, and the
     * reset link sets it back to true.
     */
    public boolean firstEntry;
    public int firstPromptRes;
    public int confirmPromptRes;
    public int mismatchPromptRes;

    public boolean restoreTheme;
    /**
     * Read only when restoreTheme is set, and defaults to 2 when "intent_pre_theme_id" is missing.
     */
    public int previousThemeId;
    /**
     * Becomes true only after a matching second input is saved. onStop reads it to decide whether
     * to revert the theme.
     */
    public boolean setUpSuccessful;

    /**
     * Only the view for the chosen mode is looked up and shown, so the other one stays null. Only
     * its listener callbacks can fire.
     */
    @Override
    public void initViews() {
        super.initViews();
        guideText = findViewById(R.id.tv_guide);
        resetText = findViewById(R.id.tv_reset);
        titleText = findViewById(R.id.tv_title);
        titleText.setVisibility(View.VISIBLE);

        Intent intent = getIntent();

        mode = intent.getIntExtra("intent_mode",
                1);
        if (mode == 0) {
            pinView = findViewById(R.id.pinView);
            pinView.setVisibility(View.VISIBLE);
            pinView.setOnPinListener(this);

            firstPromptRes = R.string.input_four_pin;
            confirmPromptRes = R.string.confirm_four_pin;
            mismatchPromptRes = R.string.pin_not_match;
        } else {
            lockPatternView = findViewById(R.id.lockPatternView);
            lockPatternView.setVisibility(View.VISIBLE);
            lockPatternView.setOnPatternListener(this);
            firstPromptRes = R.string.draw_locker_pattern;
            confirmPromptRes = R.string.draw_to_confirm;
            mismatchPromptRes = R.string.pattern_to_redraw;
        }
        guideText.setText(firstPromptRes);

        resetText.setOnClickListener(this);

        titleText.setText(intent.getBooleanExtra("intent_setUp", false) ? R.string.setup_password
                : R.string.change_passcode);

        // The wrapper is picked by the theme type, not by the mode: type 100 uses PinTheme and
        // anything else uses PatternTheme. For example, PIN mode with a type-1 theme is coloured
        // through PatternTheme.
        Theme theme = ThemeManager.instance().getTheme();
        Theme wrapper;
        if (theme.getThemeType() == 100) {
            wrapper = new PinTheme(theme);
        } else {
            wrapper = new PatternTheme(theme);
        }

        wrapper.setThemeBackground(this, findViewById(R.id.rl_content));
        titleText.setTextColor(wrapper.getTextColor(this));
        guideText.setTextColor(wrapper.getTextColor(this));
        resetText.setTextColor(wrapper.getTextColor(this));

        restoreTheme = intent.getBooleanExtra("intent_restore_theme", false);
        if (restoreTheme) {
            previousThemeId = intent.getIntExtra("intent_pre_theme_id", 2);
        }
    }

    /**
     * initViews must run after setContentView because its findViewById calls need the layout.
     * firstEntry starts the flow at the first step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_change_password);

        initViews();
        firstEntry = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reset) {
            // The next input overwrites firstInput, so the earlier first entry is dropped.
            firstEntry = true;
            guideText.setText(firstPromptRes);
            resetText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPatternStart(List<LockPatternView.PatternCell> pattern) {
        // ignore
    }

    @Override
    public void onPatternComplete(List<LockPatternView.PatternCell> pattern) {
        // Patterns shorter than 4 cells are rejected in either step without changing the step. For
        // example, a 3-dot pattern shows the hint and clears the view.
        if (pattern != null && pattern.size() < 4) {
            guideText.setText(R.string.pattern_least_4_dots);
            lockPatternView.clear();
            return;
        }

        if (firstEntry) {
            guideText.setText(confirmPromptRes);
            firstInput = LockPatternView.patternToString(pattern);
            lockPatternView.clear();
            firstEntry = false;
        } else {
            // Patterns are compared by their string form, and only the hash of the input is
            // stored. A pattern save also reloads the theme.
            if (firstInput.equals(LockPatternView.patternToString(pattern))) {
                Prefs.setPatternPassword(getApplicationContext(), PasswordHasher.hash(firstInput));
                Prefs.setLockType(getApplicationContext(), 1);
                ThemeManager.instance().reloadTheme();

                setUpSuccessful = true;
                Intent intent = new Intent();
                // Callers must read the result with the same "setUpSuccessfull" spelling.
                intent.putExtra("setUpSuccessfull", setUpSuccessful);
                setResult(RESULT_OK, intent);

                // With "intent_enter_home" set, the main activity from AppLockManager opens before
                // finish, which is AppListActivityAppLock unless another class was set.
                if (getIntent().getBooleanExtra("intent_enter_home", false)) {
                    startActivity(new Intent(this, AppLockManager.instance(this).
                            getActivityMainAppLock()));
                }
                finish();
            } else {
                // On a mismatch, firstInput is kept and the screen stays on the confirm step. The
                // reset link becomes visible so the user can start over.
                guideText.setText(mismatchPromptRes);
                lockPatternView.clear();
                resetText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternProgress() {

    }

    @Override
    public void onPinEmpty() {

    }

    @Override
    public void onPinComplete(String input) {
        // The PIN length is not checked here, so any string the PIN view delivers is accepted as
        // the first input.
        if (firstEntry) {
            guideText.setText(confirmPromptRes);
            firstInput = input;
            pinView.reset();
            firstEntry = false;
        } else {
            if (firstInput.equals(input)) {
                Prefs.setPinPassword(getApplicationContext(), PasswordHasher.hash(firstInput));
                Prefs.setLockType(getApplicationContext(), 0);

                setUpSuccessful = true;
                Intent intent = new Intent();
                intent.putExtra("setUpSuccessfull", setUpSuccessful);
                setResult(RESULT_OK, intent);

                if (getIntent().getBooleanExtra("intent_enter_home", false)) {
                    startActivity(new Intent(this, AppLockManager.instance(this).
                            getActivityMainAppLock()));
                }
                finish();
            } else {
                guideText.setText(mismatchPromptRes);
                pinView.reset();
                resetText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * onStop also runs when the activity only moves to the background. A requested restore
     * therefore switches back to previousThemeId whenever nothing has been saved yet at that
     * point.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (restoreTheme) {
            if (!setUpSuccessful) {
                ThemeManager.instance().switchTheme(previousThemeId);
            }
        }
    }
}
