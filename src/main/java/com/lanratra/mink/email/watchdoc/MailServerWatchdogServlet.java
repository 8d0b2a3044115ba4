/*
 * Runs a background thread that periodically checks configured IMAP mail accounts and reports slow
 * or failed checks to a pluggable executor class. init starts the thread unless it is disabled or
 * the profile does not match. service lets an HTTP caller pause or resume checks and returns a
 * status report. destroy stops the thread through the shared volatile continueToExecute flag plus
 * an interrupt. The outer execute(Map) has the public signature that executeExternalClass looks up
 * by reflection, and it only logs the parameters it receives.
 */
package com.lanratra.mink.email.watchdoc;

import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.dao.UserInfoMgr;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.email.contents.EmailItem;
import com.lanratra.mink.email.server.MinkImapServer;
import com.lanratra.mink.email.server.MinkMailServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mail server watchdog.
 */
public class MailServerWatchdogServlet extends HttpServlet {
		
	private static final long serialVersionUID = 8338734355030720229L;
	private final static Logger log = LoggerFactory.getLogger("MailServerWatchdog");
	
	/**
	 * Stays null when the watchdog is disabled or the profile does not match, so service and
	 * destroy must check it before use.
	 */
	private MailServerWatchdog watchdog = null;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		if (log.isTraceEnabled()) log.trace("MailServerWatchdogServlet.init() is called.");
		
		super.init(config);
		
		// Either source can disable the watchdog on its own, and both default to false.
		boolean disabledWatchdogCongirured = MinkConfig.getConfig().getBoolean("mailserver.watchdog.disabled", false);
		boolean disabledWatchdogSystem = Boolean.parseBoolean(System.getProperty("mailserver.watchdog.disabled", "false"));
		if (disabledWatchdogCongirured || disabledWatchdogSystem) {
			// disable Watchdog
			if (log.isWarnEnabled()) log.warn("MailServerWatchdog is not enabled. Check 'mailserver.watchdog.disabled' configuration or '-Dmailserver.watchdog.disabled' system property.");
			return;
		}
		
		String minkProfile = System.getProperty("mink.profile");
		String watchdogProfile = MinkConfig.getConfig().get("mailserver.watchdog.profile");
		// The thread starts when either profile is blank or the two match ignoring case. For
		// example, "prod" and "PROD" start it, while "prod" and "dev" do not.
		if (!StringUtils.isBlank(minkProfile) && !StringUtils.isBlank(watchdogProfile) && !minkProfile.equalsIgnoreCase(watchdogProfile)) {
			if (log.isInfoEnabled()) log.info("MailServerWatchdog is not started. -Dmink.profile={}, mailserver.watchdog.profile={}", minkProfile, watchdogProfile);
		} else {
			watchdog = new MailServerWatchdog();
			watchdog.start();
		}
	}
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (log.isTraceEnabled()) log.trace("MailServerWatchdogServlet.service() is called.");

		if (watchdog != null) {
			// Only "pause" and "start", in any case, change the status. Any other value, or no cmd
			// at all, just returns the status report.
			String cmd = request.getParameter("cmd");
			if ("pause".equalsIgnoreCase(cmd)) {
				watchdog.setStatus("paused");
			} else if ("start".equalsIgnoreCase(cmd)) {
				watchdog.setStatus("started");
			} 

			response.getWriter().write(watchdog.printStatus());
		} else {
			response.getWriter().write("Watchdog is not initialized...");
		}
	}
	
	@Override
	public void destroy() {
		if (watchdog != null) {
			// The flag is cleared before the interrupt. The interrupted sleep in run only logs and
			// carries on, so the loop ends at the while (continueToExecute) check.
			watchdog.continueToExecute = false;
			watchdog.interrupt();
			try {
				// Waits at most the watchdog's timeout in ms (10000 by default) for the thread to
				// finish.
				watchdog.join(watchdog.timeout);
			} catch (InterruptedException e) {
				// Restores this thread's interrupt flag, which catching InterruptedException had
				// cleared.
				Thread.currentThread().interrupt();
			}
		}
		
		super.destroy();
	}
	
	
	/**
	 * Mail server watchdog thread class.
	 */
	static public class MailServerWatchdog extends Thread {
	
		/**
		 * 300000 ms. It is used as the default for both the initial delay and the round interval.
		 */
		private static final int defaultTimeInterval = 60 * 5 * 1000;  // 5 minutes
		
		/**
		 * These settings are read once, when the thread object is constructed, so later config
		 * changes need a new watchdog.
		 */
		private int startAfter = MinkConfig.getConfig().getInt("mailserver.watchdog.startAfter", defaultTimeInterval);
		private int interval = MinkConfig.getConfig().getInt("mailserver.watchdog.interval", defaultTimeInterval);
		private int timeout = MinkConfig.getConfig().getInt("mailserver.watchdog.timeout", 10 * 1000);  // 10 sec
		private String executor = MinkConfig.getConfig().get("mailserver.watchdog.executor");
		
		/**
		 * Throttling for the executor: once more than continuedAlertLimit calls fall within
		 * continuedAlertPeriod ms, calls are suppressed for restContinuedAlert ms.
		 */
		private int continuedAlertLimit = MinkConfig.getConfig().getInt("mailserver.watchdog.executor.continuedAlertLimit", 5);
		private int continuedAlertPeriod = MinkConfig.getConfig().getInt("mailserver.watchdog.executor.continuedAlertPeriod", 60 * 1000);  // 1 minute
		private int restContinuedAlert = MinkConfig.getConfig().getInt("mailserver.watchdog.executor.restContinuedAlert", 60 * 1000);  // 1 minute
		
		/**
		 * Servers are numbered 1..serverCount, and each one's settings live under
		 * mailserver.watchdog.serverN.*.
		 */
		private int serverCount = MinkConfig.getConfig().getInt("mailserver.watchdog.serverCount", 4);
		/**
		 * These are set by the run loop and read by printStatus. They stay 0 until the matching
		 * point is reached.
		 */
		private long initTime = 0l;
		private long firstExecuteTime = 0l;
		private long lastExecutedTime = 0l;
		private long executedCount = 0l;
		
		/**
		 * Volatile so that a write from destroy on a servlet thread is seen by the run loop.
		 */
		protected volatile boolean continueToExecute = true;
		
		/**
		 * Any value other than "started" (ignoring case) is treated as paused.
		 */
		private volatile String status = "started";
		private volatile long statusChangedTime = System.currentTimeMillis();
		
		/**
		 * Holds the times at which the executor was called. Only the run thread touches this list
		 * and executorRestingStarted.
		 */
		private List<Long> executorTimeLog = new ArrayList<>();
		/**
		 * A value of 0 means not resting. Otherwise it holds the time the rest period began.
		 */
		private long executorRestingStarted = 0;
		
		@Override
		public void run() {
			if (log.isTraceEnabled()) log.trace("MailServerWatchdog.run() is called.");
			
			if (log.isDebugEnabled()) log.debug("startAfter={}, interval={}, timeout={}, executor={}, serverCount={}", startAfter, interval, timeout, executor, serverCount);
			
			initTime = System.currentTimeMillis();
			
			// time to start
			try {
				if (log.isInfoEnabled()) log.info("Waitting for {} to start watchdog...", startAfter);
				// If this sleep is interrupted, a warning is logged and the code falls through, so
				// the flag check below decides whether to start at all.
				Thread.sleep(startAfter);
			} catch (InterruptedException e) {
				if (log.isWarnEnabled()) log.warn("Can not sleep for startAfter({})", startAfter, e);
			}
			
			if (!continueToExecute) return;
			
			if (log.isInfoEnabled()) log.info("Now executing watchdog...");
			
			firstExecuteTime = System.currentTimeMillis();
			
			do {

				// Paused rounds skip the checks and do not increase executedCount, but they still
				// sleep for the interval.
				if ("started".equalsIgnoreCase(status)) {
					
					// The loop also tests continueToExecute, so a shutdown stops a round between
					// servers.
					for (int i = 0; i < serverCount && continueToExecute; i++) {
						long startTime = System.currentTimeMillis();
						boolean read = false;
						try {
							// An exception leaves read false, so the executor is triggered for
							// that server.
							read = checkEmailServer(i + 1);
						} catch (Exception e) {
							log.error("Execution error...", e);
						}
						long endTime = System.currentTimeMillis();
						long elapsed = endTime - startTime;
						if (log.isInfoEnabled()) log.info("Elapsed time of server {} is {} milli-seconds.", (i + 1), elapsed);
						
						// Triggers on slowness or failure. For example, with timeout 10000, a
						// check that succeeds but takes 12000 ms still triggers the executor.
						if (elapsed > timeout || !read) {
							executeExternalClass(i + 1, startTime, endTime, elapsed);
						}
					}
	
					executedCount++;
					lastExecutedTime = System.currentTimeMillis();
					
				} else {
					if (log.isInfoEnabled()) log.info("Paused at: {}", getDateTime(statusChangedTime));
				}

				// time to sleep
				try {
					// The full interval is slept after each round, however long the round itself
					// took.
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					if (log.isWarnEnabled()) log.warn("Can not sleep for interval({})", interval, e);
				}

			} while (continueToExecute);
		}

		/** False when the mail server could not be connected or its INBOX not read. */
		private boolean checkEmailServer(int serverNumber) {
			
			// Builds keys such as mailserver.watchdog.server2.address. userNo defaults to 0 when
			// unset.
			String address = MinkConfig.getConfig().get(new StringBuilder("mailserver.watchdog.server").append(serverNumber).append(".address").toString());
			long userNo = MinkConfig.getConfig().getInt(new StringBuilder("mailserver.watchdog.server").append(serverNumber).append(".userNo").toString(), 0);
			String emailPw = MinkConfig.getConfig().get(new StringBuilder("mailserver.watchdog.server").append(serverNumber).append(".emailPw").toString());
			
			if (log.isInfoEnabled()) log.info("Check INBOX of server={}, userNo={}, serverNumber={}", new Object[] {address, userNo, serverNumber});
			
			// An unconfigured slot counts as success, so it only triggers the executor if the
			// check was slow.
			if (StringUtils.isBlank(address)) {
				if (log.isWarnEnabled()) log.warn("No mail server address set for serverNumber {}", serverNumber);
				return true;
			}
			
			// Read EmailAccount information
			EmailAccount account = getAccountInfo(userNo, emailPw, address);
			
			if (log.isDebugEnabled()) log.debug("EmailAccount={}", account);
			
			// A failed account lookup also counts as success, not as a server failure.
			if (account == null) return true;
			
			// connect to mail server
			MinkMailServer mailServer = connectMailServer(account); 
			
			if (log.isDebugEnabled()) log.debug("MinkMailServer={}", mailServer);
			
			// A failed connection returns false, which triggers the executor.
			if (mailServer == null) return false;
			
			// read INBOX
			List<EmailItem> emails = null;
			try {
				// emails stays null if listing throws. close runs in either case, and the method
				// then returns false.
				emails = mailServer.listEmailInFolder("INBOX", 0, 20);
				
			} catch (Exception e) {
				log.error("Can not read emails from mailserver.", e);
			} finally {
				mailServer.close();
			}
			
			// End.
			if (log.isInfoEnabled()) log.info("Result email count={}", (emails == null) ? -1 : emails.size());
			// "Result email count" above logs -1 when listing failed.
			if (log.isDebugEnabled() && (emails != null)) {
				StringBuilder sb = new StringBuilder();
				for (EmailItem item : emails) {
					sb.append(item.getSubject()).append("\n");
				}
				log.debug("Result emails:\n=====\n{}=====", sb.toString());
			}
			return emails != null;
		}

	
		/**
		 * Loads the user's default account from the database, then overrides the password and
		 * inbound server with non-blank config values. Any exception from the bean lookup, the
		 * query or the setters yields null.
		 */
		private EmailAccount getAccountInfo(long userNo, String emailPw, String address) {
			EmailAccount account;
			try {
				UserInfoMgr userInfoMgr = ApplicationContextUtil.getBean("server.userInfoMgr", UserInfoMgr.class);
				
				// get account info from database.
				account = userInfoMgr.getDefaultEmailAccount(userNo);
				
				// set password, server address from configuration.
				if (StringUtils.isNotBlank(emailPw)) account.setMsPassword(emailPw);
				if (StringUtils.isNotBlank(address)) account.setInServer(address);
				
				return account;
				
			} catch (Exception e) {
				log.error("Can not read email account info from db.", e);
				return null;
			}
		}

		
		private MinkMailServer connectMailServer(EmailAccount account) {
			try {
				
				MinkMailServer mailServer = new MinkImapServer(account);
				// init runs before connect. Any exception from construction, init or connect
				// yields null.
				mailServer.init();
				mailServer.connect();

				return mailServer;
				
			} catch (Exception e) {
				log.error("Can not connect to email server.", e);
				
				return null;
			}
		}

		
		private void executeExternalClass(int serverNumber, long startTime, long endTime, long elapsed) {

			// While resting, or when the throttle has just tripped, the executor is skipped
			// entirely.
			if (observeExecutorTimeLog()) return;
			
			try {
				
				Map<String, Object> params = new HashMap<>();
				params.put("startAfter", startAfter);
				params.put("interval", interval);
				params.put("timeout", timeout);
				params.put("serverCount", serverCount);
				
				params.put("serverNumber", serverNumber);
				params.put("address", MinkConfig.getConfig().get(new StringBuilder("mailserver.watchdog.server").append(serverNumber).append(".address").toString()));
				params.put("userNo", MinkConfig.getConfig().getInt(new StringBuilder("mailserver.watchdog.server").append(serverNumber).append(".userNo").toString(), 0));
				params.put("emailPw", MinkConfig.getConfig().get(new StringBuilder("mailserver.watchdog.server").append(serverNumber).append(".emailPw").toString()));
				
				params.put("startTime", startTime);
				params.put("endTime", endTime);
				params.put("elapsed", elapsed);
				
				
				// The executor class needs a public no-arg constructor and a public execute(Map)
				// method. If executor is unset or invalid, the exception is caught and logged
				// here.
				Class<?> clz = Class.forName(executor);
				Object obj = clz.newInstance();
				Method m = clz.getMethod("execute", Map.class);
				m.invoke(obj, params);
				
			} catch (Exception e) {
				log.error("Can not execute external class. executor={}", executor, e);
			} finally {
				// The time is recorded even when the call failed, so failing calls also count
				// toward the throttle.
				executorTimeLog.add(System.currentTimeMillis());
			}
		}
		
		/**
		 * Returns true when the executor call should be suppressed. Example with limit 5 and
		 * period 60000: calls logged at 0, 10, 20, 30, 40 and 50 s give size 6 > 5 at 55 s.
		 * Because 0 + 60000 >= 55000, the log is cleared and a rest starts that lasts until 115 s.
		 */
		private boolean observeExecutorTimeLog() {
			long curTime = System.currentTimeMillis();
			
			if (executorRestingStarted > 0) {
				if (executorRestingStarted + restContinuedAlert > curTime) {
					if (log.isDebugEnabled()) log.debug("It is rest time...");
					return true;
				} 
				
				if (log.isDebugEnabled()) log.debug("Rest time is finished...");
				// The first call after the rest ends clears it and allows the executor call. The
				// log was already emptied when the rest began.
				executorRestingStarted = 0;
				return false;
			}
			
			if (executorTimeLog.size() <= continuedAlertLimit) return false;
			
			long startTime = executorTimeLog.get(0);
			if (startTime + continuedAlertPeriod >= curTime) {
				if (log.isDebugEnabled()) log.debug("Rest time is started...");
				executorRestingStarted = curTime;
				executorTimeLog.clear();
				return true;
			} else {
				// Otherwise only the oldest entry is dropped and the call is allowed, so the
				// window shrinks by one entry per call.
				executorTimeLog.remove(0);
				return false;
			}
		}
		
		
		
		/**
		 * The disabled, profile and per-server settings are re-read from config on every call,
		 * while the timing and throttle values are the thread's cached fields.
		 */
		public String printStatus() {
			StringBuilder sb = new StringBuilder("Mailserver Watchdog Configuration\n===== ===== =====\n");
			
			sb.append("mailserver.watchdog.disabled=").append(MinkConfig.getConfig().getBoolean("mailserver.watchdog.disabled", false)).append("\n");
			sb.append("-Dmailserver.watchdog.disabled=").append(System.getProperty("mailserver.watchdog.disabled", "false")).append("\n");
			
			sb.append("-Dmink.profile=").append(System.getProperty("mink.profile")).append("\n");
			sb.append("mailserver.watchdog.profile=").append(MinkConfig.getConfig().get("mailserver.watchdog.profile")).append("\n");

			sb.append("mailserver.watchdog.startAfter=").append(startAfter).append("\n");  
			sb.append("mailserver.watchdog.interval=").append(interval).append("\n");
			sb.append("mailserver.watchdog.timeout=").append(timeout).append("\n");
			sb.append("mailserver.watchdog.executor=").append(executor).append("\n");
			sb.append("mailserver.watchdog.executor.continuedAlertLimit=").append(continuedAlertLimit).append("\n");
			sb.append("mailserver.watchdog.executor.continuedAlertPeriod=").append(continuedAlertPeriod).append("\n");
			sb.append("mailserver.watchdog.executor.restContinuedAlert=").append(restContinuedAlert).append("\n");
			sb.append("mailserver.watchdog.serverCount=").append(serverCount).append("\n");
			
			for (int i = 0; i < serverCount; i++) {
				int serverNumber = i + 1;
				
				String keyAddress = new StringBuilder("mailserver.watchdog.server").append(serverNumber).append(".address").toString();
				String keyUserNo = new StringBuilder("mailserver.watchdog.server").append(serverNumber).append(".userNo").toString();
				String keyEmailPw = new StringBuilder("mailserver.watchdog.server").append(serverNumber).append(".emailPw").toString();
				
				sb.append(keyAddress).append("=").append(MinkConfig.getConfig().get(keyAddress)).append("\n");
				sb.append(keyUserNo).append("=").append(MinkConfig.getConfig().getInt(keyUserNo, 0)).append("\n"); 
				String emailPw = MinkConfig.getConfig().get(keyEmailPw);
				// A set password is shown as "****", and an unset one as "null".
				sb.append(keyEmailPw).append("=").append((emailPw == null) ? null : "****").append("\n"); 
			}
			
			sb.append("\n");
			sb.append("Current time: ").append(getDateTime(System.currentTimeMillis())).append("\n");
			sb.append("Watchdog init time: ").append(getDateTime(initTime)).append("\n");
			sb.append("Execution started time: ").append(getDateTime(firstExecuteTime)).append("\n");
			sb.append("Last execution time: ").append(getDateTime(lastExecutedTime)).append("\n");
			sb.append("Executed count: ").append(executedCount).append("\n");
			// The pause time is shown only when the status is not "started".
			if (!"started".equalsIgnoreCase(status)) {
				sb.append("Paused at: ").append(getDateTime(statusChangedTime)).append("\n");
			}
			
			return sb.toString();
		}
		
		private String getDateTime(long time) {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe,
			// and both the run thread and request threads call this method.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			return sdf.format(new Date(time));
		}
		
		protected void setStatus(String status) {
			// Both fields are volatile, so a reader on another thread can briefly see the new time
			// together with the old status.
			statusChangedTime = System.currentTimeMillis();
			this.status = status;
		}
	}
	
	
	/**
	 * Expects every key that executeExternalClass puts in the map. A missing key makes an unboxing
	 * cast throw NullPointerException. The int and long casts match the Integer and Long values
	 * stored there.
	 */
	public void execute(Map<String, Object> params) {
		int startAfter = (int) params.get("startAfter");
		int interval = (int) params.get("interval");
		int timeout = (int) params.get("timeout");
		int serverCount = (int) params.get("serverCount");
		
		int serverNumber = (int) params.get("serverNumber");
		String address = (String) params.get("address");
		int userNo = (int) params.get("userNo");
		String emailPw = (String) params.get("emailPw");
		
		long startTime = (long) params.get("startTime");
		long endTime = (long) params.get("endTime");
		long elapsed = (long) params.get("elapsed");
		
		if (log.isInfoEnabled()) {
			ToStringBuilder tsb = new ToStringBuilder(this);
			tsb.append("startAfter", startAfter);
			tsb.append("interval", interval);
			tsb.append("timeout", timeout);
			tsb.append("serverCount", serverCount);
			
			tsb.append("serverNumber", serverNumber);
			tsb.append("address", address);
			tsb.append("userNo", userNo);
			// the password itself is never written to the log
			tsb.append("emailPw", (emailPw == null) ? null : "****");
			
			tsb.append("startTime", startTime);
			tsb.append("endTime", endTime);
			tsb.append("elapsed", elapsed);
			
			// Writes the parameters at info level under the "SMS sender" label, with the password
			// masked.
			log.info("SMS sender: {}", tsb.toString());
		}
	}
}
