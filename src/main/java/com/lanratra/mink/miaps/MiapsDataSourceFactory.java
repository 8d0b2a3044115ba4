/*
 * Gets a database connection for a module. A config switch can skip this and return null.
 * Otherwise it first tries the id from the module command's target, then falls back to the
 * configured default database id if that attempt throws.
 */
package com.lanratra.mink.miaps;

import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.connector.DefaultDataSourceFactory;
import com.lanratra.mink.connector.DefaultModule;
import com.lanratra.mink.connector.Module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiapsDataSourceFactory extends DefaultDataSourceFactory {

	private Logger log = LoggerFactory.getLogger(
			com.lanratra.mink.miaps.MiapsDataSourceFactory.class);

	@Override
	public Object getConnection(Module module) throws Exception {
		boolean createConnection = MinkConfig.getConfig().getBoolean(
				"miaps.factory.initial.connection", true);
		// With "miaps.factory.initial.connection" set to false, no connection is opened and
		// callers get null; the setting defaults to true.
		if (!createConnection) return null;
		try {	
			DefaultModule defaultModule = (DefaultModule) module;
			return getConnection(defaultModule.getCmd().getTarget());
		} catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("Can not connect to database {}. Cause {}.", 
						((DefaultModule) module).getCmd().getTarget(),
						e.getMessage());
		}
		// Reached only when the target attempt threw; any failure here propagates to the caller.
		return getConnection(MinkConfig.getConfig().getDefaultDbId());		
	}	
	
}
