/*
 * A lazily created process-wide instance carries one activity class, which the host sets through
 * setActivityMainAppLock and readers fetch later.
 */
package valvinex.messagesecurity.notificationhide;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the app's main screen, which the message-security notifications open.
 */
public class NmNotifyManager {

    private static NmNotifyManager instance;

    private Class<?> activityMainAppLock;

    public static synchronized NmNotifyManager init(Context context) {
        return getInstance();
    }

    /**
     * Synchronized so that two threads calling for the first time at once still share one
     * instance.
     */
    public static synchronized NmNotifyManager getInstance() {
        if (instance == null) {
            instance = new NmNotifyManager();
        }
        return instance;
    }

    public NmNotifyManager setActivityMainAppLock(Class<? extends Activity> activityMainAppLock) {
        this.activityMainAppLock = activityMainAppLock;
        // Returning this lets the call be chained after init or getInstance.
        return this;
    }

    /**
     * Returns null until setActivityMainAppLock has been called.
     */
    public Class<?> getActivityMainAppLock() {
        return activityMainAppLock;
    }
}
