/*
 * Base for stored lottery entries that hold a list of numbers and a date in milliseconds. The
 * numbers go to the database as one string in which each value is followed by SEPARATOR, and
 * setNumbers(String) reads that form back; every setter marks the entity as savable.
 */
package com.lorlavan.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class LotteryNumber extends BaseEntity {

	public static final String SEPARATOR = ",";

	protected ArrayList<Integer> numbers;
	protected long date;

	public LotteryNumber(Context context) {
		super(context);
		numbers = new ArrayList<Integer>();
		// Without a given date the entry is stamped with the current time.
		date = Calendar.getInstance().getTimeInMillis();
	}

	public LotteryNumber(Context context, String numbers, long date) {
		super(context);
		this.setNumbers(numbers);
		this.date = date;
	}

	public LotteryNumber(Context context, long id, String numbers, long date) {
		super(id, context);
		this.setNumbers(numbers);
		this.date = date;
	}

	public ArrayList<Integer> getNumbers() {
		return numbers;
	}

	public void setNumbers(ArrayList<Integer> numbers) {

		// Stores the given list itself, so later changes to it change this entry too.
		this.numbers = numbers;
		canSave = true;
	}

	/**
	 * A trailing separator is fine: "3,7,12," splits into three values because split drops
	 * trailing empty strings. An empty string gives no numbers, as getStrNumbers writes for an
	 * empty list; an empty or non-numeric entry makes parseInt throw.
	 */
	public void setNumbers(String numbers) {
		this.numbers = new ArrayList<Integer>();
		String[] strNumbers = numbers.length() == 0 ? new String[0] : numbers.split(SEPARATOR);
		for (String number : strNumbers) {
			this.numbers.add(Integer.parseInt(number.replace("\r", "")));
		}
		canSave = true;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;

		canSave = true;
	}

	public String getStrNumbers() {
		StringBuilder sb = new StringBuilder();
		// Each number is followed by the separator, so [3, 7, 12] becomes "3,7,12," and an empty
		// list gives "".
		for (int number : this.numbers) {
			sb.append(number);
			sb.append(SEPARATOR);
		}
		return sb.toString();
	}

	@Override
	protected ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// The numbers column holds the getStrNumbers form, which LorlavanManager.saveFvorite
		// compares against for duplicates.
		values.put("numbers", this.getStrNumbers());
		values.put("date", date);
		return values;
	}
}
