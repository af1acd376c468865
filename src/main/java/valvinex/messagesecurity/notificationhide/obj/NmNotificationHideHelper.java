/*
 * Stores hidden notifications in one SQLite table and converts rows to and from
 * NmNotificationHideObj. Each row holds an id plus five text columns; the item's check flag is not
 * stored. Every write method opens the writable database and closes it after its single statement,
 * while the read goes through getReadableDatabase. Reading maps columns by position, so it depends
 * on the column order declared in onCreate.
 */
package valvinex.messagesecurity.notificationhide.obj;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NmNotificationHideHelper extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "notification";
    // Hidden notifications table name
    public static final String TABLE_NAME = "notificationHide";
    // Hidden notifications table column names
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_PACKAGENAME = "packetName";
    public static final String KEY_DES = "descreption";
    public static final String KEY_BITMAP = "bitmap";
    public static final String KEY_DATETIME = "dateTime";


    public NmNotificationHideHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are created in the order id, title, package, description, bitmap, dateTime.
        // getAllNotificationHide reads indices 0 to 5 in that same order, so reordering here
        // changes which field receives which value.
        String createTable = String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)", TABLE_NAME, KEY_ID, KEY_TITLE
                , KEY_PACKAGENAME
                , KEY_DES
                , KEY_BITMAP
                , KEY_DATETIME);

        db.execSQL(createTable);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
        // An upgrade drops the table and recreates it empty, so every stored row is lost on any
        // version change.
        onCreate(db);

    }

    public void addNotificationHide(NmNotificationHideObj notificationHide) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, notificationHide.getTitle());
        values.put(KEY_DES, notificationHide.getDescription());
        values.put(KEY_PACKAGENAME, notificationHide.getPackageName());
        values.put(KEY_BITMAP, notificationHide.getBitmap());
        values.put(KEY_DATETIME, notificationHide.getDateTime());
        // No id is put, so SQLite assigns the INTEGER PRIMARY KEY value itself.
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    // Getting all hidden notifications
    public List<NmNotificationHideObj> getAllNotificationHide() {
        List<NmNotificationHideObj> notificationHideList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop
        // is skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NmNotificationHideObj notificationHide = new NmNotificationHideObj();
            notificationHide.setId(cursor.getInt(0));
            notificationHide.setTitle(cursor.getString(1));
            notificationHide.setPackageName(cursor.getString(2));
            notificationHide.setDescription(cursor.getString(3));
            notificationHide.setBitmap(cursor.getString(4));
            notificationHide.setDateTime(cursor.getString(5));
            notificationHideList.add(notificationHide);
            cursor.moveToNext();
        }
        cursor.close();
        return notificationHideList;
    }

    public void deleteNotificationHide(String listId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // listId becomes the body of the IN clause, so it must be a comma-separated list of ids;
        // for example "3,7" gives id IN (3,7) and removes those two rows.
        db.delete(TABLE_NAME, KEY_ID + " IN (" + listId + ")", null);
        db.close();
    }

    public void deleteAllTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table and its schema.
        db.execSQL("delete from " + TABLE_NAME);
        db.close();
    }
}
