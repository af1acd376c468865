/*
 * Process-wide singleton: getInstance always refreshes the stored application context, check and
 * isSupported re-read permission, hardware and enrollment on every call, and startListening runs
 * one FingerprintManager authentication whose callbacks go to the current listener. Starting again
 * cancels the previous session first; removeListener cancels and clears the listener so late
 * callbacks go nowhere.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Fingerprint unlock on FingerprintManager: supported means hardware present, a fingerprint
 * enrolled and the permission held. One listener at a time hears each match or miss.
 */
public class FingerprintSupportChecker {

    private static FingerprintSupportChecker instance;

    /**
     * Application context, so the singleton keeps no activity alive.
     */
    private Context context;
    /**
     * Result of the last check; only a cache, since isSupported recomputes it each time.
     */
    private boolean supported;
    private CancellationSignal cancellationSignal;
    private FingerprintListener listener;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized FingerprintSupportChecker getInstance(Context context) {
        if (instance == null) {
            instance = new FingerprintSupportChecker();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Reads the device's current state again.
     */
    public boolean check() {
        supported = false;
        // Below API 23 or without USE_FINGERPRINT, supported stays false and FingerprintManager is
        // never touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            FingerprintManager manager = context.getSystemService(FingerprintManager.class);
            supported = manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        }
        return supported;
    }

    public boolean isSupported() {
        return check();
    }

    public void startListening(FingerprintListener listener) {
        stopListening();
        // The listener is stored even when unsupported; it then just receives no callbacks.
        this.listener = listener;
        if (!isSupported()) {
            return;
        }
        // A fresh signal per session, which stopListening later cancels.
        cancellationSignal = new CancellationSignal();
        // No crypto object and flags 0; error and help callbacks are not overridden, so only
        // matches and misses reach the listener.
        context.getSystemService(FingerprintManager.class).authenticate(null, cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // The listener is read at callback time, so a removeListener in between
                        // drops the event.
                        if (FingerprintSupportChecker.this.listener != null) {
                            FingerprintSupportChecker.this.listener.onFingerprintSuccess();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A miss does not end the session; the sensor keeps waiting for another
                        // try.
                        if (FingerprintSupportChecker.this.listener != null) {
                            FingerprintSupportChecker.this.listener.onFingerprintFailed();
                        }
                    }
                }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Same as startListening: adding replaces any earlier listener rather than keeping several.
     */
    public void addListener(FingerprintListener listener) {
        startListening(listener);
    }

    public void removeListener() {
        stopListening();
        listener = null;
    }

    public interface FingerprintListener {
        void onFingerprintSuccess();

        void onFingerprintFailed();
    }
}
