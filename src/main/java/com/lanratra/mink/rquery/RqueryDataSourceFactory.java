package com.lanratra.mink.rquery;

import com.lanratra.mink.connector.DefaultDataSourceFactory;
import com.lanratra.mink.connector.DefaultModule;
import com.lanratra.mink.connector.Module;

/**
 * RqueryDataSourceFactory creates the connection for the target of the module's command.
 */
public class RqueryDataSourceFactory extends DefaultDataSourceFactory {

	@Override
	public Object getConnection(Module module) throws Exception {
		DefaultModule defaultModule = (DefaultModule) module;
		return getConnection(defaultModule.getCmd().getTarget());
	}
}
