/*
 * Handles one protocol exchange per instance. initialize unmarshals the request bytes into a Mink
 * object and creates the DeviceLog. execute then authenticates the user and device and runs each
 * Cmd through a module bean chosen by its classid, collecting the RCmds. getResponse marshals the
 * Mink back for the client, so the calls must come in that order. Failures are mostly not thrown
 * to the caller: setSystemError writes the code and message into the Mink so the response carries
 * them, and records them in the device log.
 */
package com.lanratra.mink.core;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.logging.DeviceLog;
import com.lanratra.mink.commons.logging.LogContext;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.connector.Module;
import com.lanratra.mink.core.auth.DefaultAuthenticator;
import com.lanratra.mink.core.auth.MinkAuthenticator;
import com.lanratra.mink.core.auth.PasswordCheckingRule;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.core.protocol.Cmd;
import com.lanratra.mink.core.protocol.Mink;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.ProtocolHandler;
import com.lanratra.mink.core.protocol.RCmd;
import com.lanratra.mink.core.protocol.UnhandledProtocolException;
import com.lanratra.mink.core.protocol.Unit;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinkEngine implements MinkTotalConstants {
	private Logger log = LoggerFactory.getLogger(MinkEngine.class);

	/**
	 * Placeholder put in LogContext as the target URL until the first Cmd's target has been
	 * resolved.
	 */
	protected static final String TARGET_NONE = "NONE";

	private byte[] request = null;
	private Mink mink = null;
	private String clientType = null;
	private DeviceLog deviceLog = null;
	private String pathInfo = null;

	private HttpServletRequest httpServletRequest = null;
	private HttpServletResponse httpServletResponse = null;

	public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
		this.httpServletRequest = httpServletRequest;
	}

	public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
		this.httpServletResponse = httpServletResponse;
	}

	public byte[] getRequest() {
		return request;
	}

	/**
	 * Same as the three-argument form with no attachments.
	 */
	public boolean initialize(byte[] request, String clientType)
			throws IOException {
		return this.initialize(request, clientType, null);
	}

	public void setPathInfo(String pathInfo) {
		this.pathInfo = pathInfo;
	}

	/**
	 * Returns true on success; any exception is recorded through setSystemError as
	 * MINK_E_MINKENG_INITIALIZE and false is returned. The DeviceLog is created before the try so
	 * setSystemError can always use it here.
	 */
	public boolean initialize(byte[] request, String clientType,
			List<Attachment> attachments) throws IOException {

		if (log.isTraceEnabled()) {
			log.trace("MinkEngine.initialize is called.");
		}

		deviceLog = new DeviceLog("Module");

		this.request = request;
		this.clientType = clientType;

		try {
			mink = ProtocolHandler.unmarshal(request);

			if (log.isDebugEnabled())
				log.debug(mink.toString());

			// Pads every unit to at least one Param: a null list is replaced and an empty one gets
			// an empty Param, so later loops over a unit's params, such as getAppCenterTargetType,
			// meet a non-null list.
			List<Cmd> cmds = mink.getCmds();
			for (Cmd cmd : cmds) {
				List<Unit> units = cmd.getUnits();
				for (Unit unit : units) {
					List<Param> params = unit.getParams();
					if (params == null) {
						List<Param> newParams = new ArrayList<Param>();
						newParams.add(new Param());
						unit.setParams(newParams);
					} else if (params.size() <= 0) {
						params.add(new Param());
					}
				}
			}

			mink.setParentToChildren();

			// Attachments are only set when at least one was passed.
			if (attachments != null && attachments.size() > 0) {
				mink.setAttachments(attachments.toArray(new Attachment[] {}));
			}

			return true;
		} catch (Exception e) {
			setSystemError(MINK_E_MINKENG_INITIALIZE,
					"Can not initialize MinkEngine.", e);
		}
		return false;
	}

	public boolean execute() throws Exception {
		if (log.isTraceEnabled()) {
			log.trace("MinkEngine.execute is called.");
		}

		String target = TARGET_NONE;
		List<RCmd> rcmds = new ArrayList<RCmd>();
		try {
			// Timing starts before any check, so an error written by setSystemError still gets a
			// start and end time.
			deviceLog.setStartTm(System.currentTimeMillis());
			deviceLog.setEndTm(0);

			String deviceId = mink.getDeviceid();
			Long userNo = mink.getUserno();
			String grpId = mink.getGroupid();
			String userId = mink.getUserid();
			String password = mink.getPassword();
			String packageNm = mink.getPackagenm();
			String platformCd = mink.getPlatformcd();
			String versionNm = mink.getVersionnm();

			// LogContext is filled before validation and authentication so that anything they log
			// carries the caller's identity.
			LogContext.setDeviceId(deviceId);
			LogContext.setUserNo(userNo);
			LogContext.setGrpId(grpId);
			LogContext.setUserId(userId);
			LogContext.setTargetUrl(target);
			LogContext.setPackageNm(packageNm);
			LogContext.setPlatformCd(platformCd);
			LogContext.setVersionNm(versionNm);

			if (StringUtils.isBlank(deviceId)) {
				String msg = "No deviceid is specified.";
				log.error(msg);
				throw new MinkException(MINK_E_MINKENG_NOTFOUNDDEVICEID, msg);
			}

			MinkAuthenticator authenticator = MinkConfig.getConfig()
					.getAuthenticatorObject();
			if (authenticator == null)
				authenticator = new DefaultAuthenticator();
			authenticator.setMink(mink);

			PasswordCheckingRule pcr = MinkConfig.getConfig()
					.getPasswordCheckingRuleObject();
			authenticator.setCheckPassword(pcr.isCheckPassword(mink));

			// Authentication runs only when a user number or user id was sent; the resolved number
			// replaces the request's in both the Mink and LogContext. Anonymous requests still
			// reach setDeviceInfo, with a null userNo.
			if (userNo != null || StringUtils.isNotBlank(userId)) {
				userNo = authenticator.checkUserInfo(userNo, grpId, userId,
						password, mink);
				mink.setUserno(userNo);
				LogContext.setUserNo(userNo);
			}
			authenticator.setDeviceInfo(userNo, deviceId);
			// With the flag false (the default), setPrincipal runs once here for any known user.
			// With it true, setPrincipal runs once for each unit whose mode is saveDeviceInfo,
			// ignoring case.
			boolean updateUserDeviceWithSetDevice = MinkConfig.getConfig()
					.getBoolean("miaps.updateUserDevice.withSetDevice", false);
			if (!updateUserDeviceWithSetDevice && userNo != null)
				authenticator.setPrincipal(userNo, deviceId);

			List<Cmd> cmds = mink.getCmds();
			if (cmds != null && cmds.size() > 0) {
				if (updateUserDeviceWithSetDevice && userNo != null) {
					for (Cmd cmd : cmds) {
						List<Unit> units = cmd.getUnits();
						if (units != null && units.size() > 0) {
							for (Unit unit : units) {
								String mode = unit.getMode();
								if ("saveDeviceInfo"
										.equalsIgnoreCase(mode)) {
									authenticator
											.setPrincipal(userNo, deviceId);
								}
							}
						} else {
							// Scanning stops at the first Cmd with no units, so units of later
							// Cmds are not checked for saveDeviceInfo.
							break;
						}
					}
				}

				RCmd rcmd = null;
				// Cmds run in order, each with its own timing and target in the device log. An
				// exception aborts the loop, and results already gathered are not attached because
				// setRcmds only follows the loop.
				for (Cmd cmd : cmds) {
					target = getTargetString(cmd);
					LogContext.setTargetUrl(target);

					deviceLog.setStartTm(System.currentTimeMillis());
					deviceLog.setEndTm(0);

					rcmd = executeModule(cmd, userId, password);
					rcmds.add(rcmd);

					deviceLog.setResultCd("200");
					deviceLog.setEndTm(System.currentTimeMillis());
					setAdditionalDeviceLogContext(cmd, deviceLog);
					deviceLog.logging();

					deviceLog.logExpandRule(httpServletRequest,
							httpServletResponse, mink, rcmd);
				}
				mink.setRcmds(rcmds);
				mink.setResultCode(0);

				mink.setCmdNull();
			} else {
				String msg = "No cmd is set.";
				log.error(msg);
				throw new MinkException(MINK_E_MINKENG_NONCMD, msg);
			}
		} catch (MinkException me) {
			setSystemError(me.getErrorCode(), me.getMessage(), null);
		} catch (Exception e) {
			setSystemError(MINK_E_MINKENG_EXECUTE, "Can't execute MinkEngine.", e);
		}
		// Returns true even when an error was recorded; the outcome travels in the Mink's error
		// fields.
		return true;
	}

	/**
	 * URL-decodes the target with the default encoding. If a task delimiter is configured and its
	 * last occurrence is past position 0, the text before it becomes the Cmd's target and the text
	 * after it is returned. For example, with delimiter ":" the target "a.b:run" sets the Cmd
	 * target to "a.b" and yields "run". A decode failure is only logged, and the undecoded target
	 * is used.
	 */
	private String getTargetString(Cmd cmd) {
		String target = cmd.getTarget();
		try {
			target = URLDecoder.decode(target,
					MinkConfig.getConfig().getDefaultEncoding());

			String delim = MinkConfig.getConfig().get(
					"mink.protocol.target.task.delimiter");
			if (StringUtils.isNotBlank(delim)) {
				delim = delim.trim();
				int len = delim.length();
				if (len > 0) {
					int pos = target.lastIndexOf(delim);
					if (pos > 0) {
						String realTarget = target.substring(0, pos);
						String taskName = target.substring(pos + len);

						cmd.setTarget(realTarget);

						target = taskName;
					}
				}
			}
		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("Can't parse target attribute. target=" + target, e);
			}
		}

		// For the emailService classid, or any client type other than miaps, miaps-ide or hybrid,
		// each unit's mode is appended after a dash. For example, target "run" with units of mode
		// "list" and "appcenter" (type param "ios") gives "run-list-ios". A null target starts
		// from an empty string.
		if ("emailService".equalsIgnoreCase(cmd.getClassid())
				|| !("miaps".equalsIgnoreCase(clientType)
						|| "miaps-ide".equalsIgnoreCase(clientType) || "hybrid"
							.equalsIgnoreCase(clientType))) {
			List<Unit> units = cmd.getUnits();
			String mode = null;
			StringBuilder sb = new StringBuilder(StringUtils.defaultString(target));
			for (Unit u : units) {
				mode = u.getMode();
				if ("appcenter".equalsIgnoreCase(mode)) {
					mode = getAppCenterTargetType(u);
				}

				sb.append("-").append(mode);
			}
			return sb.toString();
		} else {
			return target;
		}
	}

	/**
	 * Returns the value of the first param named type, ignoring case, and falls back to the unit's
	 * mode.
	 */
	private String getAppCenterTargetType(Unit u) {
		List<Param> params = u.getParams();
		for (Param p : params) {
			if ("type".equalsIgnoreCase(p.getName())) {
				return p.getValue();
			}
		}
		return u.getMode();
	}

	/**
	 * Builds an RCmd carrying the Cmd's refid and retcode 0, then initializes and executes the
	 * module bean named by classid. A MinkException passes through unchanged; any other exception
	 * is wrapped as MINK_E_MINKENG_EXECUTEMOUDLE. Once a bean is obtained, destory runs whether
	 * execution succeeds or fails.
	 */
	protected RCmd executeModule(Cmd cmd, String userId, String password)
			throws MinkException {

		if (log.isTraceEnabled()) {
			log.trace("MinkEngine.executeModule is called.");
		}

		String classId = null;
		Module module = null;
		try {
			RCmd rcmd = new RCmd();
			rcmd.setRefid(cmd.getRefid());
			rcmd.setRetcode(0);

			classId = cmd.getClassid();

			if (classId == null || classId.length() == 0) {

				String msg = "Can't find classid to execute module component.";
				log.error(msg);
				throw new MinkException(MINK_E_MINKENG_NONCLASSID, msg);
			}

			// module components are looked up as Spring beans by classid
			module = (Module) ApplicationContextUtil.getBean(classId);

			if (module == null) {
				String msg = "No module component is configured. - " + classId;
				log.error(msg);
				throw new MinkException(MINK_E_MINKENG_NOTFOUNDCLASSID, msg);
			}

			module.initialize(cmd, rcmd, request);

			// pathInfo reaches only modules with a public setPathInfo(String), because getMethod
			// finds public methods only. An exception thrown by the setter itself is wrapped like
			// any module failure.
			if (StringUtils.isNotBlank(pathInfo)) {
				Method m = null;

				try {
					m = module.getClass().getMethod("setPathInfo",
							String.class);
				} catch (Exception ex) {
					// module has no setPathInfo; ignored
				}

				if (m != null) {
					m.invoke(module, pathInfo);
				}
			}

			injectHttpServletRequestResponseToRunnable(module);

			module.execute(clientType);

			RCmd exRcmd = module.getRcmd();
			// The module may replace the RCmd it was given; whatever getRcmd returns is the
			// result.
			if (rcmd != exRcmd) {
				rcmd = exRcmd;
			}

			return rcmd;
		} catch (MinkException me) {
			throw me;
		} catch (Exception e) {
			String msg = "Can't execute module component. - "
					+ (module == null ? "[null]" : module.toString());
			log.error(msg, e);
			throw new MinkException(MINK_E_MINKENG_EXECUTEMOUDLE, msg, e);
		} finally {
			if (module != null) {
				module.destory();
				module = null;
			}
		}
	}

	/**
	 * Each setter is looked up and invoked in its own try, so a module lacking the request setter
	 * still gets the response. Any Throwable, including one thrown inside a setter, is swallowed.
	 */
	private void injectHttpServletRequestResponseToRunnable(Module module) {
		Method m = null;
		try {
			if (httpServletRequest != null) {
				m = module.getClass().getMethod("setHttpServletRequest",
						HttpServletRequest.class);

				if (m != null) {
					m.invoke(module, httpServletRequest);
				}
			}
		} catch (Throwable t) {
			// module has no request setter; ignored
		}

		try {
			if (httpServletResponse != null) {
				m = module.getClass().getMethod("setHttpServletResponse",
						HttpServletResponse.class);

				if (m != null) {
					m.invoke(module, httpServletResponse);
				}
			}
		} catch (Throwable t) {
			// module has no response setter; ignored
		}
	}

	/**
	 * Marshals the Mink, including any recorded error, with the configured default encoding and
	 * client type. Returns null if marshalling fails.
	 */
	public byte[] getResponse() {

		if (log.isTraceEnabled()) {
			log.trace("MinkEngine.getResponse is called.");
		}

		byte[] result = null;

		try {
			String charEncoding = MinkConfig.getConfig().getDefaultEncoding();
			result = ProtocolHandler.marshal(mink, charEncoding, clientType);
		} catch (Exception e) {
			log.error("Can't marshal Mink object.", e);
		}

		return result;
	}

	/**
	 * Creates an empty Mink when unmarshalling never produced one, so the error still reaches the
	 * response.
	 */
	private void setSystemError(int code, String msg, Exception e) {
		if (mink == null) {
			mink = new Mink();
		}

		String message = msg + " (" + code + ")";

		// An UnhandledProtocolException takes the other branch: its cause's message is appended to
		// the message and nothing is written to the class logger.
		if (e == null || e instanceof UnhandledProtocolException == false) {
			mink.setError(code, msg);

			// member errors (-301 to -304) are logged as warnings only
			if (code == MODULE_AUTH_FAILURE
					|| code == MODULE_AUTH_UNKNOWN_USER
					|| code == MODULE_AUTH_SUSPENDED_DEVICE
					|| code == MODULE_AUTH_DISUSED_DEVICE) {
				if (log.isWarnEnabled()) {
					if (e == null) {
						log.warn(message);
					} else {
						log.warn(message, e);
					}
				}
			} else {
				if (e == null) {
					log.error(message);
				} else {
					log.error(message, e);
				}
			}
		} else {
			Throwable t = e.getCause();
			if (t != null) {
				msg += " - " + t.getMessage();
			}
			message = msg + " (" + code + ")";
			mink.setError(code, msg);
		}

		// The device log gets the code as its result and the message with each single quote
		// escaped as \'. For example, code -301 with message "X" is stored as "X (-301)".
		deviceLog.setResultCd("" + code);
		deviceLog.setErrorDtl(message.replace("'", "\\'"));
		deviceLog.setEndTm(System.currentTimeMillis());
		deviceLog.logging();
	}

	/**
	 * Does nothing unless the comma-separated param-name list is configured. Defaults line up with
	 * the names by index. For each name, the value comes from the last matching param of the first
	 * unit.
	 */
	private void setAdditionalDeviceLogContext(Cmd cmd, DeviceLog deviceLog) {
		MinkConfig config = MinkConfig.getConfig();

		String deviceLogParamString = config
				.get("mink.device.log.additional.params");
		String deviceLogDefaultString = config
				.get("mink.device.log.additional.params.default");
		if (deviceLogParamString == null) {
			return;
		}

		String[] deviceLogParams = deviceLogParamString.split(",");
		String[] deviceLogDefaults = deviceLogDefaultString == null ? new String[0]
				: deviceLogDefaultString.split(",");
		List<Param> params = cmd.getUnits().get(0).getParams();
		String name = null;
		String value = null;
		for (int i = 0; i < deviceLogParams.length; i++) {
			name = deviceLogParams[i].trim();

			for (Param p : params) {
				if (name.equals(p.getName())) {
					value = p.getValue();
				}
			}

			// A blank value takes the default at the same index, or "" when there are fewer
			// defaults than names. For example, names "a,b" with defaults "x" and neither param
			// sent give a="x" and b="".
			if (StringUtils.isBlank(value)) {
				try {
					value = deviceLogDefaults[i].trim();
				} catch (Exception e) {
					value = "";
				}
			}
			deviceLog.addAdditionalLogContext(name, value);
			// Reset so a value found for one name is not reused for the next.
			value = null;
		}
	}

}
