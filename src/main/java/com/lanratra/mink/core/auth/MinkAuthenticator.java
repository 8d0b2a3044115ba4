package com.lanratra.mink.core.auth;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.Mink;

public interface MinkAuthenticator {

    /**
     * 사용자가 allow 되는지 체크
     * 
     * @param userNo
     * @param grp_id
     * @param user_id
     * @param userPwd
     *            : login처리시에만 password 체크한다.(client에서 로그인시에만 password를 보냄)
     * @return 사용자 번호
     * @throws MinkException
     */
    Long checkUserInfo(Long userNo, String grp_id, String user_id, String userPwd) throws MinkException;

    /**
     * 사용자가 allow 되는지 체크
     * 
     * @param userNo
     * @param grp_id
     * @param user_id
     * @param userPwd
     *            : login처리시에만 password 체크한다.(client에서 로그인시에만 password를 보냄)
     * @param mink
     *            : 로그인 처리시 mink데이타를 같이 넘겨줌.. MinkAuthenticator 내부에서 사용자 체크시 다른 정보가 필요할 경우
     * @return 사용자 번호
     * @throws MinkException
     */
    Long checkUserInfo(Long userNo, String grp_id, String user_id, String userPwd, Mink mink) throws MinkException;

    void setDeviceInfo(Long nuserno, String device_id) throws MinkException;

    void setPrincipal(Long nuserno, String device_id) throws MinkException;

    /**
     * @return Returns the checkPassword.
     */
    boolean isCheckPassword();

    /**
     * @param checkPassword
     *            The checkPassword to set.
     */
    void setCheckPassword(boolean checkPassword);

    void setMink(Mink mink);
}
