/*
 * Gate for ad slots that always answers true and never reads the context it is given.
 */
package unnamed;

import android.content.Context;

/**
 * Whether ad slots are set up at all; they are, and each placement is then switched by the
 * remote flags.
 */
public final class AdGate {

    public static boolean canShowAds(Context context) {
        return true;
    }
}
