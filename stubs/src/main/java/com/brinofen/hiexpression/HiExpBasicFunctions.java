/* Stand-in for the framework's expression functions on yyyyMMdd dates. */
package com.brinofen.hiexpression;

import com.brinofen.message.HiMessageContext;

import java.time.LocalDate;
import java.time.Year;
import java.time.format.DateTimeFormatter;

public class HiExpBasicFunctions {
	private static LocalDate date(String text) {
		return LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** "1" when args[0] is 31 December, else "0". */
	public static String ISYEAREND(HiMessageContext ctx, String[] args) {
		LocalDate d = date(args[0]);
		return d.getMonthValue() == 12 && d.getDayOfMonth() == 31 ? "1" : "0";
	}

	/** "1" when args[0] is the last day of its month, else "0". */
	public static String ISMONTHEND(String[] args) {
		LocalDate d = date(args[0]);
		return d.getDayOfMonth() == d.lengthOfMonth() ? "1" : "0";
	}

	/** "0" when the year args[0] is a leap year, else "-1". */
	public static String ISLEAPYEAR(String[] args) {
		return Year.isLeap(Integer.parseInt(args[0])) ? "0" : "-1";
	}

	/** args: date, "+" or "-", unit y, m or d, count. */
	public static String CALCDATE(String date, String[] args) {
		LocalDate d = date(args[0]);
		long n = "-".equals(args[1]) ? -Long.parseLong(args[3]) : Long.parseLong(args[3]);
		if ("y".equals(args[2])) {
			d = d.plusYears(n);
		} else if ("m".equals(args[2])) {
			d = d.plusMonths(n);
		} else {
			d = d.plusDays(n);
		}
		return d.format(DateTimeFormatter.BASIC_ISO_DATE);
	}
}
