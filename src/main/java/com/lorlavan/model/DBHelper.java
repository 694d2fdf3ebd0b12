/*
 * Defines the SQLite schema for the app's single database file and the table and column names that
 * the entity classes use to build their rows and pick their table. SQLiteOpenHelper calls onCreate
 * when the file does not exist yet, which builds all four tables through the private builders. It
 * calls onUpgrade when the stored version is lower than DATABASE_VERSION. Each entity constructs
 * its own DBHelper, and BaseEntity.save gets a writable database from it and closes it after each
 * save.
 */
package com.lorlavan.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Helper class used to create, upgrade or read the data from the database
 */
public class DBHelper extends SQLiteOpenHelper {

	// ===========================================================
	// Constants
	// ===========================================================

	public static final String TAG = "DB Helper";

	public static final String DATABASE_NAME = "lorlavan.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored and new versions,
	 * so each new value needs its own branch there.
	 */
	private static final int DATABASE_VERSION = 2;

	// Tables names
	public static final String TABLE_FAVORITE = "favorite";
	/**
	 * Returned by HistoryNumber.getTable, while TABLE_FAVORITE is returned by
	 * FavoriteNumber.getTable; BaseEntity.save inserts into or updates whichever table the entity
	 * names.
	 */
	public static final String TABLE_DRAW = "draw";
	public static final String TABLE_NEWS = "news";
	public static final String TABLE_PROMOTION = "promotion";

	// Tables columns
	public static final String COMMON_NUMBERS = "numbers";
	/**
	 * Used by both the favorite and draw tables; NEWS_DATE is the same column name in the news
	 * table.
	 */
	public static final String COMMON_DATE = "date";
	
	/**
	 * Holds one of the FavoriteNumber.FAVORITE_TYPE_* values (0 to 2).
	 */
	public static final String FAVORITE_TYPE = "type";
	
	/**
	 * These draw columns are filled by HistoryNumber.getContentValues; renaming one here renames
	 * it for that entity as well.
	 */
	public static final String LOTTERY_HISTORY_ESTIMATED_JACKPOT = "estimated_jackpot";
	public static final String LOTTERY_HISTORY_CASH_VALUE = "cash_value";
	public static final String LOTTERY_HISTORY_CANT_WINNERS = "number_of_winners";
	public static final String LOTTERY_HISTORY_NON_JP_PRIZES_WON = "non_jackpot_prizes";
	public static final String LOTTERY_HISTORY_JACKPOT_WINNERS = "jackpot_winners";
	public static final String LOTTERY_HISTORY_MATCH_52ML = "match52ml";
	public static final String LOTTERY_HISTORY_MATCH_51ML = "match51ml";
	
	public static final String NEWS_TITLE = "title";
	public static final String NEWS_DESCRIPTION = "description";
	public static final String NEWS_DATE = "date";
	
	public static final String PROMOTION_NAME = "name";
	public static final String PROMOTION_SHORT_DESCRIPTION = "short_description";
	public static final String PROMOTION_ICON_DIR = "icon_dir";
	public static final String PROMOTION_LINK = "link";
	public static final String PROMOTION_SORT_ORDER = "sort_order";

	// ===========================================================
	// Constructors
	// ===========================================================

	public DBHelper(Context context) {
		// The context, name and version go to SQLiteOpenHelper, which opens or creates the file
		// only when a database is first requested.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a new file, so changes to these builders reach existing installs only
		// through onUpgrade.
		createFavoriteTable(db);
		createDrawTable(db);
		createNewsTable(db);
		createPromotionTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the exact pair 1 to 2 is handled: news and promotion are dropped with their rows
		// and rebuilt, while favorite and draw keep their data. Any other pair, such as 1 to 3,
		// changes nothing.
		if (oldVersion == 1 && newVersion == 2){
			db.execSQL("DROP TABLE IF EXISTS news");
			db.execSQL("DROP TABLE IF EXISTS promotion");
			createNewsTable(db);
			createPromotionTable(db);
		}
	}

	// ===========================================================
	// Private & Protected Methods
	// ===========================================================

	private void createFavoriteTable(SQLiteDatabase db) {
		final StringBuilder strCreateTable = new StringBuilder();
		strCreateTable.append("CREATE TABLE ");
		strCreateTable.append(TABLE_FAVORITE);
		strCreateTable.append(" (");
		// BaseColumns._ID is "_id", the name BaseEntity.save uses in its update clause "_id = " +
		// id.
		strCreateTable.append(BaseColumns._ID);
		strCreateTable
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		strCreateTable.append(COMMON_NUMBERS);
		strCreateTable.append(" TEXT NOT NULL,");
		strCreateTable.append(FAVORITE_TYPE);
		strCreateTable.append(" INTEGER NOT NULL,");
		strCreateTable.append(COMMON_DATE);
		strCreateTable.append(" INTEGER NOT NULL);");

		db.execSQL(strCreateTable.toString());
	}
	
	private void createDrawTable(SQLiteDatabase db) {
		final StringBuilder strCreateTable = new StringBuilder();
		strCreateTable.append("CREATE TABLE ");
		strCreateTable.append(TABLE_DRAW);
		strCreateTable.append(" (");
		strCreateTable.append(BaseColumns._ID);
		strCreateTable
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		strCreateTable.append(COMMON_NUMBERS);
		strCreateTable.append(" TEXT NOT NULL,");
		// Nullable; HistoryNumber's getters return the "none" text when this or either match
		// column is null or blank.
		strCreateTable.append(LOTTERY_HISTORY_JACKPOT_WINNERS);
		strCreateTable.append(" TEXT,");
		strCreateTable.append(LOTTERY_HISTORY_ESTIMATED_JACKPOT);
		// isPending treats a stored 0 here as a draw whose jackpot is not yet known.
		strCreateTable.append(" INTEGER NOT NULL,");
		strCreateTable.append(LOTTERY_HISTORY_MATCH_52ML);
		strCreateTable.append(" TEXT,");
		strCreateTable.append(LOTTERY_HISTORY_MATCH_51ML);
		strCreateTable.append(" TEXT,");
		strCreateTable.append(LOTTERY_HISTORY_CASH_VALUE);
		strCreateTable.append(" REAL NOT NULL,");
		strCreateTable.append(LOTTERY_HISTORY_NON_JP_PRIZES_WON);
		strCreateTable.append(" INTEGER NOT NULL,");
		strCreateTable.append(LOTTERY_HISTORY_CANT_WINNERS);
		strCreateTable.append(" INTEGER NOT NULL,");
		strCreateTable.append(COMMON_DATE);
		strCreateTable.append(" INTEGER NOT NULL)");
		strCreateTable.append(";");
		
		db.execSQL(strCreateTable.toString());
	}
	
	private void createNewsTable(SQLiteDatabase db) {
		final StringBuilder strCreateTable = new StringBuilder();
		strCreateTable.append("CREATE TABLE ");
		strCreateTable.append(TABLE_NEWS);
		strCreateTable.append(" (");
		strCreateTable.append(BaseColumns._ID);
		strCreateTable
				.append(" INTEGER NOT NULL,");
		strCreateTable.append(NEWS_TITLE);
		strCreateTable.append(" TEXT NOT NULL,");
		strCreateTable.append(NEWS_DESCRIPTION);
		strCreateTable.append(" TEXT,");
		strCreateTable.append(NEWS_DATE);
		strCreateTable.append(" INTEGER NOT NULL,");
		// "_ID" still names the _id column, since SQLite identifiers are case-insensitive.
		strCreateTable.append("PRIMARY KEY (_ID ASC));");

		db.execSQL(strCreateTable.toString());
	}
	
	private void createPromotionTable(SQLiteDatabase db) {
		final StringBuilder strCreateTable = new StringBuilder();
		strCreateTable.append("CREATE TABLE ");
		strCreateTable.append(TABLE_PROMOTION);
		strCreateTable.append(" (");
		strCreateTable.append(BaseColumns._ID);
		strCreateTable
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		strCreateTable.append(PROMOTION_NAME);
		strCreateTable.append(" TEXT NOT NULL,");
		strCreateTable.append(PROMOTION_SHORT_DESCRIPTION);
		strCreateTable.append(" TEXT NOT NULL,");
		strCreateTable.append(PROMOTION_ICON_DIR);
		strCreateTable.append(" TEXT NOT NULL,");
		strCreateTable.append(PROMOTION_LINK);
		strCreateTable.append(" TEXT NOT NULL,");
		// Every promotion column is NOT NULL, so inserting a row that lacks any of these values
		// fails.
		strCreateTable.append(PROMOTION_SORT_ORDER);
		strCreateTable.append(" INTEGER NOT NULL);");
		db.execSQL(strCreateTable.toString());
	}
}
