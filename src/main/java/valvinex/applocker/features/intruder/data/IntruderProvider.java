/*
 * Content provider over a single intruder table that serves the whole table and single rows by id.
 * Each call rebuilds a UriMatcher in which code 100 is the table URI and 101 is the table URI plus
 * a numeric id; any other URI throws IllegalArgumentException. Every write goes through
 * notifyChange. All calls use the helper created in onCreate, so dbHelper must be set before any
 * of them runs.
 */
package valvinex.applocker.features.intruder.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Objects;

import unnamed.IntruderContract;
import unnamed.IntruderDbHelper;

public class IntruderProvider extends ContentProvider {
    public static String tag = "IntruderProvider";
    public static int matchCount;
    public IntruderDbHelper dbHelper;

    /**
     * The # wildcard matches only a numeric path segment, so a URI ending in /7 reaches 101 while
     * a non-numeric one falls to NO_MATCH and is rejected.
     */
    public static UriMatcher buildUriMatcher(Context context) {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = IntruderContract.getAuthority(context);
        uriMatcher.addURI(authority, IntruderContract.PATH, 100);
        uriMatcher.addURI(authority, IntruderContract.PATH + "/#", 101);
        return uriMatcher;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.v(tag, "delete(uri=" + uri);
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        int match = buildUriMatcher(Objects.requireNonNull(getContext())).match(uri);
        // For the table URI the caller's selection is used unchanged. A null selection deletes
        // every row, and that count still passes through notifyChange.
        if (match != 100) {
            if (match == 101) {
                String id = IntruderContract.Entry.getId(uri);
                // For a single row the id is put in front of any selection: id 7 with selection
                // "x=?" becomes "_id=7 AND (x=?)", so the row filter always applies.
                return notifyChange(writableDatabase.delete(IntruderContract.Entry.TABLE_NAME, "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs));
            }
            throw new IllegalArgumentException("Unknown URI : " + uri);
        }
        return notifyChange(writableDatabase.delete(IntruderContract.Entry.TABLE_NAME, selection, selectionArgs));
    }

    /**
     * Tells the observers of the table URI (the list screen) that rows changed; passes the count
     * through.
     */
    private int notifyChange(int count) {
        getContext().getContentResolver().notifyChange(IntruderContract.getContentUri(getContext()), null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        Context context = getContext();
        Objects.requireNonNull(context);
        int match = buildUriMatcher(context).match(uri);
        if (match == 100) {
            // The directory and item MIME types share the package-based suffix and differ only in
            // the dir/item prefix.
            return "vnd.android.cursor.dir/vnd." + getContext().getPackageName() + ".intruder.provider.intruder";
        } else if (match == 101) {
            return "vnd.android.cursor.item/vnd." + getContext().getPackageName() + ".intruder.provider.intruder";
        } else {
            throw new IllegalArgumentException("Unknown URI : " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Log.i(tag, "insert(uri=" + uri + ", values=" + contentValues.toString());

        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        Context context = getContext();
        // Only the table URI accepts inserts; a row URI, which already names an id, is rejected.
        if (buildUriMatcher(Objects.requireNonNull(context)).match(uri) != 100) {
            throw new IllegalArgumentException("Unknown URI : " + uri);
        }
        // insertOrThrow throws when an insert fails instead of returning -1, so rowUri is only
        // ever built from a real new row id.
        Uri rowUri = IntruderContract.Entry.buildUri(getContext(), String.valueOf(writableDatabase.insertOrThrow(IntruderContract.Entry.TABLE_NAME, null, contentValues)));
        // The count of 1 is passed only to trigger the notification; the return value is dropped.
        notifyChange(1);
        return rowUri;
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new IntruderDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        Context context = getContext();
        Objects.requireNonNull(context);
        int match = buildUriMatcher(context).match(uri);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(IntruderContract.Entry.TABLE_NAME);
        if (match != 100) {
            if (match == 101) {
                // For a row URI the id filter goes into the WHERE clause, and SQLiteQueryBuilder
                // ANDs it with the caller's selection.
                queryBuilder.appendWhere("_id=" + IntruderContract.Entry.getId(uri));
            } else {
                throw new IllegalArgumentException("Unknown URI : " + uri);
            }
        }
        return queryBuilder.query(readableDatabase, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Log.i(tag, "update(uri=" + uri + ", values=" + contentValues.toString());
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        Context context = getContext();
        int match = buildUriMatcher(Objects.requireNonNull(context)).match(uri);
        if (match != 100) {
            if (match == 101) {
                // This uses the same id-plus-selection merge as delete. For the table URI the
                // selection passes through unchanged and can update every row.
                selection = "_id=" + IntruderContract.Entry.getId(uri) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            } else {
                throw new IllegalArgumentException("Unknown URI : " + uri);
            }
        }
        return notifyChange(writableDatabase.update(IntruderContract.Entry.TABLE_NAME, contentValues, selection, selectionArgs));
    }
}
