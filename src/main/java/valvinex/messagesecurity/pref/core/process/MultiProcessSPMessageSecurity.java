/*
 * Passes the context and store name unchanged to MultiProcessSharedPreferences and adds no
 * behaviour, so it works on whatever store the name selects.
 */
package valvinex.messagesecurity.pref.core.process;

import android.content.Context;

import valvinex.applocker.pref.core.process.MultiProcessSharedPreferences;

/**
 * The message-security name of {@link MultiProcessSharedPreferences}.
 */
public class MultiProcessSPMessageSecurity extends MultiProcessSharedPreferences {

    public MultiProcessSPMessageSecurity(Context context, String name) {
        super(context, name);
    }
}
