package com.lorlavan.model;

import com.lorlavan.utilities.SystemConfiguration;

import java.util.Calendar;

/**
 * Computes the time remaining to the next draw
 */
public class DrawDate {

	/**
	 * Get the days and hours to the next draw
	 * 
	 * @return A array of int representing the days, hours and minutes to the next draw
	 */
	public int[] timeToNextDraw() {

		// Draws are taken as falling at 19:00 local time on the two weekdays in
		// SystemConfiguration.DAYS_OF_DRAW, with DAYS_OF_DRAW[0] before DAYS_OF_DRAW[1] in
		// Calendar numbering.
		Calendar now = Calendar.getInstance();

		boolean sumar1 = false;
		int hs = 0;
		int mins = 0;
		// Para las horas
		if (now.get(Calendar.HOUR_OF_DAY) < 19) {
			hs = 19 - now.get(Calendar.HOUR_OF_DAY);
			// Partial hours are split into whole hours plus remaining minutes: at 16:40 the result
			// is 2 hours and 20 minutes. On the hour, minutes stay 0.
			if (now.get(Calendar.MINUTE) != 0) {
				hs--;
				// Para los minutos
				mins = 60 - now.get(Calendar.MINUTE);
			}
		} else {
			// After 19:00 the count runs to 19:00 next day: at 21:15 it is 24 - 21 + 19 = 22, less
			// one for the partial hour, giving 21 hours 45 minutes.
			hs = (24 - now.get(Calendar.HOUR_OF_DAY)) + 19;
			if (now.get(Calendar.MINUTE) != 0) {
				hs--;
				// Para los minutos
				mins = 60 - now.get(Calendar.MINUTE);
				sumar1 = true;
			}
			// Here hs is always at least 19, so sumar1 always ends up true in this branch, taking
			// one day off the counts below because the hours already reach into the next day.
			if (hs != 0 || (hs == 0 && sumar1)) {
				sumar1 = true;
			} else {
				sumar1 = false;
			}
		}

		// Para los dias
		int diasfinal;
		if (now.get(Calendar.DAY_OF_WEEK) < SystemConfiguration.DAYS_OF_DRAW[0]) {
			diasfinal = SystemConfiguration.DAYS_OF_DRAW[0]
					- now.get(Calendar.DAY_OF_WEEK);
			if (sumar1) {
				diasfinal--;
			}
		} else if (now.get(Calendar.DAY_OF_WEEK) == SystemConfiguration.DAYS_OF_DRAW[0]) {
			if (sumar1) {
				// Less the day already counted in hours, as on the second draw day.
				diasfinal = SystemConfiguration.DAYS_OF_DRAW[1]
						- now.get(Calendar.DAY_OF_WEEK) - 1;
			} else {
				diasfinal = 0;
			}
		} else if (now.get(Calendar.DAY_OF_WEEK) < SystemConfiguration.DAYS_OF_DRAW[1]) {
			diasfinal = SystemConfiguration.DAYS_OF_DRAW[1]
					- now.get(Calendar.DAY_OF_WEEK);
			if (sumar1) {
				diasfinal--;
			}
		} else if (now.get(Calendar.DAY_OF_WEEK) == SystemConfiguration.DAYS_OF_DRAW[1]) {
			if (sumar1) {
				// From the second draw day the gap wraps the week to the first draw day, less the
				// day already counted in hours.
				diasfinal = 7 - SystemConfiguration.DAYS_OF_DRAW[1]
						+ SystemConfiguration.DAYS_OF_DRAW[0] - 1;
			} else {
				diasfinal = 0;
			}
		} else {
			diasfinal = 7 - now.get(Calendar.DAY_OF_WEEK)
					+ SystemConfiguration.DAYS_OF_DRAW[0];
			if (sumar1) {
				diasfinal--;
			}
		}

		// Llenamos el array
		int[] TimeToNext = new int[3];
		TimeToNext[0] = diasfinal;
		TimeToNext[1] = hs;
		TimeToNext[2] = mins;

		return TimeToNext;
	}
}
