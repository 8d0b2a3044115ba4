package com.lanratra.mink.core.auth;

import com.lanratra.mink.core.protocol.Mink;

/**
 * @description login 시 password 를 체크할지 여부를 판단하는 default routine. <br>
 *              항상 password 를 체크하도록 함.<br>
 */
public class DefaultPasswordCheckingRule implements PasswordCheckingRule {

    @Override
    public boolean isCheckPassword(Mink mink) {
        return true;
    }

}
