/*
 * SQLiteOpenHelper for the intruder.db file at schema version 1, built from IntruderContract's
 * table and column names.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The intruder photos table: one row per photo, with the locked app, the JPEG path and the time.
 */
public class IntruderDbHelper extends SQLiteOpenHelper {

    public IntruderDbHelper(Context context) {
        super(context, "intruder.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids of deleted rows from being handed out again; every other column
        // is required.
        db.execSQL("CREATE TABLE " + IntruderContract.Entry.TABLE_NAME + " ("
                + IntruderContract.Entry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + IntruderContract.Entry.COLUMN_PACKAGE_NAME + " TEXT NOT NULL, "
                + IntruderContract.Entry.COLUMN_PATH + " TEXT NOT NULL, "
                + IntruderContract.Entry.COLUMN_TIME + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with every photo row and recreates it empty; the JPEG
        // files themselves are not touched here.
        db.execSQL("DROP TABLE IF EXISTS " + IntruderContract.Entry.TABLE_NAME);
        onCreate(db);
    }
}
