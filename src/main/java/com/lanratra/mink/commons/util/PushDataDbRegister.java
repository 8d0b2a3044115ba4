/*
 * Stores one push message through a caller-supplied JDBC connection: it allocates an id in the way
 * the database type requires, inserts the message row with status "N", one task row per task id
 * and one target row per accepted target, and then sets the status to "T". The connection,
 * database type, version and validation flag are fixed at construction and shared by every step.
 * insertMiapsPushData is the only public entry point, and the shown code never commits or closes
 * the connection.
 */
package com.lanratra.mink.commons.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

public class PushDataDbRegister {
	
	private Connection con = null;
	private String dbType = null;
	private String dbVersion = null;
	
	/**
	 * When true, targets of type UN and UD are kept only if the user has at least one device row;
	 * all other target types are never checked.
	 */
	private boolean validIfUserExists = true;
	
	public PushDataDbRegister(Connection con, String dbType, String dbVersion, boolean validIfUserExists) {
		this.con = con;
		this.dbType = dbType;
		this.dbVersion = dbVersion;
		this.validIfUserExists = validIfUserExists;
	}
	
	/**
	 * The order matters: the id must exist before the child rows that reference it, and the status
	 * change comes last, so the message row reads "N" until all task and target rows are written.
	 * Any SQL failure propagates and stops the later steps.
	 */
	public long insertMiapsPushData(Map<String, String> pushData, int[] taskIds, List<Map<String, String>> targets, String regDt) throws Exception {
		long pushId = getPushId();
		
		insertPushData(pushId, pushData, regDt);
		insertPushDataTask(pushId, taskIds);
		insertPushTarget(pushId, targets, regDt);
		updatePushDataSt(pushId);
		
		return pushId;
	}
	
	private void insertPushData(long pushId, Map<String, String> pushData, String regDt) throws Exception {
		PreparedStatement pstmt = null;
		
		// Missing map keys yield null for that column.
		String pushMsg = pushData.get("push-msg");
		String msgTp = pushData.get("msg-tp");
		String imgUrl = pushData.get("img-url");
		String reservedDt = pushData.get("reserved-dt");
		
		try {
			String sql = "INSERT INTO miaps_push_data (push_id, push_msg, msg_tp, img_url, reserved_dt, data_st, last_updated, reg_no, reg_dt, upd_no, upd_dt) "
					   + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, pushId);
			pstmt.setString(2, pushMsg);
			pstmt.setString(3, msgTp);
			pstmt.setString(4, imgUrl);
			pstmt.setString(5, reservedDt);
			// The row starts with data_st "N" and last_updated 1000000000000L; updatePushDataSt
			// later writes "T" and that value plus one.
			pstmt.setString(6, "N");
			pstmt.setLong(7, 1000000000000L);
			// reg_no and upd_no are 0, and regDt is stored as both reg_dt and upd_dt.
			pstmt.setLong(8, 0);
			pstmt.setString(9, regDt);
			pstmt.setLong(10, 0);
			pstmt.setString(11, regDt);
			
			pstmt.executeUpdate();
		} finally {
			try { if (pstmt != null) { pstmt.close(); } } catch (Exception e) {}
		}
	}
	
	/**
	 * One batched row per task id with an empty task_param; an empty array sends an empty batch
	 * and inserts nothing.
	 */
	private void insertPushDataTask(long pushId, int[] taskIds) throws Exception {
		PreparedStatement pstmt = null;
		
		try {
			String sql = "INSERT INTO miaps_push_data_task (push_id, task_id, task_param) VALUES (?, ?, ?)";
			pstmt = con.prepareStatement(sql);
			
			for (int taskId : taskIds) {
				pstmt.setLong(1, pushId);
				pstmt.setInt(2, taskId);
				pstmt.setString(3, "");
				pstmt.addBatch();
			}
			
			pstmt.executeBatch();
			
		} finally {
			try { if (pstmt != null) { pstmt.close(); } } catch (Exception e) {}
		}
	}
	
	private void insertPushTarget(long pushId, List<Map<String, String>> targets, String regDt) throws Exception {
		PreparedStatement pstmtSelectNo = null;
		PreparedStatement pstmtSelectId = null;
		PreparedStatement pstmtSelect = null;
		PreparedStatement pstmtInsert = null;
		ResultSet rs = null;
		int deviceCnt = 0;
		
		try {
			// MAX over no rows is NULL, so each query returns 1 if the user has any device row and
			// 0 otherwise; UN looks up by numeric user_no, UD by user_id through miaps_user.
			String sqlSelectNo = "SELECT CASE WHEN MAX(device_id) IS NOT NULL THEN 1 ELSE 0 END FROM miaps_user_device WHERE user_no = ?";
			String sqlSelectId = "SELECT CASE WHEN MAX(ud.device_id) IS NOT NULL THEN 1 ELSE 0 END FROM miaps_user_device ud INNER JOIN miaps_user u ON ud.user_no = u.user_no AND u.user_id = ?";
			
			String sqlInsert = "INSERT INTO miaps_push_target (push_id, target_tp, target_id, include_sub_yn, target_param, reg_no, reg_dt) "
							 + "VALUES (?, ?, ?, ?, ?, ?, ?)";
			
			// The lookup statements are prepared only when validating; otherwise they stay null
			// and every target is inserted.
			if (validIfUserExists) {
				pstmtSelectNo = con.prepareStatement(sqlSelectNo);
				pstmtSelectId = con.prepareStatement(sqlSelectId);
			}
			pstmtInsert = con.prepareStatement(sqlInsert);
			
			for (Map<String, String> target : targets) {
				deviceCnt = 0;
				
				String targetTp = target.get("target-tp");
				String targetId = target.get("target-id");
				String includeSubYn = target.get("include-sub-yn");
				
				// A missing include-sub-yn is stored as "" rather than null.
				if (includeSubYn == null) { includeSubYn = ""; }
				
				if (validIfUserExists && ("UN".equalsIgnoreCase(targetTp) || "UD".equalsIgnoreCase(targetTp))) {
					try {
						if ("UN".equalsIgnoreCase(targetTp)) {
							pstmtSelect = pstmtSelectNo;
							// A UN target id must parse as a long; "abc" throws
							// NumberFormatException, which the catch turns into skipping this
							// target without inserting it, while the finally still closes the
							// result set.
							pstmtSelect.setLong(1, Long.parseLong(targetId));
						} else {
							pstmtSelect = pstmtSelectId;
							pstmtSelect.setString(1, targetId);
						}
						
						rs = pstmtSelect.executeQuery();
						if (rs != null && rs.next()) {
							deviceCnt = rs.getInt(1);
						}
					} catch (NumberFormatException e) {
						//일단 pass
						continue;
					} finally {
						try { if (rs != null) { rs.close(); } } catch (Exception e) {}
						rs = null;
					}
				} else {
					// Unvalidated targets get a count of 1 so they pass the check below.
					deviceCnt = 1;
				}
				
				// For example, a UN target "17" whose user has no device rows leaves deviceCnt at
				// 0 and is left out of the batch.
				if (deviceCnt > 0) {
					pstmtInsert.setLong(1, pushId);
					pstmtInsert.setString(2, targetTp);
					pstmtInsert.setString(3, targetId);
					pstmtInsert.setString(4, includeSubYn);
					pstmtInsert.setString(5, "");
					pstmtInsert.setLong(6, 0);
					pstmtInsert.setString(7, regDt);
					pstmtInsert.addBatch();
				}
			}
			
			// All accepted targets go to the database in one batch after the loop.
			pstmtInsert.executeBatch();
			
		} finally {
			try { if (pstmtSelectNo != null) { pstmtSelectNo.close(); } } catch (Exception e) {}
			try { if (pstmtSelectId != null) { pstmtSelectId.close(); } } catch (Exception e) {}
			try { if (pstmtInsert != null) { pstmtInsert.close(); } } catch (Exception e) {}
		}
	}
	
	private void updatePushDataSt(long pushId) throws Exception {
		PreparedStatement pstmt = null;
		
		try {
			String sql = "UPDATE miaps_push_data SET data_st=?, last_updated=? WHERE push_id=?";
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, "T");
			pstmt.setLong(2, 1000000000001L);
			pstmt.setLong(3, pushId);
			
			pstmt.executeUpdate();
		} finally {
			try { if (pstmt != null) { pstmt.close(); } } catch (Exception e) {}
		}
	}
	
	/**
	 * The sequence source depends on dbType: mssql needs a numeric dbVersion, where "2012" or
	 * above uses NEXT VALUE FOR and "2008" falls back to the identity table, while a non-numeric
	 * version throws NumberFormatException. A type with no branch here, such as "tibero", throws
	 * an Exception.
	 */
	private long getPushId() throws Exception {
		if ("mssql".equalsIgnoreCase(dbType)) {
			int v = Integer.parseInt(dbVersion);
			if (v >= 2012) {
				return getPushIdUsingSequence("SELECT NEXT VALUE FOR miaps_push_data_seq");
			} else {
				return getPushIdFromMssql2008();
			}
		} else if ("mysql".equalsIgnoreCase(dbType)) {
			return getPushIdFromMysql();
		} else if ("oracle".equalsIgnoreCase(dbType)) {
			return getPushIdUsingSequence("SELECT miaps_push_data_seq.NEXTVAL FROM DUAL");
		} else if ("db2".equalsIgnoreCase(dbType)) {
			return getPushIdUsingSequence("SELECT miaps_push_data_seq.NEXTVAL FROM sysibm.sysdummy1");
		} else if ("postgres".equalsIgnoreCase(dbType)) {
			return getPushIdUsingSequence("SELECT NEXTVAL('miaps_push_data_seq')");
		} else {
			throw new Exception("Invalid dbType - " + dbType);
		}
	}
	
	/**
	 * Returns the first column of the first row, or 0 if the query returns no row.
	 */
	private long getPushIdUsingSequence(String sql) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			long pushId = 0;
			pstmt = con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			if (rs != null && rs.next()) {
				pushId = rs.getLong(1);
			} 
			return pushId;
		} finally {
			try { if (rs != null) { rs.close(); } } catch (Exception e) {}
			try { if (pstmt != null) { pstmt.close(); } } catch (Exception e) {}
		}
	}
	
	private long getPushIdFromMssql2008() throws Exception {
		PreparedStatement pstmtInsertId = null;
		PreparedStatement pstmtSelectId = null;
		PreparedStatement pstmtDeleteId = null;
		ResultSet rs = null;
		
		// MS-SQL identity DB Table 이용 (insert 후 @@IDENTITY 조회, 조회한 행은 삭제)
		try {
			long pushId = 0;
			
			String sqlInsertId = "INSERT INTO miaps_push_data_seq (table_nm) values ('miaps_push_data')";
			String sqlSelectId = "SELECT @@IDENTITY FROM miaps_push_data_seq";
			String sqlDeleteId = "DELETE FROM miaps_push_data_seq WHERE currval = ?";
			
			pstmtInsertId = con.prepareStatement(sqlInsertId);
			int inserted = pstmtInsertId.executeUpdate();
			
			if (inserted > 0) {
				pstmtSelectId = con.prepareStatement(sqlSelectId);
				rs = pstmtSelectId.executeQuery();
				if (rs != null && rs.next()) {
					pushId = rs.getLong(1);
				}
				
				if (pushId > 0) {
					pstmtDeleteId = con.prepareStatement(sqlDeleteId);
					pstmtDeleteId.setLong(1, pushId);
					pstmtDeleteId.executeUpdate();
				}
			}
			
			return pushId;
		} finally {
			try { if (rs != null) { rs.close(); } } catch (Exception e) {}
			try { if (pstmtDeleteId != null) { pstmtDeleteId.close(); } } catch (Exception e) {}
			try { if (pstmtSelectId != null) { pstmtSelectId.close(); } } catch (Exception e) {}
			try { if (pstmtInsertId != null) { pstmtInsertId.close(); } } catch (Exception e) {}
		}
	}
	
	/**
	 * Inserts a row stamped with the current time in milliseconds and uses the database-generated
	 * key as the push id; the row is kept. It returns 0 when no key comes back.
	 */
	private long getPushIdFromMysql() throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		// miaps_push_data_pk 테이블에 insert 후 생성된 키를 push id로 사용
		try {
			long pushId = 0;
			
			String sql = "INSERT INTO miaps_push_data_pk (create_time) VALUES (?)";
			pstmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			pstmt.setLong(1, System.currentTimeMillis());
			
			int inserted = pstmt.executeUpdate();
			
			if (inserted > 0) {
				rs = pstmt.getGeneratedKeys();
				if (rs != null && rs.next()) {
					pushId = rs.getLong(1);
				}
			}
			
			return pushId;
		} finally {
			try { if (rs != null) { rs.close(); } } catch (Exception e) {}
			try { if (pstmt != null) { pstmt.close(); } } catch (Exception e) {}
		}
	}
}
