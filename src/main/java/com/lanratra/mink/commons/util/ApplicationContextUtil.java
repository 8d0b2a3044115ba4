/*
 * Loads the Spring configuration for the application and keeps the resulting context in one
 * private instance that every static method reads through getApplicationContext.
 * loadApplicationContext builds the context from the "mink-config*.xml" files in "<home>/conf". It
 * makes a plain file-system context when no ServletContext is given and a web root context when
 * one is. Bean lookups try the run-mode variant of a bean id first, then fall back to the web
 * context of the AdminAppCenter servlet. Message lookups default to Korean and fall back to the
 * message id. A load method must run before any getter, since the stored context starts as null.
 */
package com.lanratra.mink.commons.util;

import com.lanratra.mink.commons.MinkTotalConstants;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.FrameworkServlet;

public class ApplicationContextUtil implements MinkTotalConstants {

	private static Logger log = LoggerFactory.getLogger(ApplicationContextUtil.class);
	
	private static ApplicationContextUtil contextUtil = new ApplicationContextUtil();
	
	private ApplicationContextUtil() {}
	
	/**
	 * Simple starting mode.
	 * @throws Exception
	 */
	public static void loadApplicationContextSimple() throws Exception {
		// Passing true limits loading to the single file named exactly mink-config.xml, ignoring
		// case.
		loadApplicationContext(null, true);
	}
	
	public static void loadApplicationContext() throws Exception {
		loadApplicationContext(null, false);
	}
	
	/**
	 * 
	 * @param servletContext The object means web ApplicationContext. 
	 * 						 if value is null then if application means Standalone type.
	 * @throws Exception 
	 */
	public static void loadApplicationContext(ServletContext servletContext) throws Exception {
		loadApplicationContext(servletContext, false);
	}
	
	private static void loadApplicationContext(ServletContext servletContext, final boolean loadSimple) throws Exception {
		if (log.isTraceEnabled()) {
			log.trace("ApplicationContextUtil.loadApplicationContext is called.");
		}
		// The home directory comes from MinkContextParam.MINK_HOME, or from the constant MINK_HOME
		// when that is blank.
		String configFileDir = MinkContextParam.MINK_HOME;
		if (StringUtils.isBlank(configFileDir)) configFileDir = MINK_HOME;
		configFileDir += "/conf";
		File dir = new File(configFileDir);
		if (dir.exists() && dir.isDirectory()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File parentDir, String fileName) {
					if (StringUtils.isEmpty(fileName)) return false;
					if (!new File(parentDir, fileName).isFile()) return false;
					// Lower-casing here makes the prefix and ".xml" checks case-insensitive; the
					// sort below still uses the original file names.
					fileName = fileName.toLowerCase();
					if (fileName.startsWith("mink-config") && fileName.endsWith(".xml")) {
						if (loadSimple) {
							if ("mink-config.xml".equalsIgnoreCase(fileName)) return true;
							return false;
						}
						return true;
					}
					else return false;
				}
			};
			File[] configFiles = dir.listFiles(filter);
			if (configFiles != null && configFiles.length > 0) {
				Comparator<File> comp = new Comparator<File>() {
					@Override
					public int compare(File f1, File f2) {
						String n1 = f1.getName();
						String n2 = f2.getName();
						int p1 = n1.lastIndexOf(".");
						int p2 = n2.lastIndexOf(".");
						// Every accepted name ends in ".xml", so p1 and p2 are never -1. The
						// extension is dropped so that a base name sorts before its longer
						// variants. For example, "mink-config-db" sorts after "mink-config"
						// because the latter is a prefix. Comparing the full names would put
						// "mink-config-db.xml" first, since '-' sorts before '.'.
						String name1 = n1.substring(0, p1);
						String name2 = n2.substring(0, p2);
						return name1.compareTo(name2);
					}
				};
				Arrays.sort(configFiles, comp);
				
				String[] configFilePaths = new String[configFiles.length];
				for (int i=0; i < configFiles.length; i++) {
					// The "file:" prefix makes Spring resolve each path as a file-system resource
					// rather than a classpath resource.
					configFilePaths[i] = "file:" + configFiles[i].getAbsolutePath();
				}
				if (servletContext == null) {
					ApplicationContext context = new FileSystemXmlApplicationContext(configFilePaths);
					contextUtil.setApplicationContext(context);
				}
				else {
					XmlWebApplicationContext webContext = new XmlWebApplicationContext();
					webContext.setConfigLocations(configFilePaths);
					ContextLoaderListener listener = new ContextLoaderListener(webContext);
					// This registers webContext in the servlet context as the root web application
					// context, and refreshes it with the sorted locations.
					listener.initWebApplicationContext(servletContext);
					ApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
					contextUtil.setApplicationContext(context);
				}
				
				return;
			}
			else throw new Exception("No configuration files in " + configFileDir);
		}
		else throw new Exception("Configuration directory is not be found. - " + configFileDir);
	}
	
	public static ApplicationContext getContext() {
		return contextUtil.getApplicationContext();
	}
	
	/**
	 * Spring's FrameworkServlet prefix plus a servlet name is the attribute under which that
	 * DispatcherServlet stores its own context, here the one for AdminAppCenter.
	 */
	private static final String webApplicationContextAttributeName = FrameworkServlet.SERVLET_CONTEXT_PREFIX + "AdminAppCenter";
	
	public static Object getWebBean(String id) {
		if (log.isTraceEnabled()) {
			log.trace("ApplicationContextUtil.getWebBean('{}') is called...", id);
		}
		// getWebApplicationContext returns null when the AdminAppCenter servlet has not stored a
		// context yet; the overloads of getBean catch the resulting failure.
		WebApplicationContext webAppContext = WebApplicationContextUtils.getWebApplicationContext(MinkContextParam.MINK_SERVLET_CONTEXT, webApplicationContextAttributeName);
		return getBean(webAppContext, id);
	}
	
	public static <T> T getWebBean(String id, Class<T> t) {
		if (log.isTraceEnabled()) {
			log.trace("ApplicationContextUtil.getWebBean('{}', Class<{}>) is called...", id, t.getName());
		}
		WebApplicationContext webAppContext = WebApplicationContextUtils.getWebApplicationContext(MinkContextParam.MINK_SERVLET_CONTEXT, webApplicationContextAttributeName);
		return getBean(webAppContext, id, t);
	}
	
	public static Object getBean(String id) {
		if (log.isTraceEnabled()) {
			log.trace("ApplicationContextUtil.getBean('{}') is called...", id);
		}
		ApplicationContext ctx = contextUtil.getApplicationContext();
		// A null result means the id is not defined in the loaded context, in either its run-mode
		// or its plain form. The web context is only consulted in that case.
		Object o = getBean(ctx, id);
		if (o == null) {
			try {
				o = getWebBean(id);
			} catch (Exception e) {
				if (log.isWarnEnabled()) {
					log.warn("Can not execute getWebBean('{}').", id, e);
				}
			}
		}
		return o;
	}
	
	public static <T> T getBean(String id, Class<T> t) {
		if (log.isTraceEnabled()) {
			log.trace("ApplicationContextUtil.getBean('{}', Class<{}>) is called...", id, t.getName());
		}
		ApplicationContext ctx = contextUtil.getApplicationContext();
		T o = getBean(ctx, id, t);
		if (o == null) {
			try {
				o = getWebBean(id, t);
			} catch (Exception e) {
				if (log.isWarnEnabled()) {
					log.warn("Can not execute getWebBean('{}').", id, e);
				}
			}
		}
		return o;
	}
	
	protected static Object getBean(ApplicationContext ctx, String id) {
		Object o = null;
		try {
			// With a run mode such as "dev", id "dataSource" is first looked up as
			// "dataSource.dev". When that bean is missing, the lookup falls back to "dataSource".
			// NoSuchBeanDefinitionException is swallowed at both levels, so a missing bean yields
			// null.
			if (StringUtils.isBlank(MinkContextParam.MINK_RUNMODE)) {
				o = ctx.getBean(id);
			}
			else {
				try {
					o = ctx.getBean(id + "." + MinkContextParam.MINK_RUNMODE);
				} catch (NoSuchBeanDefinitionException e) {}
				if (o == null) o = ctx.getBean(id);
			}
		} catch (NoSuchBeanDefinitionException e) {}
		return o;
	}
	
	protected static <T> T getBean(ApplicationContext ctx, String id, Class<T> t) {
		T o = null;
		try {
			if (StringUtils.isBlank(MinkContextParam.MINK_RUNMODE)) {
				// ctx.getBean(id, t) also throws BeanNotOfRequiredTypeException on a type
				// mismatch; that exception is not caught here and reaches the caller.
				o = ctx.getBean(id, t);
			}
			else {
				try {
					o = ctx.getBean(id + "." + MinkContextParam.MINK_RUNMODE, t);
				} catch (NoSuchBeanDefinitionException e) {}
				if (o == null) o = ctx.getBean(id, t);
			}
		} catch (NoSuchBeanDefinitionException e) {}
		return o;
	}
	
	public static String getMessage(String msgId) {
		// The message id doubles as the default text, so an unknown id is returned unchanged.
		return getMessage(msgId, null, msgId, Locale.KOREAN);
	}	
	
	public static String getMessage(String msgId, Locale locale) {
		return getMessage(msgId, null, msgId, locale);
	}
	
	public static String getMessage(String msgId, Object[] args, String defaultMsg, Locale locale) {
		return contextUtil.getApplicationContext().getMessage(msgId, args, defaultMsg, locale);
	}
	
	public static String getMessage(String msgId, Object[] args) {
		return getMessage(msgId, args, msgId, Locale.KOREAN);
	}
	
	private ApplicationContext context = null;
	
	private void setApplicationContext(ApplicationContext context) {
		this.context = context;
	}
	
	private ApplicationContext getApplicationContext() {
		return context;
	}
	
}
