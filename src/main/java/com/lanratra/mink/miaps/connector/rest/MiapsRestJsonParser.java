/*
 * Turns a JSON response into a text table: a header row of keys and one row of values per object.
 * Fields are separated by FS and rows ended by RS. A top-level array takes the multi-record path;
 * anything else is treated as a single object.
 */
package com.lanratra.mink.miaps.connector.rest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * @ClassName MiapsRestJsonParser
 * @Description REST 규격 연동을 위한 Json Parser
 *
 *
 **/
public class MiapsRestJsonParser implements MiapsRestResultParser{

	@Override
	public String parse(String src) throws Exception {
		String result = null;
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(src);
		if (obj instanceof JSONArray) {
			result = parseMultiData((JSONArray)obj);
		} else {
			result = parseSingleData((JSONObject)obj);
		}
		return result;
	}

	/**
	 * Header and body come from the same key iteration, so columns line up even though JSONObject
	 * order is not fixed, e.g. {a:1,b:null} gives a FS b RS 1 FS RS, with null written as empty.
	 */
	private String parseSingleData(JSONObject obj) {
		StringBuilder header = new StringBuilder();
		StringBuilder body = new StringBuilder();
		Iterator<?> keys = obj.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			if (header.length() > 0)
				header.append(FS);
			header.append(key);

			Object value = obj.get(key);
			body.append((value == null) ? "" : value);
			if (keys.hasNext())
				body.append(FS);
		}
		header.append(RS);
		body.append(RS);
		return header.toString() + body.toString();
	}

	private String parseMultiData(JSONArray array) {
		List<Object> fields = getHeaderList(array);
		String header = getHeader(fields);
		String body = getBodyData(array, fields);
		return header + body;
    }

	@SuppressWarnings("unchecked")
	private List<Object> getHeaderList(JSONArray array) {
		LinkedHashMap<Object, Object> headers = new LinkedHashMap<Object, Object>();
		Iterator<?> iter = array.iterator();
		while(iter.hasNext()) {
			JSONObject obj = (JSONObject) iter.next();
			Iterator<?> keys = obj.keySet().iterator();
			while (keys.hasNext()) {
				Object key = keys.next();
				if (headers.get(key) == null)
					headers.put(key, key);
			}
		}
		List<Object> fields = new ArrayList<Object>();
		Iterator<Object> iterHeader = headers.keySet().iterator();
		while (iterHeader.hasNext())
			fields.add(iterHeader.next());

		return fields;
	}

	private String getHeader(List<Object> fields) {
    	StringBuilder sb = new StringBuilder();
    	for (Object f : fields) {
    		if (sb.length() > 0)
    			sb.append(FS);
    		sb.append(f);
    	}
    	sb.append(RS);
    	return sb.toString();
	}

	/**
	 * Writes each object in the union column order, leaving missing keys empty. The identity check
	 * against the first column puts FS before every column but the first.
	 */
	private String getBodyData(JSONArray array, List<Object> fields) {
		StringBuilder sbBody = new StringBuilder();
		Iterator<?> iter = array.iterator();
		while (iter.hasNext()) {
			JSONObject obj = (JSONObject) iter.next();
			StringBuilder sbRecord = new StringBuilder();
			for (Object f : fields) {
				Object v = obj.get(f);
				if (f != fields.get(0))
					sbRecord.append(FS);
				sbRecord.append((v==null) ? "" : v);
			}
			sbBody.append(sbRecord).append(RS);
		}
		return sbBody.toString();
	}

}
