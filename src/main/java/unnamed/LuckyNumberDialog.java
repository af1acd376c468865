package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import valvinex.applocker.R;
import valvinex.applocker.pref.Prefs;

/**
 * Sets or changes the lucky number (the answer for "forgot password"), saved with
 * Prefs.setLuckyNumber. An empty entry is not saved.
 */
public class LuckyNumberDialog extends Dialog implements View.OnClickListener {

    public EditText numberEdit;

    public LuckyNumberDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lucky_number);
        numberEdit = findViewById(R.id.et_lucky_number);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_accept).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_accept) {
            String number = numberEdit.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                return;
            }
            Prefs.setLuckyNumber(getContext(), number);
        }
        dismiss();
    }
}
