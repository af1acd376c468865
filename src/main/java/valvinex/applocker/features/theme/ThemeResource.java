/*
 * Looks up this app's own drawables, colors, dimensions and bitmaps by resource name, turning each
 * failure into a fallback value instead of an exception.
 */
package valvinex.applocker.features.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import valvinex.applocker.R;

import androidx.core.content.res.ResourcesCompat;

public class ThemeResource {

    public static Drawable getDrawable(Context context, String resName) {
        Resources res = context.getResources();
        // getIdentifier returns 0 for an unknown name, and the lookup with id 0 throws. So a
        // missing drawable, like an OutOfMemoryError after the gc hint, ends as a ColorDrawable of
        // the app's primary color.
        try {
            return ResourcesCompat.getDrawable(res,
                    res.getIdentifier(resName, "drawable", context.getPackageName()), null);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            return new ColorDrawable(res.getColor(R.color.primary));
        }
        return new ColorDrawable(res.getColor(R.color.primary));
    }

    public static int getColor(Context context, String resName) {
        Resources res = context.getResources();
        try {
            return ResourcesCompat.getColor(res,
                    res.getIdentifier(resName, "color", context.getPackageName()), null);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    public static float getDimens(Context context, String resName) {
        Resources res = context.getResources();
        try {
            // Returns -1 for a missing name. RemoteThemeTool.getDimen uses the same marker, and
            // the PinTheme getters replace it with their defaults.
            return res.getDimension(res.getIdentifier(resName, "dimen", context
                    .getPackageName()));
        } catch (NotFoundException e) {
            return -1;
        }
    }

    public static Bitmap getBitmap(Context context, String resName) {
        Resources res = context.getResources();
        try {
            // Any exception caught here becomes null, and PatternTheme's bitmap getters pass that
            // null on to their callers.
            return BitmapFactory.decodeResource(res,
                    res.getIdentifier(resName, "drawable", context.getPackageName()));
        } catch (Exception e) {
            return null;
        }
    }

}
