/*
 * Has no setters. The five-argument constructor takes day, month, year, hour and minute in that
 * order and checks none of them; the no-argument constructor leaves every field at 0.
 */
package com.zallador.naturalone.natural.pal.external;

import java.io.Serializable;

/**
 * A date and time to the minute as the server keeps it for sources and generated programs.
 */
public class PalDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private int day;
	private int month;
	private int year;
	private int hour;
	private int minute;

	public PalDate() {
	}

	public PalDate(int day, int month, int year, int hour, int minute) {
		this.day = day;
		this.month = month;
		this.year = year;
		this.hour = hour;
		this.minute = minute;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	@Override
	public String toString() {
		// Prints the year first, padded to four digits, and the other fields to two, so the output
		// order differs from the constructor's argument order.
		return String.format("%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute); //$NON-NLS-1$
	}
}
