/*
 * AlertDialog with a number field and OK/Cancel. OK checks the entry against Prefs.luckyNumber:
 * only a match dismisses the dialog and fires the listener, while a miss clears the field and
 * shows an error. Cancel dismisses as usual.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import valvinex.applocker.R;
import valvinex.applocker.pref.Prefs;

/**
 * Asks for the lucky number; the confirm listener runs only when it matches the stored one.
 */
public class ForgetPasswordDialog extends AlertDialog {

    private final EditText input;
    /**
     * Optional; without it a correct number only closes the dialog.
     */
    private OnConfirmListener listener;

    public ForgetPasswordDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_forget_password, null);
        input = view.findViewById(R.id.et_forget_lucky_number);
        setTitle(R.string.forget_password);
        setView(view);
        // Null listeners still create both buttons; the real OK handler is attached on show, since
        // getButton returns null before that.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
        // Replaces the positive button's auto-dismiss, so a wrong number keeps the dialog open.
        setOnShowListener(d -> getButton(BUTTON_POSITIVE).setOnClickListener(v -> confirm()));
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    private void confirm() {
        String number = input.getText().toString();
        // An empty entry always fails.
        if (!TextUtils.isEmpty(number) && number.equals(Prefs.luckyNumber(getContext()))) {
            // Dismissed before the listener runs, so the listener acts on a closed dialog.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        } else {
            input.setText("");
            input.setError(getContext().getString(R.string.wrong_lucky_number));
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
