/*
 * Shows long or short toasts inside try/catch, so a failure only prints a stack trace and no toast
 * appears. On API 25 each toast's inner handler is replaced by a SafelyHandlerMS built around the
 * original handler. The reflective Field handles used for this are looked up once in the static
 * initializer and shared by every call.
 */
package valvinex.messagesecurity.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtilsMS {

    /**
     * Reflective handle to Toast's private mTN object; stays null on other API levels or when the
     * lookup fails.
     */
    public static Field mTN;
    /**
     * Reflective handle to the mHandler field inside the mTN object's class, read and written on
     * that object.
     */
    public static Field mHandler;

    // Android 7.1 (API 25) compatibility
    static {
        // Reads private Toast fields by reflection on API 25 only. If the fields are absent they
        // stay null, and wrapToastHandler then does nothing.
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                mTN = Toast.class.getDeclaredField("mTN");
                mTN.setAccessible(true);
                mHandler = mTN.getType().getDeclaredField("mHandler");
                mHandler.setAccessible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run before show so the toast is displayed through the wrapped handler.
     */
    public static void wrapToastHandler(Toast toast) {
        try {
            // The repeated SDK and null checks let callers invoke this on any API level without
            // effect.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && mTN != null && mHandler != null) {
                Object tn = mTN.get(toast);
                mHandler.set(tn, new SafelyHandlerMS((Handler) mHandler.get(tn)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void toastLong(Context context, int resourceId) {
        try {
            // An invalid resource id makes makeText throw, and the catch below prints the
            // exception instead of showing a toast.
            Toast toast = Toast.makeText(context, resourceId, Toast.LENGTH_LONG);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                wrapToastHandler(toast);
            }
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow as toastLong, but with a literal string and the short duration.
     */
    public static void toastShort(Context context, String message) {
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                wrapToastHandler(toast);
            }
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void toastShort(Context context, int resourceId) {
        try {
            Toast toast = Toast.makeText(context, resourceId, Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                wrapToastHandler(toast);
            }
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
