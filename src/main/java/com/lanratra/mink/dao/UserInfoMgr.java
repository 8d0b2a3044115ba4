package com.lanratra.mink.dao;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.UserLicenseDao;
import com.lanratra.mink.asvc.dto.UserLicense;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.license.MinkLicense;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.dao.dto.AppMenuInfo;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.dao.dto.UserInfo;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Service over UserInfoDao. It also uses commonDao for new user keys and, when assigning licenses,
 * looks up DAOs from the application context.
 */
@Service("server.userInfoMgr")
public class UserInfoMgr extends EgovAbstractServiceImpl {

	@Resource(name="server.userInfoDao")
	private UserInfoDao userInfoDao;

	@Resource(name="admincenter.commonDao")
	private CommonDao commonDao;

	public UserInfoDao getUserInfoDao() { return userInfoDao; }

	public void setUserInfoDao(UserInfoDao userInfoDao) {this.userInfoDao = userInfoDao;}

	/**
	 * 사용자 정보를 가져오는 함수
	 * @param userNo
	 * @param grpId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
  public UserInfo selectUserInfo(Long userNo, String grpId, String userId) throws Exception {

		// Precedence: userNo wins. Otherwise grpId with userId is used, else userId alone.
		if (userNo != null) {
			return userInfoDao.selectUserInfoByUserNo(userNo);
		} else if (StringUtils.isNotBlank(grpId)) {
			return userInfoDao.selectUserInfo(grpId, userId);
		} else {
			return userInfoDao.selectUserInfoByUserId(userId);
		}
  }

  /**
   * 사용자 라이센스 정보를 가져오는 함수.
   *
   * @param userNo
   * @param deviceId
   * @return
   * @throws Exception
   */
  public String selectLicense(Long userNo, String deviceId) throws Exception {

		// Returns null when neither userNo nor a non-blank deviceId is given.
		if (userNo != null) {
			return userInfoDao.selectLicenseByUser(userNo);
		} else if (StringUtils.isNotBlank(deviceId)) {
			return userInfoDao.selectLicenseByDevice(deviceId);
		} else {
			return null;
		}
  }

  /**
   * 사용자 그룹 코드 리스트를 가져오는 함수.
   *
   * @param userNo
   * @return
   * @throws Exception
   */
	public List<String> listUserGroupId(Long userNo) throws Exception {

		return userInfoDao.listUserGroupId(userNo);
	}

	/**
	 * 사용자 롤에 따라 표시가능한 메뉴 ID들을 리턴하는 함수.
	 *
	 * @param userNo
	 *            - 사용자번호
	 * @param userId
	 *            - 사용자ID
	 * @param grpId
	 *            - 그룹ID
	 * @param packageNm
	 *            - 패키지명
	 * @return
	 * @throws Exception
	 */
	public List<String> listAppMenuByRole(Long userNo, String userId, String grpId, String packageNm) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);
		params.put("userId", userId);
		params.put("grpId", grpId);
		params.put("packageNm", packageNm);

		return userInfoDao.listAppMenuByRole(params);
	}

	/**
	 * 메뉴 레벨별 조회하는 함수.
	 * @param menuId
	 * @return
	 * @throws Exception
	 */
	public List<AppMenuInfo> listAppMenuByLevel(String menuId) throws Exception {

		return userInfoDao.listAppMenuByLevel(menuId);
	}

	/**
	 * 소속그룹 리스트 및 하위 소속그룹 리스트를 가져오는 함수.
	 *
	 * @param grpId
	 *            - 대상그룹
	 * @return 소속그룹 리스트 및 하위 소속그룹 리스트
	 * @throws Exception
	 */
	public List<UserGroup> listUserGroup(String grpId) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grpId", grpId);

		return userInfoDao.listUserGroup(params);
	}

	/**
	 * 메일 서버 정보를 가져오는 함수
	 *
	 * @return
	 */
	public List<EmailAccount> listEmailServer(long userNo) throws Exception {

		return userInfoDao.listEmailServer(userNo);
	}

	/**
	 * 기본으로 지정된 메일 계정정보를 리턴하는 함수.
	 *
	 * @param userNo
	 *            - 사용자번호
	 * @return 대상 메일계정정보
	 * @throws Exception
	 */
	public EmailAccount getDefaultEmailAccount(long userNo) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);
		// The default account is the one flagged "Y".
		params.put("defaultMail", "Y");

		return getEmailAccount(params);
	}

	/**
	 * 이메일 계정 KEY로 이메일 계정을 가져오는 함수
	 *
	 * @param accountId
	 *            - 메일계정KEY
	 * @return 대상 메일계정정보
	 * @throws Exception
	 */
	public EmailAccount getEmailAccount(long accountId) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountId", accountId);

		return getEmailAccount(params);
	}

	/**
	 * 이메일 계정을 가져오는 함수. 비밀번호는 복호화하여 설정한다.
	 *
	 * @param params
	 *            - 조회 조건(userNo, accountId, defaultMail)
	 * @return 계정정보
	 * @throws Exception
	 */
	private EmailAccount getEmailAccount(Map<String, Object> params) throws Exception {

		List<EmailAccount> eal = userInfoDao.listEmailAccount(params);

		// Only the first matching account is used; extra matches are ignored.
		EmailAccount account = (eal != null && eal.size() > 0) ? eal.get(0) : null;

		if (account != null) {
			// Passwords are decrypted in place on the returned object, so the caller gets plain
			// text. Blank passwords are left as they are.
			PasswordEncryptor pe = MinkConfig.getConfig().getPasswordEncryptorObject();
			String msPassword = account.getMsPassword();
			if (StringUtils.isNotBlank(msPassword)) {
				account.setMsPassword(pe.decrypt(msPassword));
			}

			String outPassword = account.getOutPassword();
			if (StringUtils.isNotBlank(outPassword)) {
				account.setOutPassword(pe.decrypt(outPassword));
			}
		}

		return account;
	}

	public void updatePassword(long userNo, String newPassword) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);
		params.put("newPassword", newPassword);

		userInfoDao.updatePassword(params);
	}

	public long insertUser(UserInfo user) throws Exception {

		// The key is fetched before the insert because the same number is returned and reused for
		// the group membership.
		long userNo = createUserNo();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);
		params.put("userId", user.getUserId());
		params.put("userNm", user.getUserNm());
		params.put("regDt", DateUtil.format());

		userInfoDao.insertUser(params);

		// The same map is reused, so the membership insert also receives userNo, userId, userNm
		// and regDt. It runs only after the user row exists.
		if (StringUtils.isNotBlank(user.getGrpId())) {
			params.put("grpId", user.getGrpId());
			userInfoDao.insertUserGroupMember(params);
		}

		return userNo;
	}

	/**
	 * synchronized serializes key requests made through this instance only.
	 */
	private synchronized long createUserNo() {
		return commonDao.getPrimaryKey("miaps_user");
	}

	public String assignNewUserLicense(Long userNo) throws Exception {

		// An empty string, not null, means no license was assigned.
		if (userNo == null) return "";

		int allowedCount = MinkLicense.getMaxLimit();
		// A max limit of 0 or less assigns nothing.
		if (allowedCount <= 0) return "";

		UserInfoDao uidao = ApplicationContextUtil.getBean("server.userInfoDao", UserInfoDao.class);
		String clientKey = uidao.selectLicenseByUser(userNo);
		// A user who already holds a license keeps it, and no new one is taken.
		if (StringUtils.isNotBlank(clientKey)) return clientKey;

		UserLicenseDao userLicenseDao = ApplicationContextUtil.getBean("admincenter.userLicenseDao", UserLicenseDao.class);
		List<UserLicense> licenses = userLicenseDao.searchSelectListAdmincenterUserLicenseUnassigned();

		if (licenses != null && licenses.size() > 0) {
			// The first unassigned license is taken, and the assigner is recorded as 0.
			String newLicense = licenses.get(0).getLicenseId();
			UserLicense ul = new UserLicense();
			ul.setUserNo(userNo);
			ul.setLicenseId(newLicense);
			ul.setAssignDt(DateUtil.format("yyyyMMddHHmmss"));
			ul.setAssignUserNo(0L);
			userLicenseDao.updateAdmincenterUserLicense(ul);
			return newLicense;
		} else {
			// Running out of licenses is an exception rather than an empty result.
			throw new Exception("No more available license exists...");
		}
	}

}
