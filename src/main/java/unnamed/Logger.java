package unnamed;

import android.util.Log;

public class Logger {
    private static final String TAG = "AppLock";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
