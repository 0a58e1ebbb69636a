/*
 * Opens the appcons.db SQLite database, which has no fixed schema: onCreate and onUpgrade do
 * nothing, and callers create or drop tables by name, each keyed by pkg_name with cpu_time and
 * run_time columns.
 */
package mobi.lorbevik.battery.appcons.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mobi.lorbevik.battery.util.DebugLog;

public class AppConsDbHelper extends SQLiteOpenHelper {
	public static String LOG_TAG = "AppConsDbHelper";

	private static String DB_NAME = "appcons.db";

	private static int DB_VERSION = 1;


	public AppConsDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createTable(SQLiteDatabase db, String table) {

		// IF NOT EXISTS lets callers run this before every query without checking first; any
		// exception from execSQL is caught and dropped.
		String sql_create_table = "CREATE TABLE IF NOT EXISTS "
				+ table
				+ " (pkg_name TEXT PRIMARY KEY,cpu_time INTEGER,run_time INTEGER )";


		try {
			db.execSQL(sql_create_table);

		} catch (Exception e) {

		}


	}

	public void dropTable(SQLiteDatabase db, String table) {
		String sql = "DROP TABLE IF EXISTS "
				+ table;
		DebugLog.logInfo(LOG_TAG, "删除表 " + table);
		try {
			db.execSQL(sql);

		} catch (Exception e) {
			DebugLog.logInfo(LOG_TAG, "删除异常 ");
		}


	}

}
