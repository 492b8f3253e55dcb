/*
 * Holds a date and time to the second, a user and request flags. The static get methods build a
 * stamp from the clock, from flags alone, from a source date and user, or by parsing text. copy
 * overwrites the date, time and user with the stamp a server returned, while the flags stay as
 * they were. getCompactString and getDisplayString render the same six fields, and get(String)
 * reads either rendering back.
 */
package com.zallador.naturalone.natural.paltransactions.internal;

import com.zallador.naturalone.natural.pal.external.PalDate;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * The time stamp of a source on the server: when and by whom it was saved. Sent with a download
 * (flag 2: the server returns the stamp of the source) or an upload (flag 1: the server refuses
 * the upload when its stamp differs; flag 4: it only checks and saves nothing).
 */
public class PalTimeStamp implements Serializable {

	private static final long serialVersionUID = 1L;

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	/**
	 * Starts empty rather than null, so toString and a mapper always see a string; get(PalDate,
	 * String) keeps that rule for a null user.
	 */
	private String user = ""; //$NON-NLS-1$
	private int flags;

	public PalTimeStamp() {
	}

	/** @return the stamp of the current time */
	public static PalTimeStamp get() {
		LocalDateTime now = LocalDateTime.now();
		PalTimeStamp stamp = new PalTimeStamp();
		stamp.set(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(),
				now.getSecond());
		return stamp;
	}

	/** @return an empty stamp with the given flags, filled by the server */
	public static PalTimeStamp get(int flags) {
		PalTimeStamp stamp = new PalTimeStamp();
		stamp.flags = flags;
		return stamp;
	}

	/** @return the stamp of a source date and user */
	public static PalTimeStamp get(PalDate date, String user) {
		PalTimeStamp stamp = new PalTimeStamp();
		if (date != null) {
			// Only minutes are taken from the date, so seconds stay 0. A null date leaves all six
			// fields 0, which isEmpty reports as empty.
			stamp.set(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), 0);
		}
		stamp.user = user == null ? "" : user; //$NON-NLS-1$
		return stamp;
	}

	/**
	 * @param text
	 *            a string as {@link #getCompactString()} or {@link #getDisplayString()} gives it
	 *            (a conflict marker keeps the latter), optionally followed by the user
	 * @return the stamp, or null for an empty string
	 */
	public static PalTimeStamp get(String text) {
		StringBuilder digits = new StringBuilder();
		// Collects at most 14 digits, skipping the separators of the display form and stopping at
		// any other character, so trailing text is not read as digits. "yyyy-MM-dd HH:mm:ss" gives
		// 14 digits; "yyyy-MM-dd HH:mm" gives 12.
		for (int i = 0; text != null && i < text.length() && digits.length() < 14; i++) {
			char c = text.charAt(i);
			if (Character.isDigit(c)) {
				digits.append(c);
			} else if (" -:./".indexOf(c) < 0) { //$NON-NLS-1$
				break;
			}
		}
		String compact = digits.toString();
		// Fewer than 12 digits cannot cover year through minute, so null text, empty text and
		// short text all return null.
		if (compact.length() < 12) {
			return null;
		}
		PalTimeStamp stamp = new PalTimeStamp();
		// Seconds come from digits 12 and 13 only when all 14 were found; with 12 or 13 digits
		// they are 0.
		int seconds = compact.length() >= 14 && Character.isDigit(compact.charAt(12))
				? Integer.parseInt(compact.substring(12, 14)) : 0;
		stamp.set(Integer.parseInt(compact.substring(0, 4)), Integer.parseInt(compact.substring(4, 6)),
				Integer.parseInt(compact.substring(6, 8)), Integer.parseInt(compact.substring(8, 10)),
				Integer.parseInt(compact.substring(10, 12)), seconds);
		return stamp;
	}

	private void set(int year, int month, int day, int hour, int minute, int second) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	/** Takes the date, time and user of another stamp (the one the server returned). */
	void copy(PalTimeStamp other) {
		set(other.year, other.month, other.day, other.hour, other.minute, other.second);
		// Flags are not copied, so a stamp sent with flags keeps them after taking the server's
		// values.
		this.user = other.user;
	}

	/** @return yyyyMMddHHmmss */
	public String getCompactString() {
		return String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second); //$NON-NLS-1$
	}

	public String getDisplayString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second); //$NON-NLS-1$
	}

	public boolean isEmpty() {
		return year == 0 && month == 0 && day == 0 && hour == 0 && minute == 0 && second == 0;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public String getUser() {
		return user;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public String toString() {
		return getDisplayString() + " " + user; //$NON-NLS-1$
	}
}
