package com.lorlavan.model;

import android.content.ContentValues;
import android.content.Context;

import com.lorlavan.R;

/**
 * Represents a history number downloaded from the site.
 */
public class HistoryNumber extends LotteryNumber {

	// ===========================================================
	// Fields
	// ===========================================================

	private int estimatedJackpot;	
	private float cashValue;
	
	private String match51ml;
	private String match52ml;
	private String jackpotWinners;
	
	private int cantWinners;
	private int nonJackpotPrizesWon;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * Constructor that receives the context where this class is used
	 * @param context
	 */
	public HistoryNumber(Context context) {
		super(context);
	}
	
	/**
	 * Constructor that receives all info about the number
	 * @param id
	 *            ID of the record on the data base
	 * @param context
	 * @param numbers
	 *            Represents the numbers as a String with format
	 *            ":XX:XX:XX:XX:XX:YY:"
	 * @param jackpotWinners Jackpot winners of the lottery
	 * @param estimatedJackpot Estimated shown for the Jackpot of the lottery
	 * @param match52ml Players winning by matching divisions 5 and 2
	 * @param match51ml Players winning by matching divisions 5 and 1
	 * @param cashValue Cash value shown to the lottery
	 * @param date Time stamp on which the lottery was executed
	 * @param cantWinners Cant of winners of the lottery
	 * @param nonJackpotPrizesWon Cant of non jackpot prizes
	 */
	public HistoryNumber(long id, Context context, String numbers,
			String jackpotWinners, int estimatedJackpot, String match52ml, String match51ml,
			float cashValue, long date, int cantWinners, int nonJackpotPrizesWon) {
		super(context, id, numbers, date);
		this.jackpotWinners = jackpotWinners;
		this.estimatedJackpot = estimatedJackpot;
		this.match52ml = match52ml;
		this.match51ml = match51ml;
		this.cashValue = cashValue;
		this.cantWinners = cantWinners;
		this.nonJackpotPrizesWon = nonJackpotPrizesWon;
	}

	/**
	 * Constructor that receives all info about the number
	 * 
	 * @param context
	 * @param numbers
	 *            Represents the numbers as a String with format
	 *            ":XX:XX:XX:XX:XX:YY:"
	 * @param jackpotWinners Jackpot winners of the lottery
	 * @param estimatedJackpot Estimated shown for the Jackpot of the lottery
	 * @param match52ml Players winning by matching divisions 5 and 2
	 * @param match51ml Players winning by matching divisions 5 and 1
	 * @param cashValue Cash value shown to the lottery
	 * @param date Time stamp on which the lottery was executed
	 * @param cantWinners Cant of winners of the lottery
	 * @param nonJackpotPrizesWon Cant of non jackpot prizes
	 */
	public HistoryNumber(Context context, String numbers,
			String jackpotWinners, int estimatedJackpot, String match52ml, String match51ml,
			float cashValue, long date, int cantWinners, int nonJackpotPrizesWon) {
		super(context, numbers, date);
		this.jackpotWinners = jackpotWinners;
		this.estimatedJackpot = estimatedJackpot;
		this.match52ml = match52ml;
		this.match51ml = match51ml;
		this.cashValue = cashValue;
		this.cantWinners = cantWinners;
		this.nonJackpotPrizesWon = nonJackpotPrizesWon;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * Indicates whether the draw is pending or not
	 * @return true if the estimated jackpot is not known yet, false otherwise
	 */
	public boolean isPending(){
		// A draw whose estimated jackpot is 0 is treated as not held yet, so a real jackpot of 0
		// also reads as pending.
		return estimatedJackpot == 0;
	}
	
	/**
	 * @return the jackpotWinners
	 */
	public String getJackpotWinners() {
		String result;
		// Null, empty or blank values all show as the "none" text; the stored field keeps its raw
		// value.
		if(jackpotWinners != null && !jackpotWinners.trim().equals("")){
			result = jackpotWinners;
		}else{
			result = context.getString(R.string.txt_msg_none);
		}
		return result;
	}

	/**
	 * @param jackpotWinners the jackpotWinners to set
	 */
	public void setJackpotWinners(String jackpotWinners) {
		this.jackpotWinners = jackpotWinners;
		// Each setter marks the entity as saveable, so a record loaded by id is written only after
		// a change.
		canSave = true;
	}

	/**
	 * @return the estimatedJackpot
	 */
	public int getEstimatedJackpot() {
		return estimatedJackpot;
	}

	/**
	 * @param estimatedJackpot the estimatedJackpot to set
	 */
	public void setEstimatedJackpot(int estimatedJackpot) {
		this.estimatedJackpot = estimatedJackpot;
		canSave = true;
	}

	/**
	 * @return the match52ml
	 */
	public String getMatch52ml() {
		String result;
		if(match52ml != null && !match52ml.trim().equals("")){
			result = match52ml;
		}else{
			result = context.getString(R.string.txt_msg_none);
		}
		return result;
	}

	/**
	 * @param match52ml the match52ml to set
	 */
	public void setMatch52ml(String match52ml) {
		this.match52ml = match52ml;
		canSave = true;
	}

	/**
	 * @return the match51ml
	 */
	public String getMatch51ml() {
		String result;
		if(match51ml != null && !match51ml.trim().equals("")){
			result = match51ml;
		}else{
			result = context.getString(R.string.txt_msg_none);
		}
		return result;
	}

	/**
	 * @param match51ml the match51ml to set
	 */
	public void setMatch51ml(String match51ml) {
		this.match51ml = match51ml;
		canSave = true;
	}

	/**
	 * @return the cashValue
	 */
	public float getCashValue() {
		return cashValue;
	}

	/**
	 * @param cashValue the cashValue to set
	 */
	public void setCashValue(float cashValue) {
		this.cashValue = cashValue;
		canSave = true;
	}

	/**
	 * @return the cantWinners
	 */
	public int getCantWinners() {
		return cantWinners;
	}

	/**
	 * @param cantWinners the cantWinners to set
	 */
	public void setCantWinners(int cantWinners) {
		this.cantWinners = cantWinners;
		canSave = true;
	}

	/**
	 * @return the nonJackpotPrizesWon
	 */
	public int getNonJackpotPrizesWon() {
		return nonJackpotPrizesWon;
	}

	/**
	 * @param nonJackpotPrizesWon the nonJackpotPrizesWon to set
	 */
	public void setNonJackpotPrizesWon(int nonJackpotPrizesWon) {
		this.nonJackpotPrizesWon = nonJackpotPrizesWon;
		canSave = true;
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected ContentValues getContentValues() {
		// The parent adds the shared numbers and date columns first; these keys must match the
		// columns built in DBHelper.createDrawTable.
		ContentValues values = super.getContentValues();
		values.put(DBHelper.LOTTERY_HISTORY_ESTIMATED_JACKPOT, estimatedJackpot);
		values.put(DBHelper.LOTTERY_HISTORY_CASH_VALUE, cashValue);
		values.put(DBHelper.LOTTERY_HISTORY_CANT_WINNERS, cantWinners);
		values.put(DBHelper.LOTTERY_HISTORY_NON_JP_PRIZES_WON, nonJackpotPrizesWon);
		// These three may be null, matching the nullable TEXT columns of the draw table; the
		// numeric columns are NOT NULL and always get a value.
		values.put(DBHelper.LOTTERY_HISTORY_JACKPOT_WINNERS, jackpotWinners);
		values.put(DBHelper.LOTTERY_HISTORY_MATCH_52ML, match52ml);
		values.put(DBHelper.LOTTERY_HISTORY_MATCH_51ML, match51ml);

		return values;
	}

	@Override
	protected String getTable() {
		return DBHelper.TABLE_DRAW;
	}

}
