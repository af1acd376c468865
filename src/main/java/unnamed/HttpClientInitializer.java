/*
 * init stores the given client in a static field, replacing any earlier one; the context is not
 * used.
 */
package unnamed;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Keeps the app's shared OkHttpClient.
 */
public final class HttpClientInitializer {

    private static OkHttpClient client;

    public static void init(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }
}
