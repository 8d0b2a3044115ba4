/*
 * Base class for unit runners: it collects the result params a unit produces and remembers the
 * last error message. Business code calls appendRParam while a unit runs, and DefaultModule calls
 * clearParams before each unit and reads getRParams and getLastErrorMessage afterwards. TABLE
 * results are turned into RParams by the DataConvertor given at construction.
 */
package com.lanratra.mink.connector;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.core.protocol.ParamMode;
import com.lanratra.mink.core.protocol.ParamType;
import com.lanratra.mink.core.protocol.RParam;
import com.lanratra.mink.core.protocol.Unit;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinkRunnable implements MinkTotalConstants {

    private Logger log = LoggerFactory.getLogger(MinkRunnable.class);

    /**
     * Read by DefaultModule only when run returns a negative code; clearParams does not reset it.
     */
    private String lastErrorMessage;
    /**
     * Null until a unit's first appendRParam, so a unit with no results yields null rather than an
     * empty list.
     */
    protected List<RParam> rparams;
    protected DataConvertor convertor;

    public MinkRunnable(DataConvertor convertor) {
        if (log.isTraceEnabled()) {
            log.trace("MinkRunnable is created.");
        }
        this.rparams = null;
        this.lastErrorMessage = "";
        this.convertor = convertor;
    }

    public List<RParam> getRParams() {
        return rparams;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public void setLastErrorMessage(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
    }

    /**
     * 메시지 키에 해당하는 에러메시지를 마지막 에러메시지로 설정한다.
     * 
     * @param msgId messages_kr.properties, messages_en.properties 의 키값 ApplicationContextUtil.getMessage(msgid) 로 호출됨
     */
    public void setLastError(String msgId) {
    	setLastErrorMessage(ApplicationContextUtil.getMessage(msgId));
    }

    public void clearParams() {
        rparams = null;
    }

    /**
     * @param mode
     * @param type INT / STRING / TABLE
     * @param result
     * @throws MinkException
     */
    public void appendRParam(ParamMode mode, ParamType type, Object result) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("MinkRunnable.appendRParam is called.");
        }

        if (rparams == null) {
            rparams = new ArrayList<RParam>();
        }

        RParam rparam = new RParam();
        // Any mode other than REF or OUT, including null, maps to result.
        rparam.setMode("result");
        if (mode == ParamMode.REF) {
            rparam.setMode("ref");
        } else if (mode == ParamMode.OUT) {
            rparam.setMode("out");
        } else {
            rparam.setMode("result");
        }

        if (type == ParamType.INT) {
            rparam.setType("int");
            // INT values are stored as their toString text, so the result object need not be an
            // Integer.
            rparam.setValue(result.toString());

        } else if (type == ParamType.STRING) {
            rparam.setType("string");
            // A STRING result must be a String or null, else the cast throws ClassCastException.
            rparam.setValue((String) result);

        } else if (type == ParamType.TABLE) {
            rparam.setType("table");
            // TABLE values go to the convertor together with this rparam to be converted.
            convertor.toRParam(result, rparam);

        } else {
            // Any other type is rejected with error -213, and nothing is appended.
            String msg = "Unsupported type - " + type.toString();
            log.error(msg);
            throw new MinkException(-213, msg);
        }

        // Params accumulate in call order, which is the order in which they reach the response
        // unit.
        rparams.add(rparam);
    }

    /**
     * A non-negative return means success; DefaultModule treats a negative value as an error code,
     * with getLastErrorMessage as its text.
     */
    public abstract int run(Unit unit, Object connection) throws MinkException;

}
