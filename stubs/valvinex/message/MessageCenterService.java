package valvinex.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the message-center SDK's registration service: there is no push server to register
 * with, so it stops at once.
 */
public class MessageCenterService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
