package com.lanratra.mink.commons.util;

import java.util.Locale;

/**
 * Message resource access utility.
 * 
 */
public class MessageUtil {
    
    private static Locale defaultLocale = null;
    private static Locale getLocale() {
        // The locale is cached on first use, so later changes to the MinkConfig locale are not
        // picked up.
        if (defaultLocale == null)
            defaultLocale = MinkConfig.getConfig().getLocale();
        return defaultLocale;
    }
    
    /**
     * Returns the message of the specified key.
     * 
     * @param msgId message key.
     * @return message
     */
    public static String getMessage(String msgId) {
        return getMessage(msgId, null);
    }
    
    /**
     * Returns the message of the specified key.
     * 
     * @param msgId message key.
     * @param args message arguments.
     * @return message
     */
    public static String getMessage(String msgId, Object[] args) {
        // The key itself serves as the default text, so a missing message returns its key.
        return getMessage(msgId, args, msgId);
    }
    
    /**
     * Returns the message of the specified key.
     * 
     * @param msgId message key.
     * @param args message arguments.
     * @param defaultMsg message default.
     * @return message
     */
    public static String getMessage(String msgId, Object[] args, String defaultMsg) {
        return ApplicationContextUtil.getMessage(msgId, args, defaultMsg, getLocale());
    }

}
