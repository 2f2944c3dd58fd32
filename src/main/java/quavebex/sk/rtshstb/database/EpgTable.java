/*
 * Defines the "epg" table schema and creates it; an upgrade drops the table and creates it again,
 * so every stored row is lost.
 */
package quavebex.sk.rtshstb.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class EpgTable {

	public static final String TABLE_EPG = "epg";
	private static final String COLUMN_CONTENT_ID = "content_id";
	private static final String COLUMN_ARCHIVED = "archived";
	private static final String COLUMN_IMAGE = "image";
	private static final String COLUMN_START = "start";
	private static final String COLUMN_STOP = "stop";
	private static final String COLUMN_DURATION = "duration";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_DESCRIPTION = "desc";
	private static final String COLUMN_GENRES = "genres";

	public static final String COLUMN_ID = "_id";

	/**
	 * content_id and title are declared not null, so an insert missing either fails; start, stop
	 * and archived are integer columns and the rest are text.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_EPG + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_CONTENT_ID
			+ " text not null, " + COLUMN_START + " integer, "
			+ COLUMN_STOP + " integer, "
			+ COLUMN_TITLE + " text not null, " + COLUMN_DESCRIPTION + " text, "
			+ COLUMN_GENRES + " text, " + COLUMN_ARCHIVED + " integer, "
			+ COLUMN_IMAGE + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(EpgTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// IF EXISTS keeps the drop from failing when the table is absent, and onCreate then
		// rebuilds it from DATABASE_CREATE.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_EPG);
		onCreate(database);
	}
}
