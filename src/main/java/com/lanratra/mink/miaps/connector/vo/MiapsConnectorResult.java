package com.lanratra.mink.miaps.connector.vo;

import com.lanratra.mink.commons.util.MiapsResultStrUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The results of one connector call, in the order they were added. getResultString gives what
 * goes back to the client: the status table (errCode, errMsg), then each result as a table under
 * its "{{{+id+}}}" marker row.
 */
public class MiapsConnectorResult {

	private String status = "S";
	private String message = "OK";
	private Map<String, String> results = new LinkedHashMap<String, String>();

	public void addResult(String resultId, String msv) {
		results.put(resultId, msv);
	}

	public String getResultString() {
		StringBuilder sb = new StringBuilder();
		MiapsResultStrUtil.makeCmResultSb(sb, status, message);
		for (Map.Entry<String, String> e : results.entrySet()) {
			sb.append("{{{+").append(e.getKey()).append("+}}}").append('\f');
			if (e.getValue() != null) sb.append(e.getValue());
		}
		return sb.toString();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
