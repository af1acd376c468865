/*
 * Loads a content URI into a Bitmap sized for the display. getTargetSize gives a side length a
 * caller can pass as both required sizes, and decodeSampledBitmap opens the stream twice: once for
 * the bounds, once for the pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * Decodes picked images no larger than the screen needs.
 */
public class BitmapUtils {

    /**
     * The longer side of the screen, in pixels.
     */
    public static int getTargetSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Reads the bounds first, then decodes with the largest power-of-two sample size that keeps
     * both sides at least reqWidth x reqHeight. Null when the image cannot be read.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes its stream, so a second stream is opened below for the real
            // decode.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // Example: a 4000x3000 image with 1080x1080 required; 2000x1500 still fits, 1000x750
            // does not, so sampleSize stops at 2 and the decoded bitmap is 2000x1500.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
