/*
 * Turns a TABLE result into an RParam by calling a companion method on the same business object
 * that produced the result. DefaultRunnable calls setRunTp before it runs a unit. Later, toRParam
 * looks up the public method named after the unit's method plus Converter and invokes it.
 */
package com.lanratra.mink.connector;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.RParam;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultConvertor implements DataConvertor {

    private Logger log = LoggerFactory.getLogger(DefaultConvertor.class);

    /**
     * Set by setRunTp for each unit; if toRParam runs before that, objClass is null and the call
     * ends in error -106.
     */
    private String runTp;
    private Object objClass;
    private String methodName;

    public void setRunTp(String runTp, Object objClass, String methodName) {
        this.runTp = runTp;
        this.objClass = objClass;
        // For example a method name find gives findConverter, which must be public and take
        // (Object, RParam).
        this.methodName = methodName + "Converter";
    }

    @Override
    public void toRParam(Object result, RParam rparam) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("DefaultConvertor.toRParam is started...");
        }
        if (log.isInfoEnabled()) {
            log.info("DefaultConvertor." + runTp + " will be executed.");
        }

        try {
            Method meth = objClass.getClass().getMethod(methodName, new Class[] { Object.class, RParam.class });
            meth.invoke(objClass, new Object[] { result, rparam });

        } catch (Exception e) {
            if (e instanceof MinkException) {
                throw (MinkException) e;
            }
            // Reflection wraps exceptions thrown by the converter in InvocationTargetException, so
            // a MinkException from inside it is unwrapped and rethrown as is.
            Throwable cause = e.getCause();
            if (cause instanceof MinkException) {
                throw (MinkException) cause;
            }
            String msg = "Can't execute method for " + methodName;
            log.error(msg, e);
            // Any other failure, such as a missing method, becomes error -106.
            throw new MinkException(-106, msg, e);
        }

        if (log.isTraceEnabled()) {
            log.trace("DefaultConvertor.toRParam is ended.");
        }
    }
}
