/*
 * Bound service that keeps at most one undismissed lock screen overlay. Binder calls from clients
 * only post work to handler, so the overlay is always created and dismissed on the thread that
 * built the service.
 */
package valvinex.applocker.features.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import unnamed.ILockScreenService;
import unnamed.LockScreenOverlay;

/**
 * Shows or hides the lock screen overlay on requests from bound clients.
 */

public class LockScreenService extends Service{
    /**
     * The Handler is created together with the service, so its posts run on the thread that
     * constructs the service.
     */
    public Handler handler = new Handler();
    public LockScreenOverlay lockScreen;

    public final ILockScreenService.Stub binder = new ILockScreenService.Stub() {
        @Override
        public void show() {
            requestShowLockScreen();
        }

        @Override
        public void hide() {
            requestHideLockScreen();
        }
    };

    private void showLockScreen() {
        // A new overlay is built only when none exists or the last one was dismissed, so repeated
        // show calls never stack overlays.
        if (lockScreen == null || lockScreen.isDismissed()) {
            lockScreen = new LockScreenOverlay(getApplicationContext());
            lockScreen.show();
        }
    }

    private void hideLockScreen() {
        if (lockScreen != null && !lockScreen.isDismissed()) {
            lockScreen.dismiss();
        }
    }

    public void requestShowLockScreen() {
        try {
            handler.post(() -> showLockScreen());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestHideLockScreen() {
        try {
            handler.post(() -> hideLockScreen());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // Drops show and hide requests still in the queue so none of them run after the
            // service is gone.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }
}
