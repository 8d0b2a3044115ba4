/*
 * One result value with no rules of its own: each setter stores what it gets, length defaults to
 * 0, and colnames and rows stay null until set. Nothing ties length to the size of rows or checks
 * that each row matches colnames.
 */
package com.lanratra.mink.core.protocol;

import java.util.List;

/** One result value: a scalar (value) or a table (colnames and rows). */
public class RParam {

	private String mode;
	private String type;
	private String value;
	private int length;
	private List<String> colnames;
	private List<List<String>> rows;

	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public int getLength() { return length; }
	public void setLength(int length) { this.length = length; }
	public List<String> getColnames() { return colnames; }
	public void setColnames(List<String> colnames) { this.colnames = colnames; }
	public List<List<String>> getRows() { return rows; }
	public void setRows(List<List<String>> rows) { this.rows = rows; }
}
