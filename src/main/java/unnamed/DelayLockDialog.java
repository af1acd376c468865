/*
 * The list shows the delay_lock_times labels, checks the row whose value equals the saved delay,
 * and a tap stores the new value in both the field and Prefs. Callers read getDelayTime after
 * dismissal to pick up the choice.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import valvinex.applocker.R;
import valvinex.applocker.pref.Prefs;

/**
 * Choice of the delay for lock mode 2 ("lock after a delay"). A pick is saved with
 * Prefs.setLockDelay and closes the dialog; getDelayTime gives the delay in milliseconds.
 */
public class DelayLockDialog extends Dialog implements AdapterView.OnItemClickListener {

    /** Delays in ms, in the order of the string-array delay_lock_times. */
    public static final long[] DELAY_TIMES = {15 * 1000L, 30 * 1000L, 60 * 1000L, 3 * 60 * 1000L, 5 * 60 * 1000L};

    /**
     * Starts as the saved delay; only a tapped row changes it, so a cancelled dialog keeps the old
     * value.
     */
    public long delayTime;

    public DelayLockDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delay_lock);
        delayTime = Prefs.getLockDelay(context);
        ListView listView = findViewById(R.id.lv_delay_time);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice,
                context.getResources().getStringArray(R.array.delay_lock_times)));
        // A saved delay that is not in DELAY_TIMES leaves no row checked.
        for (int i = 0; i < DELAY_TIMES.length; i++) {
            if (DELAY_TIMES[i] == delayTime) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(this);
    }

    public long getDelayTime() {
        return delayTime;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes DELAY_TIMES directly, so the string array must hold the same number of
        // entries in the same order; position 2 gives 60000 ms.
        delayTime = DELAY_TIMES[position];
        Prefs.setLockDelay(getContext(), delayTime);
        dismiss();
    }
}
