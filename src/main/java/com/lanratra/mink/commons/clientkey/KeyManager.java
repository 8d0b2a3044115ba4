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

public class KeyManager {
	private static final long mink = 0x5f6;		// mink의 약속
	private static final String value_yes = "Y";
	private static final String value_no = "N";
	private static final int key_length = 50;
	private static final String value_null = "";

	private static final String sql_stored_key_count = 
			"select count(*) from mink_clientkey_store";
	private static final String sql_insert_new_key = 
			"insert into mink_clientkey_store (key_id, available_yn, assigned_yn, assigned_dt, created_dt) values (?, ?, ?, ?, ?)";
	private static final String sql_is_available = 
			"select available_yn from mink_clientkey_store where key_id = ?";
	private static final String sql_set_available = 
			"update mink_clientkey_store set available_yn = ? where key_id = ?";
	private static final String sql_is_assigned = 
			"select assigned_yn from mink_clientkey_store where key_id = ?";
	private static final String sql_set_assigned =
			"update mink_clientkey_store set assigned_yn = ?, assigned_dt = ? where key_id = ?";
	private static final String sql_select_available = 
			"select key_id from mink_clientkey_store where available_yn = 'Y' and assigned_yn = 'N'";


	/**
	 * 키유효성 검사에 특화된 유틸리티
	 * @param key
	 * @return 유효(true)/유효하지않음(false)
	 */
	public static boolean validateKey(String key) {
		boolean[] vals = KeyManager.validateKey(new String[]{key});
		
		return vals[0];
	}
	
	/**
	 * 키유효성 검사에 특화된 유틸리티
	 * @param keys
	 * @return 유효성검사결과 : index 위치에 대한 검사결과 true/false
	 */
	public static boolean[] validateKey(final String[] keys) {
		KeyManager km = new KeyManager();
		
		return km.validate(keys);
	}
	
	
	/***************************************************************************
	 * 인스턴스 처리
	 ***************************************************************************/
	private Connection con;
	private int storedTotal;

	private KeyManager() {
		storedTotal = 0;
		con = null;
	}
	
	public KeyManager(Connection con) {
		this.con = con;
	}
	public KeyManager(int storedTotal) {
		this.storedTotal = storedTotal;
		con = null;
	}
	
	/**
	 * 키의 생성 : 라이선스에서 허용하는 개수를 체크한 후 생성
	 * @return 새로생성된 클라이언트키
	 * @throws InvalidLicenseException 라이선스에서 허용하는 개수를 넘었을때 발생
	 * @throws KeyManagerException DB에 저장할때 에러발생
	 */
	public String[] generateKey() throws InvalidLicenseException, KeyManagerException {
		int maxKey = MinkLicense.getMaxLimit();
		String[] strs = this.generateKey(maxKey);
		
		return strs;
	}
	
	public String[] generateKey(int count) throws InvalidLicenseException, KeyManagerException {
		String[] keys = this.generate(count);

		return keys;
	}
	
	public String[] generateKeys() throws InvalidLicenseException {
		int cn = MinkLicense.getMaxLimit();
		return this.generate(cn, this.storedTotal);
	}
	
	/**
	 * 저장된 개수 조회
	 * @return 저장된 개수
	 * @throws KeyManagerException
	 */
	public int getStoredCount() throws KeyManagerException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int totalCount = 0;
		
		try {
			pstmt = con.prepareStatement(sql_stored_key_count);
			rs = pstmt.executeQuery();
			if(rs!=null && rs.next()) {
				totalCount = rs.getInt(1);
			}
			
		} catch (SQLException e) {
			throw new KeyManagerException("저장된 키의 개수를 얻을 수 없습니다.", e);
			
		} finally {
			if (rs != null) try {rs.close(); } catch(Exception ignore){ ignore.printStackTrace(); }
			if (pstmt != null) try {pstmt.close(); } catch(Exception ignore){ ignore.printStackTrace(); }
		}

		return totalCount;
	}
	
	/**
	 * 키의 사용여부를 조회
	 * @param key
	 * @return 사용여부 Y/N
	 * @throws KeyManagerException 
	 */
	public boolean isAvailable(String key) throws KeyManagerException {
		boolean available = false;
		
		try {
			available = this.queryBooleanValue(sql_is_available, key);
			
		} catch(SQLException e) {
			throw new KeyManagerException("사용여부를 얻을 수 없습니다. key=" + key, e);
		}
		
		return available;
	}

	/**
	 * 키의 사용여부를 설정
	 * @param key
	 * @param available true/false : 사용가능/사용불가능
	 * @return true=성공
	 * @throws KeyManagerException
	 */
	public boolean setAvailable(String key, boolean available) throws KeyManagerException {
		String strAvailable = available ? value_yes : value_no;
		int cnt = 0;

		try {
			cnt = this.executeUpdate(sql_set_available, key, strAvailable);
		
		} catch (SQLException e) {
			throw new KeyManagerException("사용여부를 설정할 수 없습니다. key=" + key, e);
		}

		if(cnt>0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 키의 할당여부를 조회
	 * @param key
	 * @return 할당여부 Y/N
	 */
	public boolean isAssigned(String key) throws KeyManagerException {
		boolean assigned = false;
		
		try {
			assigned = this.queryBooleanValue(sql_is_assigned, key);
			
		} catch(SQLException e) {
			throw new KeyManagerException("할당여부를 얻을 수 없습니다. key=" + key, e);
		}
		
		return assigned;
	}

	/**
	 * 키의 할당여부를 설정
	 * @param key
	 * @param assigned true/false : 할당/할당해제
	 * @return true=성공
	 * @throws KeyManagerException
	 */
	public boolean setAssigned(String key, boolean assigned) throws KeyManagerException {
		String strAssigned = assigned ? value_yes : value_no;
		String currentDt = assigned ? getCurrentDateTime() : null;
		int cnt = 0;

		try {
			cnt = this.executeUpdate(sql_set_assigned, key, strAssigned, currentDt);
		
		} catch (SQLException e) {
			throw new KeyManagerException("할당여부를 설정할 수 없습니다. key=" + key, e);
		}

		if(cnt>0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 사용가능한 키를 반환한다
	 * @return
	 * @throws KeyManagerException 
	 */
	public String getAvailableKey() throws KeyManagerException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String key = null;
		
		try {
			pstmt = con.prepareStatement(sql_select_available);
			rs = pstmt.executeQuery();
			if(rs!=null && rs.next()) {
				key = rs.getString(1);
			}
			
		} catch (SQLException e) {
			throw new KeyManagerException("할당 가능한 키를 얻을 수 없습니다.", e);
			
		} finally {
			if (rs != null) try {rs.close(); } catch(Exception ignore){ ignore.printStackTrace(); }
			if (pstmt != null) try {pstmt.close(); } catch(Exception ignore){ ignore.printStackTrace(); }
		}

		return key;
	}

	/**
	 * 사용가능한 키목록을 반환한다
	 * @param maxCount 목록에 사용할 개수 : 최대 maxCount 개를 가져온다
	 * @return
	 * @throws KeyManagerException 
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
			while(rs!=null && rs.next()) {
				key = rs.getString(1);
				keys.add(key);
				count++;
				if(count==maxCount) {
					break;
				}
			}
			
		} catch (SQLException e) {
			throw new KeyManagerException("할당 가능한 키목록을 얻을 수 없습니다.", e);
			
		} finally {
			if (rs != null) try {rs.close(); } catch(Exception ignore){ ignore.printStackTrace(); }
			if (pstmt != null) try {pstmt.close(); } catch(Exception ignore){ ignore.printStackTrace(); }
		}

		return keys.size()>0 ? keys.toArray(new String[0]) : null;
	}

	
	
	/*******************************************************************
	 * Private Method
	 ******************************************************************/
	/**
	 * 쿼리실행 : 결과 Y/N 으로 나오는 항목의 값을 true/false 로 변환한다
	 * @param sql
	 * @param key
	 * @return
	 * @throws SQLException
	 */
	private boolean queryBooleanValue(String sql, String key) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean value = false;
		
		try {
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, key);
			rs = pstmt.executeQuery();
			if(rs!=null && rs.next()) {
				value = value_yes.equalsIgnoreCase(rs.getString(1));
			}
			
		} catch (SQLException e) {
			throw e;
			
		} finally {
			if (rs != null) try {rs.close(); } catch(Exception ignore){ ignore.printStackTrace(); }
			if (pstmt != null) try {pstmt.close(); } catch(Exception ignore){ ignore.printStackTrace(); }
		}

		return value;
	}
	
	/**
	 * 쿼리실행
	 * @param sql
	 * @param key
	 * @param addParams 이후 바인드 변수가 존재할 경우 추가
	 * @return
	 * @throws SQLException
	 */
	private int executeUpdate(String sql, String key, String... addParams) throws SQLException {
		PreparedStatement pstmt = null;
		int paramIdx = 0;
		
		try {
			pstmt = con.prepareStatement(sql);
			for(String p1 : addParams) {
				if(p1==null) { // null 은 빈 문자열로 대체
					pstmt.setString(++paramIdx, value_null); 
				} else { // 값 설정
					pstmt.setString(++paramIdx, p1);
				}
			}
			// 키는 맨 마지막 인수
			pstmt.setString(++paramIdx, key);
			
			int cnt = pstmt.executeUpdate();
			return cnt;
			
		} catch (SQLException e) {
			throw e;
			
		} finally {
			if (pstmt != null) try {pstmt.close(); } catch(Exception ignore){ ignore.printStackTrace(); }
		}
	}

	/**
	 * 키목록을 DB에 저장
	 * @param keys
	 * @throws KeyManagerException 
	 */
	private void insertKeys(String[] keys) throws KeyManagerException {
		PreparedStatement pstmt = null;
		
		try {
			pstmt = con.prepareStatement(sql_insert_new_key);
			// 할당, 사용가능여부는 모두 동일함
			pstmt.setString(2, value_yes);
			pstmt.setString(3, value_no);
			pstmt.setString(4, value_null);
			pstmt.setString(5, getCurrentDateTime());
			
			for(String key : keys) {
				pstmt.setString(1, key);
				pstmt.execute();
			}
			
		} catch (SQLException e) {
			throw new KeyManagerException("mink_clientkey_store 테이블에 키를 등록할 수 없습니다.", e);
			
		} finally {
			if (pstmt != null) try {pstmt.close(); } catch(Exception ignore){ ignore.printStackTrace(); }
		}
	}

	
	/**
	 * 날짜의 형식은 '년월일시분초' 14자리
	 * @return
	 */
	private String getCurrentDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String currentDt = formatter.format(new Date());
		
		return currentDt;
	}

	
	/**
	 * 인스턴스형의 키 생성
	 * @param count
	 * @return
	 * @throws InvalidLicenseException
	 * @throws KeyManagerException
	 */
	private String[] generate(int count) throws InvalidLicenseException, KeyManagerException {
		int storedTotal = this.getStoredCount();
		String[] keys = this.generate(count, storedTotal);
		this.insertKeys(keys); // DB 저장

		return keys;
	}

	private String[] generate(int count, int storedTotal) throws InvalidLicenseException {
		// 라이선스에서 허용하는 최대개수 조회
		int maxLimit = MinkLicense.getMaxLimit();
		if(storedTotal>=maxLimit) { // 라이선스에 등록된 개수보다 작아야 한다
			throw new InvalidLicenseException("허용된 라이선스(" + maxLimit + ")보다 많은 키를 생성하려고 시도합니다."
							+ " 라이선스를 갱신하십시요. 생성된 값=" + storedTotal);
		}
		// DB에 저장된 값의 개수를 감안해도 최대개수가 되지 않도록 한다
		int generateCount = Math.min(count, maxLimit - storedTotal);
		String[] keys = new String[generateCount];
		
		for(int i=0 ; i<generateCount; i++) {
			keys[i] = realGenerate(); // 키를 생성한다
		}

		return keys;
	}

	
	private boolean[] validate(final String[] keys) {
		boolean[] results = new boolean[keys.length];

		for(int i=0; i<keys.length; i++) {
			results[i] = realValidate(keys[i]);
		}

		return results;
	}
	
	private String getParity(String uuidString) {
		long partVal = 0;
		long total = 0;
		String[] parts = uuidString.split("-");
		for(String part : parts) {
			partVal = Long.parseLong(part, 16);
			total += partVal;
		}

		long check = total + mink; // ^약속
		String parity = Long.toHexString(check);
		
		return parity;
	}

	private String construct(String uuid, String parity) {
		String key = uuid + "-" + parity;
		int len = key.length();
		char[] pad = new char[key_length - len];
		for (int i = 0; i < pad.length; i++) {
			pad[i] = '0';
		}
		key = key + new String(pad);
		
		return key;
	}

	/**
	 * UUID를 생성한다
	 * @return
	 */
	private String createUuid() {
		UUID uuid = UUID.randomUUID();
		
		return uuid.toString();
	}

	/**
	 * 실제 생성
	 * @return
	 */
	private String realGenerate() {
		String uuid = this.createUuid();
		String parity = this.getParity(uuid); // parity 생성
		String key = this.construct(uuid, parity); // 키를 생성한다
		return key;
	}
	
	/**
	 * 실제 유효성검사
	 * @return
	 */
	private boolean realValidate(String key) {
		// 키에 '-' 가 있는지 확인한다
		int pos = key.lastIndexOf("-");
		if(pos<0) {
			return false;
		}

		// 키에서 uuid를 뽑아낸다
		String uuid = key.substring(0, pos);

		// parity 를 생성하고 uuid 와 함께 키를 만든다
		String parity = this.getParity(uuid);
		String newKey = this.construct(uuid, parity);

		// key 와 newKey 가 일치하는지 확인한다
		boolean result = key.equals(newKey);
		
		return result;
	}
}
