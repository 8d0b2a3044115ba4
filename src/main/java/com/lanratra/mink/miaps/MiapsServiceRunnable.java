/*
 * Runs one Mink unit. In "runclass" mode, or when the request path maps to a configured agent that
 * is not a "dbid=" entry, it merges request context fields and unit params into an ordered map. It
 * then dispatches to an agent URL over HTTP, a registered connector, or a reflectively loaded
 * class method, and stores the string as a result param. "execute" and "select" units have an
 * optional result set encoding stripped and are then delegated to RemoteQueryRunnable. The
 * convertor must be a MiapsServiceConverter, and setPathInfo and the servlet setters must be
 * called before run for them to take effect.
 */
package com.lanratra.mink.miaps;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.httpclient.MinkPoolableHttpClient;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.connector.DataConvertor;
import com.lanratra.mink.connector.DefaultModule;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.ParamMode;
import com.lanratra.mink.core.protocol.ParamType;
import com.lanratra.mink.core.protocol.Unit;
import com.lanratra.mink.miaps.connector.base.MiapsConnectorExecutor;
import com.lanratra.mink.miaps.connector.base.MiapsConnectorFactory;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorResult;
import com.lanratra.mink.rquery.RemoteQueryRunnable;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiapsServiceRunnable extends RemoteQueryRunnable implements
		MinkTotalConstants {

	private Logger log = LoggerFactory.getLogger(MiapsServiceRunnable.class);

	/**
	 * Comma-separated package prefixes; null when the setting is unset or empty, in which case
	 * executeConnectorClass accepts any class name. Entries are trimmed when checked, not when
	 * split.
	 */
	private String[] allowedPackages = null;

	public MiapsServiceRunnable(DataConvertor convertor) {
		super(convertor);
		String allowedPkgs = MinkConfig.getConfig().get(
				"miaps.connector.allowed.package");
		if (allowedPkgs != null && allowedPkgs.length() > 0) {
			this.allowedPackages = allowedPkgs.split(",");
		}
	}

	@Override
	public int run(Unit unit, Object connection) throws MinkException {

		if (log.isTraceEnabled())
			log.trace("MiapsServiceRunnable.run is started...");

		String agenturlConfigured = null;

		// Agent lookup happens only for a non-root path; values starting with "dbid=" do not turn
		// on agent forwarding.
		if (StringUtils.isNotBlank(pathInfo) && !"/".equals(pathInfo)) {
			String agent = DefaultModule.getAgentConfig(pathInfo);
			if (StringUtils.isNotBlank(agent) && !agent.startsWith("dbid=")) {
				agenturlConfigured = agent;
			}
		}

		int resultCnt = 0;
		String result = null;
		String command = unit.getMode();

		if (log.isInfoEnabled())
			log.info(new StringBuilder().append("Execute unit mode is ").append(
					command).toString());

		((MiapsServiceConverter) convertor).setCommand(command);
		// A configured agent sends even select or execute units through this branch, skipping the
		// SQL path.
		if ("runclass".equalsIgnoreCase(command)
				|| StringUtils.isNotBlank(agenturlConfigured)) {

			String connectorId = null;
			String agentUrl = null;
			String className = null;
			String methodName = null;

			Map<String, String> params = new LinkedHashMap<String, String>();
			String paramName = null;
			String paramValue = null;

			// Context fields go in first; LinkedHashMap keeps that order, and a unit param with
			// the same name replaces the value but keeps the first position.
			String deviceid = unit.getParant().getParent().getDeviceid();
			params.put("deviceid", deviceid);

			String target = unit.getParant().getTarget();
			params.put("target", target);

			String userid = unit.getParant().getParent().getUserid();
			params.put("userid", userid);

			String version = unit.getParant().getParent().getVersion();
			params.put("version", version);

			params.put("userno", MinkUtil.nullToString(unit.getParant()
					.getParent().getUserno()));

			params.put("groupid", unit.getParant().getParent()
					.getGroupid());
			params.put("lan", unit.getParant().getParent().getLan());
			params.put("packagenm", unit.getParant().getParent()
					.getPackagenm());
			params.put("platformcd", unit.getParant().getParent()
					.getPlatformcd());
			params.put("versionnm", unit.getParant().getParent()
					.getVersionnm());

			// classname, methodname, agenturl and connectorid are consumed here and not forwarded;
			// any other param is copied, with a blank name stored as "sql".
			for (Param param : unit.getParams()) {
				paramName = param.getName();
				paramValue = param.getValue();
				if ("classname".equalsIgnoreCase(paramName)) {
					className = paramValue;
				} else if ("methodname".equalsIgnoreCase(paramName)) {
					methodName = paramValue;
				} else if ("agenturl".equalsIgnoreCase(paramName)) {
					agentUrl = paramValue;
				} else if ("connectorid".equalsIgnoreCase(paramName)) {
					connectorId = paramValue;
				} else {
					if (StringUtils.isBlank(paramName)) {
						paramName = "sql";
					}
					params.put(paramName, paramValue);
				}
			}

			// The path-configured agent overrides any agenturl param sent with the unit.
			if (StringUtils.isNotBlank(agenturlConfigured)) {
				if (log.isDebugEnabled())
					log.debug(new StringBuilder().append("Change agentUrl to ")
							.append(agenturlConfigured).toString());
				agentUrl = agenturlConfigured;
			}

			if (log.isDebugEnabled())
				log.debug(new StringBuilder().append("connectorId=").append(
						connectorId).append(", agentUrl=").append(agentUrl)
						.append(", className=").append(className).append(
								", methodName=").append(methodName).append(
								", params=").append(params).toString());

			Attachment[] attachs = unit.getParant().getParent()
					.getAttachments();
			// Precedence is agent URL, then connectorId, then the classname/methodname pair.
			if (StringUtils.isNotBlank(agentUrl)) {
				result = callAgentUrl(agentUrl, params);
			} else if (StringUtils.isNotBlank(connectorId)) {
				Object connector = MiapsConnectorFactory
						.getConnector(connectorId);
				if (connector instanceof MiapsConnectorExecutor) {
					MiapsConnectorResult results = new MiapsConnectorResult();
					MiapsConnectorExecutor executor = (MiapsConnectorExecutor) connector;
					executor.execute(results, connectorId, params, attachs,
							connection);
					result = results.getResultString();
				} else if (connector instanceof String[]) {
					String[] env = (String[]) connector;
					className = env[0];
					methodName = env[1];
					result = MiapsConnectorExecutor.executeConnectorClass(
							className, methodName, params, attachs, connection);
				} else {
					String msg = new StringBuilder().append(
							"Invalid Connector Configuration with connectorId ")
							.append(connectorId).append(".").toString();
					log.error(msg);
					throw new MinkException(-505, msg);
				}
			} else {
				result = executeConnectorClass(className, methodName, params,
						connection, attachs);
			}

			// Result may be null when the connector or method returned null.
			appendRParam(ParamMode.RESULT, ParamType.STRING, result);

		} else if ("execute".equalsIgnoreCase(command)
				|| "select".equalsIgnoreCase(command)) {

			// Must run before super.run so the converter has the encoding and the SQL no longer
			// carries the suffix.
			checkResultsetEncoding(unit.getParams());

			resultCnt = super.run(unit, connection);
		} else {
			String msg = new StringBuilder().append("Invalid unit mode - ")
					.append(command).toString();
			log.error(msg);
			throw new MinkException(-502, msg);
		}

		// Whatever type was set earlier, the first result param is marked "msv" on both successful
		// branches.
		if (rparams != null && rparams.size() > 0) {
			rparams.get(0).setType("msv");
		}

		return resultCnt;
	}

	/*
	 * The first "in"/"table" parameter may carry a result set encoding
	 * appended as "sql^encoding"; it is stripped and passed to the converter.
	 */
	private void checkResultsetEncoding(List<Param> params) {
		if (params == null)
			return;

		for (Param p : params) {
			if (!"in".equalsIgnoreCase(p.getMode()))
				continue;
			if (!"table".equalsIgnoreCase(p.getType()))
				continue;

			String sql = p.getValue();
			// lastIndexOf keeps any earlier '^' as part of the SQL. For example, "select a from
			// t^EUC-KR" becomes "select a from t" with encoding "EUC-KR". Since pos must exceed 0,
			// a '^' at index 0 is not treated as a separator.
			int pos = sql.lastIndexOf("^");
			String encoding = null;
			if (pos > 0) {
				encoding = sql.substring(pos + 1);
				sql = sql.substring(0, pos);
				p.setValue(sql);
			}
			// A blank suffix such as "sql^" is still stripped, but the converter's encoding is
			// left unchanged.
			if (StringUtils.isNotBlank(encoding))
				((MiapsServiceConverter) convertor).setRsEncoding(encoding);

			// Only the first in/table param is examined, whether or not it carried an encoding.
			break;
		}
	}

	private String callAgentUrl(String agentUrl, Map<String, String> params)
			throws MinkException {

		if (log.isTraceEnabled())
			log.trace("MiapsServiceRunnable.callAgentUrl is started...");

		String result = null;
		MinkPoolableHttpClient http = null;

		try {
			// Removing these keys keeps them out of the parameters sent to the agent.
			String method = params.remove("httpmethod");
			String encoding = params.remove("postencoding");

			if (log.isDebugEnabled())
				log.debug(new StringBuilder().append("httpmethod=").append(
						method).append(", postencoding=").append(encoding)
						.toString());

			// Method falls back from the param to "miaps.agent.url.method", then GET; encoding
			// falls back from the param to "miaps.agent.url.encoding", then the default encoding.
			if (StringUtils.isBlank(method))
				method = MinkConfig.getConfig().get("miaps.agent.url.method",
						"GET");
			if (StringUtils.isBlank(encoding))
				encoding = MinkConfig.getConfig().get(
						"miaps.agent.url.encoding");
			if (StringUtils.isBlank(encoding))
				encoding = MinkConfig.getConfig().getDefaultEncoding();

			if (log.isInfoEnabled()) {
				StringBuilder sb = new StringBuilder();
				Iterator<String> iter = params.keySet().iterator();
				String k = null;
				while (iter.hasNext()) {
					k = iter.next();
					sb
							.append("\n")
							.append(
									new StringBuilder().append(k).append("=")
											.append(params.get(k)).toString());
				}

				log.info(new StringBuilder().append("agentUrl=").append(
						agentUrl).append(", method=").append(method).append(
						", encoding=").append(encoding).append(", params=")
						.append(sb.toString()).toString());
			}

			http = new MinkPoolableHttpClient(agentUrl, method, params,
					encoding);
			// The response code is only logged; the body is returned whatever the status.
			int responseCode = http.execute();

			if (log.isDebugEnabled())
				log.debug(new StringBuilder().append("response code: ").append(
						responseCode).append(", char-set: ").append(
						http.getResponseCharSet()).toString());

			String body = http.getResponseBodyAsString();

			if (log.isDebugEnabled())
				log.debug(new StringBuilder().append("HTTP Result: ").append(
						body).toString());
			result = body;
		} catch (Exception e) {
			String msg = new StringBuilder().append("Can't execute agent url: ")
					.append(agentUrl).toString();
			log.error(msg, e);
			// Any failure, including a bad URL or an I/O error, is wrapped as -509.
			throw new MinkException(-509, msg, e);
		} finally {
			if (http != null) {
				try {
					// Release runs on both success and failure; a release error is only logged, so
					// it cannot replace the result or the original exception.
					http.release();
				} catch (IOException e) {
					if (log.isWarnEnabled())
						log.warn(new StringBuilder().append(
								"Can't release http connection - ").append(
								agentUrl).toString(), e);
				}
			}
		}

		return result;
	}

	private String executeConnectorClass(String className, String methodName,
			Map<String, String> params, Object connection, Attachment[] attachs)
			throws MinkException {

		if (log.isTraceEnabled())
			log
					.trace("MiapsServiceRunnable.executeConnectorClass is executeConnectorClass...");

		String result = null;
		// A blank class name fails with -503, as does a class outside every allowed package; a
		// blank method name fails with -504.
		if (className != null && className.trim().length() > 0) {
			if (this.allowedPackages != null && allowedPackages.length > 0) {
				boolean bAllowed = false;
				for (int i = 0; i < allowedPackages.length; i++) {
					if (isInPackage(className.trim(), allowedPackages[i].trim())) {
						bAllowed = true;
						break;
					}
				}
				if (!bAllowed) {
					String msg = "this classname is not Allowed.";
					log.error(msg);
					throw new MinkException(
							-503,
							msg);
				}
			}

			if (methodName != null && methodName.trim().length() > 0) {
				// Empty params only produce a warning; the method is still invoked.
				if (params == null || params.size() <= 0) {
					if (log.isWarnEnabled())
						log.warn("No parameter is set.");
				}

				Object objClass = loadClass(className);
				
				// Runs before the method lookup and call, so the connector already holds the
				// request and response when its method executes.
				injectHttpServletRequestResponseToConnector(objClass);
				Method method = loadMethod(objClass, methodName, attachs);
				Object retObj = executeMethod(objClass, method, params,
						connection, attachs);

				if (retObj != null) {
						result = (String) retObj;
				}

				return result;
			} else {
				String msg = "methodname is not set.";
				log.error(msg);
				throw new MinkException(
						-504, msg);
			}
		} else {
			String msg = "classname is not set.";
			log.error(msg);
			throw new MinkException(
					-503, msg);
		}
	}

	/**
	 * Matches whole package segments. Pkg "com.a" accepts "com.a.B" and "com.a" but rejects
	 * "com.ab.C", since the char after the prefix is 'b'; a pkg ending in '.' accepts any class
	 * that starts with it.
	 */
	private static boolean isInPackage(String className, String pkg) {
		if (pkg.length() == 0 || !className.startsWith(pkg)) {
			return false;
		}
		return pkg.endsWith(".") || className.length() == pkg.length()
				|| className.charAt(pkg.length()) == '.';
	}

	private Object loadClass(String className) throws MinkException {
		try {
			// A fresh instance is created on every call and needs an accessible no-arg
			// constructor; a MinkException thrown directly or as the cause is rethrown unchanged,
			// and other failures become -505.
			return Class.forName(className.trim()).newInstance();
		} catch (Exception e) {
			if (e instanceof MinkException)
				throw (MinkException) e;
			Throwable cause = e.getCause();
			if (cause instanceof MinkException)
				throw (MinkException) cause;
			String msg = new StringBuilder().append("Can't load class for ")
					.append(className).toString();
			log.error(msg, e);
			throw new MinkException(-505, msg, e);
		}
	}

	/**
	 * With no attachments, only the two-argument (Map, Object) signature is looked up.
	 */
	protected Method loadMethod(Object objClass, String methodName)
			throws MinkException {
		return loadMethod(objClass, methodName, null);
	}

	protected Method loadMethod(Object objClass, String methodName,
			Attachment[] attachs) throws MinkException {
		try {
			// With attachments, the (Map, Object, Attachment[]) form is preferred, and a missing
			// one falls back to (Map, Object); executeMethod relies on this same order.
			if (attachs != null && attachs.length > 0) {
				try {
					return objClass.getClass().getMethod(methodName,
							new Class[] { Map.class, Object.class,
									Attachment[].class });
				} catch (Exception e) {
					if (log.isInfoEnabled())
						log
								.info(new StringBuilder()
										.append(
												"No method exists which supporting attachment - ")
										.append(methodName).toString());
				}
			}

			return objClass.getClass().getMethod(methodName,
					new Class[] { Map.class, Object.class });
		} catch (Exception e) {
			if (e instanceof MinkException)
				throw (MinkException) e;
			Throwable cause = e.getCause();
			if (cause instanceof MinkException)
				throw (MinkException) cause;
			String msg = new StringBuilder()
					.append("Can't load method for ").append(methodName)
					.toString();
			log.error(msg, e);
			throw new MinkException(-506, msg, e);
		}
	}

	protected Object executeMethod(Object objClass, Method method,
			Map<String, String> params, Object connection)
			throws MinkException {
		return executeMethod(objClass, method, params, connection, null);
	}

	protected Object executeMethod(Object objClass, Method method,
			Map<String, String> params, Object connection, Attachment[] attachs)
			throws MinkException {
		try {
			// If loadMethod fell back to the two-argument form, this three-argument invoke throws
			// IllegalArgumentException and is retried with two arguments.
			if (attachs != null && attachs.length > 0) {
				try {
					return method.invoke(objClass, new Object[] { params,
							connection, attachs });
				} catch (IllegalArgumentException e) {
					if (log.isInfoEnabled())
						log
								.info(new StringBuilder()
										.append(
												"No method exists which supporting attachment - ")
										.append(method).toString());
				}
			}

			return method.invoke(objClass, new Object[] { params, connection });
		} catch (Exception e) {
			// invoke wraps errors in InvocationTargetException; checking the cause lets a
			// connector's MinkException reach the caller with its own code, while other failures
			// become -507.
			if (e instanceof MinkException)
				throw (MinkException) e;
			Throwable cause = e.getCause();
			if (cause instanceof MinkException)
				throw (MinkException) cause;
			String msg = new StringBuilder()
					.append("Can't execute method for ").append(method.getName())
					.toString();
			log.error(msg, e);
			throw new MinkException(-507, msg, e);
		}
	}

	/**
	 * Request path set before run; null, blank or "/" disables the agent lookup.
	 */
	private String pathInfo = null;

	public void setPathInfo(String pathInfo) {
		this.pathInfo = pathInfo;
	}
	
	
	private HttpServletRequest httpServletRequest = null;
	private HttpServletResponse httpServletResponse = null;

	public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
		this.httpServletRequest = httpServletRequest;
	}

	public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
		this.httpServletResponse = httpServletResponse;
	}	
	
	/**
	 * Only public setters with those exact parameter types are found. A null field skips its
	 * injection, and a failure on one setter does not stop the other.
	 */
	private void injectHttpServletRequestResponseToConnector(Object objClass) {
		try {
			if (this.httpServletRequest != null) {
				Method m = objClass.getClass().getMethod("setHttpServletRequest",
						new Class[] { HttpServletRequest.class });
				if (m != null) {
					m.invoke(objClass, new Object[] { this.httpServletRequest });
				}
			}
		} catch (Throwable e) {
			// the setter is optional on connectors
		}	

		try {
			if (this.httpServletResponse != null) {
				Method m = objClass.getClass().getMethod("setHttpServletResponse",
						new Class[] { HttpServletResponse.class });
				if (m != null) {
					m.invoke(objClass, new Object[] { this.httpServletResponse });
				}
			}
		} catch (Throwable e) {
			// the setter is optional on connectors
		}		
	}
}
