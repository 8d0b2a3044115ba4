/*
 * Static, mutable holders filled by the startup listener and read elsewhere, such as the run mode
 * in MinkConfig.get.
 */
package com.lanratra.mink.commons.util;

import javax.servlet.ServletContext;

public class MinkContextParam {
    public static String MINK_HOME = null;
    public static String MINK_RUNMODE = null;
    public static Object MIAPS_LICENSE = null;

    public static ServletContext MINK_SERVLET_CONTEXT = null;
}
