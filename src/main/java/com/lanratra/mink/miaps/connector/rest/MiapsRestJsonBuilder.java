/*
 * Builds a JSON request body from flat string parameters when its class name is set as the
 * executor's request builder. A parameter whose name starts with multi_ loses that prefix and
 * becomes an array of records decoded from a Base64 text table.
 */
package com.lanratra.mink.miaps.connector.rest;

import com.lanratra.mink.miaps.connector.vo.MiapsConnectorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * @ClassName MiapsRestJsonBuilder
 * @Description REST 규격 연동을 위한 Json Builder
 *
 *
 **/
public class MiapsRestJsonBuilder implements MiapsRestRequestBuilder{

	@Override
	public String getContentType() {
		return "text/json";
	}

	@Override
	public String build(MiapsConnectorType bodyType, String charSet, Map<String, String> params)
			throws Exception {
		Map<String, Object> jsonParamMap = new HashMap<String, Object>();
		Iterator<String> iter = params.keySet().iterator();
		int paramSize = params.size();
		while(iter.hasNext()) {
			String name = iter.next();
			String value = params.get(name);

			// Example: {id=7, multi_rows=...} gives {"id":"7","rows":[...]}. When multi_rows is
			// the only parameter, the array alone is returned; key order follows the HashMap.
			if (name.startsWith("multi_")) {
				name = name.substring(6);
				List<Map<String, Object>> records = parseMsv(value);
				if (paramSize > 1)
					jsonParamMap.put(name, records);
				else {
					return JSONArray.toJSONString(records);
				}
			} else {
				jsonParamMap.put(name, value);
			}
		}
		return JSONObject.toJSONString(jsonParamMap);
	}

	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> parseMsv(String value) throws Exception {
		byte[] plainBytes = Base64.decodeBase64(value);
		String plainTable = (plainBytes == null) ? null : new String(plainBytes, "UTF-8");
		String[] records = plainTable.split(String.valueOf(RS));
		List<Map<String, Object>> resultRecords = null;
		String[] fieldNms = null;
		for (String r : records) {
		  String[] fields = r.split(String.valueOf(FS));

		  if (resultRecords != null) {
		    Map<String, Object> record = new LinkedHashMap<String, Object>();
		    for (int j = 0; j < fields.length; j++) {
		      record.put(fieldNms[j], fields[j]);
		    }
		    resultRecords.add(record);
		  } else {
		    fieldNms = fields;
		    resultRecords = new ArrayList<Map<String, Object>>();
		  }
		}
		return resultRecords;
	}

}
