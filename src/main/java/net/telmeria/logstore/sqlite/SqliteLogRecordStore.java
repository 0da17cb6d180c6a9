/*
 * Keeps log records as rows of the log_records table, each a time_stamp plus text, in the database
 * opened through the shared LogDatabaseHelper. Records are read oldest first in batches, and
 * readRecords returns the newest timestamp it delivered so a caller can pass it to deleteBefore to
 * purge that batch. Queries, inserts and deletes are routed through SQLiteInstrumentation when the
 * database is an SQLiteDatabase instance.
 */
package net.telmeria.logstore.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.List;

import net.telmeria.logstore.LogRecordStore;

public class SqliteLogRecordStore implements LogRecordStore {

    private LogDatabaseHelper dbHelper;

    public SqliteLogRecordStore(Context context) {
        dbHelper = LogDatabaseHelper.getInstance(context);
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    public int getCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The row count is a long narrowed to int, and isEmpty treats zero as empty.
        return (int) DatabaseUtils.queryNumEntries(db, "log_records");
    }

    @Override
    public void addRecord(long timeStamp, String logRecord) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("time_stamp", timeStamp);
        cv.put("log_record", logRecord);

        // With CONFLICT_REPLACE, a row that breaks a table constraint replaces the existing
        // conflicting row instead of failing the insert.
        int conflictReplaceAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.insertWithOnConflict(db, "log_records", null, cv, conflictReplaceAlgorithm);
        } else {
            db.insertWithOnConflict("log_records", null, cv, conflictReplaceAlgorithm);
        }
    }

    @Override
    public long readRecords(List<String> result, int limit) {
        long endTimeStamp = 0;
        int groupSize = 0;
        // A limit of zero or less is passed as null, so every row is read.
        String limitStr = limit > 0 ? String.valueOf(limit) : null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;

        if (db instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query(
                    db,
                    "log_records",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "time_stamp",
                    limitStr);
        } else {
            cursor = db.query("log_records", null, null, null, null,
                    null, "time_stamp", limitStr);
        }

        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(cursor.getColumnIndex("log_record")));

                long rowTimeStamp = cursor.getLong(cursor.getColumnIndex("time_stamp"));
                // groupSize counts the run of trailing rows that share the latest timestamp; rows
                // come sorted by time_stamp ascending, so equal stamps are adjacent. Example:
                // stamps 10, 20, 30, 30 give groupSize 2 and endTimeStamp 30.
                groupSize = rowTimeStamp == endTimeStamp ? groupSize + 1 : 1;
                endTimeStamp = rowTimeStamp;

            } while (cursor.moveToNext());
        }

        int rowCount = cursor.getCount();
        // close the cursor
        cursor.close();

        // When the limit cuts the batch, the newest timestamp group is re-read whole so that
        // deleteBefore(endTimeStamp) removes only rows that were returned.
        if (limit > 0 && rowCount == limit) {
            // Example: with limit 4, stamps 10, 20, 30, 30 and a third row at 30 in the table, the
            // two 30 records are dropped and all three are re-read, so five records are added in
            // total.
            result.subList(result.size() - groupSize, result.size()).clear();
            String[] groupArgs = {String.valueOf(endTimeStamp)};
            Cursor groupCursor;
            if (db instanceof SQLiteDatabase) {
                groupCursor = SQLiteInstrumentation.query(db, "log_records", null,
                        "time_stamp = ?", groupArgs, null, null, null, null);
            } else {
                groupCursor = db.query("log_records", null, "time_stamp = ?", groupArgs, null, null, null, null);
            }
            while (groupCursor.moveToNext()) {
                result.add(groupCursor.getString(groupCursor.getColumnIndex("log_record")));
            }
            groupCursor.close();
        }

        // Stays 0 when the table is empty, in which case result is left unchanged.
        return endTimeStamp;
    }

    @Override
    public int deleteBefore(long timeStamp) {
        // Deletes rows at or before timeStamp, inclusive, and returns the number of rows removed.
        String whereCause = "time_stamp <= " + timeStamp;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db instanceof SQLiteDatabase) {
            return SQLiteInstrumentation.delete(db, "log_records", whereCause, null);
        } else {
            return db.delete("log_records", whereCause, null);
        }
    }

}
