/*
 * Holds the application's configuration as one shared instance: a Properties table plus five
 * pluggable components (protocol encryptor, two password encryptors, password rule,
 * authenticator). String lookups go through get, which first tries the key with the current run
 * mode from MinkContextParam appended, then the plain key, and then replaces ${name} with system
 * properties. The typed getters build on get. Each component field may hold the component itself
 * or a bean name, and its getter resolves that name through ApplicationContextUtil on every call.
 * Properties must be installed with setConfigProperties before put or the key-writing setters are
 * called.
 */
package com.lanratra.mink.commons.util;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.core.auth.MinkAuthenticator;
import com.lanratra.mink.core.auth.PasswordCheckingRule;
import com.lanratra.mink.core.protocol.ProtocolEncryptor;

import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MinkConfig implements MinkTotalConstants {
    /**
     * Created eagerly when the class loads; with the private constructor, getConfig always returns
     * this one instance.
     */
    private static MinkConfig config = new MinkConfig();

    public static MinkConfig getConfig() {
        return config;
    }

    // 속성
    private Properties configProperties = null;
    /**
     * Each of these five fields holds either the component instance itself, a String bean name, or
     * any other object whose toString is used as the bean name; the matching getter resolves it.
     */
    private Object protocolEncryptor = null;
    private Object passwordEncryptor = null;
    private Object loginPasswordEncryptor = null;
    private Object passwordCheckingRule = null;
    private Object authenticator = null;

    private MinkConfig() {
    }

    public String toString() {
        ToStringBuilder sb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);

        if (configProperties != null) {
            String key = null;

            // Properties keys come back in hashtable order, so the printed order is not stable; a
            // key such as password.encryption.key matches "password" in any case and is printed as
            // ******.
            for (Iterator keys = configProperties.keySet().iterator(); keys.hasNext();) {
                key = (String) keys.next();
                // 패스워드 관련 값은 출력하지 않음
                sb.append(key, StringUtils.containsIgnoreCase(key, "password") ? "******"
                        : configProperties.getProperty(key));
            }
            // end-for
        }
        // end-if

        sb.append("protocolEncryptor", protocolEncryptor == null ? "<null>" : protocolEncryptor);
        sb.append("passwordEncryptor", passwordEncryptor == null ? "<null>" : passwordEncryptor);
        sb.append("loginPasswordEncryptor", loginPasswordEncryptor == null ? "<null>" : loginPasswordEncryptor);
        sb.append("passwordCheckingRule", passwordCheckingRule == null ? "<null>" : passwordCheckingRule);
        sb.append("authenticator", authenticator == null ? "<null>" : authenticator);

        return sb.toString();
    }

    // 접근자
    public Properties getConfigProperties() {
        return configProperties;
    }

    /**
     * The first call keeps the caller's Properties object itself, so later put calls also change
     * that object; later calls copy entries in with putAll, where a key already present is
     * overwritten by the new value.
     */
    public void setConfigProperties(Properties configProperties) {
        // nulll 인 경우 새로 등록, 아니면 기존 것과 merge하고 이후 적용
        if (this.configProperties == null) {
            this.configProperties = configProperties;
        } else {
            this.configProperties.putAll(configProperties);
        }
        // end-if
    }

    /**
     * Writes straight into the table, so setConfigProperties must have been called first.
     */
    public void put(String key, String value) {
        configProperties.put(key, value);
    }

    // 값 가져오는 메소드
    public String get(String key) {
        return get(key, null);
    }

    /**
     * Returns null, not defaultValue, when no properties are installed.
     */
    public String get(String key, String defaultValue) {
        if (configProperties == null) {
            return null;
        }
        // end-if

        // key.runmode에 해당하는 값이 있는 경우는 그 값 사용
        String value = null;

        if (StringUtils.isBlank(MinkContextParam.MINK_RUNMODE)) {
            value = configProperties.getProperty(key, defaultValue);
        } else {
            // With run mode dev and key db.url, db.url.dev is tried first with no default; only if
            // it is absent is db.url tried, with defaultValue as the fallback.
            value = configProperties.getProperty(new StringBuilder(String.valueOf(key)).append(".")
                    .append(MinkContextParam.MINK_RUNMODE).toString(), null);

            if (value == null) {
                value = configProperties.getProperty(key, defaultValue);
            }
            // end-if
        }
        // end-if

        if (value == null) {
            return null;
        }

        // ${name} 을 시스템 속성 값으로 치환
        int sPos = 0, ePos = 0;
        String prefix = null, suffix = null, propName = null, propValue = null;

        // Example: "${user.home}/logs" with user.home set to /home/app becomes "/home/app/logs";
        // an unset property is replaced by an empty string.
        while ((sPos = value.indexOf("${", ePos)) >= 0) {
            ePos = value.indexOf("}", sPos + 2);

            // An unclosed "${" is left as is and the search resumes just past it.
            if (ePos < 0) {
                ePos = sPos + 2;

                continue;
            }
            // end-if

            prefix = value.substring(0, sPos);
            propName = value.substring(sPos + 2, ePos);

            suffix = value.substring(ePos + 1);

            propValue = StringUtils.defaultString(System.getProperty(propName));

            // Resuming at prefix length plus inserted value length means text produced by a
            // substitution is never scanned again, so a system property containing ${...} stays
            // literal.
            value = new StringBuilder(prefix).append(propValue).append(suffix).toString();

            // 치환된 값 다음 위치부터 계속 검색
            ePos = prefix.length() + propValue.length();
        }
        // end-while

        return value;
    }

    /**
     * Blank or missing values give defaultValue; any other text goes to Boolean.parseBoolean, so
     * only "true" in any case gives true and "yes" gives false rather than the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String v = get(key);

        if (StringUtils.isBlank(v)) {
            return defaultValue;
        }
        // end-if

        try {
            return Boolean.parseBoolean(v);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Blank or missing gives defaultValue, and so does text parseInt rejects, such as "abc", " 5"
     * with a leading space, or a number beyond int range.
     */
    public int getInt(String key, int defaultValue) {
        String v = get(key);

        if (StringUtils.isBlank(v)) {
            return defaultValue;
        }
        // end-if

        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getDefaultEncoding() { return get("default.encoding"); }
    public String getDefaultDbId() {
        return get("mink.db.id");
    }
    public String getDevicelogDbId() {
        return get("mink.devicelog.db.id");
    }

    public String getDocumentServerDomain() {
        return get("document.server.domain");
    }
    /**
     * Falls back to 8088 when the key is blank or not a valid int; getDocumentServerTimeout below
     * does the same with 180.
     */
    public int getDocumentServerPort() {
        int port = 8088;
        String strPort = get("document.server.port");
        if (StringUtils.isBlank(strPort)) {
            return port;
        }

        try {
            return Integer.parseInt(strPort);
        } catch (Exception e) {
            return port;
        }
    }
    public int getDocumentServerTimeout() {
        int timeout = 180;
        String strTimeout = get("document.server.timeout");
        if (StringUtils.isBlank(strTimeout)) {
            return timeout;
        }

        try {
            return Integer.parseInt(strTimeout);
        } catch (Exception e) {
            return timeout;
        }
    }

    // log4j 설정정보
    public String getLog4jConfig() {
        return get("log4j.config.file");
    }

    // DB 정보
    public String getDbType() {
        return get("mink.db.type");
    }
    public String getDbVersion() {
        return get("mink.db.version");
    }

    // 로케일 정보
    public Locale getLocale() {
        Locale locale = getConfigLocale();

        if (locale == null) {
            locale = Locale.getDefault();
        }
        // end-if

        return locale;
    }
    /**
     * Returns null for a blank value or "default" in any case, which getLocale turns into the JVM
     * default locale. The value is split on underscores: "ko" gives language only, "ko_KR"
     * language and country, "ja_JP_JP" adds a variant, and parts past the third are ignored. A
     * value of just "_" splits into no parts and also yields null.
     */
    public Locale getConfigLocale() {
        String strLocale = get("resource.locale");
        if (StringUtils.isBlank(strLocale) || "default".equalsIgnoreCase(strLocale)) {
            return null;
        }

        String[] parts = strLocale.split("_");
        if (parts.length <= 0) {
            return null;
        } else if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        } else {
            return new Locale(parts[0], parts[1], parts[2]);
        }
        // end-if
    }


    // 프로토콜 암호화기 얻는 메소드
    public ProtocolEncryptor getProtocolEncryptorObject() {
        return (ProtocolEncryptor) getProtocolEncryptor();
    }

    /**
     * Resolves on every call, so a bean name is looked up each time; the result is typed as
     * ProtocolEncryptor though the method returns Object, and getProtocolEncryptorObject casts it
     * back. The other component getters follow the same pattern with their own types.
     */
    public Object getProtocolEncryptor() {
        ProtocolEncryptor encryptor = null;
        if (protocolEncryptor instanceof ProtocolEncryptor) {
            encryptor = (ProtocolEncryptor) protocolEncryptor;
		} else if (protocolEncryptor instanceof String) {
		    encryptor = ApplicationContextUtil.getBean((String) protocolEncryptor, ProtocolEncryptor.class);
        } else {
            encryptor = ApplicationContextUtil.getBean(protocolEncryptor.toString(), ProtocolEncryptor.class);
        }
        // end-if
        return encryptor;
    }
    // 프로토콜 암호화기 설정값 설정하는 메소드
    public void setProtocolEncryptor(Object protocolEncryptor) {
        this.protocolEncryptor = protocolEncryptor;
    }

    // 패스워드 암호화기 얻는 메소드
    public PasswordEncryptor getPasswordEncryptorObject() {
        return (PasswordEncryptor) getPasswordEncryptor();
    }
    public Object getPasswordEncryptor() {
        PasswordEncryptor encryptor = null;
        if (passwordEncryptor instanceof PasswordEncryptor) {
            encryptor = (PasswordEncryptor) passwordEncryptor;
		} else if (passwordEncryptor instanceof String) {
		    encryptor = ApplicationContextUtil.getBean((String) passwordEncryptor, PasswordEncryptor.class);
        } else {
            encryptor = ApplicationContextUtil.getBean(passwordEncryptor.toString(), PasswordEncryptor.class);
        }
        // end-if

        return encryptor;
    }

    // 로그인 패스워드 암호화기 얻는 메소드
    public PasswordEncryptor getLoginPasswordEncryptorObject() {
        return (PasswordEncryptor) getLoginPasswordEncryptor();
    }
    /**
     * Same resolution as getPasswordEncryptor but from its own field, so login passwords can be
     * handled by a different PasswordEncryptor than other passwords.
     */
    public Object getLoginPasswordEncryptor() {
        PasswordEncryptor encryptor = null;
        if (loginPasswordEncryptor instanceof PasswordEncryptor) {
            encryptor = (PasswordEncryptor) loginPasswordEncryptor;
        } else if (loginPasswordEncryptor instanceof String) {
            encryptor = ApplicationContextUtil.getBean((String) loginPasswordEncryptor, PasswordEncryptor.class);
        } else {
            encryptor = ApplicationContextUtil.getBean(loginPasswordEncryptor.toString(), PasswordEncryptor.class);
        }
        // end-if

        return encryptor;
    }

    // 패스워드 암호화기 설정값 설정하는 메소드
    public void setPasswordEncryptor(Object passwordEncryptor) {
        this.passwordEncryptor = passwordEncryptor;
    }
    public void setLoginPasswordEncryptor(Object loginPasswordEncryptor) {
        this.loginPasswordEncryptor = loginPasswordEncryptor;
    }


    // 로그인 인증기 얻는 메소드
    public MinkAuthenticator getAuthenticatorObject() {
        return (MinkAuthenticator) getAuthenticator();
    }

    public Object getAuthenticator() {
        MinkAuthenticator auth = null;
        if (authenticator instanceof MinkAuthenticator) {
            auth = (MinkAuthenticator) authenticator;
		} else if (authenticator instanceof String) {
            auth = ApplicationContextUtil.getBean((String) authenticator, MinkAuthenticator.class);
        } else {
            auth = ApplicationContextUtil.getBean(authenticator.toString(), MinkAuthenticator.class);
        }
        // end-if
        return auth;
    }
    // 로그인 인증기 설정값 설정하는 메소드
    public void setAuthenticator(Object authenticator) {
        this.authenticator = authenticator;
    }


    // 패스워드 복잡도 확인기 얻는 메소드
    public PasswordCheckingRule getPasswordCheckingRuleObject() {
        return (PasswordCheckingRule) getPasswordCheckingRule();
    }
    public Object getPasswordCheckingRule() {
        PasswordCheckingRule rule = null;
        if (passwordCheckingRule instanceof PasswordCheckingRule) {
            rule = (PasswordCheckingRule) passwordCheckingRule;
        } else if (passwordCheckingRule instanceof String) {
            rule = ApplicationContextUtil.getBean((String) passwordCheckingRule, PasswordCheckingRule.class);
        } else {
            rule = ApplicationContextUtil.getBean(passwordCheckingRule.toString(), PasswordCheckingRule.class);
        }
        // end-if

        return rule;
    }
    // 패스워드 복잡도 확인기 설정값 설정하는 메소드
    public void setPasswordCheckingRule(Object passwordCheckingRule) {
        this.passwordCheckingRule = passwordCheckingRule;
    }

    // 이메일 전송시에 사용할 푸시작업 ID
    public int getEmailPushTaskId() { return getInt("mink.email.push_task_id", 0); }

    // 콘텍스트 경로
    public String getServletContextPath() {
        return get("servlet.context.path.default");
    }
    
    // 3단서버 URL 
    public String getContentProviderServer() { return get("content.provider.server.default"); }
    /**
     * Writes only the plain key; get still prefers a run-mode suffixed entry if one exists. Like
     * put, it needs configProperties to be set.
     */
    public void setContentProviderServer( String contentProviderServer ) {
        configProperties.setProperty("content.provider.server.default", contentProviderServer);
    }
    
    // 3단 컨텍스트 경로
    public String getServletPath() { return get("servlet.path.default"); }
    /**
     * Same as setContentProviderServer: plain key only, and configProperties must already be set.
     */
    public void setServletPath( String servletPath ) {
        configProperties.setProperty("servlet.path.default", servletPath);
    }
    
}
// end-class
