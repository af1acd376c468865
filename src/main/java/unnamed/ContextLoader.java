/*
 * Generic callback that builds a value from an Android Context.
 */
package unnamed;

import android.content.Context;

public interface ContextLoader<T> {

    T load(Context context) throws Exception;
}
