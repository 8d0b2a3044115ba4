/*
 * Hook invoked by DeviceLog.logExpandRule through the application-context bean named
 * logExpandRule, adding request-specific logging.
 */
package com.lanratra.mink.commons.logging;

import com.lanratra.mink.core.protocol.Mink;
import com.lanratra.mink.core.protocol.RCmd;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Log Expand Rule Interface
 *
 */
public interface LogExpandRule {
	public void logging(HttpServletRequest request, HttpServletResponse response, DeviceLog deviceLog, Mink mink, RCmd rcmd);
}
