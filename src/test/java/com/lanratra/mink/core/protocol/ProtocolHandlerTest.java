/*
 * Checks that ProtocolHandler turns a request into a Mink tree and writes results back in the
 * format of each client type. unmarshal parses the XML bytes into Mink → Cmd → Unit → Param, and
 * each child links back to its parent. parseAndAnswer then puts one result per request param back
 * onto the same Mink. marshal renders that tree: a null or "xml" client type gives XML, "miaps"
 * gives bare text, and "hybrid" gives JSON. The last test covers table results and an error set on
 * a Mink that has no results.
 */
package com.lanratra.mink.core.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job: a protocol request is parsed into cmds, units and params, and results go back per client type. */
public class ProtocolHandlerTest {

	/**
	 * Two commands: the first has autocommit and two params, and its first value sits in CDATA
	 * with a '<' so that output escaping can be checked; the second command carries a target
	 * attribute.
	 */
	private static final String REQUEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<mink version=\"1.1\" time=\"20261217120000\" deviceid=\"dev-1\" userid=\"kim\" password=\"pw\" userno=\"42\">"
			+ "<cmd classid=\"minkService\" refid=\"c1\" autocommit=\"true\">"
			+ "<unit mode=\"checkLicense\" refid=\"u1\"><param name=\"a\" mode=\"in\" type=\"string\"><![CDATA[x<y]]></param>"
			+ "<param name=\"b\" mode=\"in\" type=\"string\">2</param></unit></cmd>"
			+ "<cmd classid=\"miapsService\" refid=\"c2\" target=\"db1\"><unit mode=\"runclass\" refid=\"u2\">"
			+ "<param name=\"classname\" mode=\"in\" type=\"string\">Ping</param></unit></cmd></mink>";

	/** Echoes each request param as a result param, the way a module answers each unit. */
	private static Mink parseAndAnswer() throws Exception {
		// Each call parses anew, so every marshal in the tests gets its own tree.
		Mink mink = ProtocolHandler.unmarshal(REQUEST.getBytes(StandardCharsets.UTF_8));
		List<RCmd> rcmds = new ArrayList<RCmd>();
		for (Cmd cmd : mink.getCmds()) {
			RCmd rcmd = new RCmd();
			rcmd.setRefid(cmd.getRefid());
			List<RUnit> runits = new ArrayList<RUnit>();
			for (Unit unit : cmd.getUnits()) {
				RUnit runit = new RUnit();
				runit.setRefid(unit.getRefid());
				runit.setMode(unit.getMode());
				List<RParam> rparams = new ArrayList<RParam>();
				for (Param param : unit.getParams()) {
					RParam rparam = new RParam();
					// Each result is a plain string param, so marshal writes it with a length
					// attribute and its text value.
					rparam.setMode("result");
					rparam.setType("string");
					rparam.setValue(param.getValue());
					rparams.add(rparam);
				}
				runit.setRparams(rparams);
				runits.add(runit);
			}
			rcmd.setRunits(runits);
			rcmds.add(rcmd);
		}
		// The results go onto the parsed request itself, so the output carries both the request
		// attributes (deviceid, userid) and the rcmd elements.
		mink.setRcmds(rcmds);
		return mink;
	}

	@Test
	public void requestIsParsedWithItsTreeAndAttributes() throws Exception {
		Mink mink = ProtocolHandler.unmarshal(REQUEST.getBytes(StandardCharsets.UTF_8));
		assertEquals("dev-1", mink.getDeviceid());
		assertEquals(Long.valueOf(42), mink.getUserno());
		assertEquals(2, mink.getCmds().size());
		Cmd first = mink.getCmds().get(0);
		assertTrue(first.isAutocommit());
		assertEquals("db1", mink.getCmds().get(1).getTarget());
		Unit unit = first.getUnits().get(0);
		// Parent links run upward: param to unit, unit to cmd (through getParant as named), cmd to
		// mink.
		assertSame(first, unit.getParant());
		assertSame(mink, first.getParent());
		assertEquals("checkLicense", unit.getMode());
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(unit.getParams().get(0).getName(), unit.getParams().get(1).getName()));
		// The CDATA content comes back as its literal text, with no entity decoding needed.
		assertEquals("x<y", unit.getParams().get(0).getValue());
		assertSame(unit, unit.getParams().get(0).getParent());
	}

	@Test
	public void resultsComeBackAsXmlTextOrJson() throws Exception {
		// A null client type gives the XML form.
		String xml = new String(ProtocolHandler.marshal(parseAndAnswer(), "UTF-8", null), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("deviceid=\"dev-1\" userid=\"kim\""));
		// The length counts characters of the unescaped value: "x<y" gives 3 even though it is
		// written as the six characters x&lt;y. With no error set, retcode is 0.
		assertTrue(xml, xml.contains("<rcmd retcode=\"0\" refid=\"c1\"><runit refid=\"u1\" mode=\"checkLicense\">"
				+ "<rparam mode=\"result\" type=\"string\" length=\"3\">x&lt;y</rparam>"
				+ "<rparam mode=\"result\" type=\"string\" length=\"1\">2</rparam></runit></rcmd>"));
		assertTrue(xml, xml.contains("<rcmd retcode=\"0\" refid=\"c2\"><runit refid=\"u2\" mode=\"runclass\"><rparam mode=\"result\" type=\"string\" length=\"4\">Ping</rparam>"));

		// The miaps text form is only the value of the first result param; "2" and "Ping" do not
		// appear.
		assertEquals("x<y", new String(ProtocolHandler.marshal(parseAndAnswer(), "UTF-8", "miaps"), StandardCharsets.UTF_8));

		String json = new String(ProtocolHandler.marshal(parseAndAnswer(), "UTF-8", "hybrid"), StandardCharsets.UTF_8);
		// The hybrid form wraps that same first value as msg, with code 0, in tab-indented JSON.
		assertEquals("{\n\t\"code\" : 0,\n\t\"msg\" : \"x<y\"\n}", json);
	}

	@Test
	public void tableResultAndSystemErrorForEachClientType() throws Exception {
		Mink mink = parseAndAnswer();
		RParam table = mink.getRcmds().get(0).getRunits().get(0).getRparams().get(0);
		// Turns the first result into a two-column table whose second row ends in an empty cell.
		table.setType("table");
		table.setColnames(Arrays.asList("ID", "AMT#"));
		table.setRows(Arrays.asList(Arrays.asList("a", "1"), Arrays.asList("b", "")));
		// Text table: fields are joined by \b and rows by \f, with the header row first. The empty
		// last cell leaves "b\b", and no \f follows the last row.
		assertEquals("ID\bAMT#\fa\b1\fb\b", new String(ProtocolHandler.marshal(mink, "UTF-8", "miaps"), StandardCharsets.UTF_8));
		String xml = new String(ProtocolHandler.marshal(mink, "UTF-8", "xml"), StandardCharsets.UTF_8);
		// In XML the '#' is dropped from the column name ("AMT#" becomes "AMT"), the type is
		// empty, and the empty cell is written as <f/> instead of an empty CDATA.
		assertTrue(xml, xml.contains("<rcolhs count=\"2\"><rcolh name=\"ID\" type=\"\" /><rcolh name=\"AMT\" type=\"\" /></rcolhs>"
				+ "<rcolbs count=\"2\"><rcolb><f><![CDATA[a]]></f><f><![CDATA[1]]></f></rcolb><rcolb><f><![CDATA[b]]></f><f/></rcolb></rcolbs>"));
		String json = new String(ProtocolHandler.marshal(mink, "UTF-8", "hybrid"), StandardCharsets.UTF_8);
		// JSON uses code 200 and keys each row object by the column names as given, with '#' kept.
		assertTrue(json, json.contains("\"code\":200, \"res\":[{\"ID\":\"a\",\"AMT#\":\"1\"},{\"ID\":\"b\",\"AMT#\":\"\"}]"));

		Mink failed = ProtocolHandler.unmarshal(REQUEST.getBytes(StandardCharsets.UTF_8));
		// The error goes onto a freshly parsed request that holds no results.
		failed.setError(-109, "no <deviceid>");
		// XML puts the error code in retcode and the escaped message in a systemerror element at
		// the end of mink.
		assertTrue(new String(ProtocolHandler.marshal(failed, "UTF-8", null), StandardCharsets.UTF_8)
				.endsWith("retcode=\"-109\"><systemerror>no &lt;deviceid&gt;</systemerror></mink>"));
		// The text form is "[Error] code:message", with the message unescaped.
		assertEquals("[Error] -109:no <deviceid>", new String(ProtocolHandler.marshal(failed, "UTF-8", "miaps"), StandardCharsets.UTF_8));
	}
}
