/*
 * Runs a unit by reflection. The unit's mode is looked up in the runMethods properties as a fully
 * qualified class name plus a method name, a fresh instance of that class is created, and its
 * method is called with this runnable, the unit's params and a JDBC connection. Before the call,
 * the shared DefaultConvertor is pointed at the same instance and method, so results the method
 * appends as TABLE params are converted by its matching Converter method.
 */
package com.lanratra.mink.connector;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.Unit;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultRunnable extends MinkRunnable {

    private Logger log = LoggerFactory.getLogger(DefaultRunnable.class);

    public DefaultRunnable(DataConvertor convertor) {
        super(convertor);
    }

    public int run(Unit unit, Object connection) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("DefaultRunnable.run is started...");
        }

        int resultCnt = 0;

        String runTp = unit.getMode();
        if (log.isInfoEnabled()) {
            log.info("DefaultRunnable." + runTp + " will be executed.");
        }

        // setRunMethods must be called before run, since getClassInfo reads runMethods directly.
        String[] classInfo = getClassInfo(runTp);
        Object objClass = null;
        try {
            // A new instance is made for each unit through the public no-argument constructor; any
            // failure, including a null class name, becomes -106.
            objClass = Class.forName(classInfo[0]).newInstance();
        } catch (Exception e) {
            String msg = "Can't load class for " + classInfo[0];
            log.error(msg, e);
            throw new MinkException(-106, msg, e);
        }

        // The convertor given to the constructor must be a DefaultConvertor, or this cast throws
        // ClassCastException.
        DefaultConvertor converter = (DefaultConvertor) convertor;
        // This must come before executeMethod, because the business method calls appendRParam,
        // which may reach the convertor.
        converter.setRunTp(runTp, objClass, classInfo[1]);

        // The connection object must be a java.sql.Connection for this cast.
        resultCnt = executeMethod(objClass, classInfo[1], unit.getParams(), (Connection) connection);
        if (log.isInfoEnabled()) {
            log.info("DefaultRunnable." + runTp + " is finished.");
        }

        if (log.isTraceEnabled()) {
            log.trace("DefaultRunnable is ended. result = " + resultCnt);
        }

        return resultCnt;
    }

    /**
     * 수행할 Class, Method 정보를 받아온다.
     */
    private String[] getClassInfo(String runTp) throws MinkException {
        String className = null;
        String methodName = null;

        try {
            // A missing key gives null, and the NullPointerException on the next line becomes -106
            // here.
            String runMethod = runMethods.getProperty(runTp);
            // The last dot splits class from method, for example pkg.Svc.find gives class pkg.Svc
            // and method find; a value with no dot leaves both null.
            int pos = runMethod.lastIndexOf('.');
            if (pos >= 0) {
                className = runMethod.substring(0, pos);
                methodName = runMethod.substring(pos + 1);
            }

        } catch (Exception e) {
            String msg = "Check configuration for class info of " + runTp;
            log.error(msg, e);
            throw new MinkException(-106, msg, e);
        }

        return new String[] { className, methodName };
    }

    private int executeMethod(Object objClass, String methodName, List<Param> params, Connection conn) throws MinkException {
        int result = 0;

        try {
            Method meth = objClass.getClass().getMethod(methodName, new Class[] { MinkRunnable.class, List.class, Connection.class });
            Object retobj = meth.invoke(objClass, new Object[] { this, params, conn });
            // The method must be public, take (MinkRunnable, List, Connection) and return an int;
            // a null or non-Integer return fails here and becomes -106.
            result = (Integer) retobj;

        } catch (Exception e) {
            if (e instanceof MinkException) {
                throw (MinkException) e;
            }
            // Exceptions thrown by the business method arrive wrapped by reflection, so a
            // MinkException inside is rethrown unchanged and keeps its error code.
            Throwable cause = e.getCause();
            if (cause instanceof MinkException) {
                throw (MinkException) cause;
            }
            String msg = "Can't execute method for " + methodName;
            log.error(msg, e);
            throw new MinkException(-106, msg, e);
        }

        return result;
    }

    private Properties runMethods = null;

    public void setRunMethods(Properties prop) {
        this.runMethods = prop;
    }

    public String getRunMethod(String key) {
        // Unlike getClassInfo, this returns null instead of failing when no properties are set.
        if (runMethods == null) {
            return null;
        }
        return runMethods.getProperty(key);
    }
}
