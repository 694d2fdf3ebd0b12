/*
 * Holds one promotion row and writes it with its own DBHelper. LorlavanManager builds these from
 * the promotion table and clears their canSave flag, and savePromotions inserts only the ones
 * whose flag is true. A promotion made with the context-only constructor has null text fields and
 * a sort order of 0 until its setters are called.
 */
package com.lorlavan.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class Promotion {
	private String name;
	private String short_description;
	private String icon_dir;
	private String link;
	private long sort_order;
	/**
	 * Defaults to false in both constructors; only setCanSave changes it.
	 */
	private boolean canSave;
	private Context context;
	private DBHelper dbhelper;

	public Promotion(Context context, String name, String short_description,
			String icon_dir, String link, long sort_order) {
		super();
		this.context = context;
		// Each promotion opens its own DBHelper instead of sharing the manager's.
		this.dbhelper = new DBHelper(this.context);
		this.name = name;
		this.short_description = short_description;
		this.icon_dir = icon_dir;
		this.link = link;
		this.sort_order = sort_order;

	}

	public Promotion(Context context) {
		this.context = context;
		this.dbhelper = new DBHelper(this.context);
	}

	/**
	 * Inserts a new row and returns its row id; insertOrThrow throws SQLException on failure
	 * instead of returning -1.
	 */
	public long save() throws SQLException {
		SQLiteDatabase sqldb = dbhelper.getWritableDatabase();
		return sqldb.insertOrThrow("promotion", null,
				getContentValues());
	}

	/**
	 * Keys match the columns LorlavanManager.getPromotions reads back, with sort_order deciding
	 * their descending display order.
	 */
	private ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("name", this.name);
		cv.put("short_description", this.short_description);
		cv.put("icon_dir", this.icon_dir);
		cv.put("link", this.link);
		cv.put("sort_order", this.sort_order);

		return cv;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon_dir() {
		return icon_dir;
	}

	public void setIcon_dir(String icon_dir) {
		this.icon_dir = icon_dir;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public long getSort_order() {
		return sort_order;
	}

	public void setSort_order(long sort_order) {
		this.sort_order = sort_order;
	}

	public boolean isCanSave() {
		return canSave;
	}

	public void setCanSave(boolean canSave) {
		this.canSave = canSave;
	}

	public String getShort_description() {
		return short_description;
	}

	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}

}
