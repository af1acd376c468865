package app.aslytics.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the analytics SDK's event: record() stores it locally (file "aslytics": a count per
 * action and the last parameters), after the given delay; its "recorded" flag is set at once.
 * Nothing leaves the device.
 */
public final class AslyticEvent {

    private final SharedPreferences store;
    private int action;
    private long delayMillis;
    private final StringBuilder params = new StringBuilder();

    private AslyticEvent(Context context) {
        store = context.getApplicationContext().getSharedPreferences("aslytics", Context.MODE_PRIVATE);
    }

    public static AslyticEvent with(Context context) {
        return new AslyticEvent(context);
    }

    public AslyticEvent action(int action) {
        this.action = action;
        return this;
    }

    public AslyticEvent addParam(String key, String value) {
        params.append(key).append('=').append(value).append(';');
        return this;
    }

    public AslyticEvent addParam(String key, long value) {
        return addParam(key, String.valueOf(value));
    }

    public AslyticEvent delay(long delay, TimeUnit unit) {
        delayMillis = unit.toMillis(delay);
        return this;
    }

    public void record() {
        store.edit().putBoolean("recorded_" + action, true).apply();
        new Handler(Looper.getMainLooper()).postDelayed(() -> store.edit()
                .putInt("count_" + action, store.getInt("count_" + action, 0) + 1)
                .putString("params_" + action, params.toString())
                .apply(), delayMillis);
    }
}
