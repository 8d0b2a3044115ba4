/*
 * Data source factory whose connection lookups, by module or database id, always return null.
 */
package com.lanratra.mink.connector;

public class NullDataSourceFactory extends DefaultDataSourceFactory {

	@Override
	public Object getConnection(Module module) throws Exception {
		return null;
	}
	@Override
	public Object getConnection(String dbId) throws Exception {
		return null;
	}
}
