/*
 * Builds content URIs for the intruder provider from the app's package name and names the table
 * and columns that the database helper and the camera view both use.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URIs and columns of the intruder provider, authority "<package>.intruder.provider".
 */
public class IntruderContract {

    public static final String PATH = "intruder";

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".intruder.provider";
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH);
    }

    public static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "intruder";
        public static final String COLUMN_PACKAGE_NAME = "package_name";
        public static final String COLUMN_PATH = "path";
        public static final String COLUMN_TIME = "time";

        public static Uri buildUri(Context context, String id) {
            // Appends the row id: id 5 gives the collection URI followed by /5.
            return getContentUri(context).buildUpon().appendPath(id).build();
        }

        public static String getId(Uri uri) {
            // Segment 0 is PATH and segment 1 the id, so the URI must have the buildUri form; a
            // URI without an id throws IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }
    }
}
