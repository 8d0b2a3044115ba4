package com.lanratra.mink.miaps.ews;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;

import ews.standin.EwsStandIn;

/**
 * One Exchange stand-in per test JVM with the users kim and lee; miaps.ews.endpoint points at it
 * (EwsService reads that setting once, so every test shares this one endpoint).
 */
public final class EwsTestSupport {

	private static EwsStandIn standIn;

	private EwsTestSupport() {
	}

	public static synchronized EwsStandIn standIn() throws Exception {
		if (standIn == null) {
			MinkTestServer.start();
			standIn = EwsStandIn.start();
			standIn.addUser("kim", "kim-pw", "kim@ews.test");
			standIn.addUser("lee", "lee-pw", "lee@ews.test");
			MinkConfig.getConfig().put("miaps.ews.endpoint", standIn.getUrl());
		}
		return standIn;
	}

	/** The rows of the MSV table named name ("" for the first table), each split into its fields. */
	public static java.util.List<String[]> table(String msv, String name) {
		java.util.List<String[]> rows = new java.util.ArrayList<String[]>();
		boolean in = name.isEmpty();
		for (String row : msv.split("\f")) {
			if (row.startsWith("{{{+")) {
				in = row.equals("{{{+" + name + "+}}}");
			} else if (in) {
				rows.add(row.split("\b", -1));
			}
		}
		return rows;
	}
}
