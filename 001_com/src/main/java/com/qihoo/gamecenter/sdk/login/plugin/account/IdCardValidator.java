package com.qihoo.gamecenter.sdk.login.plugin.account;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Checks a resident identity card number of the mainland: 18 characters (17 digits and a check
 * character, 0-9 or X, by ISO 7064 MOD 11-2) or the old 15 digits, with a real birth date that is
 * not in the future and a province code from 11 to 91.
 */
public class IdCardValidator {
	/**
	 * Weight i is 2^(17-i) mod 11, e.g. 2^17 mod 11 = 7. CHECKS is indexed by the weighted sum mod
	 * 11.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECKS = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean isValid(String id) {
		if (null == id) {
			return false;
		}
		String number = id.trim().toUpperCase();
		if (number.length() == 18) {
			// The digit check runs first, and && keeps that order, so parseInt in validProvince
			// and validDate only ever sees digits.
			return number.substring(0, 17).matches("\\d{17}") && validProvince(number)
					&& validDate(number.substring(6, 14)) && checkChar(number) == number.charAt(17);
		}
		if (number.length() == 15) {
			return number.matches("\\d{15}") && validProvince(number)
					&& validDate("19" + number.substring(6, 12));
		}
		return false;
	}

	public static boolean isValidIdCard(String id) {
		return isValid(id);
	}

	private static boolean validProvince(String number) {
		int province = Integer.parseInt(number.substring(0, 2));
		return province >= 11 && province <= 91;
	}

	private static boolean validDate(String yyyymmdd) {
		int year = Integer.parseInt(yyyymmdd.substring(0, 4));
		int month = Integer.parseInt(yyyymmdd.substring(4, 6));
		int day = Integer.parseInt(yyyymmdd.substring(6, 8));
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		GregorianCalendar date = new GregorianCalendar(year, month - 1, 1);
		// Days past the month's end fail, leap years included, e.g. 19000229: 1900 is not a leap
		// year.
		if (day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		date.set(Calendar.DAY_OF_MONTH, day);
		return !date.after(Calendar.getInstance());
	}

	private static char checkChar(String number) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (number.charAt(i) - '0') * WEIGHTS[i];
		}
		// Example: a weighted sum of 189 gives 189 % 11 = 2, so the check character must be 'X'.
		return CHECKS[sum % 11];
	}
}
