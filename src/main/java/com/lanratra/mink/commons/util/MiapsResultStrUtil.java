/*
 * Formats values for sending results as strings: it writes an error-code block whose fields end in
 * '\b' and whose records end in '\f', splits or hyphenates phone and telephone numbers, swaps null
 * or empty values for defaults, and HTML-unescapes chosen map entries in place. A number that
 * already contains '-' is split on it or returned as it is; otherwise it is cut by position, and
 * addChar copies the character ranges for the telephone helpers.
 */
package com.lanratra.mink.commons.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.web.util.HtmlUtils;

/**
 * 결과 전송용 String 처리 유틸
 * 
 * 
 */
public class MiapsResultStrUtil {
    /**
     * Appends a header record and then a value record, with a null errMsg written as empty; errCd
     * "0" with a null errMsg gives "errCode\berrMsg\f0\b\f".
     */
    public static void makeCmResultSb(StringBuilder sb, String errCd, String errMsg) {
        sb.append("errCode").append('\b').append("errMsg").append('\f');
        sb.append(errCd).append('\b').append(defaultEmptyString(errMsg)).append('\f');
    }

    /**
     * 휴대폰 번호 '-' 기준으로 나누기
     * @param phone
     * @return
     */
    public static String[] SplitPhoneNo(String phone) {
        // The three-slot array is used only by the empty and positional branches; split("-")
        // returns its own array, so "010-1234" yields two elements.
        String[] phoneArr = new String[3];
        if(phone == null || "".equals(phone)) {
            phoneArr[0] = "";
            phoneArr[1] = "";
            phoneArr[2] = "";
        } else if(phone.contains("-")) {
            phoneArr = phone.split("-");
        } else {
            // Takes the first 3 characters, then the middle, then the last 4, so "01012345678"
            // gives "010", "1234" and "5678"; input under 7 characters makes substring throw
            // StringIndexOutOfBoundsException.
            int length = phone.length();
            phoneArr[0] = phone.substring(0,3);
            phoneArr[1] = phone.substring(3 , length-4);
            phoneArr[2] = phone.substring(length-4,length);
        }
        return phoneArr;
    }

    /**
     * 휴대폰 번호 '-' 추가
     * @param phone
     * @return
     */
    public static String addHyphenPhoneNo(String phone) {
        String addPhone = "";
        if(phone == null || "".equals(phone)) {
            addPhone = "";
        } else if(phone.contains("-")) {
            addPhone = phone;
        } else {
            // Uses the same positional cut as SplitPhoneNo, so "0311234567" becomes
            // "031-123-4567".
            String[] phoneArr = new String[3];
            int length = phone.length();
            phoneArr[0] = phone.substring(0,3);
            phoneArr[1] = phone.substring(3 , length-4);
            phoneArr[2] = phone.substring(length-4,length);
            addPhone = phoneArr[0] + "-" + phoneArr[1] + "-" + phoneArr[2];
        }
        return addPhone;
    }


    /**
     * 전화 번호 '-' 기준으로 나누기
     * @param tel
     * @return
     */
    public static String[] SplitTelNo(String tel) {
        String[] telArr = new String[3];
        if(tel == null || "".equals(tel)) {
            telArr[0] = "";
            telArr[1] = "";
            telArr[2] = "";
        } else {
            int length = tel.length();

            if(tel.contains("-")) {
                telArr = tel.split("-");
            }  else if(length <= 8) {
                telArr[0] = "";
                telArr[1] = tel.substring(0 , length-4);
                telArr[2] = tel.substring(length-4,length);
            } else {
                char[] c = tel.toCharArray();
                int cLen = c.length;

                // A "02" prefix keeps a two-character leading part, so "0212345678" gives "02",
                // "1234" and "5678"; any other prefix keeps three, so "0311234567" gives "031",
                // "123" and "4567".
                if("02".equals(tel.substring(0,2))) {
                    telArr[0] = addChar(c, 0, 2);
                    telArr[1] = addChar(c, 2, cLen-4);
                    telArr[2] = addChar(c, cLen-4, cLen);
                } else {
                    telArr[0] = addChar(c, 0, 3);
                    telArr[1] = addChar(c, 3, cLen-4);
                    telArr[2] = addChar(c, cLen-4, cLen);
                }
            }
        }
        return telArr;
    }

    /**
     * 전화 번호 '-' 추가
     * @param tel
     * @return
     */
    public static String addHyphenTelNo(String tel) {
        String[] telArr = new String[3];
        String addTel = "";

        if(tel == null || "".equals(tel)) {
            addTel = "";
        } else {
            int length = tel.length();

            if(tel.contains("-")) {
                addTel = tel;
            }  else if(length <= 8) {
                telArr[0] = "";
                telArr[1] = tel.substring(0 , length-4);
                telArr[2] = tel.substring(length-4,length);
                // The leading part is empty here, so only two parts are joined, as in "1234-5678",
                // with no leading hyphen.
                addTel = telArr[1] + "-" + telArr[2];
            } else {
                char[] c = tel.toCharArray();
                int cLen = c.length;

                if("02".equals(tel.substring(0,2))) {
                    telArr[0] = addChar(c, 0, 2);
                    telArr[1] = addChar(c, 2, cLen-4);
                    telArr[2] = addChar(c, cLen-4, cLen);
                    addTel = telArr[0] + "-" + telArr[1] + "-" + telArr[2];
                } else {
                    telArr[0] = addChar(c, 0, 3);
                    telArr[1] = addChar(c, 3, cLen-4);
                    telArr[2] = addChar(c, cLen-4, cLen);
                    addTel = telArr[0] + "-" + telArr[1] + "-" + telArr[2];
                }
            }
        }
        return addTel;
    }

    /**
     * 공백, 널 값 처리
     * @param value
     * @return
     */
    public static Object defaultEmptyString(Object value) {
        return defaultEmptyString(value, "");
    }
    /**
     * defaultStr replaces only an empty String; null returns "" whatever defaultStr is, and a
     * non-String value is returned unchanged.
     */
    public static Object defaultEmptyString(Object value, String defaultStr) {
        if (value == null) {
            return "";
        } else if (value instanceof String) {
            String str = "";
            str = (String) value;
            return (str == null || "".equals(str)) ? defaultStr : str;
        }
        return value;
    }

    /**
     * list 안의 MAP에 있는 키값 unescapeHtml 처리하는 함수
     * @param list
     * @param keys
     */
    public static void unescapeInList(List<Map<String,Object>> list, String[] keys) {
        Map<String,Object> m;
        // Each map in the list is changed in place through unescapeInMap; the list itself is not
        // rebuilt.
        for(Iterator<Map<String, Object>> it=list.iterator(); it.hasNext(); ) {
            m = it.next();
            unescapeInMap(m, keys);
        }
    }

    /**
     * map에 있는 키값 unescapeHtml 처리하는 함수
     * @param map
     * @param keys
     */
    public static void unescapeInMap(Map<String,Object> map, String[] keys) {
        for(int i=0; i<keys.length; i++) {
            // Every listed key is written back even if it was absent, and the cast throws
            // ClassCastException when a value is not a String.
            map.put(keys[i], HtmlUtils.htmlUnescape((String)(map.get(keys[i]))));
        }
    }

    /**
     * 전화번호 나누기 함수
     * @param c
     * @param startIndex
     * @param lastIndex
     * @return
     */
    private static String addChar(char[] c, int startIndex, int lastIndex) {
        // Copies c[startIndex] up to but not including c[lastIndex], the same range substring
        // would take.
        StringBuilder sb = new StringBuilder();
        for(int i=startIndex; i<lastIndex; i++) {
            sb.append(c[i]);
        }
        return sb.toString();
    }
    

}
