package valvinex.applocker;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Fills an ad container on the lock screens; the application supplies the implementation.
 */
public interface AdLoader {
    void load(ViewGroup container, Context context);
}
