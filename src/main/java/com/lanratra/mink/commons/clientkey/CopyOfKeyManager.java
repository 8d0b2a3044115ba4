package com.lanratra.mink.commons.clientkey;

import com.lanratra.mink.commons.clientkey.exception.InvalidLicenseException;
import com.lanratra.mink.commons.clientkey.exception.KeyManagerException;
import com.lanratra.mink.commons.license.MinkLicense;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class CopyOfKeyManager {
	
	private static final long mink = 1526L;
	private static final String value_yes = "Y";
	private static final String value_no = "N";
	private static final int key_length = 50;
	
	private static final String value_null = "";
	
	private static final String sql_stored_key_count = "select count(*) from mink_clientkey_store";
	private static final String sql_insert_new_key = "insert into mink_clientkey_store (key_id, available_yn, assigned_yn, assigned_dt, created_dt) values (?, ?, ?, ?, ?)";
	private static final String sql_is_available = "select available_yn from mink_clientkey_store where key_id = ?";
	private static final String sql_set_available = "update mink_clientkey_store set available_yn = ? where key_id = ?";
	private static final String sql_is_assigned = "select assigned_yn from mink_clientkey_store where key_id = ?";
	private static final String sql_set_assigned = "update mink_clientkey_store set assigned_yn = ?, assigned_dt = ? where key_id = ?";
	private static final String sql_select_available = "select key_id from mink_clientkey_store where available_yn = 'Y' and assigned_yn = 'N'";
	
	/**
	 * <li>대상 Key의 검증 여부를 반환한다.
	 * @param key 검증할 키
	 * @return 검증결과
	 */
	public static boolean validateKey(String key) {
		boolean[] results = validateKey(new String[] { key });
		return results[0];
	}
	
	/**
	 * <li>대상 Key 배열에 대한 검증 여부를 반환한다.
	 * @param keys 검증할 키 배열
	 * @return 검증결과 배열
	 */
	public static boolean[] validateKey(String[] keys) {
		CopyOfKeyManager manager = new CopyOfKeyManager();
		boolean[] results = manager.validate(keys);
		return results;
	}
	
	// Instance variables
	private Connection con = null;
	
	// null constructor
	private CopyOfKeyManager() {
	}
	
	/**
	 * 생성자
	 * @param con 실행할 쿼리에 필요한 {@link Connection} 객체
	 */
	public CopyOfKeyManager(Connection con) {
		this.con = con;
	}
	////////////////////////////////////////////////////////////////////////////////////////
	//
	//  1. 최초 생성 사용법
	//
	////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <li>허용 라이선스 수 만큼 키를 생성한다.
	 * <li>키 생성시 DB에 자동으로 저장된다.
	 * <br>예)
	 * <pre><code>
	 * KeyManager km = new KeyManager(connection);
	 * String[] keys = km.generateKey();
	 * </code></pre>
	 * @return 생성된 키 문자열 리스트.
	 * @throws InvalidLicenseException 라이선스와 저장된 키 개수를 비교하는 과정에서 에러 발생시
	 * @throws KeyManagerException 키 저장 과정에서 에러 발생시
	 */
	public String[] generateKey() throws InvalidLicenseException, KeyManagerException {
		int maxLimit = MinkLicense.getMaxLimit();
		String[] keys = generateKey(maxLimit);
		return keys;
	}
	
	/**
	 * <li>대상 수 만큼 키를 생성한다. 대상 수가 허용 라이선스 수를 초과하면 초과된 개수는 생성하지 않는다.
	 * <li>키 생성시 DB에 자동으로 저장된다.
	 * <br>예)
	 * <pre><code>
	 * KeyManager km = new KeyManager(connection);
	 * String[] keys = km.generateKey(count);
	 * </code></pre>
	 * @param count 생성할 키 개수
	 * @return 생성된 키 문자열 리스트.
	 * @throws InvalidLicenseException 라이선스와 저장된 키 개수를 비교하는 과정에서 에러 발생시
	 * @throws KeyManagerException 키 저장 과정에서 에러 발생시
	 */
	public String[] generateKey(int count) throws InvalidLicenseException, KeyManagerException {
		String[] keys = generate(count);
		return keys;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	//
	//  2. 조회 사용법
	//
	////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <li>저장된 키 개수를 반환한다.
	 * <br>예)
	 * <pre><code>
	 * KeyManager km = new KeyManager(connection);
	 * int count = km.getStoredCount();
	 * </code></pre>
	 * @return 저장된 키 개수
	 * @throws KeyManagerException 조회 과정에서 에러 발생시
	 */
	public int getStoredCount() throws KeyManagerException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int totalCount = 0;
		try {
			pstmt = con.prepareStatement(sql_stored_key_count);
			rs = pstmt.executeQuery();
			if (rs != null && rs.next()) {
				totalCount = rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new KeyManagerException("저장된 키의 개수를 얻을 수 없습니다.", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { e.printStackTrace(); }
			if (pstmt != null) try { pstmt.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		
		return totalCount;
	}
	/**
	 * 사용가능 여부를 반환한다.
	 * @param key 키
	 * @return true or false
	 * @throws KeyManagerException 확인 과정에서 에러 발생시
	 */
	public boolean isAvailable(String key) throws KeyManagerException {
		boolean available = false;
		try {
			available = queryBooleanValue(sql_is_available, key);
		} catch (SQLException e) {
			throw new KeyManagerException("사용여부를 얻을 수 없습니다. key=" + key, e);
		}
		return available;
	}
	/**
	 * 사용가능여부를 설정한다.
	 * @param key 대상 키
	 * @param available true: 사용가능, false: 사용불가능
	 * @return 설정된 키 개수가 있으면 true, 없으면 false
	 * @throws KeyManagerException 설정 과정에서 에러 발생시
	 */
	public boolean setAvailable(String key, boolean available) throws KeyManagerException {
		String strAvailable = available ? value_yes : value_no; 
		int cnt = 0;
		try {
			cnt = executeUpdate(sql_set_available, key, strAvailable);
		} catch (SQLException e) {
			throw new KeyManagerException("사용여부를 설정할 수 없습니다. key=" + key, e);
		}
		
		if (cnt > 0) return true;
		return false;
	}
	/**
	 * 할당여부를 반환한다.
	 * @param key 키
	 * @return true or false
	 * @throws KeyManagerException 확인 과정에서 에러 발생시
	 */
	public boolean isAssigned(String key) throws KeyManagerException {
		boolean assigned = false;
		try {
			assigned = queryBooleanValue(sql_is_assigned, key);
		} catch (SQLException e) {
			throw new KeyManagerException("할당여부를 얻을 수 없습니다. key=" + key, e);
		}
		return assigned;
	}
	/**
	 * 할당여부를 설정한다.
	 * @param key 대상 키
	 * @param assigned true: 할당, false: 미할당
	 * @return 설정된 키 개수가 있으면 true, 없으면 false
	 * @throws KeyManagerException 설정 과정에서 에러 발생시
	 */
	public boolean setAssigned(String key, boolean assigned) throws KeyManagerException {
		String strAssigned = assigned ? value_yes : value_no;
		String currentDt = assigned ? getCurrentDateTime() : null; 
		int cnt = 0;
		try {
			cnt = executeUpdate(sql_set_assigned, key, strAssigned, currentDt);
		} catch (SQLException e) {
			throw new KeyManagerException("할당여부를 설정할 수 없습니다. key=" + key, e);
		}
		
		if (cnt > 0) return true;
		return false;
	}
	/**
	 * 사용 가능하면서 미할당된 키 중 하나를 반환한다.
	 * @return 키 문자열. 해당 키가 없으면 null
	 * @throws KeyManagerException 실행 과정에서 에러 발생시
	 */
	public String getAvailableKey() throws KeyManagerException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String key = null;
		try {
			pstmt = con.prepareStatement(sql_select_available);
			rs = pstmt.executeQuery();
			if (rs != null && rs.next()) {
				key = rs.getString(1);
			}
		} catch (SQLException e) {
			throw new KeyManagerException("할당 가능한 키를 얻을 수 없습니다.", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { e.printStackTrace(); }
			if (pstmt != null) try { pstmt.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		return key;
	}
	/**
	 * 사용 가능하면서 미할당된 키 리스트를 반환한다.
	 * @param maxCount 반환할 최대수
	 * @return 키 문자열 리스트. 리스트가 null이거나 사이즈가 0이면 해당 키 없음
	 * @throws KeyManagerException 실행 과정에서 에러 발생시
	 */
	public String[] getAvailableKey(int maxCount) throws KeyManagerException {
		ArrayList<String> keys = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String key = null;
		int count = 0;
		try {
			pstmt = con.prepareStatement(sql_select_available);
			rs = pstmt.executeQuery();
			while (rs != null && rs.next()) {
				key = rs.getString(1);
				keys.add(key);
				if (++count == maxCount) break;
			}
		} catch (SQLException e) {
			throw new KeyManagerException("할당 가능한 키목록을 얻을 수 없습니다.", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { e.printStackTrace(); }
			if (pstmt != null) try { pstmt.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		
		return keys.size() > 0 ? keys.toArray(new String[0]) : null;
	}

	////////////////////////////////////////////////////////////////////////////////////////
	//
	//  Internal Methods
	//
	////////////////////////////////////////////////////////////////////////////////////////
	private boolean queryBooleanValue(String sql, String key) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean value = false;
		try {
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, key);
			rs = pstmt.executeQuery();
			if (rs != null && rs.next()) {
				value = value_yes.equalsIgnoreCase(rs.getString(1));
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { e.printStackTrace(); }
			if (pstmt != null) try { pstmt.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		
		return value;
	}
	
	private int executeUpdate(String sql, String key, String... params) throws SQLException {
		PreparedStatement pstmt = null;
		int cnt = 0, paramIndex = 0;
		try {
			pstmt = con.prepareStatement(sql);
			for (String param : params) {
				if (param == null) {
					pstmt.setString(++paramIndex, value_null);
				} else {
					pstmt.setString(++paramIndex, param);
				}
			}
			pstmt.setString(++paramIndex, key);
			cnt = pstmt.executeUpdate();
		} catch (SQLException e) {
			throw e;
		} finally {
			if (pstmt != null) try { pstmt.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		
		return cnt;
	}
	private void insertKeys(String[] keys) throws KeyManagerException {
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(sql_insert_new_key);
			pstmt.setString(2, value_yes);
    		pstmt.setString(3, value_no);
    		pstmt.setString(4, value_null);
    		pstmt.setString(5, getCurrentDateTime());
			for (String key : keys) {
	    		pstmt.setString(1, key);
	    		pstmt.execute();
			}
		} catch (SQLException e) {
			throw new KeyManagerException("mink_clientkey_store 테이블에 키를 등록할 수 없습니다.", e);
		} finally {
			if (pstmt != null) try { pstmt.close(); } catch (Exception e) { e.printStackTrace(); }
		}
	}
	private String getCurrentDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String currentDt = formatter.format(new Date());
		return currentDt; 
	}
	private String[] generate(int count) throws InvalidLicenseException, KeyManagerException {
		int maxLimit = MinkLicense.getMaxLimit();
		int storedTotal = getStoredCount();
		if (storedTotal >= maxLimit) {
			throw new InvalidLicenseException("허용된 라이선스(" + maxLimit + ")보다 많은 키를 생성하려고 시도합니다."
					+ " 라이선스를 갱신하십시요. 생성된 값=" + storedTotal);
		}
		int availableCount = Math.min(count, maxLimit - storedTotal);
		String[] keys = new String[availableCount];
		for (int i = 0; i < availableCount; i++) {
			keys[i] = realGenerate();
		}
		insertKeys(keys);
		
		return keys;
	}
	
	private boolean[] validate(String[] keys) {
		boolean[] results = new boolean[keys.length];
		for (int i = 0; i < keys.length; i++) {
			results[i] = realValidate(keys[i]);
		}
		
		return results;
	}

	private String getParity(String uuidString) {
		long partValue = 0, total = 0;
		String[] uuidParts = uuidString.split("-");
		for (String part : uuidParts) {
			partValue = Long.parseLong(part, 16);
			total += partValue;
		}
		long checkValue = total + mink;
		String parity = Long.toHexString(checkValue);
		return parity;
	}

	private String construct(String uuid, String parity) {
		String key = uuid + "-" + parity;
		int len = key.length();
		char[] padding = new char[key_length - len];
		for (int i = 0; i < padding.length; i++) {
			padding[i] = '0';
		}
		return key + new String(padding);
	}
	
	private String createUuid() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * 키 생성
	 * @return 키
	 */
	private String realGenerate() {
		String uuid = createUuid();
		String parity = getParity(uuid);
		String key = construct(uuid, parity);
		
		return key;
	}
	
	/**
	 * 대상 키가 검증되는지 여부를 반환함.
	 * @param key 검증할 키
	 * @return 검증결과
	 */
	private boolean realValidate(String key) {
		int pos = key.lastIndexOf("-");
		if (pos < 0) return false;
		
		String uuid = key.substring(0, pos);
		String newKey;
		try {
			String parity = getParity(uuid);
			newKey = construct(uuid, parity);
		} catch (NumberFormatException | NegativeArraySizeException e) {
			// 형식이 잘못된 키는 검증 실패로 처리
			return false;
		}
		boolean result = key.equals(newKey);  

		return result;
	}
}
