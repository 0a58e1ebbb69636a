/*
 * Reads and writes per-app CPU and run times in named tables of the appcons database, through one
 * helper shared by every instance. Each public method takes the class lock, opens the database,
 * does its work and, except dropTable, closes it again. Query methods create the table first, so
 * asking about a table with no data yields empty results rather than an error. Insert does not
 * create the table, so it relies on an earlier query having created it.
 */
package mobi.lorbevik.battery.appcons.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.util.DebugLog;

public class AppConsProxy {

    /**
     * Static, so the first Context passed in decides which helper all later instances use.
     */
    private static AppConsDbHelper dbHelper;

    /**
     * Double-checked creation under the class lock keeps two threads from building separate
     * helpers.
     */
    public AppConsProxy(Context contxt) {
        if (dbHelper == null) {
            synchronized (AppConsProxy.class) {
                if (dbHelper == null) {
                    dbHelper = new AppConsDbHelper(contxt);
                }
            }
        }
    }


    /**
     * Returns one entry per name that has a row, in input order; names with no row are skipped,
     * and an empty name list returns an empty list without creating the table.
     */
    public List<AppConsInfo> queryAppConsInfoList(String table, List<String> fullyAppName) {
        // All instances share one helper and each call closes the database, so calls are
        // serialised across instances, not per instance.
        synchronized (AppConsProxy.class) {

            List<AppConsInfo> infoList = new ArrayList<>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            db = dbHelper.getReadableDatabase();
            String[] cloumns = new String[]
                    {
                            "pkg_name", "cpu_time", "run_time"
                    };
            for (String fullyName : fullyAppName) {
                // Runs once per name inside the loop; IF NOT EXISTS makes the repeats harmless,
                // and the table is in place before the first query.
                dbHelper.createTable(db, table);
                try {
                    cursor = db.query(table, cloumns,
                            "pkg_name = ?", new String[]{fullyName}, null, null, "cpu_time DESC");

                    // pkg_name is the primary key, so at most one row matches and only the first
                    // is read.
                    if (cursor != null && cursor.moveToFirst()) {
                        Integer saveCpuTime = cursor.getInt(cursor.getColumnIndex("cpu_time"));
                        Integer runTime = cursor.getInt(cursor.getColumnIndex("run_time"));
                        AppConsInfo appConsInfo = new AppConsInfo(fullyName, runTime, saveCpuTime);
                        infoList.add(appConsInfo);
                    }

                } catch (Exception e) {
                    // A failing name is logged and skipped; the loop goes on with the next name.
                    e.printStackTrace();
                } finally {
                    DebugLog.logInfo("AppConsProxy", "回收 cursor queryAppConsInfo");
                    if (cursor != null) cursor.close();
                }
            }
            if (db != null && db.isOpen()) {
                db.close();
            }

            return infoList;


        }
    }

    /**
     * Same lookup as the list version for a single name; returns null when the row is missing or
     * the query throws, and closes the cursor and database in every case.
     */
    public AppConsInfo queryAppConsInfo(String table, String fullyName) {
        synchronized (AppConsProxy.class) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            db = dbHelper.getReadableDatabase();
            dbHelper.createTable(db, table);
            String[] cloumns = new String[]
                    {
                            "pkg_name", "cpu_time", "run_time"
                    };


            try {
                String SELECT = "pkg_name = ?";
                cursor = db.query(table, cloumns,
                        SELECT, new String[]{fullyName}, null, null, "cpu_time DESC");

                if (cursor != null && cursor.moveToFirst()) {
                    Integer saveCpuTime = cursor.getInt(cursor.getColumnIndex("cpu_time"));
                    Integer runTime = cursor.getInt(cursor.getColumnIndex("run_time"));
                    AppConsInfo appConsInfo = new AppConsInfo(fullyName, runTime, saveCpuTime);
                    return appConsInfo;
                }
            } catch (Exception e) {

            } finally {
                DebugLog.logInfo("AppConsProxy", "回收 cursor queryAppConsInfo");
                if (cursor != null) cursor.close();
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }

            return null;

        }
    }


    public void insertAppConsInfo(String table, AppConsInfo appConsInfo) {
        synchronized (AppConsProxy.class) {
            SQLiteDatabase db = null;
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pkg_name", appConsInfo.getPkgName());
            values.put("cpu_time", appConsInfo.getCpuTime());
            values.put("run_time", appConsInfo.getRunTime());

            // CONFLICT_REPLACE replaces any row with the same pkg_name, so each app keeps only its
            // latest values in a table.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();


        }
    }

    /**
     * Lists every table name from sqlite_master, which may include tables the platform itself
     * keeps, not only the per-day ones; on error it returns whatever was collected so far.
     */
    public ArrayList<String> getAllTables() {
        synchronized (AppConsProxy.class) {
            SQLiteDatabase db = null;
            Cursor cursor = null;

            ArrayList<String> tables = new ArrayList<String>();
            db = dbHelper.getReadableDatabase();

            if (db != null) {
                try {

                    final String MY_QUERY = "SELECT name FROM sqlite_master WHERE type='table'";
                    cursor = db.rawQuery(MY_QUERY, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            tables.add(cursor.getString(cursor.getColumnIndex("name")));
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("AppConsProxy", e.getLocalizedMessage());
                } finally {
                    DebugLog.logInfo("AppConsProxy", "回收 cursor getAllTables");
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            }
            return tables;
        }
    }

    /**
     * Drop failures are logged inside the helper and not reported to the caller.
     */
    public void dropTable(String table) {
        synchronized (AppConsProxy.class) {
            SQLiteDatabase db = null;
            db = dbHelper.getWritableDatabase();

            dbHelper.dropTable(db, table);

        }
    }

}
