package com.lorlavan.model;

import android.content.ContentValues;
import android.content.Context;

import com.lorlavan.R;

/**
 * Represents a number stored as a favorite.
 */
public class FavoriteNumber extends LotteryNumber {

	// ===========================================================
	// Constants
	// ===========================================================
	
	public final static int FAVORITE_TYPE_MANUAL = 0;
	/**
	 * These values are stored in the type column, so changing them changes how saved favorites
	 * read back.
	 */
	public final static int FAVORITE_TYPE_HEAT_MAP = 1;
	public final static int FAVORITE_TYPE_LUCKY_NUMBER = 2;

	// ===========================================================
	// Fields
	// ===========================================================
	
	private int type;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Constructor that receives the context where this class is used
	 * @param context
	 */
	public FavoriteNumber(Context context) {
		super(context);
		type = FAVORITE_TYPE_MANUAL;
	}

	/**
	 * Constructor that receives all info about the number
	 * 
	 * @param context
	 * @param numbers
	 *            Represents the numbers as a String with format
	 *            ":XX:XX:XX:XX:XX:YY:"
	 * @param type
	 *            Type of number (Manual, Random, etc)
	 * @param when
	 *            Time stamp when it was saved
	 */
	public FavoriteNumber(Context context, String numbers, int type, long when) {
		super(context, numbers, when);

		this.type = type;
	}

	/**
	 * Constructor that receives all info about the number
	 * 
	 * @param context
	 * @param id
	 *            ID of the record on the data base
	 * @param numbers
	 *            Represents the numbers as a String with format
	 *            ":XX:XX:XX:XX:XX:YY:"
	 * @param type
	 *            Type of number (Manual, Random, etc)
	 * @param when
	 *            Time stamp when it was saved
	 */
	public FavoriteNumber(Context context, long id, String numbers, int type, long when) {
		super(context, id, numbers, when);
		// Sets the numbers again after the parent constructor has been given them.
		setNumbers(numbers);
		this.type = type;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public String getStrType(Context context) {
		// Unknown type values fall back to the manual label. The lucky number type is labelled
		// with the random mode string.
		String result;
		switch (type) {
			case FavoriteNumber.FAVORITE_TYPE_HEAT_MAP:
				result = context.getString(R.string.txt_favorite_mode_heat_map);
				break;
			case FavoriteNumber.FAVORITE_TYPE_LUCKY_NUMBER:
				result = context.getString(R.string.txt_favorite_mode_random);
				break;
			case FavoriteNumber.FAVORITE_TYPE_MANUAL:
			default:
				result = context.getString(R.string.txt_favorite_mode_manual);
				break;
		}

		return result;
	}

	/**
	 * @return The type of local favorite number. One of the FAVORITE_TYPE_* constants
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            The type to set. It must be one of the FAVORITE_TYPE_* constants
	 */
	public void setType(int type) {
		this.type = type;
		// Any change marks the entity as saveable so save() will write it.
		canSave = true;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		values.put(DBHelper.FAVORITE_TYPE, type);

		return values;
	}

	@Override
	protected String getTable() {
		return DBHelper.TABLE_FAVORITE;
	}

}
