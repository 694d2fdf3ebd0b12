package com.lorlavan.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * This class represents a generic entity to hold data.
 */
public abstract class BaseEntity {

	// ===========================================================
	// Constants
	// ===========================================================

	public static final int DEF_ID = -1;

	// ===========================================================
	// Fields
	// ===========================================================

	protected final String MSG_ERROR_NO_DATA = "No data to save";

	protected long id;

	protected Context context;

	protected DBHelper db;

	protected boolean canSave;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Constructor that receives the object ID and the context where it's used
	 * 
	 * @param id ID of the stored record
	 * @param context Context where the entity is used
	 */
	public BaseEntity(long id, Context context) {
		// Entities built with an id start unsaveable, since they are taken to mirror a stored
		// record.
		super();
		this.id = id;
		this.context = context;
		this.canSave = false;
		this.db = new DBHelper(context);
	}

	/**
	 * Constructor that receives the context where it's used
	 * 
	 * @param context Context where the entity is used
	 */
	public BaseEntity(Context context) {
		// New entities start with DEF_ID and may be saved at once, which inserts them.
		super();
		this.context = context;
		this.db = new DBHelper(context);
		this.canSave = true;
		this.id = DEF_ID;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id , The id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Stores the entity in the database. Exception is thrown if something went
	 * wrong
	 * 
	 * @throws Exception if there is no data to save
	 */
	public final void save() throws Exception {

		// canSave is false for entities built from a stored id until a setter marks a change, and
		// is cleared again after each save; saving an unchanged entity throws.
		if (!canSave) {
			throw new Exception(MSG_ERROR_NO_DATA);
		}

		SQLiteDatabase sqldb = db.getWritableDatabase();

		ContentValues values = getContentValues();

		// A positive id means the row is already stored and is updated in place; DEF_ID (-1) or 0
		// inserts a new row and keeps the generated id, so a second save updates that row.
		// The helper is closed after every save, failed ones too, so each save opens the database
		// again.
		try {
			if (id > 0) {
				final String where = "_id = " + id;
				sqldb.update(getTable(), values, where, null);
			} else {
				id = sqldb.insertOrThrow(getTable(), null, values);
			}
		} finally {
			db.close();
		}
		canSave = false;
	}

	// ===========================================================
	// Private & Protected Methods
	// ===========================================================

	/**
	 * Creates a contentValues
	 * 
	 * @return A ContentValues outlining this entity
	 */
	protected abstract ContentValues getContentValues();

	/**
	 * Returns the name of the table where this entity will be stored
	 * @return The name of the table
	 */
	protected abstract String getTable();

}
