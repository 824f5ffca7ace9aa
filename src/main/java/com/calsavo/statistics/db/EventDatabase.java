/*
 * Keeps pending events in one SQLite table behind a single process-wide helper. insert writes an
 * EventRecord and returns its row id, queryAll reads every row back as EventRecord objects, and
 * delete removes one row by its id given as text. MeritPoolUtil.checkunSubmit reads rows this way
 * and deletes each one whose upload succeeds.
 */
package com.calsavo.statistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Events kept until their upload succeeds.
 */
public class EventDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "events";
    private static volatile EventDatabase instance;

    private EventDatabase(Context context) {
        // Version 1 matches the table that onCreate makes; a higher version would run onUpgrade on
        // existing files.
        super(context, "merit_events.db", null, 1);
    }

    public static EventDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (EventDatabase.class) {
                if (instance == null) {
                    // Keeping the application context stops the long-lived helper from holding an
                    // activity.
                    instance = new EventDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses a deleted one, so ordering by id is
        // insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT,"
                + " eventName TEXT, eventData TEXT, eventType TEXT, extJson TEXT, timestamp INTEGER,"
                + " repeatCount INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the new row's id, 0 when the insert fails
     */
    public long insert(EventRecord record) {
        ContentValues values = new ContentValues();
        values.put("eventId", record.eventId);
        values.put("eventName", record.eventName);
        values.put("eventData", record.eventData);
        values.put("eventType", record.eventType);
        values.put("extJson", record.extJson);
        values.put("timestamp", record.timestamp);
        values.put("repeatCount", record.repeatCount);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing; that maps to 0, which
        // AUTOINCREMENT never assigns as an id.
        long id = getWritableDatabase().insert(TABLE, null, values);
        return id == -1 ? 0 : id;
    }

    public void delete(String id) {
        // The id is bound as text; the INTEGER column's affinity converts it for the comparison,
        // so "5" matches row 5.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    /**
     * Every row, oldest first.
     */
    public List<EventRecord> queryAll() {
        List<EventRecord> records = new ArrayList<>();
        // Null projection, selection and grouping read all columns of all rows, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                EventRecord record = new EventRecord();
                record.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                record.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
                record.eventName = cursor.getString(cursor.getColumnIndexOrThrow("eventName"));
                record.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
                record.eventType = cursor.getString(cursor.getColumnIndexOrThrow("eventType"));
                record.extJson = cursor.getString(cursor.getColumnIndexOrThrow("extJson"));
                record.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                record.repeatCount = cursor.getInt(cursor.getColumnIndexOrThrow("repeatCount"));
                records.add(record);
            }
        }
        return records;
    }
}
