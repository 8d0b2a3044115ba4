/*
 * Checks a login against stored user and device records and keeps the user-to-device mapping
 * current. checkUserInfo looks the user up, creates one and tries to assign a license when the
 * request's Mink carries a "minkNewUserName" param, then rejects deleted users and, if enabled, a
 * wrong password. setDeviceInfo registers an unknown device or rejects a suspended or disused one.
 * setPrincipal first enforces the inactivity terms in checkAccessTerm, then inserts or refreshes
 * the user-device mapping under configured single or multi mapping rules. DAOs are fetched from
 * the application context on every call; the only instance state is the checkPassword flag.
 */
package com.lanratra.mink.core.auth;

import com.ibm.icu.util.Calendar;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.core.protocol.Cmd;
import com.lanratra.mink.core.protocol.Mink;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.Unit;
import com.lanratra.mink.dao.DeviceInfoMgr;
import com.lanratra.mink.dao.UserInfoMgr;
import com.lanratra.mink.dao.dto.DeviceInfo;
import com.lanratra.mink.dao.dto.UserInfo;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultAuthenticator implements MinkAuthenticator, MinkTotalConstants {

    private Logger              log             = LoggerFactory.getLogger(DefaultAuthenticator.class);
    /**
     * Starts true; when false, checkUserInfo skips the password comparison entirely.
     */
    private boolean             checkPassword   = true;

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#checkUserInfo(java.lang.Long, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public Long checkUserInfo(Long userNo, String grpId, String userId, String userPwd) throws MinkException {
        // Passes a null Mink, so an unknown user is never auto-created through this overload and
        // simply fails with -302.
        return checkUserInfo(userNo, grpId, userId, userPwd, null);
    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#checkUserInfo(java.lang.Long, java.lang.String, java.lang.String, java.lang.String, com.lanratra.mink.core.protocol.Mink)
     */
    @Override
    public Long checkUserInfo(Long userNo, String grpId, String userId, String userPwd, Mink mink) throws MinkException {

        if (log.isTraceEnabled()) {
            log.trace("DefaultAuthenticator.checkUserInfo is called.");
        }
        try {
            UserInfoMgr userInfoMgr = ApplicationContextUtil.getBean("server.userInfoMgr", UserInfoMgr.class);
            UserInfo ui = userInfoMgr.selectUserInfo(userNo, grpId, userId);
            String newUserName = null;

            // Only an unknown user whose request carries a Mink payload is a candidate for
            // auto-creation.
            if (ui == null && mink != null) {
                newUserName = getNewUserName(mink);

                // Both the requested name and userId must be non-blank; otherwise ui stays null
                // and the deleted/unknown check below rejects with -302.
                if (StringUtils.isNotBlank(newUserName) && StringUtils.isNotBlank(userId)) {
                    // 새로생성된 유저임.
                    UserInfo newUser = new UserInfo();
                    newUser.setDeleteYn("N");
                    newUser.setUserId(userId);
                    newUser.setUserNm(newUserName);

                    if (StringUtils.isNotBlank(grpId)) {
                        newUser.setGrpId(grpId);
                    }

                    if (log.isInfoEnabled())
                        log.info("New user will be created. newUser={}", newUser);

                    // insertUser's return value replaces the incoming userNo and is set on
                    // newUser, so the license assignment and the final return both use the new
                    // number.
                    userNo = userInfoMgr.insertUser(newUser);
                    newUser.setUserNo(userNo);
                    ui = newUser;
                }
            }

            // newUserName is only filled when the first lookup returned null, so this runs only
            // right after a user was created here.
            if (ui != null && StringUtils.isNotBlank(newUserName)) {
                try {
                    // A license failure is only logged; the login still continues.
                    userInfoMgr.assignNewUserLicense(ui.getUserNo());

                } catch (Exception e) {
                    if (log.isWarnEnabled())
                        log.warn("Can not assign new user's license. Check license count and table(miaps_license)...");
                }
            }

            // An unknown user and a deleteYn of "Y" in any case both give -302, the same code as a
            // wrong password.
            if (ui == null || "Y".equalsIgnoreCase(ui.getDeleteYn())) {
                // Not Allowed User
                throw new MinkException(-302, "Invalid userid");
            }

            // Comparison happens only when the flag is on and both the supplied and stored
            // passwords are non-blank; a blank supplied password skips it.
            if (checkPassword && StringUtils.isNotBlank(userPwd) && StringUtils.isNotBlank(ui.getUserPw())) {
                PasswordEncryptor pe = MinkConfig.getConfig().getLoginPasswordEncryptorObject();
                // The plain text is run through the configured encryptor and matched to the stored
                // value with exact string equality, so stored passwords must be in that
                // encryptor's output form.
                String encryptedPwd = pe.encrypt(userPwd);

                if (!encryptedPwd.equals(ui.getUserPw())) {
                    // Invalid Password
                    throw new MinkException(-302, "Invalid password");
                }
            }

            return ui.getUserNo();
        } catch (MinkException me) {
            // Rethrown as is so the -302 codes above are not rewrapped as -301 by the generic
            // catch.
            throw me;
        } catch (Exception e) {
            // 오류
            String msg = "Can't process checkUserInfo.";
            log.error(msg, e);
            throw new MinkException(-301, msg, e);
        }
    }

    /**
     * Walks commands, then units, then params and returns the value of the first param named
     * "minkNewUserName", or null when none exists; a null list throws, which the caller turns into
     * -301.
     */
    private String getNewUserName(Mink mink) {

        List<Cmd> cmds = mink.getCmds();

        for (Cmd c : cmds) {
            List<Unit> units = c.getUnits();

            for (Unit u : units) {
                List<Param> params = u.getParams();

                for (Param p : params) {
                    if ("minkNewUserName".equals(p.getName())) {
                        return p.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#setDeviceInfo(java.lang.Long, java.lang.String)
     */
    @Override
    public void setDeviceInfo(Long userNo, String deviceId) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("DefaultAuthenticator.setDeviceInfo is called.");
        }
        try {
            DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);

            DeviceInfo di = deviceInfoMgr.selectDeviceInfo(deviceId);

            // An unknown device is registered as active ("Y") and not deleted, with regNo set to
            // userNo (possibly null) and the current formatted time, and no exception follows.
            if (di == null) {
                // 기기정보 등록 필요
                di = new DeviceInfo();
                di.setDeviceId(deviceId);

                // 기본값으로 사용설정, 미삭제(즉, 동기화 허용)
                di.setActiveSt("Y");
                di.setDeleteYn("N");
                di.setRegNo((userNo == null) ? null : userNo);
                di.setRegDt(DateUtil.format());

                // 기기정보 등록
                deviceInfoMgr.insertDeviceInfo(di);
            } else {

                // 사용허용 : 'Y'
                // 사용정지 : 'N'
                // 기기사용 폐기 : 'D'
                if ("N".equals(di.getActiveSt())) {
                    // Status "N" gives -303 and "D" gives -304; any other status, including "Y" or
                    // null, passes without change.
                    String msg = new StringBuilder("Suspended Device: ").append(deviceId).toString();
                    if (log.isWarnEnabled()) {
                        log.warn(msg);
                    }
                    throw new MinkException(-303, msg);
                } else if ("D".equals(di.getActiveSt())) {
                    String msg = new StringBuilder("Disused Device: ").append(deviceId).toString();
                    if (log.isWarnEnabled()) {
                        log.warn(msg);
                    }
                    throw new MinkException(-304, msg);
                }
            }
        } catch (MinkException me) {
            throw me;
        } catch (Exception e) {
            // 오류
            String msg = "Can't set device info.";
            log.error(msg, e);
            throw new MinkException(-301, msg, e);
        }
    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#setPrincipal(java.lang.Long, java.lang.String)
     */
    @Override
    public void setPrincipal(Long userNo, String deviceId) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("DefaultAuthenticator.setPrincipal is called.");
        }

        // A null userNo or blank deviceId returns quietly with no term check and no mapping
        // change.
        if (userNo == null || StringUtils.isBlank(deviceId)) {
            // 비정상요청으로 간주
            return;
        }

        // Runs before any mapping is touched, so an expired mapping is suspended and the call
        // throws before its last access could be refreshed.
        checkAccessTerm(userNo, deviceId);

        try {
            DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);

            boolean allowLastDeviceOnly = MinkConfig.getConfig().getBoolean("allow.user.to.mapping.only.last_device", false);

            // Keeps only the latest device per user: mapped to A and B and logging in from B, B's
            // access is updated and, since the count is 2, the other mappings are deleted; logging
            // in from C inserts C, then deletes the rest.
            if (allowLastDeviceOnly) {
                List<DeviceInfo> listDeviceInfo = deviceInfoMgr.selectUserDeviceByUserNo(userNo);
                int mappingCount = (listDeviceInfo == null) ? 0 : listDeviceInfo.size();

                if (mappingCount == 0) {
                    deviceInfoMgr.insertDeviceUser(userNo, deviceId, DateUtil.format());
                } else {
                    boolean mappingFound = false;

                    for (DeviceInfo di : listDeviceInfo) {
                        // Device ids are matched case-insensitively and each match refreshes its
                        // last access time.
                        if (deviceId.equalsIgnoreCase(di.getDeviceId())) {
                            mappingFound = true;
                            deviceInfoMgr.updateLastAccess(userNo, deviceId, DateUtil.format());
                        }
                    }

                    if (mappingFound) {
                        if (mappingCount > 1) {
                            // 현재 기기 이외의 맵핑 정보 삭제
                            deviceInfoMgr.deleteUserDeviceByUserNo(userNo, deviceId);
                        }
                    } else {
                        // 사용하던 기기가 아닌 다른 기기에서 접속한 경우
                        // 기기<->사용자 매핑정보 등록
                        deviceInfoMgr.insertDeviceUser(userNo, deviceId, DateUtil.format());

                        // 현재 기기 이외의 맵핑 정보 삭제
                        deviceInfoMgr.deleteUserDeviceByUserNo(userNo, deviceId);
                    }

                }
            } else {
                // Without the last-device rule, a new mapping must pass the multi-user and
                // multi-device checks below.
                DeviceInfo di = deviceInfoMgr.selectDeviceUser(userNo, deviceId);

                if (di == null) {
                    // 기기<->사용자 매핑정보 등록 필요 && 등록 가능한 조건인지 체크

                    // 다중 사용자<---->기기 매핑 허용 확인 필요
                    boolean allowMultiUser = MinkConfig.getConfig().getBoolean("allow.device.to.multi.user", false);
                    if (!allowMultiUser) {
                        // 다중 사용자<--->기기 매핑 허용 되지 않으면, 기기에 등록된 유저 존재 여부 체크 필요
                        int cnt = deviceInfoMgr.selectUserCountByDevice(deviceId);
                        // With the default false setting, any user already mapped to this device
                        // blocks a new one with -305.
                        if (cnt > 0) {
                            String msg = MessageUtil.getMessage("mink.message.allow.device.to.multi.user");
                            if (log.isWarnEnabled()) {
                                log.warn(msg);
                            }
                            throw new MinkException(-305, msg);
                        }
                    }

                    // 다중 기기<---->사용자 매핑 허용 확인 필요
                    boolean allowMultiDevice = MinkConfig.getConfig().getBoolean("allow.user.to.multi.device", false);
                    if (!allowMultiDevice) {
                        // 다중 기기<---->사용자 매핑 허용 되지 않으면, 사용자에 등록된 기기 존재 여부 체크 필요
                        int cnt = deviceInfoMgr.selectDeviceCountByUserNo(userNo);
                        // With the default false setting, any device already mapped to this user
                        // blocks a new one with -305, so by default both sides must be unmapped.
                        if (cnt > 0) {
                            String msg = MessageUtil.getMessage("mink.message.allow.user.to.multi.device");
                            if (log.isWarnEnabled()) {
                                log.warn(msg);
                            }
                            throw new MinkException(-305, msg);
                        }
                    }
                    deviceInfoMgr.insertDeviceUser(userNo, deviceId, DateUtil.format());
                } else {
                    // An existing mapping only gets its last access time refreshed.
                    deviceInfoMgr.updateLastAccess(userNo, deviceId, DateUtil.format());
                }
            }

        } catch (MinkException me) {
            throw me;
        } catch (SQLException se) {
            // SQLState class "23" is an integrity constraint violation such as a duplicate key; it
            // is only logged as a warning and the method returns normally, while other SQL errors
            // become -301.
            if (!StringUtils.startsWith(se.getSQLState(), "23")) {
                String msg = "Can't process setPrincipal.";
                log.error(msg, se);
                throw new MinkException(-301, msg, se);
            }
            String msg = "already exist deviceid";
            log.warn(msg);
        } catch (Exception e) {
            // 오류
            String msg = "Can't process setPrincipal.";
            log.error(msg, e);
            throw new MinkException(-301, msg, e);
        }
    }

    // 마지막 사용일자 기준으로 지정된 기간이 경과된 시점까지 사용하지 않았으면 예외처리해버림.
    // throws MinkException
    private void checkAccessTerm(Long userNo, String deviceId) throws MinkException {
        try {
            // Both terms are counted in months; 0, the default, or a negative value disables that
            // check.
            int deviceTerm = MinkConfig.getConfig().getInt("disallowed.access.term.by.device", 0);
            int userTerm = MinkConfig.getConfig().getInt("disallowed.access.term.by.user", 0);

            DeviceInfoMgr mgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);

            if (deviceTerm > 0) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, deviceTerm * -1);
                // The cutoff is now minus the term, e.g. a term of 3 gives three months ago; it is
                // compared to the stored last access as strings, which orders correctly only when
                // both share a layout that sorts like time.
                String baseDt = DateUtil.format(cal.getTime());

                DeviceInfo di = mgr.selectDeviceUser(userNo, deviceId);

                // 아직 매핑되지 않은 기기는 기간 체크 대상이 아님
                String lastDt = (di == null) ? null : di.getLastAccessDt();
                // A device that has no mapping yet, or no recorded last access, is not subject to
                // the device term.
                if (StringUtils.isNotBlank(lastDt)) {
                    // Last access older than the cutoff marks the mapping "N" with the current
                    // time before -303 is thrown.
                    if (baseDt.compareToIgnoreCase(lastDt) > 0) {
                        // 'N': 사용정지
                        mgr.updateDeviceSuspended("N", DateUtil.format(Calendar.getInstance().getTime()), userNo, deviceId);
                        throw new MinkException(-303, new StringBuilder("Too old to access with device in period ").append(deviceTerm).append(" months.").toString());
                    }
                }
            }

            if (userTerm > 0) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, userTerm * -1);
                String baseDt = DateUtil.format(cal.getTime());

                // The first row returned is taken as the user's last access across devices; an
                // empty list skips the user term.
                List<DeviceInfo> di = mgr.selectDeviceUserByLastAccessDt(userNo);
                String lastDt = (di.size() > 0) ? di.get(0).getLastAccessDt() : null;

                if (StringUtils.isNotBlank(lastDt)) {
                    if (baseDt.compareToIgnoreCase(lastDt) > 0) {
                        // Passes a null device id, not the current one, when marking the user's
                        // mappings "N".
                        mgr.updateDeviceSuspended("N", DateUtil.format(Calendar.getInstance().getTime()), userNo, null);
                        throw new MinkException(-303, new StringBuilder("Too old to access with user in period ").append(userTerm).append(" months.").toString());
                    }
                }
            }

        } catch (MinkException me) {
            throw me;
        } catch (Exception e) {
            String msg = "Can not process checkAccessTerm.";
            log.error(msg, e);
            // Any non-Mink failure, including DAO or config errors, becomes -301 and blocks
            // setPrincipal.
            throw new MinkException(-301, msg, e);
        }

    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#isCheckPassword()
     */
    @Override
    public boolean isCheckPassword() {
        return checkPassword;
    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#setCheckPassword(boolean)
     */
    @Override
    public void setCheckPassword(boolean checkPassword) {
        // The flag lives on this instance, so changing it affects every later checkUserInfo call
        // on the same object.
        this.checkPassword = checkPassword;
    }

    /**
     * Does nothing; a Mink reaches this class only through the five-argument checkUserInfo.
     */
    @Override
    public void setMink(Mink mink) {
    }

}
