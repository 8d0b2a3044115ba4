package com.lanratra.mink.core.auth;

import com.lanratra.mink.core.protocol.Mink;

/**
 * @description login 시 password 를 체크하지 않도록 하는 routine. <br> 항상 false 를 return 함.<br>
 */
public class NoPasswordCheckingRule implements PasswordCheckingRule {


    /**
     * @see com.lanratra.mink.core.auth.PasswordCheckingRule#isCheckPassword(com.lanratra.mink.core.protocol.Mink)
     */
    @Override
    public boolean isCheckPassword(Mink mink) {
        return false;
    }

}
