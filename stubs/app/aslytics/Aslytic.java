package app.aslytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for the analytics SDK: events are recorded locally (file "aslytics"), nothing is sent.
 * Recording action 0, 1 or 2 sets its "recorded once" flag.
 */
public final class Aslytic {

    private static Aslytic instance;
    final SharedPreferences store;

    private Aslytic(Context context) {
        store = context.getSharedPreferences("aslytics", Context.MODE_PRIVATE);
    }

    public static void initialize(Options options) {
        instance = new Aslytic(options.context.getApplicationContext());
    }

    public static Aslytic instance() {
        return instance;
    }

    public void saveToken(String senderId, String token) {
        store.edit().putString("sender_id", senderId).putString("token", token).apply();
    }

    public boolean isInstallReferrerRecorded() {
        return store.getBoolean("recorded_0", false);
    }

    public boolean isRegisteredOnServer() {
        return store.getBoolean("recorded_1", false);
    }

    public boolean isUserInfoRecorded() {
        return store.getBoolean("recorded_2", false);
    }

    public static class Options {
        final Context context;
        final String devKey;
        FirebaseApp firebaseApp;

        public Options(Context context, String devKey) {
            this.context = context;
            this.devKey = devKey;
        }

        public Options firebaseApp(FirebaseApp app) {
            firebaseApp = app;
            return this;
        }
    }

    public static final class FcmConstants {
        public static final String KEY_FCM_TOKEN = "fcm_token";
        public static final String KEY_FCM_INSTANCE_ID = "fcm_instance_id";
        public static final String KEY_FCM_ID = "fcm_id";
        public static final String FCM_CREATED = "fcm_created";
    }
}
