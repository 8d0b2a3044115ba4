package com.lanratra.mink.asvc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for Date Object
 *
 */
public class DateUtil {
	/**
	 * default Date type 변환.
	 */
	public static final String DEFAULT_DATE = "yyyy/MM/dd";
	
	public static final String DEFAULT_DATE2 = "yyyy-MM-dd";
	
	/**
	 * default Time type 변환.
	 */
	public static final String DEFAULT_TIME = "HH:mm:ss";
	
	/**
	 * default Date_Time type 변환.
	 */
	public static final String DEFAULT_DATE_TIME = "yyyy/MM/dd [HH:mm:ss]";
	
	/**
	 * default Date_Time type
	 */
	public static final String DEFAULT_DATE_TIME2 = "yyyy-MM-dd HH:mm:ss";

	/**
	 * String 으로 쓸 때의 기본 형식 yyyyMMddHHmmss
	 */
	public static final String DEFAULT_STRING_DATE = "yyyyMMddHHmmss";
	
	public static final String DEFAULT_TIME_SEPER = "T";
	public static final String DEFAULT_KOREA = "+09:00Z";
	
	public static final String STRING_DATE_TYPE1 = "yyyy-MM-dd HH:mm:ss";	
	
	public static final String STRING_DATE_TYPE2 = "yyyy-MM-dd HH:mm";
	
	/**
	 * ID 생성용 형식, 밀리초까지 포함함.
	 */
	public static final String DEFAULT_ID_STRING_DATE = "yyyyMMddHHmmssSSS";
	
	/**
	 * @param date
	 * @return: simple String type yyyyMMddHHmmss
	 */
	public static String toDateString(Date date) {
		// A new SimpleDateFormat is built on every call because instances are not thread-safe. A
		// shared static formatter would mix up output across request threads.
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_STRING_DATE);

		// A null date throws here, unlike toDateStringType1, which returns "".
		return formatter.format(date);
	}
	
	/**
	 * @param date
	 * @return: simple String type yyyy-MM-dd HH:mm:ss
	 */
	public static String toDateStringType1(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(STRING_DATE_TYPE1);
		if(date != null){
			return formatter.format(date);
		}else{
			return "";
		}
	}
	
	/**
	 * @param date
	 * @return: default String type yyyy-MM-dd
	 */
	public static String toDateStringDefaultType2(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE2);
		if(date != null){
			return formatter.format(date);
		}else{
			return "";
		}
	}

	/**
	 * String을 Date로 바꿀 때는 DEFAULT_STRING_DATE 기준으로 
	 * @param dateS
	 * @return
	 */
	public static Date toStringDate(String dateS) {
		
		return toStringDate(dateS, DEFAULT_STRING_DATE);
	}
	
	public static Date toStringDate1(String dateS) {
		
		return toStringDate(dateS, STRING_DATE_TYPE1);
	}
	
	/**
	 * 
	 * @return 오늘 날자를 yyyy-MM-dd로 리턴함.
	 */
	public static String getToday() {
		return new SimpleDateFormat(DEFAULT_DATE2).format(new Date());
	}
	
	/**
	 * 
	 * @return 오늘 날자를 yyyy-MM-dd HH:mm:ss로 리턴함.
	 */
	public static String getTodayTime() {
		return new SimpleDateFormat(STRING_DATE_TYPE1).format(new Date());
	}
	
	/**
	 * 
	 * @return 오늘 날자를 yyyyMMddHHmmss로 리턴함.
	 */
	public static String getTodayTime2() {
		return new SimpleDateFormat(DEFAULT_STRING_DATE).format(new Date());
	}
	
	/**
	 * @param dateS
	 * @param pattern
	 * @return
	 */
	public static Date toStringDate(String dateS, String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		try {
			// The formatter is lenient by default, so out-of-range fields roll over instead of
			// failing. A month of 13 moves into the next year. On a ParseException the stack trace
			// is printed and null is returned, so callers must null-check. A null dateS throws
			// rather than returning null.
			return formatter.parse(dateS);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

	}	
	
	/**
	 * @param date
	 * @return: simple String type yyyyMMddHHmmssSSS 
	 */
	public static String toIdDateString(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_ID_STRING_DATE);

		return formatter.format(date);
	}	
	
	/**
	 * @param date
	 * @return :default Time String format: yyyy/MM/dd [HH:mm:ss] 
	 */
	public static String toDateTimeString(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_TIME);

		return formatter.format(date);
	}	
	
	/**
	 * @param dateL
	 * @return: default String type yyyy-MM-dd
	 */
	public static String toDateTimeLong_String(long dateL) {
		// dateL is epoch milliseconds, formatted in the JVM default time zone.
		Date date = new Date(dateL);
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE2);

		return formatter.format(date);
	}	
	/**
	 * @param dateL
	 * @return: default String type yyyy-MM-dd
	 */
	public static String toDateTimeLong_String2(long dateL) {
		Date date = new Date(dateL);
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE2);

		return formatter.format(date);
	}	
	/**
	 * @param dateL
	 * @return: simple String type yyyy-MM-dd HH:mm:ss
	 */
	public static String toDateTimeLong_String3(long dateL) {
		Date date = new Date(dateL);
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_TIME2);

		return formatter.format(date);
	}
	
	public static long toDateLong(Date date) {
		return date.getTime();
	}
	
	/**
	 * String 값 20150328143158 (yyyyMMddHHmmss 형식)으로 넘어 올 때 2015-03-28T14:31:58+09:00Z 형식으로 변환할때 사용함.
	 * 14자리가 아니면 그대로 리턴함.
	 * @param dateS
	 * @return
	 */
	public static String toMinkStringDate(String dateS){
		// A null dateS throws. Only the length is checked, so any 14 characters are sliced as if
		// they were digits.
		if(dateS.length() != 14) return dateS;
		
		// The fixed offsets are year 0-4, month 4-6, day 6-8, hour 8-10, minute 10-12 and second
		// 12-14. The "+09:00Z" suffix is appended whatever zone produced the input.
		String year = dateS.substring(0,4);
		String month = dateS.substring(4,6);
		String day = dateS.substring(6,8);
		String hour = dateS.substring(8,10);
		String minute = dateS.substring(10,12);
		String second = dateS.substring(12,14);
		
		return new StringBuilder(year).append("-").append(month).append("-").append(day)
		.append(DEFAULT_TIME_SEPER).append(hour).append(":").append(minute).append(":").append(second).append(DEFAULT_KOREA)
		.toString();
	}
	
	/**
	 * String 값 20150328143158 (yyyyMMddHHmmss 형식) 받은 것을  yyyy-MM-dd HH:mm:ss형식으로 변환하여 준다. 
	 * 파싱 실패시 입력값을 그대로 리턴함.
	 * @param dateS
	 * @return
	 */
	public static String toDateTimeLong_String2(String dateS){
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_STRING_DATE);
		SimpleDateFormat formatter2 = new SimpleDateFormat(STRING_DATE_TYPE1);
		
		Date date = null;
		try {
			date = formatter.parse(dateS);
		} catch (ParseException e) {
			e.printStackTrace();
			return dateS;
		}
		return formatter2.format(date);
	}

	/**
	 * 현재 시각에서 지정한 시간만큼 이전 시각을 구함.
	 * @param hours deletPushDataBefore time
	 * @return yyyy-MM-dd HH:mm:ss.SSS
	 */
	public static String toPushBeforeDateTimeString(int hours) {
		
		// 지정한 시간 전의 시각 계산 
		Calendar cal = Calendar.getInstance();
		// A negative hours value moves the time forward instead. For example, hours = 24 gives the
		// same clock time one day earlier, in the default time zone.
		cal.add(Calendar.HOUR, -1 * hours);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");		
		
		
		return formatter.format(cal.getTime());
	}
	
	/**
	 * @param date
	 * @return: simple String type yyyyMMdd
	 */
	public static String toDateStringShort(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		return formatter.format(date);
	}

	/**
	 * @MethodName : getDateToLong
	 * @param : strDate
	 * @return long
	 * @throws ParseException
	 */
	public static Long getDateToLong(String strDate) throws ParseException {

		// Blank input (null, empty or whitespace) returns 0L rather than throwing. That value
		// cannot be told apart from the epoch itself.
		if(StringUtils.isBlank(strDate)){
			return 0L;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtil.DEFAULT_DATE_TIME2);
		// Input must start with yyyy-MM-dd HH:mm:ss. Trailing text is ignored, and a mismatch at
		// the start throws ParseException.
		Date d  = simpleDateFormat.parse(strDate);

		return d.getTime();
	}

	public static String getStrDateToLong(String strDate) throws Exception {

		if(StringUtils.isBlank(strDate)){
			return "";
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtil.STRING_DATE_TYPE2);
		// Seconds are not read, so "2015-03-28 14:31" becomes the millisecond value of 14:31:00 in
		// the default zone.
		Date d  = simpleDateFormat.parse(strDate);

		return String.valueOf(d.getTime());
	}

	/**
	 * @MethodName : getShortDateToLong
	 * @return long
	 * @throws ParseException
	 */
	public static Long getShortDateToLong(String strDate) throws ParseException {

		if(StringUtils.isBlank(strDate)){
			return 0L;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtil.DEFAULT_DATE2);
		// The result is local midnight of that day in the default zone.
		Date d  = simpleDateFormat.parse(strDate);

		return d.getTime();
	}

	/**
	 *
	 * @param strDate
	 * @return
	 * @throws ParseException
	 */
	public static Long getDefaultStringDateToLong(String strDate) throws ParseException {

		if(StringUtils.isBlank(strDate)){
			return 0L;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtil.DEFAULT_STRING_DATE);
		Date d  = simpleDateFormat.parse(strDate);

		return d.getTime();
	}


}
