/*
 * Static numeric helpers. One rounds a double to a given number of decimal places by scaling it.
 * The other formats a non-negative int with comma thousands separators by splitting it into
 * three-digit groups on a stack.
 */
package com.lorlavan.utilities;

import java.util.Stack;

public class ConversionHelper {

	/**
	 * Scales by 10^places, rounds to the nearest whole number and scales back; e.g. round(3.14159,
	 * 2) gives 314.159, which rounds to 314 and returns 3.14.
	 */
	public static double round(double num, int places) {
		return Math.round(num * Math.pow(10.0, places))
				/ Math.pow(10.0, places);
	}

	/**
	 * Negative values skip the grouping branch and come back unformatted. Example: 1234567 pushes
	 * "567", "234", "001"; popping gives "1,234,567".
	 */
	public static String formatThousands(int number) {
		String result;
		if (number >= 1000) {
			Stack<String> aux = new Stack<String>();
			int cociente = number;
			int rest;
			// The lowest group is zero-padded to three digits, since inner groups must keep their
			// leading zeros (1005 becomes "1,005").
			rest = cociente % 1000;
			if (rest < 10)
				aux.push("00" + String.valueOf(rest));
			else if (rest < 100)
				aux.push("0" + String.valueOf(rest));
			else
				aux.push(String.valueOf(rest));
			cociente = cociente / 1000;
			while (cociente > 0) {
				rest = cociente % 1000;
				cociente = cociente / 1000;
				if (rest < 10)
					aux.push("00" + String.valueOf(rest));
				else if (rest < 100)
					aux.push("0" + String.valueOf(rest));
				else
					aux.push(String.valueOf(rest));
			}
			// The top group was padded like the others, so parseInt strips those leading zeros.
			result = String.valueOf(Integer.parseInt(aux.pop()));
			if (!aux.isEmpty())
				result = result + ",";
			while (!aux.isEmpty()) {
				result = result + aux.pop();
				if (!aux.isEmpty())
					result = result + ",";
			}
		} else {
			result = String.valueOf(number);
		}

		return result;
	}

}
