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

      try {
          date1 = format.parse(String.valueOf(o1.get("RECENT_DT"))) ;
          date2 = format.parse(String.valueOf(o2.get("RECENT_DT"))) ;
          compare = date1.compareTo(date2);
      } catch(ParseException e) {
          e.printStackTrace() ;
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
}
