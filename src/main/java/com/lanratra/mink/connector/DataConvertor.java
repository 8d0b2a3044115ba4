package com.lanratra.mink.connector;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.RParam;

/**
 * Used by MinkRunnable.appendRParam for TABLE results only. It is called after the rparam type is
 * set to table.
 */
public interface DataConvertor extends MinkTotalConstants {
    
	/**
	 * Wrapper interface for converting an object to RParam 
	 * for the result of runnable.run
	 * 
	 * @param result
	 * @param rparam
	 */
	public void toRParam(Object result, RParam rparam) throws MinkException;
}
