package com.lanratra.mink.commons.db;

import com.lanratra.mink.commons.encryption.PasswordEncryptor;

import java.lang.reflect.Method;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.lang3.StringUtils;

/**
 * 보안 데이터소스
 * <br>
 * user와 password를 특정한 클래스로 처리한다.<br>
 * 보안처리를 해야할 경우 password만 혹은 user, password 모두를 각자구현해서 처리하면 된다.<br>
 * 자신만의 시큐어로직을 구현하고 싶을경우 사용할 수도 있다.<br>
 * passwordEncryptor/usernameEncryptor가 설정되어 있으면 그것으로 복호화하고,<br>
 * 없으면 secureClass의 getPassword/getUsername을 리플렉션으로 호출한다.<br>
 * @see PasswordOnlySecuredDb<br>
 * 설정샘플:<br>
 * <bean id="dataSource" parent="freeDataSource"><br>
 * <property name="secureClass" value="com.lanratra.mink.commons.db.PasswordOnlySecuredDb" /><br>
 * <property name="passwordEncryptor" ref="different bean" /><br>
 * <property name="usernameEncryptor" ref="different bean" /><br>
 * ... (나머지는 ok)<br>
 * </bean><br>
 */
public class ExternalSecuredDataSource extends BasicDataSource {

	/**
	 * 시큐어키
	 */
	protected String secureKey = null;

	/**
	 * 시큐어클래스
	 */
	protected String secureClass = null;

	/**
	 * 비밀번호를 복호화 하기 위한 인코더
	 */
	protected PasswordEncryptor passwordEncryptor = null;

	/**
	 * 유저정보를 복호화 하기 위한 인코더
	 */
	protected PasswordEncryptor usernameEncryptor = null;

	/**
	 * Securekey 설정(XML지원)
	 *
	 * @param secureKey
	 */
	public void setSecureKey(String secureKey) {
		this.secureKey = secureKey;
	}

	/**
	 * Securekey 가져오기
	 *
	 * @return
	 */
	public String getSecureKey() {
		return secureKey;
	}

	/**
	 * 시큐어클래스 설정(XML지원)
	 *
	 * @param secureClass
	 */
	public void setSecureClass(String secureClass) {
		this.secureClass = secureClass;
	}

	/**
	 * 시큐어클래스 가져오기
	 *
	 * @return
	 */
	public String getSecureClass() {
		return secureClass;
	}

	/**
	 * 암호를 해석하기 위한 인코더 가져오기
	 *
	 * @return
	 */
	public PasswordEncryptor getPasswordEncryptor() {
		return passwordEncryptor;
	}

	/**
	 * password 해석을 위한 인코더 설정(XML 지원)
	 *
	 * @param passwordEncryptor
	 */
	public void setPasswordEncryptor(PasswordEncryptor passwordEncryptor) {
		this.passwordEncryptor = passwordEncryptor;
	}

	/**
	 * 유저명 복호화를 위한 인코더
	 *
	 * @return
	 */
	public PasswordEncryptor getUsernameEncryptor() {
		return usernameEncryptor;
	}

	/**
	 * 유저명 해석을 위한 인코더 설정(XML 지원)
	 *
	 * @param usernameEncryptor
	 */
	public void setUsernameEncryptor(PasswordEncryptor usernameEncryptor) {
		this.usernameEncryptor = usernameEncryptor;
	}

	/**
	 * 비밀번호를 복호화하고 등록
	 */
	@Override
	public void setPassword(String password) {
		// Decryption runs when this setter is called, so passwordEncryptor or secureClass must
		// already be set by then. passwordEncryptor wins over secureClass. With neither set, or on
		// an exception or a null result, the raw value is stored.
		String decryptedPassword = null;
		try {
			if (passwordEncryptor != null) {
				decryptedPassword = passwordEncryptor.decrypt(password);
			} else if (StringUtils.isNotBlank(secureClass)) {
				decryptedPassword = reflectSecureClass("getPassword", password); // java reflection invoke
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.setPassword((decryptedPassword == null ? password : decryptedPassword));
	}

	/**
	 * 사용자 명을 복호화하고 등록
	 */
	@Override
	public void setUsername(String username) {
		// Same rules as setPassword, using usernameEncryptor or the secure class's getUsername.
		String decryptedUsername = null;
		try {
			if (usernameEncryptor != null) {
				decryptedUsername = usernameEncryptor.decrypt(username);
			} else if (StringUtils.isNotBlank(secureClass)) {
				decryptedUsername = reflectSecureClass("getUsername", username); // java reflection invoke
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.setUsername((decryptedUsername == null ? username : decryptedUsername));
	}

	/**
	 * 유틸메소드
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return super.isWrapperFor(iface);
	}

	/**
	 * 유틸메소드
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return super.unwrap(iface);
	}

	/**
	 * secureClass리플렉션
	 *
	 * @param methodNm
	 * @param str
	 * @return
	 * @throws Exception
	 */
	protected String reflectSecureClass(String methodNm, String str) throws Exception {
		// Blank input is returned as is, without loading the secure class.
		if (StringUtils.isBlank(str)) {
			return str;
		}

		// A new instance is made on every call, so the class needs an accessible no-arg
		// constructor and a public String method taking one String.
		Class<?> clazz = Class.forName(secureClass);
		Object o = clazz.newInstance();
		Method m = clazz.getMethod(methodNm, String.class);
		// A non-String return value fails the cast, and the calling setter then falls back to the
		// raw value.
		return (String) m.invoke(o, str);
	}
}
