/*
 * Accepts every request without looking anything up: both checkUserInfo overloads hand back the
 * user number they were given, the device and principal methods do nothing, and password checking
 * always reports off whatever setCheckPassword receives.
 */
package com.lanratra.mink.core.auth;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.Mink;

/**
 * @see com.lanratra.mink.core.auth.MinkAuthenticator
 */
public class NullAuthenticator implements MinkAuthenticator {

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#checkUserInfo(java.lang.Long, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public Long checkUserInfo(Long userno, String grpId, String userId, String userPwd) throws MinkException {
        // No lookup or validation happens, so a null user number comes back as null and never
        // raises MinkException.
        return userno;
    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#checkUserInfo(java.lang.Long, java.lang.String, java.lang.String, java.lang.String, com.lanratra.mink.core.protocol.Mink)
     */
    @Override
    public Long checkUserInfo(Long userNo, String grpId, String userId, String userPwd, Mink mink) throws MinkException {
        return userNo;
    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#setDeviceInfo(java.lang.Long, java.lang.String)
     */
    @Override
    public void setDeviceInfo(Long userno, String device_id) throws MinkException {

    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#setPrincipal(java.lang.Long, java.lang.String)
     */
    @Override
    public void setPrincipal(Long userno, String device_id) throws MinkException {

    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#isCheckPassword()
     */
    @Override
    public boolean isCheckPassword() {
        // Always false, since setCheckPassword stores nothing.
        return false;
    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#setCheckPassword(boolean)
     */
    @Override
    public void setCheckPassword(boolean checkPassword) {
        // nothing..
    }

    /**
     * @see com.lanratra.mink.core.auth.MinkAuthenticator#setMink(com.lanratra.mink.core.protocol.Mink)
     */
    @Override
    public void setMink(Mink mink) {
    }
}
