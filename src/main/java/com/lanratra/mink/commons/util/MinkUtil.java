/*
 * Static helpers for web code: null-safe conversion of strings to text or numbers,
 * case-insensitive checks of a database type or group name, mapping a create/update/delete row
 * count to a localized message through MessageUtil, reformatting date strings through DateUtil,
 * turning whitespace into HTML entities, and guessing the character set of an uploaded file. The
 * methods keep no state and do not depend on one another, except that the number helpers build on
 * nullToString.
 */
package com.lanratra.mink.commons.util;

import java.io.InputStream;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.universalchardet.UniversalDetector;
import org.springframework.web.multipart.MultipartFile;

public abstract class MinkUtil {
    
    /**
	 * Null String을 처리한다.
	 * 
	 * @param str
	 */
	public static String nullToString(String str) {
		if (str == null)
			return "";
		else
			return str;
	}
	
	/**
	 * A non-null object goes through toString, so an Integer 5 gives "5".
	 */
	public static String nullToString(Object obj) {
		if (obj == null)
			return "";
		else
			return obj.toString();
	}
	
	/**
	 * Only null is replaced, by "0" through nullToInt(null); any non-null string, even "" or
	 * "abc", comes back unchanged.
	 */
	public static String nullToZero(String str) {
		if (str == null)
			return ""+nullToInt(str);
		else
			return str;
	}

	/**
	 * Null and "" become "0" before parsing, and anything Integer.parseInt rejects also gives 0:
	 * "12a", " 7" and "3000000000" (beyond int range) all return 0, so a result of 0 cannot tell
	 * zero from bad input.
	 */
	public static int nullToInt(String val) {
		int res = 0;
		
		if ("".equals(nullToString(val))) {
			val = "0";
		}
		
		try {
			res = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			res = 0;
		}
		
		return res;
	}
	
	/**
	 * Same rules as nullToInt with long range, so "3000000000" parses but "12a" gives 0.
	 */
	public static long nullToLong(String val) {
		long res = 0;
		
		if ("".equals(nullToString(val))) {
			val = "0";
		}
		
		try {
			res = Long.parseLong(val);
		} catch (NumberFormatException e) {
			res = 0;
		}
		
		return res;
	}
	
	/**
	 * Each dbType check compares case-insensitively against one fixed name, so "ORACLE" matches
	 * and null gives false.
	 */
	public static boolean isOracle(String dbType) {
		boolean answer = false;

		if ("oracle".equalsIgnoreCase(dbType)) {
			answer = true;
		}
		
		return answer;
	}
    								
	public static boolean isMySQL(String dbType) {
	     boolean answer = false;

	     if ("mysql".equalsIgnoreCase(dbType)) {
	       answer = true;												
	     }																														
	  
		return answer;
	}

	public static boolean isMsSQL(String dbType) {
		boolean answer = false;

	    if ("mssql".equalsIgnoreCase(dbType)) {
	        answer = true;
	    }
	    
		return answer;
	}

	public static boolean isDb2(String dbType) {
		boolean answer = false;

	    if ("db2".equalsIgnoreCase(dbType)) {
	        answer = true;
	    }
	    
		return answer;
	}

	public static boolean isPostgresql(String dbType) {
	    boolean answer = false;
	
	    // The key is "postgres", the same literal PushDataDbRegister.getPushId compares against.
	    if ("postgres".equalsIgnoreCase(dbType)) {
	      answer = true;
	    }
	
	    return answer;
	}
	
	public static boolean isTibero(String dbType) {
	    boolean answer = false;
	
	    if ("tibero".equalsIgnoreCase(dbType)) {
	      answer = true;
	    }
	
	    return answer;
	}
	
	public static boolean isUnclassifiedGroup(String grpId) {
		boolean answer = false;

	    if ("unclassified".equalsIgnoreCase(grpId)) {
	        answer = true;
	    }
	    
		return answer;
	}

	/**
	 * The work code picks the message group (C register, U save, D delete) and result > 0 picks
	 * success, otherwise failure, so a row count of 0 reports failure; any other code, including
	 * null, returns "".
	 */
	public static String getResultMsg(int result, String work) {
		
		String msg = "";
		
		if ("C".equals(work)) {
			if (result > 0) {
				msg = MessageUtil.getMessage("mink.web.alert.success.regist");
			} else {
				msg = MessageUtil.getMessage("mink.web.alert.fail.regist");
			}
		} else if ("U".equals(work)) {
			if (result > 0) {
				msg = MessageUtil.getMessage("mink.web.alert.success.save");
			} else {
				msg = MessageUtil.getMessage("mink.web.alert.fail.save");
			}
		} else if ("D".equals(work)) {
			if (result > 0) {
				msg = MessageUtil.getMessage("mink.web.alert.success.delete");
			} else {
				msg = MessageUtil.getMessage("mink.web.alert.fail.delete");
			}
		}
		
		return msg;
	}
	
	/**
	 * Blank input (null, empty or whitespace only) returns ""; otherwise the string is parsed with
	 * DateUtil.toStringDate and reformatted. The three variants differ only in which DateUtil
	 * formatter they call.
	 */
	public static String getListToDateTimeString(String date) {
		if(StringUtils.isNotBlank(date)) {
    		Date d = com.lanratra.mink.asvc.util.DateUtil.toStringDate(date);
    		date = com.lanratra.mink.asvc.util.DateUtil.toDateStringDefaultType2(d);
    	} else {
    		date = "";
    	}	
		return date;
	}
	
	public static String getListToDateTimeString2(String date) {
		if(StringUtils.isNotBlank(date)) {
    		Date d = com.lanratra.mink.asvc.util.DateUtil.toStringDate(date);
    		date = com.lanratra.mink.asvc.util.DateUtil.toDateStringType1(d);
    	} else {
    		date = "";
    	}	
		return date;
	}
	
	public static String getListToDateTimeString3(String date) {
		if(StringUtils.isNotBlank(date)) {
    		// The value must be all digits for Long.parseLong; a non-numeric non-blank value
    		// throws NumberFormatException to the caller.
    		date = com.lanratra.mink.asvc.util.DateUtil.toDateTimeLong_String3(Long.parseLong(date.toString()));
    	} else {
    		date = "";
    	}	
		return date;
	}
	
	/**
	 * Newline becomes "<br>", tab becomes three "&nbsp;" and space becomes one. For example, "a
	 * b\n" gives "a&nbsp;b<br>". Other characters, including '\r', pass through.
	 */
	public static String blankSpace(String msg) {
		// Null comes back as null, unlike nullToString, which gives "".
		if (msg == null) {
			return null;
		}

		char c;
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < msg.length(); i++) {
			c = msg.charAt(i);
			if (c == '\n') {
				sb.append("<br>");
			} else if (c == '\t') {
				sb.append("&nbsp;&nbsp;&nbsp;");
			} else if (c == ' ') {
				sb.append("&nbsp;");
			} else {
				sb.append(msg.charAt(i));
			}
		}
		
		return sb.toString();
		
	}

	/**
	 * The upload is fed to the juniversalchardet detector in 4096-byte chunks until the stream
	 * ends or the detector reports it is done. If the detector finds no charset, or any exception
	 * occurs, the default encoding from MinkConfig is returned.
	 */
	public static String getFileEncoding(MultipartFile file) {
		byte[] buf = new byte[4096];
	    
		InputStream is = null;
		UniversalDetector detector = null;
		String encoding = null;
	    
		try {
			is = file.getInputStream();
	        
		    detector =  new UniversalDetector(null);
	        
		    int nread;
		    while ((nread = is.read(buf)) > 0 && !detector.isDone()) {
		    	detector.handleData(buf, 0, nread);
		    }
	        
		    // dataEnd tells the detector no more input is coming, so it settles on its best guess
		    // even for short input or when it stopped early.
		    detector.dataEnd();
		    
		    encoding = detector.getDetectedCharset();
		    if (encoding == null) {
		    	System.out.println("No encoding detected.");
		    	// 해당 파일에 대한 encoding 방식을 알수 없는 경우 default encoding 함 사용.
		    	encoding = MinkConfig.getConfig().getDefaultEncoding();
		    }
	        
		    detector.reset();	        
		} catch (Exception e) {
			e.printStackTrace();
			encoding = MinkConfig.getConfig().getDefaultEncoding();
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (detector != null) {
				detector.reset();
			}
		}
	    
		return encoding;
	}
}
