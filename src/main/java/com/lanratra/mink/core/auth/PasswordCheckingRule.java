package com.lanratra.mink.core.auth;

import com.lanratra.mink.core.protocol.Mink;

/**
 * @description login 시 password 를 체크할지 여부를 판단할 routine
 */
public interface PasswordCheckingRule {

    /**
     * password 를 check 할지 여부를 판단.
     * 
     * @return password 체크 여부
     */
    boolean isCheckPassword(Mink mink);
}
