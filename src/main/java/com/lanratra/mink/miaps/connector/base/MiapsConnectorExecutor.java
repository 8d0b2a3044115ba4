/*
 * Runs a connector request in four steps. execute first builds connector parameters from the raw
 * request map, using the parameter definitions the subclass declares plus those in the attached
 * environment. It then passes them to the subclass's handleRequest. Finally it runs each extended
 * connector listed in the environment, either as another executor or by reflection on a class and
 * method pair. The helpers let subclasses find placeholder names in a template, replace them with
 * values or "?" binding markers, and convert string values to typed ones. setConnectorEnv must be
 * called before execute, because execute reads the environment's extension list directly.
 */
package com.lanratra.mink.miaps.connector.base;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.miaps.connector.util.MiapsConnectorValueEncoder;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorConf;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorEnv;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorItemExt;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorParam;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorResult;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorType;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MiapsConnectorExecutor {
	private static Logger log = LoggerFactory.getLogger(MiapsConnectorExecutor.class);
	/**
	 * MiAPS Connector Environment 정보
	 */
	private MiapsConnectorEnv connectorEnv = null;
	/**
	 * Type used by stripParams when a parameter has no valueType; TYPE_NONE has no case of its
	 * own, so such values stay as plain strings.
	 */
	protected static MiapsConnectorType defaultConfType = MiapsConnectorType.TYPE_NONE;

	/**
	 * Separates a date value from its parse pattern in stripParams ("value^pattern"); it is a
	 * mutable static shared by every executor.
	 */
	protected static String dateformatSplitter = "^";
	protected static final String REPLACE_TOKEN = "$";
	protected static final String BINDING_TOKEN = "#";

	/**
	 * Field and record separators for result text: the backspace and form feed characters.
	 */
	protected static final String FS = Character.toString((char)0x08);
	protected static final String RS = Character.toString((char)0x0c);

	protected static final String ERR_STAT = "E";

	//================================================================================
	// Default Getters and Setters
	//================================================================================
	public MiapsConnectorEnv getConnectorEnv() {
		return connectorEnv;
	}
	public void setConnectorEnv(MiapsConnectorEnv connectorEnv) {
		this.connectorEnv = connectorEnv;
	}
	protected List<MiapsConnectorConf> getEnvConfigurations() {
		// Null while no environment is set; getConnectorConfigure treats that as "no
		// configuration".
		return connectorEnv == null ? null : connectorEnv.getItemConf();
	}
	protected List<MiapsConnectorParam> getEnvParameters() {
		return connectorEnv == null ? null : connectorEnv.getItemParam();
	}

	/**
	 * 지정한 이름의 Configuration 값을 읽는다 (설정이 없으면 "N")
	 * @param name
	 * @return
	 */
	protected String getConnectorConfigureYn(String name) {
		MiapsConnectorConf confSp = getConnectorConfigure(name);
		// Returns "N" only when the entry is absent; an entry that exists with a null value yields
		// null, not "N".
		return confSp == null ? "N" : confSp.getConfValue();
	}

	/**
	 * Linear scan that takes the first entry whose name matches exactly (case-sensitive); returns
	 * null on a blank name or when nothing matches.
	 */
	protected MiapsConnectorConf getConnectorConfigure(String name) {
		if (StringUtils.isBlank(name)) {
			return null;
		}
		//================================================================================
		// Connector Configuration 설정
		//================================================================================
		MiapsConnectorConf result = null;
		List<MiapsConnectorConf> confs = getEnvConfigurations();
		if (confs != null) {						
			for (MiapsConnectorConf conf : confs) {
				if (name.equals(conf.getConfName())) {
					result = conf;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Configuration 정보를 가져온다 (없으면 기본 정보를 출력)
	 * @param name
	 * @param params
	 * @return
	 */
	protected String getConnectorConfigure(String name, Map<?, ?> params) {
		if (StringUtils.isBlank(name)) {
			return null;
		}
		// The request value wins over configuration; it is cast to String, so a non-String value
		// under this key throws ClassCastException.
		String confValue = params == null ? null : (String)params.get(name);
		if (StringUtils.isBlank(confValue)) {
			MiapsConnectorConf conf = getConnectorConfigure(name);
			if (conf != null) {
				confValue = conf.getConfValue();
				// A blank configured value is rejected unless the nullable flag is "Y" (any case);
				// a missing configuration entry simply returns null with no error.
				if (StringUtils.isBlank(confValue) && !"Y".equalsIgnoreCase(conf.getConfNuallable()))
					throw new RuntimeException(name + " can not be <NULL>.");
			}
		}

		return confValue;
	}

	/**
	 * Parameter 정보를 가져오고, 기본 정보를 설정한다.
	 * @param params
	 * @return
	 * @throws MinkException
	 */
	protected Map<String, Object> getConnectorParameters(Map<?, ?> params) throws MinkException {
		Map<String, Object> connectorParams = new HashMap<String, Object>();
		try {
			String paramName = null;
			String altParamName = null;
			Object paramValue = null;
			//================================================================================
			// Connector Parameter 설정
			//================================================================================
			List<MiapsConnectorParam> envParams = getEnvParameters();
			// Subclass-declared definitions come first and environment definitions are appended to
			// that same list; if both declare a name, the later one overwrites the earlier in the
			// result map.
			List<MiapsConnectorParam> paramInfos = getAnonymousParameters(params);
			if (paramInfos == null) {
				paramInfos = envParams;
			} else {
				paramInfos.addAll(envParams);
			}

			if (paramInfos != null && paramInfos.size() > 0) {
				for (MiapsConnectorParam defaultParam : paramInfos) {					
					paramName = defaultParam.getParamName();
					altParamName = defaultParam.getAltParamName();
					// Alter Parameter값부터 찾아서 할당
					paramValue = StringUtils.isBlank(altParamName) ? null : params.get(altParamName);
					
					if (paramValue == null) {
						paramValue = params.get(paramName); 
					}
					
					// With no request value, the shared definition itself is stored, carrying its
					// configured value; otherwise a duplicate is filled in, so the shared
					// definition is never modified by a request.
					if (paramValue == null) {
						paramValue = defaultParam;
					} else {
						MiapsConnectorParam p = defaultParam.duplicate();
						// Request values must be Strings; any other type throws here and is
						// reported as error -605.
						p.setParamValue((String)paramValue);
						paramValue = p;						
					}

					// The flag must be exactly "Y" here (case-sensitive), unlike the
					// case-insensitive check in getConnectorConfigure.
					if (!"Y".equals(defaultParam.getParamNuallable()) 
							&& ((MiapsConnectorParam)paramValue).getParamValue() == null) {
						throw new MinkException(-604, "Parameter " + paramName + " can not be <NULL>.");
					}
	
					connectorParams.put(paramName, paramValue);
				}
			} else {
				// With no definitions at all, raw request values are copied unwrapped, so
				// stripParams later leaves them unchanged.
				Iterator<?> iter = params.keySet().iterator();
				while (iter.hasNext()) {
					paramName = (String)iter.next();
					paramValue = params.get(paramName);
					connectorParams.put(paramName, paramValue);
				}
			}
		} catch (MinkException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Can not prepare connector parameters.";
			log.error(msg, e);
			throw new MinkException(-605, msg, e);
		}
		return connectorParams;		
	}

	/** 
	 * 기본 Paramater 이름을 제외시킨 전달 Parameter를 작성한다.
	 * @param params
	 * @param keys
	 * @return
	 */
	protected Map<String, Object> normalizeParams(Map<String, Object> params, String... keys) {
		// Works on a copy so the caller's map is untouched; the fixed platform and session keys
		// are removed first, then any extra keys passed in.
		Map<String, Object> results = new HashMap<String, Object>();
		results.putAll(params);
		results.remove("uid");
		results.remove("cmd");
		results.remove("param");
		results.remove("mod");
		results.remove("cid");
		results.remove("pos");
		results.remove("partial");
		results.remove("deviceid");
		results.remove("target");
		results.remove("userid");
		results.remove("version");
		results.remove("userno");
		results.remove("groupid");
		results.remove("platformcd");
		results.remove("versionnm");
		results.remove("lan");
		results.remove("packagenm");
		
		if (keys != null) {
			for (String key : keys) {
				results.remove(key);
			}
		}
		return results;
	}

	/**
	 * Parameter에서 Type에 따른 정리(Stripping)를 수행한다.
	 * @param params
	 * @throws Exception
	 */
	protected void stripParams(Map<String, Object> params) throws Exception {
		if (params == null)
			return;

		// Each put replaces the value under a key that is already present, which does not change
		// the map's structure, so this iteration is not disturbed.
		Iterator<String> iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String k = iter.next();
			Object v = params.get(k);
			// Only MiapsConnectorParam wrappers are converted; values copied raw by
			// getConnectorParameters pass through unchanged.
			if (v instanceof MiapsConnectorParam) {
				MiapsConnectorParam p = (MiapsConnectorParam)v;
				String paramValue = p.getParamValue();
				String valueType = p.getValueType();
				// valueOf throws IllegalArgumentException for a type name that is not a
				// MiapsConnectorType constant.
				MiapsConnectorType t = StringUtils.isBlank(valueType) ? defaultConfType : MiapsConnectorType.valueOf(valueType);
				switch(t) {
				case TYPE_INTEGER:
				// A blank value becomes null; INTEGER and NUMBER both parse to Integer, so "42"
				// gives 42, while "4.2" throws NumberFormatException.
				case TYPE_NUMBER: v = StringUtils.isBlank(paramValue) ? null : Integer.parseInt(paramValue); break;
				case TYPE_LONG: v = StringUtils.isBlank(paramValue) ? null : Long.parseLong(paramValue); break;
				case TYPE_FLOAT: v = StringUtils.isBlank(paramValue) ? null : Float.parseFloat(paramValue); break;
				case TYPE_SHORT: v = StringUtils.isBlank(paramValue) ? null : Short.parseShort(paramValue); break;
				case TYPE_DOUBLE: v = StringUtils.isBlank(paramValue) ? null : Double.parseDouble(paramValue); break;
				case TYPE_DATETIME: 
				case TYPE_DATE:
					if (StringUtils.isBlank(paramValue)) {
						v = null;
					} else {
						// The splitter is quoted so that "^" is matched literally rather than as a
						// regex anchor; with two parts the second is the pattern, otherwise the
						// whole value is parsed as yyyyMMddHHmmss.
						String[] dd = paramValue.split(java.util.regex.Pattern.quote(dateformatSplitter));
						if (dd.length == 2)
							v = new java.sql.Date((DateUtils.parseDate(dd[0], dd[1])).getTime());
						else 
							v = new java.sql.Date((DateUtils.parseDate(dd[0], "yyyyMMddHHmmss")).getTime());
					}
					break;
				// Any remaining type, including the default TYPE_NONE, keeps the raw string.
				default: v = paramValue;
				}

				params.put(k, v);
			}
		}
	}

	/**
	 * Anonymous Parameter를 default 형태(##param_name##)로 구성
	 * @param splitter1 Default Start Splitter
	 * @param splitter2 Default End Splitter
	 * @param iteratorParams 이름만 가져가고자 할 described params
	 * @param params 이름과 Nuallable 여부를 구성하고자 하는 described params(NULL을 허용함)
	 */
	protected void getDefaultAnonymousParameters(String source, String splitter1, String splitter2
			, List<String> iteratorParams, List<MiapsConnectorParam> params) {
		// Collects every name enclosed between splitter1 and splitter2, scanning left to right; a
		// name is added once per occurrence, so duplicates appear repeatedly.
		int s1Len = splitter1.length();
		int s2Len = splitter2.length();
		int startIdx = -1;
		// Starting at minus the end-splitter length makes the first search begin at index 0.
		int endIdx = -1 * s2Len;

		String paramName = null;
		int colon = -1;
		MiapsConnectorParam param = null;

		while (true) {			
			// Example with source "a ##id## b ##name:s##" and "##" as both splitters: start 2, end
			// 6 gives "id"; the next search from 8 finds 11, end 19 gives "name:s", trimmed to
			// "name"; the search from 21 finds nothing and the loop ends.
			startIdx = source.indexOf(splitter1, endIdx + s2Len);
			endIdx = source.indexOf(splitter2,  startIdx + s1Len);

			if (startIdx < 0 || endIdx < 0) 
				break;

			paramName = source.substring(startIdx + s1Len, endIdx);
			// ':' 뒤의 내용은 Parameter 이름에서 제외한다.
			colon = StringUtils.isNotBlank(paramName) ? paramName.indexOf(':') : -1;
			if (colon > -1)
				paramName = paramName.substring(0, colon);

			// Names are recorded even when blank; when a definition list is given, each name also
			// gets a nullable definition so getConnectorParameters never rejects it.
			iteratorParams.add(paramName);
			if (params != null) {
				param = new MiapsConnectorParam();
				param.setParamName(paramName);
				param.setParamNuallable("Y");
				params.add(param);
			}
		}
	}

	/**
	 * Dollar Parameter 조합
	 * @param str
	 * @param splitter1
	 * @param splitter2
	 * @param params
	 * @param replaceParams
	 * @param encoder
	 * @return
	 */
	protected String replaceDollarParams(String str, String splitter1, String splitter2, Map<String, Object> params, List<String> replaceParams, MiapsConnectorValueEncoder encoder) {
		// Each list entry replaces only the first remaining occurrence of its placeholder; a name
		// that occurs twice in the template is replaced twice only if it appears twice in the
		// list, as getDefaultAnonymousParameters produces.
		if (replaceParams == null || replaceParams.size() == 0) {
			return str;
		} else {
			String finder = null;
			Object value = null;
			int findIdx = -1;

			for (String param : replaceParams) {
				finder = new StringBuilder(String.valueOf(splitter1)).append(param).append(splitter2).toString();
				findIdx = str.indexOf(finder);

				if (findIdx < 0)
					continue;

				// Wrapped parameters are unwrapped to their string value; a missing or null value
				// is inserted as an empty string.
				value = params.get(param);
				if (value instanceof MiapsConnectorParam) {
					value = ((MiapsConnectorParam)value).getParamValue();
				}

				// The encoder is applied only to non-null values, and is given null as its second
				// argument.
				if (encoder != null && value != null)
					value = encoder.encode(value.toString(), null);

				str = new StringBuilder(str.substring(0, findIdx)).append((value == null ? "" : value.toString()))
						.append(str.substring(findIdx + finder.length()))
						.toString();
			}
		}
		return str;
	}

	/**
	 * #parameter# 조합
	 * @param str
	 * @param splitter1
	 * @param splitter2
	 * @param bindingParams
	 * @return
	 */
	protected String replaceHashParams(String str, String splitter1, String splitter2, List<String> bindingParams, String replacer) {
		// Replaces placeholders with "?" in list order; with a list built left to right by
		// getDefaultAnonymousParameters, the n-th "?" corresponds to the n-th list entry.
		if (bindingParams == null || bindingParams.size() == 0) {
			return str;
		} else {
			String finder = null;
			int findIdx = -1;

			for (String param : bindingParams) {
				finder = new StringBuilder(String.valueOf(splitter1)).append(param).append(splitter2).toString();
				findIdx = str.indexOf(finder);

				if (findIdx < 0)
					continue;

				str = new StringBuilder(str.substring(0, findIdx)).append("?")
						.append(str.substring(findIdx + finder.length()))
						.toString();
			}
		}
		return str;
	}

	/**
	 * 실제 MiaPs Connectors를 실행한다.
	 * 
	 * @param connectorId
	 * @param params
	 * @param attachs
	 * @param connection
	 * @throws MinkException
	 */
	public void execute(MiapsConnectorResult results, String connectorId, Map<?, ?> params, Attachment[] attachs, Object connection) throws MinkException {
		try {
			// Parameters are resolved before handleRequest; the extended connectors below receive
			// the original request map, not these resolved parameters.
			Map<String, Object> connectorParams = getConnectorParameters(params);			
			handleRequest(results, connectorId, connectorParams, attachs, connection);

			/**
			 * If any Extended Connector exists, call these connectors.
			 */
			List<MiapsConnectorItemExt> extConnectors = connectorEnv.getItemExt();
			for (MiapsConnectorItemExt c : extConnectors) {
				// The factory yields an executor with its own environment, a class and method name
				// pair, or null for a blank class or method name, which falls to the warning
				// branch.
				Object ext = MiapsConnectorFactory.getConnector(c.getExtItemNo());
				if (ext instanceof MiapsConnectorExecutor) {
					MiapsConnectorExecutor executor = (MiapsConnectorExecutor)ext;
					// Recursive call that shares the same results object, so extension output
					// accumulates alongside this connector's output, under the extension's own
					// item id.
					executor.execute(results, executor.getConnectorEnv().getItem().getItemId(), params, attachs, connection);
				} else if (ext instanceof String[]) {
					String[] connectorInfo = (String[])ext;
					String className = connectorInfo[0];
					String methodName = connectorInfo[1];
					String result = executeConnectorClass(className, methodName, params, attachs, connection);
					// A reflective connector's string result is stored under the key
					// "connectorId-extItemNo".
					results.addResult(connectorId + "-" + c.getExtItemNo(), result);
				} else {
					if (log.isWarnEnabled()) {
						String msg = new StringBuilder("Invalid Connector Configuration with connectorId ").append(connectorId).append(".").toString();
						log.warn(msg);
					}
				}
			}

		} catch (MinkException e) {
			throw e;
		} catch (Exception e) {
			String msg = new StringBuilder("Can not execute connector, id=").append(connectorId).toString();
			log.error(msg, e);
			throw new MinkException(-603, msg, e);
		}
	}
	/**
	 * Connector를 실행한다 - (Called Connector)
	 * @param className
	 * @param methodName
	 * @param params
	 * @throws MinkException
	 */
	public static String executeConnectorClass(String className, String methodName, Map<?, ?> params, Attachment[] attachs, Object connection) throws MinkException {
		if (log.isTraceEnabled())
			log.trace("MiapsConnectorExecutor.executeConnectorClass is executeConnectorClass...");
		String result = null;
		/** Validation **/
		if (className == null || className.trim().length() <= 0) {
			String msg = "classname is not set.";
			log.error(msg);
			throw new MinkException(-503, msg);
		} else if (methodName == null || methodName.trim().length() <= 0) {
			String msg = "methodname is not set.";
			log.error(msg);
			throw new MinkException(-504, msg);
		} 

		// An empty or null parameter map only triggers a warning; the call still proceeds.
		if ((params == null || params.size() <= 0) && log.isWarnEnabled())
			log.warn("No parameter is set.");

		/** Execution Processing **/
		// 클래스 로딩
		Object objClass = loadClass(className);

		// 메소드 호출
		Method method = loadMethod(objClass, methodName, attachs);

		// 메소드 실행
		Object retObj = executeMethod(objClass, method, params, attachs, connection);
		if (retObj != null) {
			// A null return from the invoked method leaves the result null; any other value is
			// cast to String.
			result = (String)retObj;
		}

		return result;
	}

	/**
	 * Class를 로딩한다.
	 * @param className
	 * @return
	 * @throws MinkException
	 */
	protected static Object loadClass(String className) throws MinkException {
		try {
			// A new instance is created on every call through the no-argument constructor; a
			// MinkException may arrive either directly or as a cause, and both are rethrown
			// unchanged, while anything else becomes -505.
			return Class.forName(className).newInstance();			
		} catch (Exception e) {
			if (e instanceof MinkException) {
				throw (MinkException)e;
			} else {
				Throwable cause =e.getCause();
				if (cause instanceof MinkException) {
					throw (MinkException)cause;
				} else {
					String msg = new StringBuilder("Can't load class for ").append(className).toString();
					log.error(msg, e);
					throw new MinkException(-505, msg, e);
				}
			}
		}
	}

	/**
	 * Method를 로딩한다.
	 * @param objClass
	 * @param methodName
	 * @param attachs 첨부 정보(Default를 제거하고자 할 때 옵션으로 인정한다)
	 * @return
	 * @throws MinkException
	 */
	protected static Method loadMethod(Object objClass, String methodName, Attachment[] attachs) throws MinkException {
		try {
			if (attachs != null && attachs.length > 0) {
				try {
					// When attachments are present, the public (Map, Object, Attachment[])
					// overload is preferred; if it is absent, the lookup falls back to the (Map,
					// Object) overload.
					return objClass.getClass().getMethod(methodName, new Class[]{Map.class, Object.class, Attachment[].class});
				} catch (Exception e) {
					if (log.isInfoEnabled()) {
						log.info(new StringBuilder("No method exists which supporting attachment - ").append(methodName).toString());
					}
				}
			}
			
			// Only public methods are found; if neither signature exists, the error is -506.
			return objClass.getClass().getMethod(methodName, new Class[]{Map.class, Object.class});
		} catch (Exception e) {
			if (e instanceof MinkException) {
				throw (MinkException)e;
			} else {
				Throwable cause =e.getCause();
				if (cause instanceof MinkException) {
					throw (MinkException)cause;
				} else {
					String msg = new StringBuilder("Can't load method for ").append(methodName).toString();
					log.error(msg, e);
					throw new MinkException(-506, msg, e);
				}
			}
		}
	}

	/**
	 * Method 실행
	 * @param objClass
	 * @param method
	 * @param params
	 * @param attachs
	 * @param connection
	 * @return
	 * @throws MinkException
	 */
	protected static Object executeMethod(Object objClass, Method method, Map<?, ?> params, Attachment[] attachs, Object connection) throws MinkException {
		try {			
			if (attachs != null && attachs.length > 0) {
				try {
					// InvocationTargetException means the method body itself threw, so it is
					// rethrown instead of invoking again; other failures, such as an argument
					// mismatch when the two-argument method was chosen, fall through to the
					// two-argument call.
					return method.invoke(objClass, params, connection, attachs);
				} catch (java.lang.reflect.InvocationTargetException e) {
					throw e;
				} catch (Exception e) {
					if (log.isInfoEnabled()) {
						log.info(new StringBuilder("No method exists which supporting attachment - ").append(method).toString());
					}
				}
			} 
			return method.invoke(objClass, params, connection);
		} catch (Exception e) {
			if (e instanceof MinkException) {
				throw (MinkException)e;
			} else {
				// A MinkException thrown inside the invoked method arrives wrapped as the cause
				// and is unwrapped here; anything else becomes -507.
				Throwable cause =e.getCause();
				if (cause instanceof MinkException) {
					throw (MinkException)cause;
				} else {
					String msg = new StringBuilder("Can't execute method for ").append(method.getName()).toString();
					log.error(msg, e);
					throw new MinkException(-507, msg, e);
				}
			}
		}
	}

	/**
	 * MiAPS Connector를 초기화한다.
	 */
	protected abstract void initialize();

	/**
	 * Parameter에 대한 정의를 가져온다.
	 * 접속한 tenant 정보 및 사용자 정보를 제외한 Parameter가 정의되어야 한다.
	 * @param params uid, userid, no가 포함된 접속한 전체 사용자 파라미터 정보
	 * @return MiapsConnectorParam List
	 */
	protected abstract List<MiapsConnectorParam> getAnonymousParameters(Map<?, ?> params);

	/**
	 * 결과를 처리한다.
	 * @param results RS(12)단위로 Subresult가 들어가고 각각의 RS는 FS(8)로 결과가 정의된다.
	 * If Error, return "E" for the result
	 * @param connectorId ItemNo or ItemId of connector
	 * @param connectorParams Combined parameters from Platform and MGI when call
	 * @param attachs Attachment uploaded from platform 
	 * @param connection Database Connection
	 * @throws MinkException
	 */
	protected abstract void handleRequest(MiapsConnectorResult results, String connectorId, Map<String, Object> connectorParams, Attachment[] attachs, Object connection) throws MinkException;

	
}
