/*
 * Formats millisecond timestamps in the default locale and time zone and derives local day and
 * year starts with Calendar. String overloads go through parseTime, which maps text that is not a
 * decimal long to 0. getAgoTime and getTimeString measure a time against local midnight from
 * getTodayHour0Times and choose a resource string or a pattern.
 */
package com.lanmenix.util;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，时间戳的单位均为毫秒，按本地时区显示
 */
public class DateUtil {

    private static final String[] MONTH_ZH = {"一月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "十一月", "十二月"};

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 按pattern格式化当前时间
     */
    public static String format(String pattern) {
        return format(currentTime(), pattern);
    }

    public static String format(long time, String pattern) {
        // A new SimpleDateFormat is built per call; the class is not thread-safe, so a shared
        // instance would need locking.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * @param time 十进制的毫秒时间戳
     */
    public static String format(String time, String pattern) {
        return format(parseTime(time), pattern);
    }

    public static String formatHM(long time) {
        return format(time, "HH:mm");
    }

    public static String formatHM(String time) {
        return formatHM(parseTime(time));
    }

    public static String formatMDHM(long time) {
        return format(time, "MM-dd HH:mm");
    }

    public static String formatMDHM(String time) {
        return formatMDHM(parseTime(time));
    }

    public static String formatYYYY(long time) {
        return format(time, "yyyy");
    }

    /**
     * 年月日、时分与上午/下午，如"2015-03-07 02:05 下午"
     */
    public static String formatYMDHMA(String time) {
        // hh is the 12-hour clock and a is the locale's AM/PM marker, so 14:05 prints as 02:05
        // followed by the afternoon marker.
        return format(parseTime(time), "yyyy-MM-dd hh:mm a");
    }

    /**
     * 日期，如"2015-03-07"
     */
    public static String getDateByteTime(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * 时长（秒）显示为"分:秒"，如75得到"01:15"
     */
    public static String formatDuration(int seconds) {
        // Minutes are not capped at 59: 3725 seconds gives 62 and 5, printed as "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * @param month 月份，1~12
     * @return 该日零点的时间戳
     */
    public static long getTimesByDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, including hour and milliseconds, so only the date set next
        // remains.
        c.clear();
        // Calendar months are 0-based, so month 3 becomes 2, which is March.
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /**
     * @param month 月份，1~12
     * @return 如"2015年3月7日"
     */
    public static String getDate(int year, int month, int day) {
        return String.format(Locale.getDefault(), "%d年%d月%d日", year, month, day);
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * @return 当前月份，0~11（与Calendar.MONTH相同）
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @param month 月份，0~11（与Calendar.MONTH相同）
     */
    public static boolean isToday(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month
                && c.get(Calendar.DAY_OF_MONTH) == day;
    }

    /**
     * @return time所在日零点的时间戳
     */
    public static long getTodayHour0Times(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * @return time所在年1月1日零点的时间戳
     */
    public static long getTodayYear0Times(long time) {
        Calendar c = Calendar.getInstance();
        // Starting from midnight makes the result 00:00 on day 1 of the same year.
        c.setTimeInMillis(getTodayHour0Times(time));
        c.set(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    /**
     * @return 月份的中文，如"三月"
     */
    public static String getMonthZh(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return MONTH_ZH[c.get(Calendar.MONTH)];
    }

    public static int getMonthDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 距现在多久："刚刚"、"N分钟前"、"N小时前"（今天）、"昨天 HH:mm"，更早显示日期
     */
    public static String getAgoTime(long time, Resources res) {
        long now = currentTime();
        long diff = now - time;
        long today = getTodayHour0Times(now);
        // The diff >= 0 checks keep future times out of the first two branches. Example: 90 s ago
        // gives diff 90000, past MINUTE but below HOUR, so the minutes string is used with 1.
        if (diff >= 0 && diff < MINUTE) {
            return res.getString(R.string.date_just_now);
        } else if (diff >= 0 && diff < HOUR) {
            return res.getString(R.string.date_minutes_ago, (int) (diff / MINUTE));
        } else if (time >= today && time < today + 24 * HOUR) {
            return res.getString(R.string.date_hours_ago, (int) (diff / HOUR));
        } else if (time >= today - 24 * HOUR && time < today) {
            return res.getString(R.string.date_yesterday) + " " + formatHM(time);
        }
        // Anything else, including times before yesterday or on a later day, is shown as
        // yyyy-MM-dd.
        return getDateByteTime(time);
    }

    /**
     * 会话列表的时间：今天显示"HH:mm"，昨天显示"昨天"，今年显示"MM-dd"，更早显示"yyyy-MM-dd"
     */
    public static String getTimeString(long time, Resources res) {
        long today = getTodayHour0Times(currentTime());
        // Any time from today's midnight on, future ones included, shows only HH:mm.
        if (time >= today) {
            return formatHM(time);
        } else if (time >= today - 24 * HOUR) {
            return res.getString(R.string.date_yesterday);
        } else if (time >= getTodayYear0Times(today)) {
            return format(time, "MM-dd");
        }
        return getDateByteTime(time);
    }

    private static long parseTime(String time) {
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            // Non-numeric or null text becomes 0, so it formats as the epoch in the local zone
            // rather than throwing.
            return 0;
        }
    }
}
