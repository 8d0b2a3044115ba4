/*
 * Turns a JDBC ResultSet, passed in as Object, into the column-name list and row list of an
 * RParam. The metadata is read first, and its column count fixes how many values each row holds.
 * The rows are then read from the cursor's current position to its end. Any failure, including the
 * cast, is logged and rethrown as MinkException with MINK_E_CONVERTOR_UNKONWN.
 */
package com.lanratra.mink.rquery;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.connector.DataConvertor;
import com.lanratra.mink.core.protocol.RParam;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteQueryConverter works in converting JDBC ResultSet to the Param object.
 * It returns its result as the "param.setColnames (List of column names)" and the 
 * "param.setRows (multiples of rows, List<List> type)".
 */
public class RemoteQueryConverter  implements DataConvertor, MinkTotalConstants   {

	private Logger log = LoggerFactory.getLogger(RemoteQueryConverter.class);
	
	@Override
	public void toRParam(Object result, RParam rparam) throws MinkException {
		if(log.isTraceEnabled()) log.trace("RemoteQueryConverter.toRParam is called.");
		try {
			ResultSet rs = (ResultSet) result;
			
			List<String> colNames = getColumnNames(rs);
			int colSize = colNames.size();
			rparam.setColnames(colNames);
			
			List<List<String>> rows = getRows(rs, colSize);
			rparam.setRows(rows);
		} catch (Exception e) {
			String msg = new StringBuilder("Can't convert remote query results. ")
					.append(e.getMessage()).toString();
			log.error(msg, e);
			throw new MinkException(MINK_E_CONVERTOR_UNKONWN, msg, e);
		}
	}
	
	/**
	 * Uses getColumnName rather than the label, so aliases may not appear. Names are lowercased
	 * with the default locale, so "ID" becomes "id".
	 */
	private List<String> getColumnNames(ResultSet rs) throws Exception {
		if(log.isTraceEnabled()) log.trace("RemoteQueryConverter.getColumnNames is called.");
		ResultSetMetaData md = rs.getMetaData();
		final int colCount = md.getColumnCount();
		List<String> colNames = new ArrayList<String>(colCount);
		for (int i=1; i<=colCount; i++) {
			String name = md.getColumnName(i);
			colNames.add(name.toLowerCase());
		}
		return colNames;
	}
	
	/**
	 * Each row holds colSize strings, and SQL NULL stays null in the list. rs.next() consumes the
	 * cursor, so a second call on the same result set returns no rows.
	 */
	private List<List<String>> getRows(ResultSet rs, int colSize) throws Exception {
		if(log.isTraceEnabled()) log.trace("RemoteQueryConverter.getRows is called.");
		List<List<String>> rows = new ArrayList<>();
		
		while(rs.next()) {
			List<String> row = new ArrayList<String>(colSize);
			for(int i=1; i<=colSize; i++) {
				row.add(rs.getString(i));
			}
			rows.add(row);
		}
		
		return rows;
	}

}
