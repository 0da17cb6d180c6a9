/*
 * Caches program schedules in one SQLite table, so the guide can query by channel and time without
 * refetching. A single shared instance holds a lazily built SQLiteOpenHelper. init must run before
 * any other method, or they throw NullPointerException on the helper. Saving replaces one day per
 * channel inside a transaction. Queries select rows by channel and time columns and rebuild each
 * Broadcast from its Java-serialized blob, ordered by start time.
 */
package net.telmeria.rockettv.epg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.view.UiUtils;

/**
 * The stored TV schedule: one row per program, keyed by channel and start time, with the program
 * itself kept as a serialized blob. A program's channel is its getTitle().
 */
public class ProgramDatabase {

    private static final String TABLE = "programs";
    /**
     * A fixed 24-hour span in milliseconds, added to the start given by dayStart to get the end of
     * the day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static ProgramDatabase instance;

    private SQLiteOpenHelper helper;

    public static synchronized ProgramDatabase getInstance() {
        if (instance == null) {
            instance = new ProgramDatabase();
        }
        return instance;
    }

    private ProgramDatabase() {
    }

    public synchronized void init(Context context) {
        // Only the first call builds the helper; later calls and their contexts are ignored.
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "programs.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key allows one program per channel and start time. A second program
                // with the same pair replaces the first on insert.
                db.execSQL("CREATE TABLE " + TABLE + " (channel_id TEXT NOT NULL, start_time INTEGER NOT NULL,"
                        + " end_time INTEGER NOT NULL, data BLOB NOT NULL, PRIMARY KEY (channel_id, start_time))");
                // Serves the time-range filters, which all compare start_time and end_time.
                db.execSQL("CREATE INDEX programs_time ON " + TABLE + " (start_time, end_time)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade drops the schedule, which must then be fetched again.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    /**
     * Replaces the stored schedule of the given day for the channels in the list.
     */
    public void savePrograms(List<Broadcast> programs, Calendar day) {
        long dayStart = dayStart(day);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes only the day's rows of channels that appear in the list; other channels keep
            // what is stored. For example, saving programs for channels A and B on a day removes
            // A's and B's rows that start in [dayStart, dayStart + DAY) and leaves channel C
            // untouched.
            for (String channelId : channelsOf(programs)) {
                db.delete(TABLE, "channel_id = ? AND start_time >= ? AND start_time < ?",
                        new String[] {channelId, String.valueOf(dayStart), String.valueOf(dayStart + DAY)});
            }
            // Every program in the list is inserted, even one that starts outside the day just
            // cleared.
            for (Broadcast program : programs) {
                ContentValues values = new ContentValues();
                values.put("channel_id", program.getTitle());
                values.put("start_time", program.getMediaStartTime());
                values.put("end_time", program.getMediaEndTime());
                values.put("data", serialize(program));
                // REPLACE overwrites a row with the same channel and start that the delete above
                // did not remove, such as one that starts before dayStart.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            // Without the successful mark, for example when serialize throws, the deletes and
            // inserts are rolled back together.
            db.endTransaction();
        }
    }

    /**
     * The programs of the given channels that overlap [from, to), by channel, in start order.
     * Every requested channel has an entry, empty when nothing is stored.
     */
    public HashMap<String, List<Broadcast>> queryPrograms(long from, long to, List<String> channelIds) {
        HashMap<String, List<Broadcast>> result = new HashMap<>();
        if (channelIds == null || channelIds.isEmpty()) {
            return result;
        }
        for (String channelId : channelIds) {
            result.put(channelId, new ArrayList<Broadcast>());
        }
        // The argument order matches the placeholders: the channel ids, then `to` for start_time <
        // ?, then `from` for end_time > ?. For example, from 10:00 to 12:00 matches a 09:30–10:30
        // program but not one from 12:00 to 13:00, whose start is not before 12:00.
        List<String> args = new ArrayList<>(channelIds);
        args.add(String.valueOf(to));
        args.add(String.valueOf(from));
        for (Broadcast program : query("channel_id IN (" + placeholders(channelIds.size())
                + ") AND start_time < ? AND end_time > ?", args.toArray(new String[0]), null)) {
            // Each returned row's channel is one of the requested ids, so the map already holds
            // its list. Because the query sorts by start time, each list stays in start order.
            result.get(program.getTitle()).add(program);
        }
        return result;
    }

    public HashMap<String, List<Broadcast>> getProgramsForDay(Calendar day, List<String> channelIds) {
        long dayStart = dayStart(day);
        // A day not stored yet (nothing on air at its last moment) reads as empty, so the guide fetches it.
        if (!hasPrograms(dayStart + DAY - 1, channelIds)) {
            return new HashMap<>();
        }
        return queryPrograms(dayStart, dayStart + DAY, channelIds);
    }

    /**
     * The program on air now on the given channel, or null.
     */
    public Broadcast getProgramById(String channelId) {
        return getProgramAt(channelId, System.currentTimeMillis());
    }

    /**
     * The program on the given channel at the given time, or null.
     */
    public Broadcast getProgramAt(String channelId, long time) {
        String at = String.valueOf(time);
        // A program matches when start_time <= time < end_time. The limit of 1 with ordering by
        // start time returns the earliest match.
        List<Broadcast> programs = query("channel_id = ? AND start_time <= ? AND end_time > ?",
                new String[] {String.valueOf(channelId), at, at}, "1");
        return programs.isEmpty() ? null : programs.get(0);
    }

    /**
     * Whether any of the given channels has a program stored at the given time.
     */
    public boolean hasPrograms(long time, List<String> channelIds) {
        if (channelIds == null || channelIds.isEmpty()) {
            return false;
        }
        List<String> args = new ArrayList<>(channelIds);
        args.add(String.valueOf(time));
        args.add(String.valueOf(time));
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] {"channel_id"},
                "channel_id IN (" + placeholders(channelIds.size()) + ") AND start_time <= ? AND end_time > ?",
                args.toArray(new String[0]), null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void deleteProgramsEndedBefore(long time) {
        // The comparison is strict, so a program that ends exactly at `time` is kept.
        helper.getWritableDatabase().delete(TABLE, "end_time < ?", new String[] {String.valueOf(time)});
    }

    public void clearPrograms() {
        // Removes every row but keeps the table and its index.
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    private List<Broadcast> query(String selection, String[] args, String limit) {
        List<Broadcast> programs = new ArrayList<>();
        // A null limit returns every match. Rows are always ordered by start_time, which the
        // callers' per-channel lists rely on.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] {"data"}, selection, args,
                null, null, "start_time", limit);
        try {
            while (cursor.moveToNext()) {
                // An unreadable blob throws IllegalStateException from deserialize and ends the
                // whole query.
                programs.add(deserialize(cursor.getBlob(0)));
            }
        } finally {
            cursor.close();
        }
        return programs;
    }

    /**
     * Keeps the order in which channels first appear, with no duplicates. The contains check is
     * linear, so the cost grows with list size times channel count.
     */
    private static List<String> channelsOf(List<Broadcast> programs) {
        List<String> channelIds = new ArrayList<>();
        for (Broadcast program : programs) {
            if (!channelIds.contains(program.getTitle())) {
                channelIds.add(program.getTitle());
            }
        }
        return channelIds;
    }

    private static String placeholders(int count) {
        // For example, a count of 3 gives "?,?,?". A count of 0 would still give "?", but both
        // callers return early on an empty list.
        StringBuilder builder = new StringBuilder("?");
        for (int i = 1; i < count; i++) {
            builder.append(",?");
        }
        return builder.toString();
    }

    private static long dayStart(Calendar day) {
        // The clone leaves the caller's Calendar unchanged.
        Calendar start = (Calendar) day.clone();
        UiUtils.truncateToDayStart(start);
        return start.getTimeInMillis();
    }

    private static byte[] serialize(Broadcast program) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(program);
        } catch (IOException e) {
            // Wrapping as an unchecked exception lets a failed write abort the savePrograms
            // transaction.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static Broadcast deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (Broadcast) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
