/*
 * Stores charge sessions in one SQLite table and reads them back. report inserts one row per
 * ChargeReportData, and loadRecords returns every row with the highest _id first, so the last
 * insert comes first. Both methods open the database themselves and close the helper afterwards,
 * so each call stands on its own.
 */
package mobi.lorbevik.battery.report.charge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the charge history: each report is a row of the charge_record table in charge_record.db,
 * which the charge-history screen lists, newest first.
 */
public class ChargeReporter extends SQLiteOpenHelper {
    private static final String TABLE = "charge_record";

    public ChargeReporter(Context context) {
        // Schema version 1, with no cursor factory.
        super(context, "charge_record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: loadRecords reads by index, with _id at 0 and the ChargeReportData
        // fields at 1 to 10 in constructor order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, year INTEGER,"
                + " month INTEGER, day INTEGER, type INTEGER, start_time TEXT, end_time TEXT,"
                + " plugged INTEGER, start_level INTEGER, end_time_label TEXT, end_level INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void report(ChargeReportData data) {
        ContentValues values = new ContentValues();
        values.put("year", data.year);
        values.put("month", data.month);
        values.put("day", data.day);
        values.put("type", data.type);
        values.put("start_time", data.startTime);
        values.put("end_time", data.endTime);
        values.put("plugged", data.plugged);
        values.put("start_level", data.startLevel);
        values.put("end_time_label", data.endTimeLabel);
        values.put("end_level", data.endLevel);
        getWritableDatabase().insert(TABLE, null, values);
        // Closes the helper's database right after the insert; the next call opens it again.
        close();
    }

    public List<ChargeReportData> loadRecords() {
        List<ChargeReportData> records = new ArrayList<>();
        // No selection and sorted by _id descending. An empty table gives an empty list.
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
        while (c.moveToNext()) {
            records.add(new ChargeReportData(c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
                    c.getString(5), c.getString(6), c.getInt(7), c.getInt(8), c.getString(9), c.getInt(10)));
        }
        c.close();
        close();
        return records;
    }
}
