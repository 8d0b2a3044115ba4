/*
 * Holds a single shared cache of objects, keyed by string, with each object wrapped in a box that
 * records its last access time and an idle timeout. A daemon watchdog thread, started when the
 * instance is built, calls checkTimeout every minute and drops boxes that have sat idle too long.
 * getMiapsString follows a slash-separated path through nested maps inside a cached map and
 * renders what it finds as text, using backspace between fields and form feed between records. It
 * then removes that entry from its parent map. Public cache operations synchronize on the one
 * instance.
 */
package com.lanratra.mink.commons.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MinkObjectCache {

	private static final String ITEM_ELEMENT_DELIM = "/";
	
	/** 레코드 구분자. chr(12) Form Feed */
	private static final char MIAPS_RECORD_SEPARATOR = '\f';
	
	/** 필드 구분자. chr(8) Back space */
	private static final char MIAPS_FIELD_SEPARATOR = '\b';

	/**
	 * Created eagerly, so loading the class starts the watchdog thread.
	 */
	private static final MinkObjectCache instance = new MinkObjectCache();
	
	public static final MinkObjectCache getInstance() {
		return instance;
	}
	
	public static class Watchdog extends Thread {
		private static final int INTERVAL = 60 * 1000;
		private MinkObjectCache cache = null;
		
		private Watchdog(MinkObjectCache cache) {
			this.cache = cache;
		}
		
		@Override
		public void run() {
			try {
				while (true) {
					// The thread sleeps before its first sweep, so the first expiry check runs
					// about 60 s after start. Any exception ends the loop and the thread, after
					// which nothing expires.
					sleep(INTERVAL);
					cache.checkTimeout();
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	public static class ObjectCacheBox {
		private long lastAccessTime = 0l;
		/**
		 * The default is 600,000 ms.
		 */
		private long sessionTimeout = 1000 * 60 * 10l; // 10분
		
		private Object cacheObject = null;
		
		private ObjectCacheBox() {
			updateLastAccessTime();
		}
		
		private ObjectCacheBox(Object cacheObject) {
			this();
			this.cacheObject = cacheObject;
		}
		private ObjectCacheBox(Object cacheObject, long sessionTimeout) {
			this();
			this.cacheObject = cacheObject;
			this.sessionTimeout = sessionTimeout;
		}

		/**
		 * @return the lastAccessTime
		 */
		public long getLastAccessTime() {
			return lastAccessTime;
		}
		/**
		 * @param lastAccessTime the lastAccessTime to set
		 */
		public void setLastAccessTime(long lastAccessTime) {
			this.lastAccessTime = lastAccessTime;
		}
		
		public void updateLastAccessTime() {
			this.lastAccessTime = new Date().getTime();
		}
		/**
		 * @return the sessionTimeout
		 */
		public long getSessionTimeout() {
			return sessionTimeout;
		}
		/**
		 * @param sessionTimeout the sessionTimeout to set
		 */
		public void setSessionTimeout(long sessionTimeout) {
			this.sessionTimeout = sessionTimeout;
		}
		/**
		 * @return the cacheObject
		 */
		public Object getCacheObject() {
			// Each read refreshes the access time, so an entry read more often than its timeout
			// never expires. setCacheObject does not refresh it.
			updateLastAccessTime();
			return cacheObject;
		}
		/**
		 * @param cacheObject the cacheObject to set
		 */
		public void setCacheObject(Object cacheObject) {
			this.cacheObject = cacheObject;
		}
		public boolean isOverTime() {
			long now = new Date().getTime();
			// Example: with last access at t and a timeout of 600000, elapse equals the timeout at
			// t+600000, which is not over. At t+600001 it is over. With the one-minute sweep, an
			// entry can linger up to about a minute past its timeout.
			long elapse = now - this.getLastAccessTime();
			
			return (elapse > sessionTimeout) ? true : false;
		}
	}
	
	// Instance variables
	private ConcurrentMap<String, ObjectCacheBox> map = new ConcurrentHashMap<String, ObjectCacheBox>(); 
	
	private MinkObjectCache() {
		Watchdog wd = new Watchdog(this);
		// Daemon status lets the JVM exit while the watchdog is still sleeping.
		wd.setDaemon(true);
		wd.start();
	}
	
	// Instance methods
	private ConcurrentMap<String, ObjectCacheBox> getCache() {
		return map;
	}
	
	/**
	 * cacheObject를 캐시시킨다. Session Timeout의 기본값은 10분(600,000)이다.
	 * 
	 */
	public synchronized void cache(String key, Object cacheObject) {
		// put replaces any box already under this key, which also restarts its idle timer.
		getCache().put(key, new ObjectCacheBox(cacheObject));
	}
	
	/**
	 * cacheObject를 캐시시킨다.
	 */
	public synchronized void cache(String key, Object cacheObject, long sessionTimeout) {
		getCache().put(key, new ObjectCacheBox(cacheObject, sessionTimeout));
	}
	
	/**
	 * 캐시된 객체를 불러들인다.
	 */
	public synchronized Object get(String key) {
		ObjectCacheBox obx = getCache().get(key);
		
		return obx == null ? null : obx.getCacheObject();
	}
	
	public String getMiapsString(String key, String item) {
		String[] columns = null;
		// With null columns, each map's own key order becomes both the header and the field order.
		return getMiapsString(key, item, columns);
	}
	
	public String getMiapsString(String key, String item, Collection<String> columns) {
		// A null collection throws NullPointerException here.
		return this.getMiapsString(key, item, columns.toArray(new String[0]));
	}
	
	/**
	 * 반환할 단일 레코드 출력은 컬럼 + No Row Return
	 * 반환할 다수 레코드 출력은 컬럼 + FormFeed + Row + FormFeed + Row ...
	 * 반환 후 해당 항목은 캐시된 맵에서 제거된다.
	 * 
	 * @return A string representing MIAPS data. such as...
	 * 		<p>user_id[BS]user_nm[BS]dept_cd[FF]
	 * 		<p>...
	 */
	public synchronized String getMiapsString(String key, String item, String[] columns) {
		// The cached value must be a Map; any other type causes a ClassCastException.
		Map<String, Object> cachedValue = (Map<String, Object>) get(key);
		if (cachedValue == null) return null;
		
		// Example: "a/b" gives ["a","b"], and value becomes cached.get("a").get("b"). If an
		// intermediate value is not a Map, the walk stops and that value is rendered.
		String[] items = item.split(ITEM_ELEMENT_DELIM);
		
		Object value = cachedValue;
		for (String itemName : items) {
			if (!(value instanceof Map)) break;
			value = ((Map) value).get(itemName);
		}
		
		if (value == null) {
			return null;
		}
		
		String result = null;
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder();
			List<?> list = (List<?>) value;
			int size = list.size();
			
			for (int i=0; i<size; i++) {
				// The separator goes only between records, and only record 0 gets the header,
				// giving header FF row1 FF row2.
				if (i > 0) sb.append(MIAPS_RECORD_SEPARATOR);
	
				sb.append(processMiaps(list.get(i), columns, i == 0));
			}
			result = sb.toString();
		} else {
			result = processMiaps(value, columns, true);
		}
		
		
		// This second walk stops one segment short to reach the parent map, then removes the last
		// segment. For "a/b" it removes "b" from cached.get("a"); for "a" it removes "a" from the
		// cached map itself.
		int loop = items.length - 1;
		int idx = 0;
		value = cachedValue;
		for (idx = 0; idx < loop; idx++) {
			if (!(value instanceof Map)) break;
			value = ((Map) value).get(items[idx]);
		}
		
		if (value instanceof Map) {
			((Map) value).remove(items[idx]);
		}
		
		return result;
	}

	/**
	 * Map 또는 객체를 MIAPS 형식의 문자열로 변환하여 리턴한다.
	 */
	private String processMiaps(Object value, String[] columns, boolean genHeader) {
		if (value instanceof Map) {
			Map map = (Map) value;
			// Passed columns fix field order and subset. A column missing from the map appends the
			// text "null".
			if (columns == null) {
				columns = getColumns(map.keySet().iterator());
			}
			StringBuilder sb = new StringBuilder(genHeader ? getColumnHeader(columns) : "");
			
			for (int i=0; i<columns.length; i++) {
				if (i > 0) sb.append(MIAPS_FIELD_SEPARATOR);

				sb.append(map.get(columns[i]));
			}
			
			return sb.toString();
		} else {
			if (value instanceof String) {
				return (String) value;
			}
			
			return value.toString();
		}
	}
	
	private String[] getColumns(Iterator keys) {
		List<String> columnsList = new ArrayList<String>();
		while (keys.hasNext()) {
			// Non-String keys throw ClassCastException.
			columnsList.add((String) keys.next());
		}
		return columnsList.toArray(new String[0]);
	}
	
	private String getColumnHeader(String[] columns) {
		StringBuilder sb = new StringBuilder();		
		for (int i=0; i<columns.length; i++) {
			if (i > 0) sb.append(MIAPS_FIELD_SEPARATOR);

			sb.append(columns[i]);
		}
		// The header ends with a record separator, so the first row follows it directly.
		sb.append(MIAPS_RECORD_SEPARATOR);
		
		return sb.toString();		
	}
	
	/**
	 * Object Cache Box에 대해 만료시간을 초과한 항목을 삭제시킨다.
	 */
	public synchronized void checkTimeout() {
		ConcurrentMap<String, ObjectCacheBox> map = getCache();
		// ConcurrentHashMap iterators tolerate map.remove during iteration. Being synchronized,
		// the sweep also blocks cache and get until it ends.
		Iterator<String> iter = map.keySet().iterator();
		String key = null;
		ObjectCacheBox value = null;
		
		while (iter.hasNext()) {
			key = iter.next();
			value = map.get(key);
			if (value.isOverTime()) {
				map.remove(key);
			}
		}
	}
}
