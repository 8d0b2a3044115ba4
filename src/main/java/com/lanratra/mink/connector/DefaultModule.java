/*
 * Runs one command: for each unit it calls the MinkRunnable with a database connection and gathers
 * the returned params into the response command. Callers set the module up with initialize, and
 * optionally with setPathInfo and the servlet request and response setters, before execute.
 * pathInfo decides which database the connection comes from. When the command is not autocommit,
 * all units share one transaction that is committed only if every unit succeeds and is rolled back
 * otherwise. Business failures are written into the response as a return code and message instead
 * of being thrown.
 */
package com.lanratra.mink.connector;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ConnectionUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.core.protocol.Cmd;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.RCmd;
import com.lanratra.mink.core.protocol.RParam;
import com.lanratra.mink.core.protocol.RUnit;
import com.lanratra.mink.core.protocol.Unit;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultModule implements Module, MinkTotalConstants {

    protected Logger log = LoggerFactory.getLogger(DefaultModule.class);

    /**
     * Set by initialize; execute and setBusinessError read them, so initialize must come first.
     */
    protected Cmd cmd = null;
    protected RCmd rcmd = null;
    protected byte[] request = null;
    protected ConnectionFactory connectionFactory;
    protected MinkRunnable runnable;

    /**
     * The same runnable object is reused for every unit of every execute call.
     */
    public DefaultModule(ConnectionFactory connectionFactory, MinkRunnable runnable) {
        if (log.isTraceEnabled()) {
            log.trace("DefaultModule is created.");
        }
        this.connectionFactory = connectionFactory;
        this.runnable = runnable;
    }

    public Cmd getCmd() {
        return cmd;
    }

    public RCmd getRcmd() {
        return rcmd;
    }

    public void destory() throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("DefaultModule.destroy is called.");
        }
    }

    /**
     * @param clientType 클라이언트명 세팅
     * @return
     * @throws MinkException
     */
    public int execute(String clientType) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("DefaultModule.execute is called.");
        }

        // nResult ends as the last unit's return value, which execute returns on success.
        int nResult = 0;
        RUnit runit = null;
        List<RUnit> runits = null;
        List<Unit> units = null;
        String mode = null;
        Object conn = null;
        boolean factoryAutoCommit = false;
        boolean needCommit = false;
        boolean needRollback = false;

        try {
            // Depending on pathInfo, the connection comes either from ConnectionUtil or from this
            // module's factory, but it is always closed through the factory in the finally block
            // below.
            conn = setConnectionTarget(pathInfo, connectionFactory);
            // The servlet objects reach the runnable before any unit runs, so business methods can
            // read them.
            injectHttpServletRequestResponseToRunnable();
            units = cmd.getUnits();
            // A null unit list becomes business error -208 through the MinkException catch below
            // and is returned, not thrown.
            if (units == null) {
                String msg = "Unit can't be found.";
                log.warn(msg);
                throw new MinkException(-208, msg);
            }

            runits = new ArrayList<RUnit>();
            // The factory's own autocommit value is saved so that the finally block can restore it
            // after the transaction.
            if (cmd.isAutocommit() == false) {
                factoryAutoCommit = connectionFactory.getAutoCommit(conn);
                connectionFactory.setAutoCommit(conn, false);
                needCommit = true;
            }

            for (Unit unit : units) {
                // Clearing the runnable's params keeps one unit's results out of the next unit's
                // RUnit.
                runnable.clearParams();

                mode = unit.getMode();
                runit = new RUnit();
                runit.setRefid(unit.getRefid());
                runit.setMode(mode);

                // clientType을 param으로 추가
                Param _param = new Param();
                // The client type is added to the unit itself, so the business method sees it
                // among its ordinary input params.
                _param.setName("clientType");
                _param.setMode("in");
                _param.setType("String");
                _param.setValue(clientType);
                unit.addParam(_param);

                nResult = runnable.run(unit, conn);
                // A negative return stops the remaining units; for example a return of -3 with
                // last error message m becomes MinkException(-3, m), then retcode -3 in the
                // response and a return value of -3.
                if (nResult < 0) {
                    String msg = runnable.getLastErrorMessage();
                    log.error(msg);
                    throw new MinkException(nResult, msg);
                }
                // getRParams is null when the unit appended no results.
                runit.setRparams(runnable.getRParams());
                runits.add(runit);
            }

            // The response units are set only after all units succeed; after a failure
            // setBusinessError fills them instead.
            rcmd.setRunits(runits);
            return nResult;

        } catch (MinkException me) {
            // Any MinkException cancels the pending commit and, in a non-autocommit command, asks
            // for a rollback.
            if (cmd.isAutocommit() == false) {
                needRollback = true;
            }
            needCommit = false;
            String msg = me.getMessage();
            int errCd = me.getErrorCode();
            // The error is returned rather than thrown, so callers must check the return value or
            // the response retcode.
            this.setBusinessError(errCd, msg);
            return errCd;

        } catch (Exception e) {
            // Other exceptions get the same rollback setup, then are wrapped as error -209 and
            // thrown.
            if (cmd.isAutocommit() == false) {
                needRollback = true;
            }
            needCommit = false;
            String msg = "Can't execute module. " + e.getMessage();
            log.error(msg, e);
            throw new MinkException(-209, msg, e);

        } finally {
            try {
                if (conn != null) {
                    // At most one of needCommit and needRollback is true, because both catch
                    // blocks clear needCommit.
                    if (needCommit) {
                        connectionFactory.commit(conn);
                    }
                    if (needRollback) {
                        connectionFactory.rollback(conn);
                    }

                    // Autocommit is restored only when execute changed it.
                    if (cmd.isAutocommit() == false) {
                        connectionFactory.setAutoCommit(conn, factoryAutoCommit);
                    }
                }

            } catch (Exception e) {
                // An exception thrown from this finally replaces whatever value or exception the
                // try and catch blocks produced.
                String msg = "Can't close connection.";
                log.error(msg, e);
                throw new MinkException(-209, msg, e);

            } finally {
                try {
                    // Closing happens even when commit or rollback failed;
                    // DefaultDataSourceFactory ignores a null connection.
                    connectionFactory.close(conn);
                } catch (Exception e) {
                    log.error("Can't close database connection from factory.", e);
                }
                conn = null;
            }
        }
    }

    public void initialize(Cmd cmd, RCmd rcmd, byte[] request) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("DefaultModule.initialize is called.");
        }

        this.cmd = cmd;
        this.rcmd = rcmd;
        this.request = request;
    }

    /**
     * 비즈니스 오류 메시지 응답시 호출
     * 
     * @param code
     * @param message
     * @return
     */
    public int setBusinessError(int code, String message) {
        if (log.isTraceEnabled()) {
            log.trace("DefaultModule.setBusinessError is called.");
        }

        // The response gets exactly one unit holding one result param of type string with the
        // message, which replaces any units set earlier.
        ArrayList<RUnit> runits = new ArrayList<RUnit>();
        RUnit runit = new RUnit();
        ArrayList<RParam> rparams = new ArrayList<RParam>();
        RParam rparam = new RParam();
        rparam.setMode("result");
        rparam.setType("string");
        rparam.setValue(message);

        rparams.add(rparam);
        runit.setRparams(rparams);
        runits.add(runit);

        rcmd.setRetcode(code);
        rcmd.setRunits(runits);

        return code;
    }

    /**
     * Prefix of the config keys that map a request path to a connection target.
     */
    private String pathInfo = null;
    private static final String agentPrefix = "miaps.agent.";

    public void setPathInfo(String pathInfo) {
        this.pathInfo = pathInfo;

        // The path is forwarded only to a runnable that declares a public setPathInfo(String); a
        // blank path is stored but not forwarded.
        try {
            if (StringUtils.isNotBlank(pathInfo)) {
                Method m = null;
                try {
                    m = runnable.getClass().getMethod("setPathInfo", String.class);
                } catch (Exception e) {
                    m = null;
                }
                if (m != null) {
                    m.invoke(this.runnable, pathInfo);
                }
            }
        } catch (Throwable t) {
            // Failures while forwarding are logged and never stop the request.
            log.error("Can not execute setPathInfo for ServiceRunnable - " + runnable, t);
        }
    }

    /**
     * ConnectionFactory에서 getConnection을 하기전에 pathInfo에 해당되는 연결을 설정한다.
     * pathInfo에 대응하는 miaps.agent. 설정값이 dbid=로 시작하면 해당 db명으로 연결한다.
     * 예를 들어 설정이 아래와 같고 pathInfo가 'hr' 요청이면 common이라는 db로 연결한다.
     * 
     * miaps.agent.hr=dbid=common
     * 
     * @param pathInfo
     * @param f
     * @return
     * @throws Exception
     */
    private Object setConnectionTarget(String pathInfo, ConnectionFactory f) throws Exception {
        String agent = getAgentConfig(pathInfo);
        if (StringUtils.isNotBlank(agent) && agent.startsWith("dbid=")) {
            // The text after the dbid= prefix is the database id, for example dbid=main gives
            // main.
            String dbid = agent.substring("dbid=".length());
            if (log.isDebugEnabled()) {
                log.debug("Change database connection target to " + dbid);
            }
            return ConnectionUtil.getConnection(dbid);
        } else {
            // Without such a config value the factory chooses the connection, and it receives this
            // module as the requester.
            return f.getConnection(this);
        }
    }

    /**
     * @param pathInfo
     */
    public static String getAgentConfig(String pathInfo) {
        // A blank path means no agent config, so the factory's own connection is used.
        if (StringUtils.isBlank(pathInfo)) {
            return null;
        } else {
            // Only one leading slash is removed, so /hr and hr look up the same key.
            if (pathInfo.charAt(0) == '/') {
                pathInfo = pathInfo.substring(1);
            }
            return MinkConfig.getConfig().get(agentPrefix + pathInfo);
        }
    }

    private HttpServletRequest httpServletRequest = null;

    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    private HttpServletResponse httpServletResponse = null;

    public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
        this.httpServletResponse = httpServletResponse;
    }

    /**
     * getMethod throws when the runnable lacks the setter, and that exception is caught and
     * ignored, so runnables do not need these setters.
     */
    private void injectHttpServletRequestResponseToRunnable() {
        try {
            if (httpServletRequest != null) {
                Method m = runnable.getClass().getMethod("setHttpServletRequest", HttpServletRequest.class);
                if (m != null) {
                    m.invoke(this.runnable, httpServletRequest);
                }
            }
        } catch (Throwable t) {
            // ignore
        }

        // The response is injected on its own, so a failure with the request setter does not skip
        // it.
        try {
            if (httpServletResponse != null) {
                Method m = runnable.getClass().getMethod("setHttpServletResponse", HttpServletResponse.class);
                if (m != null) {
                    m.invoke(this.runnable, httpServletResponse);
                }
            }
        } catch (Throwable t) {
            // ignore
        }
    }
}
