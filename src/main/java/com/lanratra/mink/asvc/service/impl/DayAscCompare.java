package com.lanratra.mink.asvc.service.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

// RECENT_DT 기준으로 최근 날짜가 앞에 오도록 정렬
class DayAscCompare implements Comparator<CaseInsensitiveMap<String, Object>>{
  /**
   * Sorts newest first despite the name, because the compareTo sign is inverted.
   */
  @Override
  //return > 0 => o1 이 더 커요(뒤로 보내기: Asc), return < 0 => o2가 더커요 (Desc Asc)
  public int compare(CaseInsensitiveMap<String, Object> o1, CaseInsensitiveMap<String, Object> o2) {
      // A new SimpleDateFormat per call avoids sharing its non-thread-safe state. Only the leading
      // yyyy-MM-dd is parsed, so times on the same day compare equal.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd") ;

      /* String형식의 날짜를 Date화*/
      Date date1 = null;
      Date date2 = null;
      int compare = 0;
      int resValue = 0;

      date1 = parseDate(format, o1.get("RECENT_DT")) ;
      date2 = parseDate(format, o2.get("RECENT_DT")) ;
      if (date1 != null && date2 != null) {
          compare = date1.compareTo(date2);
      } else if (date1 != null || date2 != null) {
          // 날짜가 없거나 형식이 맞지 않는 행은 뒤로 보내기
          compare = (date1 == null) ? -1 : 1;
      }

    if (compare < 0) {
    	resValue = 1;
    } else {
    	if (compare > 0) {
    		resValue = -1;
    	} else {
    		resValue = 0;
    	}
    }
    return resValue;
  }

  private static Date parseDate(SimpleDateFormat format, Object value) {
      try {
          return format.parse(String.valueOf(value));
      } catch (ParseException e) {
          return null;
      }
  }
}
