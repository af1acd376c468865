/*
 * Inflates view_forgot_password and adds itself full-screen to the given BackKeyRelativeLayout in
 * the constructor, so creating it is enough to show it. A correct, trimmed lucky number re-enables
 * the back key, removes the panel and starts ChangePasswordActivityAppLock; a wrong or unset
 * number clears the field and shows an error.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import valvinex.applocker.ChangePasswordActivityAppLock;
import valvinex.applocker.R;
import valvinex.applocker.pref.Prefs;
import valvinex.applocker.views.BackKeyRelativeLayout;

/**
 * Panel over the lock that asks for the lucky number; the right number opens the screen to set a
 * new password.
 */
public class ForgotPasswordView extends FrameLayout {
    private final BackKeyRelativeLayout root;
    private final EditText luckyNumberInput;

    public ForgotPasswordView(BackKeyRelativeLayout root, Context context) {
        super(context);
        this.root = root;
        LayoutInflater.from(context).inflate(R.layout.view_forgot_password, this, true);
        luckyNumberInput = findViewById(R.id.et_forgot_lucky_number);
        findViewById(R.id.tv_forgot_ok).setOnClickListener(v -> checkLuckyNumber());
        // MATCH_PARENT both ways covers the whole root layout beneath.
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void checkLuckyNumber() {
        String luckyNumber = Prefs.luckyNumber(getContext());
        // With no saved lucky number, no entry can pass.
        if (TextUtils.isEmpty(luckyNumber) || !luckyNumber.equals(luckyNumberInput.getText().toString().trim())) {
            luckyNumberInput.setText("");
            luckyNumberInput.setError(getContext().getString(R.string.forgot_wrong_lucky_number));
            return;
        }
        // Back is re-enabled before the panel goes away, so the root layout is not left with back
        // blocked.
        root.setDisableBackKey(false);
        dismiss();
        Intent intent = new Intent(getContext(), ChangePasswordActivityAppLock.class);
        // Passes the current lock type and fixed flags; the key strings must match the ones the
        // target activity reads.
        intent.putExtra("intent_mode", Prefs.lockType(getContext()));
        intent.putExtra("intent_setUp", false);
        intent.putExtra("intent_enter_home", true);
        intent.putExtra("intent_pre_theme_id", 0);
        intent.putExtra("intent_restore_theme", false);
        // NEW_TASK lets the start work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Only detaches from root; the back-key state is left as it is.
     */
    public void dismiss() {
        root.removeView(this);
    }
}
