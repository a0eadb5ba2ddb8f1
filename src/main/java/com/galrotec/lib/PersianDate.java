package com.galrotec.lib;

public class PersianDate {
	private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

	/** Turns a Gregorian "dd-MM-yyyy" into the Jalali "yyyy/MM/dd". */
	public String Convert(String date) {
		String[] part = date.split("-");
		int gd = Integer.parseInt(part[0]), gm = Integer.parseInt(part[1]), gy = Integer.parseInt(part[2]);
		// Leap days are counted through year gy2, so February 29 of gy counts only for dates after
		// February.
		int gy2 = gm > 2 ? gy + 1 : gy;
		// days since 1 Farvardin of Jalali year -1595 (a 2820-year grand cycle splits into 33-year cycles)
		long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd
				+ DAYS_BEFORE_MONTH[gm - 1];
		long jy = -1595 + 33 * (days / 12053);
		days %= 12053;
		jy += 4 * (days / 1461);
		days %= 1461;
		// After the 4-year step, days runs from 0 to 1460. The first year of each group spans 366
		// days, hence the shift by one.
		if (days > 365) {
			jy += (days - 1) / 365;
			days = (days - 1) % 365;
		}
		// The first six months have 31 days (6 × 31 = 186) and the rest have 30. For example, day
		// 186 is 1 Mehr (month 7).
		long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
		long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
		return String.format(java.util.Locale.ENGLISH, "%d/%02d/%02d", jy, jm, jd);
	}
}
