/*
 * Provides one process-wide SQLite helper for the "antiktv.db" file, and hands schema creation and
 * upgrades to EpgTable.
 */
package quavebex.sk.rtshstb.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "antiktv.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops and rebuilds the EPG
	 * table.
	 */
	private static final int DATABASE_VERSION = 1;
	private ContentResolver contentResolver;

	private static DatabaseHelper sInstance;

	/**
	 * Synchronized so concurrent first calls build a single instance; the application context is
	 * stored, so the static field holds no activity.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		contentResolver = context.getContentResolver();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		EpgTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		EpgTable.onUpgrade(db, oldVersion, newVersion);
	}
}
