/*
 * Keeps LockService running. Creating this service asks DaemonScheduler to schedule this service
 * class with the argument 60, and every start command starts LockService before returning the
 * default start mode. Binding is not supported.
 */
package valvinex.applocker.core.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import valvinex.applocker.services.LockService;

import unnamed.DaemonScheduler;

public class DaemonService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        DaemonScheduler.schedule(this, DaemonService.class, 60);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, LockService.class));
        return super.onStartCommand(intent, flags, startId);
    }
}
