package com.dravivan.school.schoolcalendar;

import java.util.Calendar;

/**
 * Day arithmetic of the school calendar strip. Weeks start on Sunday.
 */
public class SchoolCalendar {

	/**
	 * One calendar day. month is 0~11, as Calendar.MONTH.
	 */
	public static class Day {
		public int year;
		public int month;
		public int day;

		public Day(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		public Calendar toCalendar() {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month, day);
			return c;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Day)) {
				return false;
			}
			Day d = (Day) o;
			return year == d.year && month == d.month && day == d.day;
		}

		@Override
		public int hashCode() {
			return (year * 12 + month) * 31 + day;
		}
	}

	public static Day today() {
		return fromCalendar(Calendar.getInstance());
	}

	public static Day fromCalendar(Calendar c) {
		return new Day(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The day that lies count days after day (before it for a negative count).
	 */
	public static Day addDays(Day day, int count) {
		Calendar c = day.toCalendar();
		c.add(Calendar.DAY_OF_MONTH, count);
		return fromCalendar(c);
	}

	/**
	 * The Sunday that starts the week of day.
	 */
	public static Day weekStart(Day day) {
		Calendar c = day.toCalendar();
		return addDays(day, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * Whole days from one day to another, negative when to lies before from.
	 */
	public static int daysBetween(Day from, Day to) {
		long diff = to.toCalendar().getTimeInMillis() - from.toCalendar().getTimeInMillis();
		// rounded, so a daylight-saving hour does not cut a day off
		return (int) Math.round(diff / 86400000d);
	}
}
