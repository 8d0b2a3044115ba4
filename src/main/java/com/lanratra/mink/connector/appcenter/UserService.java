package com.lanratra.mink.connector.appcenter;

import java.util.List;
import java.util.Map;

public interface UserService {

	/**
	 * 로그인
	 *
	 * @param param
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public String login(Map<String, String> param, Object connection) throws Exception;

	/**
	 * 로그아웃
	 *
	 * @param param
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public String logout(Map<String, String> param, Object connection) throws Exception;

	/**
	 * App Center에서 그룹 정보를 조회한다.<br>
	 *
	 * @param param
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public String getGroupInfo(Map<String, String> param, Object connection) throws Exception;

	/**
	 * App Center에서 사용자가 사용할 App list 조회한다.<br>
	 *
	 * @param param
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public String getEnabledApp(Map<String, String> param, Object connection) throws Exception;

	/**
	 * 사용자가 사용할 수 있는 App 목록을 조회한다.
	 *
	 * @param grouId
	 * @param userId
	 * @param browseOnly
	 * @throws Exception
	 */
	public List<String> getEnabledApp(String grouId, String userId, boolean browseOnly) throws Exception;
}
