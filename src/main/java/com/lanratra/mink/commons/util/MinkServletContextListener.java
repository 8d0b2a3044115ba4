/*
 * Starts and stops the server within the web application's lifecycle. On startup it records the
 * servlet context, home and run mode in MinkContextParam, prints system properties, works out the
 * context path, loads the application context and initializes the password encryption key. It then
 * configures Log4j 2 from the config file when no system property already did, checks the license
 * and prints the configuration. The logger stays null until Log4j is known to be configured, so
 * writeInfo and the error paths fall back to the console. An unreadable or failing license throws
 * and aborts startup; shutdown stops Log4j 2.
 */
package com.lanratra.mink.commons.util;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.EncryptionTool;
import com.lanratra.mink.connector.DefaultRunnable;
import com.lanratra.mink.license4.MiapsLicense;

import java.io.File;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinkServletContextListener implements ServletContextListener, MinkTotalConstants {
	
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Log4j 2 로그 정지 종료 처리
        System.out.println("Shutting-down LogManager...");

        // Shuts down the current Log4j 2 logger context when the web application stops.
        LoggerContext context = (LoggerContext) LogManager.getContext();
        Configurator.shutdown(context);

        System.out.println("MinkServletContextListener is destroyed...");
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        ServletContext sc = sce.getServletContext();
        // Stored first so other code can reach the servlet context; the init parameters below
        // replace the MinkTotalConstants defaults only when not blank.
        MinkContextParam.MINK_SERVLET_CONTEXT = sc;

        // mink.home 및 mink.runmode 설정
        String minkHome = sc.getInitParameter("mink.home");
        String minkRunmode = sc.getInitParameter("mink.runmode");

        if (StringUtils.isNotBlank(minkHome)) {
            MinkContextParam.MINK_HOME = minkHome;
        } else {
            MinkContextParam.MINK_HOME = MINK_HOME;
        }
        // end-if

        if (StringUtils.isNotBlank(minkRunmode)) {
            MinkContextParam.MINK_RUNMODE = minkRunmode;
        } else {
            MinkContextParam.MINK_RUNMODE = MINK_RUNMODE;
        }
        // end-if

        // 시작 메시지
        String msg1 = "================================================================================";
        String msg2 = "MiAPS Enterprise Server 5.0.0 is to be initialized. Configuration object found.";
        
        System.out.println(msg1);
        System.out.println(msg2);
        
        // VM 영역 설정값
        try {
            // If listing every system property fails, only a fixed set of startup-related ones is
            // printed instead.
            System.getProperties().list(System.out);
        } catch (Exception e) {
            // 실패하면 MiAPS VM argument만 출력함
            e.printStackTrace();

            System.out.println("System.getProperties().list(System.out) ERROR..");
            System.out.println("MiAPS VM arguments:");
            System.out.println(new StringBuilder("mink.home= ").append(System.getProperty("mink.home")).toString());
            System.out.println(new StringBuilder("spring.profiles.active= ").append(System.getProperty("spring.profiles.active")).toString());
            System.out.println(new StringBuilder("mink.profile= ").append(System.getProperty("mink.profile")).toString());
            System.out.println(new StringBuilder("mink.runmode= ").append(System.getProperty("mink.runmode")).toString());
            System.out.println(new StringBuilder("file.encoding= ").append(System.getProperty("file.encoding")).toString());
            System.out.println(new StringBuilder("log4j.configurationFile= ").append(System.getProperty("log4j.configurationFile")).toString());
        }
        // end-try

        System.out.println(msg1);
        System.out.println(new StringBuilder("mink.home=").append(MinkContextParam.MINK_HOME).toString());
        System.out.println(new StringBuilder("mink.runmode=").append(MinkContextParam.MINK_RUNMODE).toString());
        System.out.println(msg1);

        // Log4J 초기화 확인
        Logger log = null;
        boolean log4jInitialized = false;


        // Log4j counts as configured only when the log4j.configurationFile system property is set;
        // otherwise log stays null and output goes to the console until the config-file step
        // below.
        if (StringUtils.isBlank(System.getProperty("log4j.configurationFile"))) {
            System.out.println(">>> Log4J is *not* initialized.");

            log4jInitialized = false;
        } else {
            System.out.println(">>> Log4J is already initialized.");

            log4jInitialized = true;

            log = LoggerFactory.getLogger(MinkServletContextListener.class); // Log 생성
        }
        // end-if

        // context 경로 얻기
        String contextPath = null;

        try {
            // getContextPath is only called when the major version is above 2 or the minor above
            // 4, so 2.5 and 3.0 call it and 2.4 does not; any Throwable, such as a missing method,
            // is caught and leaves contextPath null.
            if (sc.getMajorVersion() > 2 || sc.getMinorVersion() > 4) {
                contextPath = sc.getContextPath();
            }
            // end-if
        } catch (Throwable e) {
            String msg = "Can't get context path. Use request.getContextPath().";

            if (log != null && log.isInfoEnabled()) {
                log.info(msg, e);
            } else {
                System.out.println(msg);
                e.printStackTrace();
            }
            // end-if
        }
        // end-try

        // 앞에 '/' 추가
        if (contextPath != null && !contextPath.startsWith("/")) {
            // Adds a leading slash, so "app" becomes "/app"; a null path stays null and is not
            // stored.
            contextPath = new StringBuilder("/").append(contextPath).toString();
        }
        // end-if

        writeInfo(log, new StringBuilder(">>> Servlet context path: ").append(contextPath).toString());


        // 스프링 프레임워크 로드
        writeInfo(log, ">>> Initializing Spring Framework...");

        try {
            // MinkConfig.put needs its properties installed, so the path is stored only after the
            // application context is loaded; any failure here, including that put, is logged and
            // startup goes on.
            ApplicationContextUtil.loadApplicationContext(sc);

            if (contextPath != null) {
                MinkConfig.getConfig().put("servlet.context.path.default", contextPath);
            }
            // end-if

            // password encryption key 초기화
            String passwordConfigKey = MinkConfig.getConfig().get("password.encryption.key", "[default]");
            // The configured password.encryption.key, or the literal "[default]" when that key is
            // absent, is passed with "[default]" as the second argument.
            EncryptionTool.init(passwordConfigKey, "[default]");
        } catch (Exception e) {
            String msg = "Can't initialize Mink Mobile Server v2.";

            if (log != null) {
                log.error(msg, e);
            } else {
                System.out.println(msg);
                e.printStackTrace();
            }
            // end-if
        }
        // end-try


        String log4jConfig = MinkConfig.getConfig().getLog4jConfig();

        // Only reached when no system property configured Log4j; the file setting comes from
        // MinkConfig, so it is read after the application context step.
        if (!log4jInitialized && StringUtils.isNotBlank(log4jConfig)) {
            URL url = null;

            if (log4jConfig.startsWith("classpath:")) {
                // "classpath:" is 10 characters, so "classpath:log4j2.xml" looks up log4j2.xml as
                // a class-path resource; a missing resource leaves url null and the whole value is
                // then treated as a file path.
                url = getClass().getClassLoader().getResource(log4jConfig.substring(10));

                System.out.println(">>> Initializing Log4J from classpath...");
            } else {
                try {
                    // A plain path such as /etc/app/log4j2.xml is not a valid URL, so the
                    // exception leaves url null and the value is used as a file path below.
                    url = new URL(log4jConfig);

                    System.out.println(">>> Initializing Log4J from URL...");
                } catch (Exception e) {
                    System.out.println(">>> Initializing Log4J from file...");
                }
                // end-try
            }

            try {
                // Pointing the logger context at the new location reconfigures it; only then is a
                // logger created for the rest of startup.
                LoggerContext context = (LoggerContext) LogManager.getContext(false);

                if (url == null) {
                    context.setConfigLocation(new File(log4jConfig).toURI());
                } else {
                    context.setConfigLocation(url.toURI());
                }

                log = LoggerFactory.getLogger(MinkServletContextListener.class);
            } catch (Exception e) {
                System.out.println("Can't initialize Log4j 2.");
                e.printStackTrace();
            }
            // end-try
        }
        // end-if


        if (log != null && log.isInfoEnabled()) {
            log.info(msg1);
            log.info(msg2);
            log.info(System.getProperties().toString());
            log.info(msg1);
        }

        // Runnable 라이센스 체크 설정값 확인
        String licenseCheckMethodKey = "checkLicense";
        String licenseCheckMethodValue = "com.lanratra.mink.connector.login.License.checkLicense";
        // The minkRunnable bean must map checkLicense to exactly the method name above; a mismatch
        // or a missing entry is only reported and startup continues.
        String configuredMethod = ((DefaultRunnable) ApplicationContextUtil.getBean("minkRunnable")).getRunMethod(licenseCheckMethodKey);

        if (configuredMethod == null || !licenseCheckMethodValue.equals(configuredMethod)) {
            String msg = "Can't find LICENSE checking method configuration.";

            if (log != null) {
                log.error(msg);
            } else {
                System.out.println(msg);
            }
            // end-if
        }
        // end-if

        
        // 라이센스 파일 설정 확인
        try {
            // Any failure reading the license is logged and turned into a RuntimeException, which
            // stops context initialization.
            Object license = MiapsLicense.findLicense(log);

            MinkContextParam.MIAPS_LICENSE = license;
        } catch (Exception e) {
            String msg = "Can not read license.v2 file.";

            if (log != null) {
                log.error(msg, e);
            } else {
                System.err.println(msg);
                e.printStackTrace(System.err);
            }
            // end-if

            throw new RuntimeException("MiAPS Enterprise Server - Invalid license file.");
        }
        // end-try

        String checked = ((MiapsLicense) MinkContextParam.MIAPS_LICENSE).getChecked();

        // A non-blank value from getChecked is put into the error message and aborts startup; a
        // blank value lets startup finish.
        if (StringUtils.isNotBlank(checked)) {
            String msg = new StringBuilder("MiAPS Enterprise Server - Invalid license for ").append(checked).append(".").toString();

            if (log != null) {
                log.error(msg);
            } else {
                System.err.println(msg);
            }
            // end-if

            throw new RuntimeException(msg);
        }
        // end-if

        // Mink 설정 정보 출력
        writeInfo(log, MinkConfig.getConfig().toString());

        writeInfo(log, "MinkServletContextListener is initialized...");
    }

    /**
     * Logs at info level when a logger exists and info is enabled, otherwise prints to standard
     * output, so messages are not lost before Log4j is configured.
     */
    private void writeInfo(Logger log, String msg) {
        if (log != null && log.isInfoEnabled()) {
            log.info(msg);
        } else {
            System.out.println(msg);
        }
        // end-if
    }
    
}
// end-class
