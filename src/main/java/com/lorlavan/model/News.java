package com.lorlavan.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * A news item of the server. It is stored with the server's id, so the highest stored id tells
 * which news are fresh.
 */
public class News {
	private long id;
	private String title;
	private String description;
	private long date;
	/**
	 * The constructor doesn't set it, so it starts false; only setCanSave changes it.
	 */
	private boolean canSave;
	private DBHelper dbhelper;

	public News(Context context, long id, String title, String description, long date) {
		// Each News opens its own DBHelper.
		this.dbhelper = new DBHelper(context);
		this.id = id;
		this.title = title;
		this.description = description;
		this.date = date;
	}

	/**
	 * Inserts the news with its own id; insertOrThrow throws SQLException when that id is already
	 * stored.
	 */
	public long save() throws SQLException {
		SQLiteDatabase sqldb = dbhelper.getWritableDatabase();
		return sqldb.insertOrThrow("news", null, getContentValues());
	}

	private ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		// The server's id is stored as _id instead of a generated one. This is what lets the
		// highest stored id mark the freshest news.
		cv.put("_id", this.id);
		cv.put("title", this.title);
		cv.put("description", this.description);
		cv.put("date", this.date);

		return cv;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public long getDate() {
		return date;
	}

	public boolean isCanSave() {
		return canSave;
	}

	public void setCanSave(boolean canSave) {
		this.canSave = canSave;
	}
}
