/*
 * Serves an older app-center web flow: a login page, a credential check, and a list of apps for
 * the logged-in user. The check handler writes login_userid and platformName into the HTTP
 * session, plus packageNm and projectNm on the legacy path, then redirects to the listing handler.
 * The listing handler reads those attributes back to build its app query. Until a check succeeds
 * in the session, the listing only shows the login page. The default login view name is read from
 * configuration once, when the class loads.
 */
package com.lanratra.mink.appcenter.old;

import com.lanratra.mink.asvc.dao.AppDao;
import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.commons.login.LegacyLogin;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class OldAppCenterController extends MultiActionController {

	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Default login view name, resolved once per class load; a missing or empty config value gives
	 * "wsMLogin".
	 */
	private static String loginJspFile;
	static {
		loginJspFile = MinkConfig.getConfig().get("mService.jsp.main.login");
		if(loginJspFile == null || "".equals(loginJspFile)) loginJspFile = "wsMLogin";
	}
	
	/**
	 * Login page
	 */
	 public ModelAndView oldMinkLoginM(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String projectNm = request.getParameter("projectNm");
		// A non-blank projectNm selects the per-project view "appcenter/old/<projectNm>Login" and
		// passes projectNm to it; otherwise the default view is used.
		if (StringUtils.isNotBlank(projectNm))
        	return new ModelAndView("appcenter/old/"+projectNm+"Login", "projectNm", projectNm);
		else
			return new ModelAndView("appcenter/old/"+loginJspFile);
	 }
	 
	 /**
	  * Login check
	  */
	 public ModelAndView oldMinkLogin_checkM(HttpServletRequest request, HttpServletResponse response) throws Exception {
		 String userid = request.getParameter("userid");
		 String platformName = request.getParameter("platformName");
		 String userpassword = request.getParameter("userpassword");
		 String packageNm = request.getParameter("packageNm");
		 String projectNm = request.getParameter("projectNm");

		 HttpSession session = request.getSession();
		 
		 String adminId = MinkConfig.getConfig().get("appcenter.old.admin.id");
		 String adminPassword = MinkConfig.getConfig().get("appcenter.old.admin.password");
		 // The admin path needs both config values non-blank; the id matches case-insensitively
		 // and the password exactly. It sets no packageNm, so the listing has no package filter
		 // unless the session already holds one.
		 if (StringUtils.isNoneBlank(adminId, adminPassword) && adminId.equalsIgnoreCase(userid) && adminPassword.equals(userpassword)) {
			 session.setAttribute("login_userid", userid);
			 session.setAttribute("platformName", platformName);
			 return new ModelAndView("redirect:oldSearchUsers.miaps");
		 } else
		 {
			 //기존 DB의 유저 테이블과 연동처리
			 String exLogin = MinkConfig.getConfig().get("mService.interface.login.processor");
			 User legacyUser = null;
			 if (StringUtils.isNotBlank(exLogin)) {
				 // exLogin names a Spring bean; its login reads the request itself and returns
				 // null for no match.
				 LegacyLogin legacyLogin = (LegacyLogin) ApplicationContextUtil.getBean(exLogin);
				 legacyUser = legacyLogin.login(request);
			 }
			 // without a LegacyLogin bean, or when it finds no one, the login fails
			 if (legacyUser == null) {
				 // Failed logins return to the login view with validUser=N, chosen by projectNm as
				 // on the login page.
				 if (StringUtils.isNotBlank(projectNm))
					 return new ModelAndView("appcenter/old/"+projectNm+"Login", "validUser", "N");
				 else
					 return new ModelAndView("appcenter/old/"+loginJspFile, "validUser", "N");
			 }
			 
			 // The session user id comes from the kunnr request parameter, not from userid.
			 session.setAttribute("login_userid", request.getParameter("kunnr"));
			 session.setAttribute("platformName", platformName);
			 session.setAttribute("packageNm", packageNm);
			 session.setAttribute("projectNm", projectNm);
			 return new ModelAndView("redirect:oldSearchUsers.miaps");
		 }
	 }
	 
	/**
	 * AppStore Contoller Method
	 */
	public ModelAndView oldSearchUsers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		
		// Without login_userid in the session, the user is sent back to the login view, picked by
		// the session's projectNm.
		if (session.getAttribute("login_userid") == null) {
			String projectNm = (String)session.getAttribute("projectNm");
			if (StringUtils.isNotBlank(projectNm))
				return new ModelAndView("appcenter/old/"+projectNm+"Login", "validUser", "N");
			else
				return new ModelAndView("appcenter/old/"+loginJspFile, "validUser", "N");
		} else {
			ModelAndView modelAndView = new ModelAndView("appcenter/old/wsMMain");
			
			String userid = (String)session.getAttribute("login_userid");
			String platformCd = (String)session.getAttribute("platformName");
			String packageNm = (String)session.getAttribute("packageNm");

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("platformCd", platformCd); // 플랫폼 필터
			params.put("startRow", 1);
			// Rows 1 to 9999 fetch the whole result as a single page.
			params.put("endRow", 9999);
			// packageNm, set only by the legacy login path, narrows the list to that package.
			if (StringUtils.isNotBlank(packageNm)) {
				params.put("searchKey", "packageNm");
				params.put("searchValue", packageNm);
			}
			// The DAO bean is looked up on every request.
			AppDao appDao = ApplicationContextUtil.getBean("admincenter.appDao", AppDao.class);
			List<App> appList = appDao.searchSelectListAdmincenterApp(params);
			modelAndView.addObject("appInfoList", appList);
			
			modelAndView.addObject("login_userid", userid);
			modelAndView.addObject("platformCd", platformCd); // 플랫폼코드
			return modelAndView;
		}
	}
	
}
