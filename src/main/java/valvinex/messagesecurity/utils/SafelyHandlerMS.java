/*
 * Runs the normal dispatch, so a posted Runnable or handleMessage still runs, but swallows
 * BadTokenException; handleMessage forwards to the wrapped handler. The implicit super constructor
 * binds this handler to the creating thread's looper.
 */
package valvinex.messagesecurity.utils;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

/**
 * Wraps a toast's handler so that a window token gone before the toast shows does not crash.
 */
public class SafelyHandlerMS extends Handler {

    private final Handler handler;

    public SafelyHandlerMS(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        handler.handleMessage(msg);
    }
}
