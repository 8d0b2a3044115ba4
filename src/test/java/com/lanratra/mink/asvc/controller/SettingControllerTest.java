/*
 * Runs the Settings handlers through PushControllerTest's form and json helpers, so every call
 * uses that class's shared admin session and must answer 200. One test takes code group COLOR and
 * its details through insert, update, single reads, listing and deletion, with details() rendering
 * the list as group name, detail id and detail name. The other points the temporary download
 * folder at a fresh directory, checks that it is listed and emptied, and reads the push licence
 * type.
 */
package com.lanratra.mink.asvc.controller;

import static com.lanratra.mink.asvc.controller.PushControllerTest.json;
import static com.lanratra.mink.asvc.controller.PushControllerTest.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanratra.mink.commons.util.MinkConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Jobs: code groups and their details, the temporary download folder and the push licence type (Settings). */
public class SettingControllerTest {

	@Test
	public void aCodeGroupAndItsDetailsAreInsertedListedUpdatedAndDeleted() throws Exception {
		// Details belong to a group through cdGrpId, so the group is inserted first.
		json(form("/asvc/setting/settingCodeGroupInsert.miaps", "cdGrpId", "COLOR", "cdGrpNm", "Colours", "orderSeq", "1"));
		json(form("/asvc/setting/settingCodeDetailInsert.miaps", "cdGrpId", "COLOR", "cdDtlId", "R", "cdDtlNm", "Red", "orderSeq", "1"));
		json(form("/asvc/setting/settingCodeDetailInsert.miaps", "cdGrpId", "COLOR", "cdDtlId", "G", "cdDtlNm", "Green", "orderSeq", "2"));
		json(form("/asvc/setting/settingCodeGroupUpdate.miaps", "cdGrpId", "COLOR", "cdGrpNm", "Colors", "orderSeq", "1"));
		json(form("/asvc/setting/settingCodeDetailUpdate.miaps", "cdGrpId", "COLOR", "cdDtlId", "G", "cdDtlNm", "Lime", "orderSeq", "2"));

		assertEquals("Colors", json(form("/asvc/setting/settingCodeGroup.miaps", "cdGrpId", "COLOR")).get("codeGroup").get("cdGrpNm").asText());
		assertEquals("Lime", json(form("/asvc/setting/settingCodeDetailContents.miaps", "cdGrpId", "COLOR", "cdDtlId", "G"))
			.get("codeDetail").get("cdDtlNm").asText());
		// The detail list joins in the group name, so the rename to Colors shows on every detail.
		assertEquals("[Colors R Red, Colors G Lime]", details());

		json(form("/asvc/setting/settingCodeDetailDelete.miaps", "cdGrpId", "COLOR", "cdDtlIds", "R"));
		assertEquals("[Colors G Lime]", details());
		// Deleting the group also empties its detail list.
		json(form("/asvc/setting/settingCodeGroupDelete.miaps", "cdGrpIds", "COLOR"));
		assertEquals("[]", details());
	}

	@Test
	public void theTemporaryDownloadFolderIsListedAndEmptied() throws Exception {
		File dir = Files.createTempDirectory("tmpdown").toFile();
		// The handlers take the folder from this config key, so setting it here points them at the
		// fresh directory.
		MinkConfig.getConfig().put("miaps.temp.download.file.path", dir.getPath());
		Files.write(new File(dir, "old.csv").toPath(), new byte[] { 1, 2, 3 });
		JsonNode info = json(form("/asvc/setting/settingTempDownloadFilesInfo.miaps"));
		// tmp_file_list comes back as a JSON array of names and tmp_file_totalsize as the byte
		// total, 3 for the one file.
		assertEquals("[\"old.csv\"] 3", info.get("tmp_file_list") + " " + info.get("tmp_file_totalsize"));
		json(form("/asvc/setting/settingDeleteTempDownloadFiles.miaps"));
		assertFalse(new File(dir, "old.csv").exists());
		// no licence is loaded in the tests, so the push type is the basic one
		assertEquals("BASIC", json(form("/asvc/setting/settingPushLicense.miaps")).get("pushType").asText());
	}

	/**
	 * Renders the detail list as '[group id name, ...]', for example '[Colors G Lime]'; an empty
	 * list gives '[]'.
	 */
	private static String details() throws Exception {
		JsonNode list = json(form("/asvc/setting/settingCodeDetailListViewJSON.miaps", "cdGrpId", "COLOR")).get("cdDtlList");
		StringBuilder shown = new StringBuilder("[");
		for (JsonNode d : list)
			shown.append(shown.length() > 1 ? ", " : "").append(d.get("cdGrpNm").asText() + " " + d.get("cdDtlId").asText() + " " + d.get("cdDtlNm").asText());
		return shown.append("]").toString();
	}
}
