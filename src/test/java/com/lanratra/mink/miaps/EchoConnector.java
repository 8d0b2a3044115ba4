package com.lanratra.mink.miaps;

import java.sql.Connection;
import java.util.Map;

/** A runclass target for the tests: answers the caller's device, its "name" param and whether it got a JDBC connection. */
public class EchoConnector {

	public String echo(Map<String, String> params, Object connection) {
		return params.get("deviceid") + "," + params.get("name") + "," + (connection instanceof Connection);
	}
}
