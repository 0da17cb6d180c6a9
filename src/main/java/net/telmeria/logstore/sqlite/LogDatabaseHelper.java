/*
 * Creates the SQLite file for queued log lines through a single shared helper.
 */
package net.telmeria.logstore.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of queued log lines: one table, log_records(time_stamp, log_record).
 */
public class LogDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "log_records.db";
    private static final int DATABASE_VERSION = 1;

    private static LogDatabaseHelper instance;

    public static synchronized LogDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared helper never holds an Activity. Later
            // calls ignore their context argument.
            instance = new LogDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private LogDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or index, so identical rows can coexist. Time stamps are stored as
        // integers in milliseconds by RemoteLogger.
        db.execSQL("CREATE TABLE log_records (time_stamp INTEGER, log_record TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every queued line rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS log_records");
        onCreate(db);
    }
}
