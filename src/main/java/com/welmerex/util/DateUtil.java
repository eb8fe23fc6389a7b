/*
 * Formats dates and durations as display strings and parses strings back to dates. Several fixed
 * patterns are assembled from localized year, month, day, hour, minute and "yesterday" resource
 * strings. The "time description" methods compare a date with the current time and pick a shorter
 * or longer pattern from those constants, with formatDate as the shared formatter. Each call
 * creates its own SimpleDateFormat, and most use the default time zone. The duration helpers
 * instead work in a fixed GMT+8 zone.
 */
package com.welmerex.util;

import com.welmerex.mplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class DateUtil {

	public static final String	YYYYMMDDHHMMSS		= "yyyy-MM-dd HH:mm:ss";

	public static final String	YYYY_MM_DD				= "yyyy-MM-dd";

	public static final String	YYYY_MM = "yyyy-MM";
	
	/**
	 * Built by calling Utils.getString once, during class initialization, so the localized unit
	 * words are fixed from then on, as are those in every constant built from this one.
	 */
	public static final String	YYYYMMDD					= "yyyy" + Utils.getString(R.string.date_year)+ "MM" + Utils.getString(R.string.date_month)+ "dd"+Utils.getString(R.string.date_day);

	public static final String	HHMM							= "HH:mm";

	public static final String	YYYYMMDD_HHMM					= YYYYMMDD+ " "+ HHMM;
	
	public static final String	YYYYMMDD_HHMM_					= YYYYMMDD+ " HH"+Utils.getString(R.string.date_hour)+"mm"+Utils.getString(R.string.date_minute);

	public static final String  MM_DD = "MM-dd";
	
	/**
	 * The localized word is quoted so SimpleDateFormat prints it literally rather than reading its
	 * letters as pattern fields; formatDate also special-cases a pattern containing "Yesterday".
	 */
	public static final String  Y_HHMM = "'" + Utils.getString(R.string.date_yesterday) + "'" + HHMM;
	
	public static final String	YYYYMMDDHHMMSS_		= "yyyy-MM-dd_HH_mm_ss";
	public static final String HHMMSS = "HHmm";
	/**
	 * Lowercase hh is the 12-hour field, so 15:00 prints as 03 with no AM/PM marker.
	 */
	public static final String YYYYMMDDHHMMSS_f2 = "yyyyMMddhhmmss";

	public static String formatDate(Date date, String format) {
		if (date == null) {
			return "";
		}
		// needFix is a static flag shared by every call, set here and cleared before the
		// special-case return.
		needFix = false;
		// Both the quoted and the bare word are stripped before SimpleDateFormat sees the pattern,
		// and the word is prepended to the result instead, e.g. Y_HHMM with the word "Yesterday"
		// at 14:05 gives "Yesterday14:05".
		if(format.contains("Yesterday")){
			needFix = true;
			format = format.replace("'Yesterday'", "").replace("Yesterday", "");
		}
		SimpleDateFormat sf = new SimpleDateFormat(format);
		if(needFix){
			needFix = false;
			return "Yesterday" + sf.format(date);
		}
		return sf.format(date);
	}

	public static String generateTimeDescription(String dateString) {
		if (StringUtils.isEmpty(dateString)) {
			return "";
		}

		Date date = parseDate(dateString);
		return generateTimeDescription2(date);
	}

	/**
	 * Only dates strictly before now are compared; now or later falls through to plain HH:mm.
	 */
	public static String generateTimeDescription2(Date date) {
		if (date == null) {
			return "";
		}
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date());
		// With Monday as first day, WEEK_OF_MONTH puts a Sunday in the week before the following
		// Monday.
		nowCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		dateCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		if (dateCalendar.before(nowCalendar)) {
			if (dateCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
				if (dateCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)) {
					int cweek = dateCalendar.get(Calendar.WEEK_OF_MONTH);
					int cweek2 = nowCalendar.get(Calendar.WEEK_OF_MONTH);
					int cWeekDay = dateCalendar.get(Calendar.DAY_OF_WEEK);
					int cWeekDay2 = nowCalendar.get(Calendar.DAY_OF_WEEK);
					// Same month and same week: the same weekday gives HH:mm, and the weekday just
					// before gives the yesterday pattern. Any other past date this year gives
					// MM-dd, and other years give the full localized date with time.
					if (cweek == cweek2) {
						if (cWeekDay == cWeekDay2) {
							return formatDate(date, HHMM);
						} else if ((cWeekDay2 - cWeekDay + 7) % 7 == 1) {
							return formatDate(date, Y_HHMM);
						}
					}
				}
				return formatDate(date, MM_DD);
			} else {
				return formatDate(date, YYYYMMDD_HHMM);
			}
		} else {
			return formatDate(date, HHMM);
		}

	}

	public static String generateTimeDescription(Date pastDate) {
		if (pastDate == null) {
			return "";
		}
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(new Date());
		currentCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.setTime(pastDate);
		lastCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		if (lastCalendar.before(currentCalendar)) {
			if (lastCalendar.get(Calendar.YEAR) == currentCalendar
					.get(Calendar.YEAR)) {
				// Only the day-of-month difference and the month together decide "today"; any
				// other past date goes to isYesterday, which measures from local midnight.
				int lastDay = lastCalendar.get(Calendar.DAY_OF_MONTH);
				int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
				int temp = currentDay - lastDay;
				if (temp == 0 && lastCalendar.get(Calendar.MONTH) == currentCalendar
						.get(Calendar.MONTH)) {
					return new SimpleDateFormat("HH:mm").format(pastDate);
				}
				return isYesterday(pastDate.getTime()) ? Utils
						.getString(R.string.date_yesterday)
						: new SimpleDateFormat("MM-dd").format(pastDate);
			} else {
				// In a different year isYesterday can still hold, e.g. on January 1 for a time on
				// December 31, so the word "yesterday" comes back rather than the full date.
				return isYesterday(pastDate.getTime()) ? Utils
						.getString(R.string.date_yesterday)
						: new SimpleDateFormat("yyyy-MM-dd").format(pastDate);
			}
		}
		return new SimpleDateFormat("HH:mm").format(pastDate);
	}

	public static String generateTimeForMessages(Date date) {
		if (date == null) {
			return "";
		}
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(new Date());

		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.setTime(date);

		// Unlike the description methods, future dates are not special-cased; a future time in the
		// current year gets "MM-dd HH:mm" unless it falls on today.
		if (lastCalendar.get(Calendar.YEAR) == currentCalendar
				.get(Calendar.YEAR)) {
			if (lastCalendar.get(Calendar.MONTH) == currentCalendar
					.get(Calendar.MONTH)
					&& lastCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar
							.get(Calendar.DAY_OF_MONTH)) {
				return new SimpleDateFormat("HH:mm").format(date);
			}
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static String generateDateForMessages(Date date) {
		if (date == null) {
			return "";
		}
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(new Date());

		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.setTime(date);

		if (lastCalendar.get(Calendar.YEAR) == currentCalendar
				.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static final String formatTime(final String mPublishT,
			final String format) {
		String result_time = "";
		// Zero from parseToLong is replaced by the current time, so "0" formats as now.
		long publishTime = Utils.parseToLong(mPublishT, 0);
		try {
			if (publishTime == 0) {
				publishTime = System.currentTimeMillis();
			}
			SimpleDateFormat sf = new SimpleDateFormat(format);
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(publishTime);
			result_time = sf.format(mCalendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_time;
	}

	public static final String formatTime2(final String dateString,
			final String pattern) {
		String result_time = "";
		// Expects "yyyy-MM-dd HH:mm:ss"; if parseDate returns null, the result is "".
		Date date = parseDate(dateString);
		if (date != null) {
			SimpleDateFormat sf = new SimpleDateFormat(pattern);
			result_time = sf.format(date);
		}
		return result_time;
	}

	public static final Date parseDate(final String dateString) {
		SimpleDateFormat sf = new SimpleDateFormat(YYYYMMDDHHMMSS);
		Date date;
		try {
			// A ParseException is printed and turned into null, so callers must check the result.
			date = sf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return date;
	}

	public static final Date parseDate2(final String dateString,
			final String pattern) {
		SimpleDateFormat sf = new SimpleDateFormat(pattern);
		Date date;
		try {
			date = sf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return date;
	}

	public static final String getYesterdayString() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Calendar.add moves across month and year bounds, e.g. March 1 becomes the last day of
		// February.
		cal.add(Calendar.DATE, -1);
		return formatDate(cal.getTime(), YYYY_MM_DD);
	}

	public static String generateTimeDescriptionforimchat(Date pastDate) {
		if (pastDate == null) {
			return "";
		}
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(new Date());
		currentCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.setTime(pastDate);
		lastCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		if (lastCalendar.before(currentCalendar)) {
			if (lastCalendar.get(Calendar.YEAR) == currentCalendar
					.get(Calendar.YEAR)) {
				if (lastCalendar.get(Calendar.MONTH) == currentCalendar
						.get(Calendar.MONTH)) {
					int lastWeek = lastCalendar.get(Calendar.WEEK_OF_MONTH);
					int currentWeek = currentCalendar
							.get(Calendar.WEEK_OF_MONTH);
					int lastWeekDay = lastCalendar.get(Calendar.DAY_OF_WEEK);
					int currentWeekDay = currentCalendar
							.get(Calendar.DAY_OF_WEEK);
					if (lastWeek == currentWeek) {
						if (lastWeekDay == currentWeekDay) {
							return new SimpleDateFormat("HH:mm")
									.format(pastDate);
						} else if (currentWeekDay - lastWeekDay == 1) {
							return new SimpleDateFormat("MM-dd HH:mm")
									.format(pastDate);
						}
					}
				}
				return new SimpleDateFormat("MM-dd HH:mm").format(pastDate);
			} else {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(pastDate);
			}
		} else {
			return new SimpleDateFormat("HH:mm").format(pastDate);
		}

	}

	/**
	 * millis must not be null; unboxing it for the Date constructor throws.
	 */
	public static String getTimebyLong(Long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(millis);
		return sdf.format(dt);
	}
	
	public static long getTodayTimeLongVal() {
		Date date = new Date();
		return date.getTime();
	}

	public static long getOneYearTimeLongVal() {
		Calendar calen = Calendar.getInstance();
		calen.setTime(new Date());

		// The calendar is lenient, so adding a year to February 29 rolls to March 1.
		calen.set(Calendar.YEAR, calen.get(Calendar.YEAR) + 1);
		return calen.getTime().getTime();
	}
	public static String getOneWeekTimeStrVal(String pattern) {
		Calendar calen = Calendar.getInstance();
		calen.setTime(new Date());
		
		// Setting a day past month end rolls over, e.g. January 28 plus 7 is day 35, read as
		// February 4.
		calen.set(Calendar.DAY_OF_MONTH, calen.get(Calendar.DAY_OF_MONTH) + 7);
		SimpleDateFormat  sdf = new SimpleDateFormat(pattern);
		
		return sdf.format(calen.getTime());
	}
	
	private static boolean needFix = false;
	
	public static boolean isYesterday(long strtime) {
	    boolean yesterday = false;
	    try{
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
	    	// Formatting then parsing with a date-only pattern yields today's local midnight.
	    	Date date = sdf.parse(sdf.format(new Date()));
	        long time = date.getTime() ;
	        // Both bounds are strict, so exactly midnight yesterday and exactly midnight today
	        // both give false.
	        if(strtime < time && strtime > time - (1000 * 60 * 60 * 24))
	        {
	            yesterday =  true;
	        }
	    }catch(ParseException e)
	    {
			e.printStackTrace();
	    }
	    return yesterday ;
	}
	/**
	 * Localized labels loaded once when the class initializes.
	 */
	private static String[] timeDesArray = new String[]{Utils.getString(R.string.date_yesterday), Utils.getString(R.string.date_last_week), Utils.getString(R.string.date_earlier)};


	public static String timeFormat(String time) {
		// Text that isn't a plain decimal long throws NumberFormatException to the caller.
		long duration = Long.parseLong(time);
		return timeFormat(duration) ;
	}
	/**
	 * duration is multiplied by 1000 as seconds and shifted back 28,800 s (8 hours) before
	 * formatting in that zone (GMT+8). Under an hour the leading "HH:" is cut,
	 * e.g. "00:02:03" becomes "02:03".
	 */
	public static String timeFormat(long duration) {
	    // HH has 24 values, so a duration of a day or more wraps, e.g. 90000 s prints "01:00:00".
	    Date currentTime = new Date((duration - 60 * 60 * 8) * 1000);
	    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	    formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	    String dateString = formatter.format(currentTime);
	    if (duration < (60 * 60)) {
	      dateString = dateString.substring( 3);
	    }
	    return dateString;
	  }

	  
	  /**
	   * Five characters parse as mm:ss and eight as HH:mm:ss (in GMT+8). Other lengths, empty text
	   * and failures give 0. The parsed milliseconds are cast to int, divided by 1000, and then
	   * 28,800 s are added.
	   */
	  public static int convert2long(String formatTime) {
	      int time=0;
	      try {
	    	  if (!StringUtil.isEmpty(formatTime)) {
	    		  String sdf = "";
	    		  if (formatTime.length()==5) {
					sdf = "mm:ss";
					}else if (formatTime.length()==8) {
						sdf = "HH:mm:ss";
					}else {
						return 0;
					}
	    		  SimpleDateFormat sf = new SimpleDateFormat(sdf);
	    		  sf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
					// The int cast applies to getTime() before the division. For "02:03", the
					// GMT+8 parse gives -28677000 ms, then -28677 s, plus 28800 gives 123.
					time = (int)sf.parse(formatTime).getTime()/1000+60*60*8;
				}
	      }
	      catch(Exception ex) {
	    	  ex.printStackTrace();
	      }
	      return time;
	  }
	  
		public static Date getTimeFormat1(String noticeTime) {
			SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDDHHMMSS,
					Locale.getDefault());
			Date date = null;
			try {
				// A ParseException is silently dropped and null is returned.
				date = sdf.parse(noticeTime);
			} catch (ParseException e) {
			}
			return date;
		}
}
