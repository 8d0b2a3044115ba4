package com.lanratra.mink.dao;

import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.dao.dto.AppVersion;
import com.lanratra.mink.dao.dto.DeviceInfo;
import com.lanratra.mink.asvc.dto.PushSetting;
import com.lanratra.mink.asvc.dto.PushTask;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Service facade over DeviceInfoDao. Most methods pack their arguments into a map whose keys must
 * match the names the mapped statements read.
 */
@Service("server.deviceInfoMgr")
public class DeviceInfoMgr extends EgovAbstractServiceImpl {

	@Resource(name="server.deviceInfoDao")
	private DeviceInfoDao deviceInfoDao;

	public DeviceInfoDao getDeviceInfoDao() { return deviceInfoDao; }

	public void setDeviceInfoDao(DeviceInfoDao deviceInfoDao) { this.deviceInfoDao = deviceInfoDao; }

	/**
	 * 디바이스 키로 디바이스 정보를 가져온다.
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	public DeviceInfo selectDeviceInfo(String deviceId) throws Exception {

		// A blank id returns null without querying, so callers must handle null as well as "not
		// found".
		if (StringUtils.isBlank(deviceId)) return null;

		return deviceInfoDao.selectDeviceInfo(deviceId);
	}

	public void insertDeviceInfo(DeviceInfo deviceInfo) throws Exception {

		deviceInfoDao.insertDeviceInfo(deviceInfo);
	}

	public int updateDeviceInfo(DeviceInfo deviceInfo) throws Exception {

		return deviceInfoDao.updateDeviceInfo(deviceInfo);
	}

	/**
	 * 사용자 소유 디바이스 리스트
	 * @param userNo
	 * @return
	 * @throws Exception
	 */
	public List<DeviceInfo> selectUserDeviceByUserNo(Long userNo) throws Exception {

		return deviceInfoDao.selectUserDeviceByUserNo(userNo);
	}

	/**
	 * 사용자 디바이스 삭제
	 * @param userNo
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	public int deleteUserDeviceByUserNo(Long userNo, String deviceId) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);
		params.put("deviceId", deviceId);

		return deviceInfoDao.deleteUserDeviceByUserNo(params);
	}

	/**
	 * 사용자, 디바이스 키로 장치 정보를 가져오는 함수
	 * @param userNo
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	public DeviceInfo selectDeviceUser(Long userNo, String deviceId) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);
		params.put("deviceId", deviceId);

		return deviceInfoDao.selectDeviceUser(params);
	}

	/**
	 * 사용자를 기준으로 최후 접속일자에 따른 디바이스 리스트를 가져오는 함수
	 * @param userNo
	 * @return
	 * @throws Exception
	 */
	public List<DeviceInfo> selectDeviceUserByLastAccessDt(Long userNo) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);

		return deviceInfoDao.selectDeviceUserByLastAccessDt(params);
	}

	/**
	 * userNo fills both the owner key and updNo, so the update is always recorded as made by that
	 * same user.
	 */
	public int updateDeviceSuspended(String activeSt, String updDt, Long userNo, String deviceId) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activeSt", activeSt);
		params.put("updNo", userNo);
		params.put("updDt", updDt);
		params.put("userNo", userNo);
		// A blank deviceId is left out of the map entirely rather than stored as an empty string.
		if (StringUtils.isNotBlank(deviceId)) {
			params.put("deviceId", deviceId);
		}

		return deviceInfoDao.updateDeviceSuspended(params);
	}

	/**
	 * 사용자수를 리턴하는 함수.
	 *
	 * @return
	 * @throws Exception
	 */
	public int selectUserCountByDevice(String deviceId) throws Exception {

		return deviceInfoDao.selectUserCountByDevice(deviceId);

	}

	/**
	 * 사용자 디바이스 갯수 가져오기
	 * @param userNo
	 * @return
	 * @throws Exception
	 */
	public int selectDeviceCountByUserNo(Long userNo) throws Exception {

		return deviceInfoDao.selectDeviceCountByUserNo(userNo);
	}

	/**
	 * 사용자/단말기 정보를 데이터베이스에 저장하는 함수
	 * @param userNo
	 * @param deviceId
	 * @param currDt
	 * @throws Exception
	 */
	public void insertDeviceUser(Long userNo, String deviceId, String currDt)
			throws Exception {

		// currDt is used for both lastAccessDt and regDt, and the user registers themself (regNo =
		// userNo).
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);
		params.put("deviceId", deviceId);
		params.put("lastAccessDt", currDt);
		params.put("regNo", userNo);
		params.put("regDt", currDt);
		deviceInfoDao.insertDeviceUser(params);
	}

	/**
	 * PUSH 단말 정보의 최후 접근 일자를 업데이트하는 함수.
	 *
	 * @param userNo
	 * @param deviceId
	 * @param currDt
	 * @return
	 * @throws Exception
	 */
	public int updateLastAccess(Long userNo, String deviceId, String currDt)
			throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);
		params.put("deviceId", deviceId);
		params.put("lastAccessDt", currDt);

		return deviceInfoDao.updateLastAccess(params);
	}

	/**
	 * 사용자 디바이스 기준으로 푸시 설정을 가져오는 함수.
	 *
	 * @param deviceId
	 * @param packageNm
	 * @return
	 * @throws Exception
	 */
	public List<PushSetting> listPushSetting(String deviceId, String packageNm) throws Exception {

		// Blank deviceId returns null, not an empty list.
		if (StringUtils.isBlank(deviceId)) return null;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deviceId", deviceId);
		params.put("packageNm", packageNm);

		return deviceInfoDao.listPushSetting(params);
	}

	/**
	 * 푸시 설정 시간대를 가져오는 함수
	 * @param deviceId
	 * @param packageNm
	 * @return
	 * @throws Exception
	 */
	public List<PushSetting> listPushSettingTime(String deviceId, String packageNm) throws Exception {

		if (StringUtils.isBlank(deviceId)) return null;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deviceId", deviceId);
		params.put("packageNm", packageNm);

		return deviceInfoDao.listPushSettingTime(params);
	}

	/**
	 * 패키지-어플리케이션이 처리가능한 실시간 푸시 Task 리스트 정보를 가져오는 펑션
	 * @param packageNm
	 * @return
	 * @throws Exception
	 */
	public List<PushTask> listPushTaskByPackageName(String packageNm) throws Exception {

		// Blank packageNm returns null without querying.
		if (StringUtils.isBlank(packageNm)) return null;

		return deviceInfoDao.listPushTaskByPackageName(packageNm);
	}

	/**
	 * 푸시 설정정보를 저장하는 함수.
	 * @param ps
	 * @throws Exception
	 */
	public void insertPushSetting(PushSetting ps) throws Exception {

		deviceInfoDao.insertPushSetting(ps);
	}

	/**
	 * 푸시 설정정보시간대를 저장하는 함수.
	 * @param ps
	 * @throws Exception
	 */
	public void insertPushSettingTime(PushSetting ps) throws Exception {

		deviceInfoDao.insertPushSettingTime(ps);
	}

	/**
	 * 푸시 설정정보를 업데이트 하는 함수.
	 * @param ps
	 * @return
	 * @throws Exception
	 */
	public int updatePushSetting(PushSetting ps) throws Exception {

		return deviceInfoDao.updatePushSetting(ps);
	}

	/**
	 * 푸시 설정 정보를 가져오는 함수
	 * @param deviceId
	 * @param taskId
	 * @return
	 * @throws Exception
	 */
	public PushSetting selectPushSetting(String deviceId, Long taskId) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deviceId", deviceId);
		params.put("taskId", taskId);

		return deviceInfoDao.selectPushSetting(params);
	}

	/**
	 * 토큰 기준으로 푸시 설정정보를 업데이트 하는 함수.
	 * @param ps
	 * @return
	 * @throws Exception
	 */
	public int updatePushSettingByToken(PushSetting ps) throws Exception {

		return deviceInfoDao.updatePushSettingByToken(ps);
	}

	/**
	 * 푸시 시간대 설정 업데이트 함수.
	 * @param ps
	 * @return
	 * @throws Exception
	 */
	public int updatePushSettingTime(PushSetting ps) throws Exception {

		return deviceInfoDao.updatePushSettingTime(ps);
	}

	/**
	 * 푸시 설정 정보를 삭제하는 함수.
	 * @param ps
	 * @return
	 * @throws Exception
	 */
	public int deletePushSetting(PushSetting ps) throws Exception {

		return deviceInfoDao.deletePushSetting(ps);
	}

	/**
	 * 푸시 설정 시간대를 삭제하는 함수.
	 * @param ps
	 * @return
	 * @throws Exception
	 */
	public int deletePushSettingTime(PushSetting ps) throws Exception {

		return deviceInfoDao.deletePushSettingTime(ps);
	}


	/**
	 * 푸시설정정보를 데이터베이스에 저장하는 함수.
	 * 첫 항목의 디바이스 설정을 모두 삭제한 뒤 다시 등록한다.
	 *
	 * @param pss
	 * @throws Exception
	 */
	public void savePushSetting(List<PushSetting> pss) throws Exception {

		// An empty list returns before the delete, so existing settings are kept; a null list
		// throws.
		if (pss.size() <= 0) return;

		// Only the first entry's deviceId is cleared. Entries for other devices are inserted next
		// to whatever rows they already have.
		PushSetting deletePs = new PushSetting();
		deletePs.setDeviceId(pss.get(0).getDeviceId());
		// The delete must run before the inserts, or the new rows would be removed with the old
		// ones.
		deviceInfoDao.deletePushSetting(deletePs);

		for (PushSetting ps : pss) {
			deviceInfoDao.insertPushSetting(ps);
		}
	}

	/**
	 * 어플리케이션 버전 정보를 가져오는 펑션
	 * @param platformCd
	 * @param packageNm
	 * @return
	 * @throws Exception
	 */
	public AppVersion selectAppVersion(String platformCd, String packageNm) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();

		String pCd = "";
		// Both flags default to true when unset, and then platformCd is used unchanged.
		boolean isAndroidTabletProject = MinkConfig.getConfig().getBoolean("isAndroidTabletProject", true);
		boolean isIpadProject = MinkConfig.getConfig().getBoolean("isIpadProject", true);
		if (isAndroidTabletProject && isIpadProject) {
			pCd = platformCd;
		} else {
			// With isAndroidTabletProject false, 2000022 is queried as 2000012. With isIpadProject
			// false, 2000023 is queried as 2000013. Any other code passes through.
			if (platformCd.equals("2000022")) {
				if (!isAndroidTabletProject) {
					pCd = "2000012";
				} else {
					pCd = platformCd;
				}
			} else if (platformCd.equals("2000023")) {
				if (!isIpadProject) {
					pCd = "2000013";
				} else {
					pCd = platformCd;
				}
			} else {
				pCd = platformCd;
			}
		}

		params.put("platformCd", pCd);
		params.put("packageNm", packageNm);

		return deviceInfoDao.selectAppVersion(params);
	}

	/**
	 * 푸시 수신결과
	 * @param pushId
	 * @param deviceId
	 * @param type (app, device)
	 * @return
	 * @throws Exception
	 */
	public int savePushReceiveResult(String pushId, String deviceId, String type) throws Exception {

		// A new formatter is made per call because SimpleDateFormat is not thread-safe. rcvDt is
		// 14 digits in local time, year through second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pushId", MinkUtil.nullToLong(pushId));
		params.put("deviceId", deviceId);
		params.put("rcvDt", sdf.format(new Date()));

		// Any type other than "app" or "device" touches nothing and returns 0.
		if ("app".equals(type)) {
			return deviceInfoDao.updatePushReceiveByApp(params);
		} else if ("device".equals(type)) {
			return deviceInfoDao.updatePushReceiveByDevice(params);
		}

		return 0;
	}

	/**
	 * Lookup order: userId with groupId, then userId alone, then deviceId only when userId is
	 * blank.
	 */
	public Long getUserNo(String groupId, String userId, String deviceId) throws Exception {

		if (StringUtils.isNotBlank(userId)) {
			if (StringUtils.isNotBlank(groupId)) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", userId);
				params.put("groupId", groupId);
				return deviceInfoDao.selectUserNo(params);
			} else {
				return deviceInfoDao.selectUserNoByUser(userId);
			}
		} else {
			return deviceInfoDao.selectUserNoByDevice(deviceId);
		}
	}

	public AppVersion selectAppVersion(String appId) throws Exception {

		return deviceInfoDao.selectAppVersionByFile(MinkUtil.nullToLong(appId));
	}

	public String selectAppId(String appFileNm) throws Exception {

		return deviceInfoDao.selectAppId(appFileNm);
	}

	public String getOracleDownId() throws Exception {
		return deviceInfoDao.getOracleDownId();
	}

	/**
	 * downId arrives as text and is converted with MinkUtil.nullToLong before it is stored.
	 */
	public void insertAppDownload(String downId, Long appId, Integer versionNo, String deviceId, String downDt, Long downUserNo) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("downId", MinkUtil.nullToLong(downId));
		params.put("appId", appId);
		params.put("versionNo", versionNo);
		params.put("deviceId", deviceId);
		params.put("downDt", downDt);
		params.put("downUserNo", downUserNo);

		deviceInfoDao.insertAppDownload(params);
	}

  /**
   * 인증서 내역정보 조회.
   *
   * @param param
   * @return
   * @throws Exception
   */
  public List<Map<String,Object>> selectApkCertInfo(Map<String, Object> param) throws Exception{
      return deviceInfoDao.selectApkCertInfo(param) ;
  }
}
