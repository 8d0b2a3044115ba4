/*
 * Contract for processing one command: initialize it with the request and response commands,
 * execute it for a client type, then read the filled response with getRcmd and release it with
 * destory.
 */
package com.lanratra.mink.connector;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.Cmd;
import com.lanratra.mink.core.protocol.RCmd;

public interface Module {

    public void initialize(Cmd cmd, RCmd rcmd, byte[] request) throws MinkException;

    public int execute(String clientType) throws MinkException;

    public void destory() throws MinkException;

    public RCmd getRcmd();

}
