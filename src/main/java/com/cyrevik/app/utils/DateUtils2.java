/*
 * Converts between Unix timestamps in seconds, formatted strings and the current clock, and
 * compares times at minute precision. Timestamp inputs arrive as decimal strings of seconds, are
 * parsed as int and are multiplied by 1000L into Date milliseconds. Results use patterns such as
 * yyyy-MM-dd HH:mm in the device's default time zone. Every method builds its own
 * SimpleDateFormat, so no formatter state is shared between calls. getShortTime relies on
 * calculateDayStatus and isSameYear to choose a relative label.
 */
package com.cyrevik.app.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils2 {

	/**
	 * Keeps only the last five characters of the yyyy-MM-dd HH:mm text, which is the HH:mm part.
	 * There is no catch, so a non-numeric or out-of-int-range string throws NumberFormatException
	 * to the caller.
	 */
	public static String getTime2(String cc_time) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Long.valueOf(cc_time);
		int lcc_time = Integer.parseInt(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		String result = re_StrTime.substring(re_StrTime.length()-5,re_StrTime.length());
		return result;
	}

	/**
	 * Shifts today by tianshu days, where a negative value goes back. Calendar.add carries across
	 * month and year ends, so the last day of a month plus 1 lands on the next month's first day.
	 */
	public static String getjmDate(int tianshu) {
		String res=null;
		Date dnow=new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dnow);
		calendar.add(calendar.DATE, tianshu);
		Date datet=calendar.getTime();

		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
		res = sdf3.format(datet);


		return res;

	}

	public static String getTime22(String cc_time) {
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		// 例如：cc_time=1291778220
		try {
			// Parse failures are caught and logged, so bad input returns null instead of throwing.
			Long.valueOf(cc_time);
			int lcc_time = Integer.parseInt(cc_time);
			re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re_StrTime;
	}

	/**
	 * Returns now plus ten minutes as yyyy-MM-dd HH:mm, and Calendar.add rolls over hour, day and
	 * year boundaries.
	 */
	public static String getTenmlater() {
		String res=null;

		Date dnow=new Date();

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dnow);
		calendar.add(calendar.MINUTE, 10);
		Date datet=calendar.getTime();

		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		res = sdf3.format(datet);
		return res;
	}
	public static String getOnehlater() {
		String res=null;

		Date dnow=new Date();

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dnow);
		calendar.add(calendar.HOUR_OF_DAY, 1);
		Date datet=calendar.getTime();

		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		res = sdf3.format(datet);
		return res;
	}
	/**
	 * Moves back one hour, so across midnight the date part moves back a day too.
	 */
	public static String getOnehago() {
		String res=null;

		Date dnow=new Date();

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dnow);
		calendar.add(calendar.HOUR_OF_DAY, -1);
		Date datet=calendar.getTime();

		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		res = sdf3.format(datet);
		return res;
	}
	public static String getThreeminute(String cdate) {
		String res="";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse(cdate);
			// Works in whole seconds: 1800 seconds (30 minutes) are subtracted and the result is
			// re-formatted, so 10:15 becomes 09:45 of the same day. Unparseable text returns an
			// empty string.
			res = sdf.format((date.getTime()/1000-1800)*1000L);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String getTwoago(String cdate) {
		String res="";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse(cdate);
			// Subtracts 7200 seconds in the same way, so 01:00 becomes 23:00 of the previous day.
			res = sdf.format((date.getTime()/1000-7200)*1000L);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String getTime3(String cc_time) {
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// 例如：cc_time=1291778220
		try {
			Long.valueOf(cc_time);
			int lcc_time = Integer.parseInt(cc_time);
			re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re_StrTime;
	}
	/**
	 * Returns 1 when aa is at or before the current minute, else 0. Formatting and reparsing now
	 * drops the seconds, so an aa equal to the current minute still counts as reached. Unparseable
	 * aa leaves 0.
	 */
	public static int iSsize(String aa) {
		int size = 0;

		Date dnow=new Date();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateStr = simpleDateFormat.format(dnow);//当前时间
		Date date2;

		try {
			Date date = simpleDateFormat.parse(dateStr);
			date2 = simpleDateFormat.parse(aa);

			if (date.getTime()>=date2.getTime()){
				size=1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	public static String getNowtime() {
		String re_StrTime=null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		re_StrTime = sdf.format(new Date(System.currentTimeMillis()));
		return re_StrTime;

	}
	public static String getNowtime2() {
		String re_StrTime=null;
		String result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		re_StrTime = sdf.format(new Date(System.currentTimeMillis()));
		if(re_StrTime.length()>=5){
			result = re_StrTime.substring(re_StrTime.length()-5,re_StrTime.length());
		}else{
			result = re_StrTime;
		}

		return result;

	}

	public static String getfreeDate(int tianshu) {
		String res=null;
		Date dnow=new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dnow);
		calendar.add(calendar.DATE, tianshu);
		Date datet=calendar.getTime();

		SimpleDateFormat sdf3 = new SimpleDateFormat("MM月dd日");
		res = sdf3.format(datet);


		return res;

	}

	public static String getformday2() {
		String res=null;
		// Six digits with no date part, for example 093005 for 9:30:05.
		SimpleDateFormat sdf3 = new SimpleDateFormat("HHmmss");
		res = sdf3.format(new Date(System.currentTimeMillis()));


		return res;

	}
	public static String getformday() {
		Date dnow=new Date();
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
		return sdf3.format(dnow);
	}
	public static String getTime(String cc_time) {
		// Same conversion as getTime2, but keeps the full date and minute text and returns null
		// instead of throwing on bad input.
		String re_StrTime = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// 例如：cc_time=1291778220
			Long.valueOf(cc_time);
			int lcc_time = Integer.parseInt(cc_time);
			re_StrTime = sdf.format(new Date(lcc_time * 1000L));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return re_StrTime;

	}

	public static String getHmTime(String cc_time) {
		String re_StrTime = null;
		// Takes the trailing HH:mm of an already formatted string. Inputs shorter than five
		// characters give an empty string.
		int length = cc_time.length();
		if(length>=5){
			re_StrTime =cc_time.substring(length-5,length);

		}else {
			re_StrTime ="";
		}

		return re_StrTime;

	}
	/**
	 * Unlike getDate2, this method, getDate3, getDate and getMonth have no catch, so a non-numeric
	 * or too-large string propagates NumberFormatException.
	 */
	public static String getDate33(String cc_time) {
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		// 例如：cc_time=1291778220
		Long.valueOf(cc_time);
		int lcc_time = Integer.parseInt(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;

	}
	public static String getDate3(String cc_time) {
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		// 例如：cc_time=1291778220
		Long.valueOf(cc_time);
		int lcc_time = Integer.parseInt(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;

	}

	// 从时间戳返回只有日期的字符串
	public static String getDate(String cc_time) {
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		// 例如：cc_time=1291778220
		Long.valueOf(cc_time);
		int lcc_time = Integer.parseInt(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;

	}

	public static String getDate2(String cc_time) {
		// Starts as the empty string, so a parse failure returns "" rather than null.
		String re_StrTime ="";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// 例如：cc_time=1291778220
		try {
			Long.valueOf(cc_time);
			int lcc_time = Integer.parseInt(cc_time);
			re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return re_StrTime;

	}

	/**
	 * 得到当前时间（秒）
	 */
	public static long getTime() {
		return System.currentTimeMillis() / 1000;
	}

	public static String getTomorrowDate() {
		String res=null;
		Date dnow=new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dnow);
		calendar.add(calendar.DATE, 1);
		Date datet=calendar.getTime();

		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
		res = sdf3.format(datet);
		return res;
	}

	public static StackTraceElement getCallerStackTraceElement() {
		// Index 4 is a fixed depth from the top of the current thread's stack, which includes the
		// frames of getStackTrace and of this method. Any extra wrapper between the caller and
		// this method changes which frame comes back.
		return Thread.currentThread().getStackTrace()[4];
	}

	/***
	 * 比较时间
	 *
	 * @param endTime
	 *            xxxx-xx-xx xx:xx
	 * @return 1、endTime晚于当前时间 -1、endTime早于当前时间 0、相等
	 */

	public static int compare_date(String endTime) {

		int i = 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// Now is taken as formatted text and reparsed with the same pattern, so both sides are
		// compared at minute precision. An endTime one minute ahead gives 1, and the same minute
		// gives 0. A parse failure also returns 0.
		String nowTime = DateUtils2.getNowtime();
		try {
			Date dt1 = sdf.parse(endTime);
			Date dt2 = sdf.parse(nowTime);
			if (dt1.getTime() > dt2.getTime()) {
				System.out.println("dt1 在dt2前");
				i = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				System.out.println("dt1在dt2后");
				i = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/***
	 * 比较时间
	 *
	 * @param startTime
	 *            xxxx-xx-xx xx:xx
	 * @param endTime
	 *            xxxx-xx-xx xx:xx
	 * @return 1、startTime晚于endTime -1、startTime早于endTime 0、相等
	 */

	public static int compare_date2(String startTime, String endTime) {

		int i = 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Date dt1 = sdf.parse(startTime);
			Date dt2 = sdf.parse(endTime);
			// Equal minutes and unparseable input both return 0, so the result alone does not
			// separate them.
			if (dt1.getTime() > dt2.getTime()) {
				System.out.println("dt1 在dt2前");
				i = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				System.out.println("dt1在dt2后");
				i = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/***
	 * 比较时间
	 *
	 * @param startTime
	 *            xxxx-xx-xx xx:xx
	 * @param endTime
	 *            xxxx-xx-xx xx:xx
	 * @return 1、startTime晚于endTime -1、startTime早于endTime 0、相等
	 */

	public static int comparecar(String startTime, String endTime) {

		int i = 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Date dt1 = sdf.parse(startTime);
			Date dt2 = sdf.parse(endTime);
			// Returns 1 when startTime is later, -1 when it is earlier, and 0 when they are equal
			// or either is unparseable.
			if (dt1.getTime() > dt2.getTime()) {
				System.out.println("dt1 在dt2前");
				i = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				System.out.println("dt1在dt2后");
				i = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public static boolean isDateBefore(final Date date) {
		// True when the given date lies in the future relative to the moment of the call.
		return new Date().before(date);
	}






	public static String getMiles(long milliseconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

		// The argument is multiplied by 1000, so it is read as seconds. Only minutes and seconds
		// are printed, so with a whole-hour zone offset 125 gives 02:05 and any full hours are
		// dropped.
		Date curDate = new Date(milliseconds * 1000);


		return formatter.format(curDate);
	}

	/**
	 * formatter：格式化
	 * @return String
	 */
	public static String formatDate(Date date) {
		if (date == null) {
			return "";
		}
		// getDateInstance is cast to SimpleDateFormat and its locale pattern is replaced through
		// applyPattern, so only the explicit pattern shapes the output. A null date returns an
		// empty string.
		SimpleDateFormat dataformat = (SimpleDateFormat) DateFormat.getDateInstance();
		dataformat.applyPattern("yyyy-MM-dd");
		return dataformat.format(date);
	}

	/**
	 * formatter：格式化
	 * @param pattern
	 * @return String
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			// Here a null date returns null rather than an empty string.
			return null;
		}
		SimpleDateFormat dataformat = (SimpleDateFormat) DateFormat.getDateInstance();
		dataformat.applyPattern(pattern);
		return dataformat.format(date);
	}

	public static String formatMonth(Date date) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat dataformat = (SimpleDateFormat) DateFormat.getDateInstance();
		dataformat.applyPattern("yyyy-MM");
		return dataformat.format(date);
	}


	public static String getMonth(String cc_time) {
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		// 例如：cc_time=1291778220
		Long.valueOf(cc_time);
		int lcc_time = Integer.parseInt(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;

	}


	public static String getShortTime(long timetamp) {
        Date date = new Date(timetamp);//时间戳为10位需*1000，时间戳为13位的话不需乘1000
        Date now = new Date();
        // diff is in milliseconds. A timestamp ten minutes old or less, or one in the future
        // (negative diff), falls through to 刚刚.
        long diff = now.getTime() - date.getTime();
        long my_year = calculateDayStatus(date,new Date());
            if ((diff > 10 * 60 * 1000)) {
                // The minute branch is checked before the day checks, so 25 minutes ago gives
                // 25分钟前 even if that moment was yesterday.
                if (diff < 60 * 60 * 1000) {
                    long minute = diff / (60 * 1000);
                    return minute + "分钟前";
                }
                // my_year is the day difference from calculateDayStatus, where 0 means the same
                // calendar day. Integer division then turns 3.5 hours ago into 3小时前.
                if (my_year == 0) {
                    long hour = diff / (60 * 60 * 1000);
                    return hour + "小时前";
                }
                if (my_year == -1) {
                    return "昨天" + android.text.format.DateFormat.format("HH:mm", date);
                }
                // Two or more days back within the same year shows month-day; any other year shows
                // year-month.
                if ((isSameYear(date, now)) && (my_year < -1)) {
                    return android.text.format.DateFormat.format("MM-dd", date).toString();
                }
                return android.text.format.DateFormat.format("yyyy-MM", date).toString();
            }
            return "刚刚";
        }

    /**
     * 计算两个日期的天数差（跨年时按实际天数计算）
     *
     * @return -1代表 昨天 0代表今天 1 代表明天 其他的就是日期的差
     */
    public static int calculateDayStatus(Date date1, Date date2) {
        Calendar date1_ = Calendar.getInstance();
        date1_.setTime(date1);
        int day1 = date1_.get(Calendar.DAY_OF_YEAR);
        Calendar date2_ = Calendar.getInstance();
        date2_.setTime(date2);
        int day2 = date2_.get(Calendar.DAY_OF_YEAR);
        GregorianCalendar gc = new GregorianCalendar();
        // The two loops add whole-year lengths to whichever date has the later year, so the
        // DAY_OF_YEAR values become comparable. For example, day 365 of a common year against day
        // 1 of the next gives 365 - (1 + 365) = -1, which means yesterday.
        for (int y = date1_.get(Calendar.YEAR); y < date2_.get(Calendar.YEAR); y++) {
            day2 += gc.isLeapYear(y) ? 366 : 365;
        }
        for (int y = date2_.get(Calendar.YEAR); y < date1_.get(Calendar.YEAR); y++) {
            day1 += gc.isLeapYear(y) ? 366 : 365;
        }
        return day1 - day2;
    }

    /**
     * 是否是同年
     */
    public static boolean isSameYear(Date date1, Date date2) {
        // Each date gets its own Calendar in the default zone, so year boundaries follow local
        // time.
        Calendar date1_ = Calendar.getInstance();
        date1_.setTime(date1);
        int year1 = date1_.get(Calendar.YEAR);
        Calendar date2_ = Calendar.getInstance();
        date2_.setTime(date2);
        int year2 = date2_.get(Calendar.YEAR);
        return year1 == year2;
    }

}
