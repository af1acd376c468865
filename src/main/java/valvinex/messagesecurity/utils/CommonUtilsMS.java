/*
 * Looks up an installed app's icon and label through PackageManager by package name, and renders
 * any Drawable into a Bitmap. getAppIconBitmap chains the icon lookup into drawableToBitmap. Every
 * lookup catches all exceptions and returns null, so callers must handle null for an uninstalled
 * package or any other failure.
 */
package valvinex.messagesecurity.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class CommonUtilsMS {

    /**
     * A package that is not installed makes getPackageInfo throw NameNotFoundException, which the
     * catch turns into null.
     */
    public static Drawable getIcon(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(packageName, 0).applicationInfo.loadIcon(packageManager);
        } catch (Exception unused) {
            return null;
        }
    }

    public static String getName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(packageName, 0).applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Precondition for the drawing path: the drawable needs a positive intrinsic width and height,
     * because createBitmap rejects sizes of zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                // Returns the drawable's existing bitmap instead of drawing a new one.
                return bitmapDrawable.getBitmap();
            }
        }
        // An OPAQUE drawable gets RGB_565, which has no alpha channel. Every other opacity keeps
        // alpha with ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a drawable draws into its bounds and would
        // otherwise leave the bitmap blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getAppIconBitmap(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Exceptions thrown inside drawableToBitmap are caught here as well, so this returns
            // null for them too.
            return drawableToBitmap(packageManager.getPackageInfo(packageName, 0).applicationInfo.loadIcon(packageManager));
        } catch (Exception unused) {
            return null;
        }
    }
}
