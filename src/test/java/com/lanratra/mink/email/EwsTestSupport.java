package com.lanratra.mink.email;

import com.lanratra.mink.commons.util.MinkConfig;

import ews.standin.EwsStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * One Exchange stand-in per test JVM whose users are the mail accounts of MailTestSupport's
 * mobile users mailkim (login kim) and maillee (login lee); miaps.ews.endpoint points at it
 * (EwsService reads that setting once, so every test shares this one endpoint).
 */
public final class EwsTestSupport {

	private static EwsStandIn standIn;

	private EwsTestSupport() {
	}

	public static synchronized EwsStandIn standIn() throws Exception {
		if (standIn == null) {
			MailTestSupport.start();
			standIn = EwsStandIn.start();
			standIn.addUser("kim", "kimpw", MailTestSupport.KIM);
			standIn.addUser("lee", "leepw", MailTestSupport.LEE);
			MinkConfig.getConfig().put("miaps.ews.endpoint", standIn.getUrl());
		}
		return standIn;
	}

	/** The rows of the MSV table named name ("" for the first table), each split into its fields. */
	public static List<String[]> table(String msv, String name) {
		List<String[]> rows = new ArrayList<String[]>();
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
