/*
 * Static helpers that format and parse dates with SimpleDateFormat and do calendar arithmetic on
 * strings. Days travel as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" text, while weeks and months
 * travel as "year,number" strings. Week numbers count from the first Monday of the year
 * (getFirstMondayOfYear plus getDateDiff), and the week helpers call getWeekOfYear on a year's Dec
 * 31 to learn how many weeks that year has. A new formatter is built per call, so no formatter
 * state is shared. Parse failures are logged through LogUtil and become null, 0, "" or a default
 * value instead of exceptions.
 */
package com.mirito.utils;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 
 * 时间转换工具
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	private static final String TAG = "DateUtil";
	
	/**
	 * Full timestamp pattern read and written by the one-argument convertDate, getDiff,
	 * getGMTTime, getDateTime and getEndEventTime, and by isBefore when no format is given.
	 */
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String TIME_FORMAT = "HH:mm";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_FORMAT_CH = "yyyy年M月d日";
	public static final String DATE_FORMAT_NOTICE = "MM-dd HH:mm";
	
	public static String getFormatedLongDate() {

		return getFormatedLongDate(null);
	}

	/**
	 * A null date means the current moment.
	 */
	public static String getFormatedLongDate(Date date) {
		if (date == null) {
			date = new Date();
		}
		return formatDate(DEFAULT_FORMAT, date);
	}

	public static String getFormatedShortDate() {
		Date date = new Date();
		return formatDate(DATE_FORMAT, date);
	}

	/**
	 * Uses the device's default time zone and locale.
	 */
	public static String formatDate(String format, Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}

	/**
	 * Input must match DEFAULT_FORMAT, e.g. "2024-03-05 14:07:00" gives "14:07"; unparseable text
	 * gives "".
	 */
	public static String getFormatedTime(String dateFullString) {
		Date date = convertDate(dateFullString);
		if (date != null) {
			return formatDate(TIME_FORMAT, date);
		} else {
			return "";
		}

	}
	
	public static String getFormatedTime(String dateFullString, String format) {
		Date date = convertDate(dateFullString);
		if (date != null) {
			return formatDate(format, date);
		} else {
			return "";
		}

	}

    public static String getFormatedDate(String dateFullString) {
        Date date = convertDate(dateFullString);
        if (date != null) {
            return formatDate(DATE_FORMAT, date);
        } else {
            return "";
        }

    }

	@SuppressWarnings("deprecation")
	public static Date convertDate(String dateString) {
		return convertDate(dateString, DEFAULT_FORMAT);
	}

	/**
	 * Returns null when the text does not match the pattern; parse reads from the start of the
	 * string, so trailing text after a match is ignored.
	 */
	public static Date convertDate(String dateString, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = formatter.parse(dateString);
		} catch (ParseException e) {
			LogUtil.e(TAG, e);
		}
		return date;
	}

    /**
     * Milliseconds to whole minutes, truncated: 125000 gives 2.
     */
    public static int getMinutes(int access_token_expires_in) {
        return access_token_expires_in / 60000;
    }
	
	public static String getPreviousDate(int days) {
		return getPreviousDate(days, null);
	}
	
	/**
	 * With a null dateString it counts from today; otherwise year, month and day come from the
	 * parsed date (getYear is years since 1900, hence + 1900). Negative days move forward, which
	 * getNextDate relies on. Example: days 3 and "2024-03-01" step back over Feb 29 and give
	 * "2024-02-27".
	 */
	public static String getPreviousDate(int days, String dateString) {
		
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		Calendar rightNow = Calendar.getInstance();
		if (dateString != null) {
			Date date = convertDate(dateString, DATE_FORMAT);
			rightNow.set(date.getYear() + 1900, date.getMonth(), date.getDate());
		}
		rightNow.add(Calendar.DAY_OF_MONTH, -days);
		return formatter.format(rightNow.getTime()); 
	}
	
	public static String getNextDate(String dateString) {
		return getPreviousDate(-1, dateString);
	}
	
	/**
	 * One of January 1 to 7 is always a Monday, so the loop always breaks on it; for 2024 the
	 * first day already matches and the result is "2024-01-01".
	 */
	private static String getFirstMondayOfYear(int year) {
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		Calendar rightNow = Calendar.getInstance();
		rightNow.set(Calendar.YEAR, year);
		rightNow.set(Calendar.MONTH, 0);
		rightNow.set(Calendar.DATE, 1);
		for (int i = 1; i <= 7; i++) {
			rightNow.set(Calendar.DATE, i);
			if (rightNow.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				break;
			}
		}
		return formatter.format(rightNow.getTime());
	}
	
	/**
	 * Week 1 starts on the first Monday and the week is diff / 7 + 1. Days before that Monday
	 * belong to the previous year's last week, found by recursing on its Dec 31, which always lies
	 * after its own first Monday, so recursion stops after one level. Example: "2023-01-01" gives
	 * diff -1; 2022's first Monday is Jan 3, Dec 31 is 362 days later, 362 / 7 + 1 = 52, so
	 * "2022,52".
	 */
	public static String getWeekOfYear(String dateString) {
		
		Calendar rightNow = Calendar.getInstance();
		Date date = convertDate(dateString, DATE_FORMAT);
		rightNow.set(date.getYear() + 1900, date.getMonth(), date.getDate());
		
		int year = rightNow.get(Calendar.YEAR);
		String firstMonday = getFirstMondayOfYear(year);
		int diff = getDateDiff(firstMonday, dateString);
		int weekOfYear;
		if (diff >= 0) {
			weekOfYear = diff / 7 + 1;
		} else {
			weekOfYear = Integer.parseInt(getWeekOfYear(year - 1 + "-12-31").split(",")[1]);
			year = year-1;
		}
		
		return String.valueOf(year) + "," + String.valueOf(weekOfYear);
		
	}
	
	/**
	 * Counts back from the week containing today.
	 */
	public static String getPreviousWeek(int weeks) {
		return getPreviousWeek(weeks, getWeekOfYear(getFormatedShortDate()));
	}
	
	/**
	 * When the subtraction reaches 0 or below, the week count of the previous year is borrowed,
	 * stepping back one year only. Example: "2023,1" minus 1 gives 0, 2022 has 52 weeks, result
	 * "2022,52".
	 */
	public static String getPreviousWeek(int weeks, String weekString) {
		String[] weekArray = weekString.split(",");
		int year = Integer.parseInt(weekArray[0]);
		int week = Integer.parseInt(weekArray[1]);
		int previousWeek = week - weeks;
		if (previousWeek > 0) {
			return String.valueOf(year) + "," + String.valueOf(previousWeek);
		}
		year = year - 1;
		int weekLastYear = Integer.parseInt(getWeekOfYear(String.valueOf(year) + "-12-31").split(",")[1]);
		return String.valueOf(year) + "," + String.valueOf(weekLastYear + week - weeks);
	}
	
	/**
	 * Past week 52 it asks whether Dec 31 of that year falls in week 53. Example: 2024's first
	 * Monday is Jan 1 and Dec 31 is 365 days later, so week 53 exists and "2024,52" becomes
	 * "2024,53", while "2024,53" becomes "2025,1".
	 */
	public static String getNextWeek(String weekString) {
		String[] weekArray = weekString.split(",");
		int year = Integer.parseInt(weekArray[0]);
		int week = Integer.parseInt(weekArray[1]);
		week = week + 1;
		if (week > 52) {
			int maxWeek = Integer.parseInt(getWeekOfYear(String.valueOf(year) + "-12-31").split(",")[1]);
			if (maxWeek == week) {
				return String.valueOf(year) + "," + String.valueOf(week);
			}
			return String.valueOf(year + 1) + "," + String.valueOf(1);
		}
		return String.valueOf(year) + "," + String.valueOf(week);
	}
	
	/**
	 * Calendar.MONDAY has the same int value, 2, as Calendar.MONTH, so these calls add to and read
	 * the month field. Calendar months are 0-based, hence the + 1.
	 */
	public static String getPreviousMonth(int month) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.add(Calendar.MONDAY, -month);
		return String.valueOf(rightNow.get(Calendar.YEAR)) + "," + String.valueOf(rightNow.get(Calendar.MONDAY) + 1);
	}
	
	/**
	 * Borrows from the previous year once the result drops to 0 or below. Example: "2024,2" minus
	 * 3 gives -1, then 12 + 2 - 3 = 11, so "2023,11".
	 */
	public static String getPreviousMonth(int months, String monthString) {
		String[] monthArray = monthString.split(",");
		int year = Integer.parseInt(monthArray[0]);
		int month = Integer.parseInt(monthArray[1]);
		int previousMonths = month - months;
		if (previousMonths > 0) {
			return String.valueOf(year) + "," + String.valueOf(previousMonths);
		}
		int totalMonth = 12 + month;
		return String.valueOf(year - 1) + "," + String.valueOf(totalMonth - months);
	}
	
	/**
	 * "2024,12" rolls over to "2025,1".
	 */
	public static String getNextMonth(String monthString) {
		String[] monthArray = monthString.split(",");
		int year = Integer.parseInt(monthArray[0]);
		int month = Integer.parseInt(monthArray[1]);
		month = month + 1;
		if (month > 12) {
			return String.valueOf(year + 1) + "," + String.valueOf(1);
		}
		return String.valueOf(year) + "," + String.valueOf(month);
	}
	
	/**
	 * Signed day count from smdate to bdate. It is negative when bdate is earlier, which
	 * getWeekOfYear uses to spot days before the first Monday.
	 */
	public static int getDateDiff(String smdate, String bdate) {
		int days = 0;
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT); 
		try { 
			Date start=formatter.parse(smdate); 
			Date end=formatter.parse(bdate); 
			// Whole days, rounded, so a daylight-saving hour between the dates does not lose a day. If
			// either date fails to parse, the result is 0.
			long diff=Math.round((end.getTime()-start.getTime())/(1000*60*60*24.0)); 
			days = (int) diff;
		} catch (ParseException e) { 
			LogUtil.e(TAG, e);
		}
		return days;
	}
	
	/**
	 * Signed milliseconds between two full timestamps. A parse failure returns 0, the same as
	 * equal times.
	 */
	public static long getDiff(String smdate, String bdate) {
		long diff = 0;
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_FORMAT); 
		try { 
			Date start=formatter.parse(smdate); 
			Date end=formatter.parse(bdate); 
			diff=(end.getTime()-start.getTime()); 
		} catch (ParseException e) { 
			LogUtil.e(TAG, e);
		}
		return diff;
	}
	
	/**
	 * Returns null unless smdate is strictly before bdate, so equal dates also give null. Both
	 * ends are included: "2024-02-27" to "2024-03-01" yields four entries, Feb 27, 28, 29 and Mar
	 * 1.
	 */
	public static List<String> getDates(String smdate, String bdate) {
		if (!isBefore(smdate, bdate, DATE_FORMAT)) {
			LogUtil.e(TAG, "Date error,'from' should be before 'to' ");
			return null;
		}
		List<String> dates = new ArrayList<String>();
		dates.add(smdate);
		Date date = convertDate(smdate, DATE_FORMAT);
		Calendar rightNow = Calendar.getInstance();
		// The time of day stays at now, which does not matter because only the formatted date is
		// compared.
		rightNow.set(date.getYear() + 1900, date.getMonth(), date.getDate());
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		// The loop ends when the strings are equal, so bdate is spelled as the formatter prints it,
		// such as "2024-03-05".
		bdate = formatter.format(convertDate(bdate, DATE_FORMAT));
		while (!formatter.format(rightNow.getTime()).equals(bdate)) {
			rightNow.add(Calendar.DAY_OF_MONTH, 1);
			dates.add(formatter.format(rightNow.getTime()));
		}
		return dates;
	}
	
	/**
	 * Inclusive "year,week" list that may cross into the next year only, treating every year as 52
	 * weeks, so week 53 is rejected and never emitted. If the to-year is before the from-year,
	 * neither branch runs and the list is empty. Example: "2023,51" to "2024,2" gives 2023,51;
	 * 2023,52; 2024,1; 2024,2.
	 */
	public static List<String> getWeeks(String from, String to) {
		String[] fromArray = from.split(",");
		String[] toArray = to.split(",");
		int fromYear = Integer.parseInt(fromArray[0]);
		int fromWeeks = Integer.parseInt(fromArray[1]);
		int toYear = Integer.parseInt(toArray[0]);
		int toWeeks = Integer.parseInt(toArray[1]);
		int startWeek = 1;
		int totalWeeks = 52;
		if (toYear - fromYear > 1) {
			LogUtil.e(TAG, "Week error,yearTo - yearFrom can't larger than 1");
			return null;
		}
		if (fromWeeks > totalWeeks || toWeeks > totalWeeks) {
			LogUtil.e(TAG, "Week can not more than 52");
			return null;
		}
		List<String> dates = new ArrayList<String>();
		if (toYear - fromYear == 1) {
			for (int i = fromWeeks; i <= totalWeeks; i++) {
				dates.add(String.valueOf(fromYear) + "," + String.valueOf(i));
			}
			for (int i = startWeek; i <= toWeeks; i++) {
				dates.add(String.valueOf(toYear) + "," + String.valueOf(i));
			}
		} else if (toYear == fromYear) {
			for (int i = fromWeeks; i <= toWeeks; i++) {
				dates.add(String.valueOf(toYear) + "," + String.valueOf(i));
			}
		}
		return dates;
	}
	
	/**
	 * Same scheme for months: "2023,11" to "2024,1" gives 2023,11; 2023,12; 2024,1.
	 */
	public static List<String> getMonths(String from, String to) {
		String[] fromArray = from.split(",");
		String[] toArray = to.split(",");
		int fromYear = Integer.parseInt(fromArray[0]);
		int fromMonth = Integer.parseInt(fromArray[1]);
		int toYear = Integer.parseInt(toArray[0]);
		int toMonth = Integer.parseInt(toArray[1]);
		int startMonth = 1;
		int totalMonth = 12;
		if (toYear - fromYear > 1) {
			LogUtil.e(TAG, "Month error,yearTo - yearFrom can't larger than 1");
			return null;
		}
		if (fromMonth > totalMonth || toMonth > totalMonth) {
			LogUtil.e(TAG, "Month can not more than 12");
			return null;
		}
		List<String> dates = new ArrayList<String>();
		if (toYear - fromYear == 1) {
			for (int i = fromMonth; i <= totalMonth; i++) {
				dates.add(String.valueOf(fromYear) + "," + String.valueOf(i));
			}
			for (int i = startMonth; i <= toMonth; i++) {
				dates.add(String.valueOf(toYear) + "," + String.valueOf(i));
			}
		} else if (toYear == fromYear) {
			for (int i = fromMonth; i <= toMonth; i++) {
				dates.add(String.valueOf(toYear) + "," + String.valueOf(i));
			}
		}
		return dates;
	}
	
	/**
	 * Zero-pads to two digits: 7 gives "07", 12 gives "12".
	 */
	public static String getTwoLocationTime(int time) {
		if (time < 10) {
			return "0" + time;
		} 
		return time + "";
	}
	
	/**
	 * Falls back to hour 8 when the part before ':' is not a number.
	 */
	public static int getHourFromTime(String time) {
		String[] timeArray = time.split(":");
		int hour = 8;
		try {
			hour = Integer.parseInt(timeArray[0]);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
		return hour;
	}
	
	/**
	 * A string without ':' makes timeArray[1] throw, which the catch turns into 0.
	 */
	public static int getMinuteFromTime(String time) {
		String[] timeArray = time.split(":");
		int minute = 0;
		try {
			minute = Integer.parseInt(timeArray[1]);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
		return minute;
	}
	
	/**
	 * Seconds since the epoch, truncated and cast to int.
	 */
	public static int getTimestampInSecond() {
        return (int)(System.currentTimeMillis() / 1000);
    }
	
	/**
	 * The "E" pattern yields the short weekday name in the default locale; it returns "" on
	 * failure.
	 */
	public static String getWeekDay(String date) {
		String result = "";
		SimpleDateFormat formatDate = new SimpleDateFormat(DATE_FORMAT);
		SimpleDateFormat formatDay = new SimpleDateFormat("E");
		try {
			result = formatDay.format(formatDate.parse(date));
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
		return result;
	}
	
	/**
	 * Strict comparison, so equal times give false. If smdate fails to parse, both values stay 0
	 * and the result is false. If only bdate fails, start is compared with 0, the epoch.
	 */
	public static boolean isBefore(String smdate, String bdate, String format) {
		SimpleDateFormat formatter = null;
		if (format == null) {
			formatter = new SimpleDateFormat(DEFAULT_FORMAT); 
		} else {
			formatter = new SimpleDateFormat(format); 
		}
		long start = 0;
		long end = 0;
		try { 
			start = formatter.parse(smdate).getTime();
			end = formatter.parse(bdate).getTime();
		} catch (ParseException e) { 
			LogUtil.e(TAG, e);
		}
		return start < end;
	}
	
	public static boolean isBefore(String smdate, String bdate) {
		return isBefore(smdate, bdate, null);
	}
	
	/**
	 * Year decides first, then the week or month number, so the check works for both kinds of
	 * string.
	 */
	public static boolean isWeekOrMonthBefore(String from, String to) {
		String[] fromArray = from.split(",");
		String[] toArray = to.split(",");
		int fromYear = Integer.parseInt(fromArray[0]);
		int fromUnit = Integer.parseInt(fromArray[1]);
		int toYear = Integer.parseInt(toArray[0]);
		int toUnit = Integer.parseInt(toArray[1]);
		return fromYear < toYear || (fromYear == toYear && fromUnit < toUnit);
	}
	
	/**
	 * Current time rendered in GMT+0 instead of the device zone.
	 */
	public static String getGMTTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_FORMAT);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return formatter.format(new Date().getTime());
	}
	
	public static String getDateTime(int time) {
		String dateTimeFormatString = DEFAULT_FORMAT;
		SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormatString);  
		// Multiplying by 1000L widens to long before the product, since seconds times 1000
		// overflows int for present-day values.
		return sdf.format(new Timestamp(time*1000L));
	}
	
	/**
	 * Minutes from smdate to bdate as "HH:mm", with no wrap past midnight: "08:30" to "10:15"
	 * gives 615 - 510 = 105, and an earlier bdate gives a negative result.
	 */
	public static int getTimeDiffInMinute(String smdate, String bdate) {
		int result = 0;
		String[] fromArray = smdate.split(":");
		String[] toArray = bdate.split(":");
		try {
			int fromMinute = Integer.parseInt(fromArray[0]) * 60 + Integer.parseInt(fromArray[1]);
			int toMinute = Integer.parseInt(toArray[0]) * 60 + Integer.parseInt(toArray[1]);
			result = toMinute - fromMinute;
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
		return result;
	}
	
	/**
	 * lastTime is added as milliseconds and only the end's HH:mm is returned: "2024-03-05
	 * 14:00:00" plus 5400000 gives "15:30". If startTime does not parse, the result is the current
	 * HH:mm.
	 */
	public static String getEndEventTime(String startTime, int lastTime) {
		String result = getFormatedLongDate();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_FORMAT);
			Calendar d = Calendar.getInstance();
			d.setTime(formatter.parse(startTime));
			long startTimestamp = d.getTimeInMillis();
			long endTimestamp = startTimestamp + lastTime;
			result = formatter.format(new Date(endTimestamp));
		} catch (ParseException e) {
			LogUtil.e(TAG, e);
		}
		return getFormatedTime(result);
	}
	
	/**
	 * Gregorian rule: 1900 is not a leap year, 2000 is.
	 */
	public static boolean isLeapYear(int Year)
	{
		if ((Year % 4 == 0) && (Year % 100 != 0) || (Year % 400 == 0))
			return true;
		else
			return false;
	}
	
	/**
	 * Month is 1-based; any value not listed, including out-of-range ones, gets 30. Example:
	 * (2024, 2) gives 29.
	 */
	public static int getDaysOfMonth(int year, int month) {
		int days;
		if (month == 2) {
			if (isLeapYear(year))
				days = 29;
			else
				days = 28;
		} else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
			days = 31;
		} else {
			days = 30;
		}
		return days;
	}

}
