/*
 * Shows the current time, the weekday name and the month/day in a vertical LinearLayout, refreshed
 * by a Runnable that reposts itself on a Handler every 10 seconds. The constructors inflate the
 * views and start the loop immediately. removeCallbacks stops it for good: isRemoved never resets,
 * so a later startTimeChangingRunnable updates the display only once.
 */
package valvinex.applocker.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import valvinex.applocker.R;

import java.util.Calendar;
import java.util.Locale;

public class LockScreenClock extends LinearLayout {

    /**
     * A Handler created without a Looper binds to the constructing thread's Looper, so the view
     * must be built on a thread with one, and run then updates the TextViews on that thread.
     */
    public final Handler handler = new Handler();

    public Calendar calendar;

    public TextView tvTime;

    public TextView tvWeek;

    public TextView tvDate;

    public boolean isRemoved;

    public LockScreenClock(Context context) {
        super(context);

        initViews(context);
    }

    public LockScreenClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        View layout = LayoutInflater.from(context).inflate(R.layout.layout_lock_screen_clock, this);

        tvTime = layout.findViewById(R.id.tv_time);
        tvWeek = layout.findViewById(R.id.tv_week);
        tvDate = layout.findViewById(R.id.tv_date);

        // If creating or applying the typeface fails, the error is logged and the default typeface
        // stays.
        try {
            Typeface typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
            tvTime.setTypeface(typeface);
            tvWeek.setTypeface(typeface);
            tvDate.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        startTimeChangingRunnable();
    }

    public final Runnable timeChangingRunnable = new Runnable() {
        @Override
        public void run() {
            // Time uses 24-hour format, e.g. 9:05 gives "09:05". MONTH is zero-based, hence +1, so
            // 7 March gives ", 03/07". Locale.US keeps the digits ASCII, while the weekday name
            // follows the default locale.
            calendar = Calendar.getInstance();

            String week = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

            tvTime.setText(String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
            tvWeek.setText(week);

            tvDate.setText(String.format(Locale.US, ", %02d/%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));

            // With a 10000 ms repost, the shown minute can lag by up to ten seconds.
            if (!isRemoved) {
                handler.postDelayed(this, 10000);
            }
        }
    };

    public void removeCallbacks() {
        isRemoved = true;
        handler.removeCallbacks(timeChangingRunnable);
    }

    /**
     * Posts a single immediate run; it keeps repeating only while isRemoved is false.
     */
    public void startTimeChangingRunnable() {
        handler.post(timeChangingRunnable);
    }
}
