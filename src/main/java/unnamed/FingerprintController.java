/*
 * Bridges the PIN and pattern views to one ResultCallback. attach registers this object as the
 * view's listener; a completed entry is hashed with PasswordHasher and compared with the hash
 * Prefs holds for that lock type. The view is reset or cleared before the callback runs, so the
 * callback always meets an empty input.
 */
package unnamed;

import android.content.Context;

import valvinex.applocker.pref.Prefs;
import valvinex.applocker.views.LockPatternView;
import valvinex.applocker.views.LockPinView;

import java.util.List;

/**
 * Checks a lock screen's PIN or pattern against the stored hash, the same way setup stored it,
 * clears the input and reports the result.
 */
public class FingerprintController implements LockPinView.OnPinListener, LockPatternView.OnPatternListener {

    private final Context context;
    private final ResultCallback callback;
    private LockPinView pinView;
    private LockPatternView patternView;

    public FingerprintController(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void attach(LockPinView pinView) {
        this.pinView = pinView;
        pinView.setOnPinListener(this);
    }

    public void attach(LockPatternView patternView) {
        this.patternView = patternView;
        patternView.setOnPatternListener(this);
    }

    @Override
    public void onPinComplete(String pin) {
        // Only hashes are compared; the entered PIN is hashed and matched against
        // Prefs.pinPassword.
        boolean success = PasswordHasher.hash(pin).equals(Prefs.pinPassword(context));
        pinView.reset();
        callback.onResult(success);
    }

    /**
     * Empty-PIN, pattern-start and pattern-cleared events carry no result, so they are ignored.
     */
    @Override
    public void onPinEmpty() {
    }

    @Override
    public void onPatternStart(List<LockPatternView.PatternCell> pattern) {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternComplete(List<LockPatternView.PatternCell> pattern) {
        // The cells are turned into a string by patternToString, then hashed, then matched against
        // the pattern hash in Prefs.
        boolean success = PasswordHasher.hash(LockPatternView.patternToString(pattern)).equals(Prefs.patternPassword(context));
        patternView.clear();
        callback.onResult(success);
    }

    /**
     * Receives true for a match and false otherwise, once per completed entry.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
