/*
 * Serves the login, logout, main-page, error, download and helper endpoints under the /asvc and
 * /app prefixes, and offers static helpers that other code can call. A login request goes through
 * the user lookup and the password check, then setSessionLoginInfo puts the User in a fresh
 * session and writes an encrypted "_lu_" cookie. findUserFromCookie later decrypts that cookie to
 * rebuild the session user without a new login. For "admincenter" logins, both paths call
 * setAdditialLoginInfo to attach menus, boards, email accounts and groups to the User. The static
 * service fields let the static cookie path reach services, so it works only after Spring has
 * built this bean.
 */
package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.Board;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.asvc.dto.UserGroupMember;
import com.lanratra.mink.asvc.dto.UserRoleDelegate;
import com.lanratra.mink.asvc.service.AppService;
import com.lanratra.mink.asvc.service.BoardService;
import com.lanratra.mink.asvc.service.DeviceService;
import com.lanratra.mink.asvc.service.EmailAccountService;
import com.lanratra.mink.asvc.service.MenuAdminService;
import com.lanratra.mink.asvc.service.RoleGroupService;
import com.lanratra.mink.asvc.service.UserGroupService;
import com.lanratra.mink.asvc.service.UserRoleDelegateService;
import com.lanratra.mink.asvc.service.UserService;
import com.lanratra.mink.asvc.service.impl.AppServiceImpl;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.encryption.Sha256PasswordEncryptor;
import com.lanratra.mink.commons.login.LegacyLogin;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

@Component
@Controller
public class CommonController extends MultiActionController {

	/**
	 * Shared by the instance handlers and the static helpers setContentDisposition and
	 * findUserFromCookie's callees, so it is static.
	 */
	private static Logger logger = LoggerFactory.getLogger(CommonController.class);

	/**
	 * Instance services injected by bean name; the request handlers use these, while the static
	 * helpers use the static copies below.
	 */
	@Resource(name = "admincenter.boardService")
	private BoardService boardService;

	@Resource(name = "admincenter.userGroupService")
	private UserGroupService userGroupService;
	
	@Resource(name = "admincenter.userService")
	private UserService userService;

	@Resource(name = "admincenter.appService")
	private AppService appService;
	
	@Resource(name = "admincenter.deviceService")
	private DeviceService deviceService;
	
	@Resource(name = "admincenter.menuAdminService")
	private MenuAdminService menuAdminService;

	@Resource(name = "admincenter.userRoleDelegateService")
	private UserRoleDelegateService userRoleDelegateService;
	
	@Resource(name = "admincenter.emailAccountService")
	private EmailAccountService emailAccountService;
	
	@Resource(name = "admincenter.roleGroupService")
	private RoleGroupService roleGroupService;

	private static UserService userServiceStatic;
	private static BoardService boardServiceStatic;
	private static MenuAdminService menuAdminServiceStatic;
	private static EmailAccountService emailAccountServiceStatic;

	@Autowired
	public void setUserServiceStatic(UserService userServiceStatic) {
		CommonController.userServiceStatic = userServiceStatic;
	}
	@Autowired
	public void setBoardServiceStatic(BoardService boardServiceStatic) {
		CommonController.boardServiceStatic = boardServiceStatic;
	}
	@Autowired
	public void setMenuAdminServiceStatic(MenuAdminService menuAdminServiceStatic) {
		CommonController.menuAdminServiceStatic = menuAdminServiceStatic;
	}
	@Autowired
	public void setEmailAccountServiceStatic(EmailAccountService emailAccountServiceStatic) {
		CommonController.emailAccountServiceStatic = emailAccountServiceStatic;
	}

	/**
	 * Plain accessors for the injected services; nothing in this class calls them.
	 */
	public BoardService getBoardService() {
		return boardService;
	}

	public void setBoardService(BoardService boardService) {
		this.boardService = boardService;
	}

	public UserGroupService getUserGroupService() {
		return userGroupService;
	}

	public void setUserGroupService(UserGroupService userGroupService) {
		this.userGroupService = userGroupService;
	}

	public UserService getUserService() {
		return userService;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public AppService getAppService() {
		return appService;
	}

	public void setAppService(AppService appService) {
		this.appService = appService;
	}

	public DeviceService getDeviceService() {
		return deviceService;
	}

	public void setDeviceService(DeviceService deviceService) {
		this.deviceService = deviceService;
	}

	public MenuAdminService getMenuAdminService() {
		return menuAdminService;
	}

	public void setMenuAdminService(MenuAdminService menuAdminService) {
		this.menuAdminService = menuAdminService;
	}

	public UserRoleDelegateService getUserRoleDelegateService() {
		return userRoleDelegateService;
	}

	public void setUserRoleDelegateService(UserRoleDelegateService userRoleDelegateService) {
		this.userRoleDelegateService = userRoleDelegateService;
	}

	public EmailAccountService getEmailAccountService() {
		return emailAccountService;
	}

	public void setEmailAccountService(EmailAccountService emailAccountService) {
		this.emailAccountService = emailAccountService;
	}

	public RoleGroupService getRoleGroupService() {
		return roleGroupService;
	}

	public void setRoleGroupService(RoleGroupService roleGroupService) {
		this.roleGroupService = roleGroupService;
	}

	/**
	 * Returns the board menus, the login-user menus and the full menu list for the ids given as
	 * request parameters, rendered by the "jsonReport" view. It builds the same query keys that
	 * setAdditialLoginInfo builds from a logged-in User.
	 */
	@RequestMapping(value="/asvc/common/commonBoardMenuList.miaps")
	public ModelAndView commonBoardMenuList(HttpServletRequest request, HttpServletResponse response
											) throws Exception 	{

		logger.debug("\n### {}.boardMenuList() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("jsonReport");

		// query param
		Map<String, Object> params = new HashMap<>();
		
		// Missing parameters stay null in the map; the service queries receive them as null.
		String userId = request.getParameter("userId");
		String userNo = request.getParameter("userNo");
		String grpId = request.getParameter("grpId");
		String upGrpId = request.getParameter("upGrpId");
		String roleGrpId = request.getParameter("roleGrpId");
		
		params.put("userId"			, userId);
		params.put("userNo"			, userNo);
		params.put("grpId"			, grpId);
		params.put("upGrpId"		, upGrpId);
		// roleGrpId arrives comma-separated and is turned into a list, e.g. "R1,R2" becomes
		// ["R1","R2"]; a blank value becomes null rather than an empty list.
		params.put("roleGrpId"		, StringUtils.isBlank(roleGrpId) ? null : Arrays.asList(roleGrpId.split(",")));
		
		// Board Menu 조회
		List<Board> boardMenuLIst = boardService.searchSelectListAdmincenterBoardMenu(params);
		logger.debug("   boardMenuLIst size : {} ", boardMenuLIst.size());

		// Miaps Menu 조회(loginUser용)
		List<Menu> menuList = menuAdminService.selectListAdmincenterMenuAdminLoginUserMenu(params);
		logger.debug("   menuList size : {} ", menuList.size());
		
		// Miaps Menu 전체 조회
		Menu menu = new Menu();
		List<Menu> menuAllList = menuAdminService.searchSelectListAdmincenterMenuAdminAll(menu);
		logger.debug("   menuAllList size : {} ", menuAllList.size());
		
		mv.addObject("boardMenuLIst"	, boardMenuLIst);
		mv.addObject("boardMenuLIstSize", boardMenuLIst.size());
		mv.addObject("menuList"			, menuList);
		mv.addObject("menuAllList"		, menuAllList);
		
		logger.debug("### {}.boardMenuList() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 로그인화면
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/common/commonLoginView.miaps")
	public ModelAndView commonLoginView( HttpServletRequest request
							, HttpServletResponse response
							) throws Exception {

		logger.debug("\n### {}.commonLoginView() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("asvc/common/commonLoginView");

		// When the group-select method is unset or "top_group", the page also gets the top-level
		// user groups so the user can pick one; any other value skips that query.
		String loginMethod = MinkConfig.getConfig().get("miaps.login.group_select_method");
		mv.addObject("loginMethod", loginMethod);
        if( loginMethod == null || "top_group".equals( loginMethod ) )	{
    		List<UserGroup> userGroupTopList = userGroupService.searchSelectListAdmincenterUserGroupTop();
    		mv.addObject("userGroupTopList", userGroupTopList);
        }

        String cr = MinkConfig.getConfig().get("admin.jsp.login.copyright");
        int idx = 0;
        if( (idx = cr.indexOf( "2008" )) > -1 ) {
        	Calendar cal = Calendar.getInstance();	
        	cr = cr.substring(0, idx + 4) + "-" + cal.get(Calendar.YEAR) + cr.substring(idx + 4);
        }
        mv.addObject("copyright", cr);
        
		logger.debug("### {}.commonLoginView() End ###", getClass().getName());
		return mv;
	}

    /**
     * Ends the session and erases the login cookie, then redirects to the app login view when home
     * is "app" (any case), otherwise to the admin login view.
     */
    @RequestMapping(value = "/asvc/common/commonLogout.miaps")
    public ModelAndView commonLogout( HttpServletRequest request
                            , HttpServletResponse response
                            ) throws Exception {

        logger.debug("\n### {}.commonLogout() Start ###", getClass().getName());
        
        String home = request.getParameter("home");

        // getSession() here creates a session if none exists, so invalidate always has one to act
        // on.
        request.getSession().invalidate();
        
        // erase login user cookie info
        Cookie cookie = new Cookie("_lu_", "");
        // A zero max age with the same path used in setSessionLoginInfo tells the browser to
        // delete the cookie; a different path would leave the old cookie in place.
        cookie.setMaxAge(0);
        cookie.setPath(request.getContextPath() + "/");
        response.addCookie(cookie);
        
        ModelAndView mv;
        // home is read before the session is invalidated; it is a request parameter, so it does
        // not depend on the session.
        if( "app".equalsIgnoreCase( home ) )
        	mv = new ModelAndView("redirect:/app/common/commonAppLoginView.miaps?");
        else
        	mv = new ModelAndView("redirect:commonLoginView.miaps?");

        logger.debug("### {}.commonLogout() End ###", getClass().getName());
        return mv;
    }
	
	/**
	 * Admin login. The first error found is kept in errorMsg/errCode: each later check sets them
	 * only while errorMsg is still empty. Success needs an empty errorMsg and a found User with a
	 * userNo; then menus are attached, the failure count is reset and the session is set, and the
	 * client is redirected to the main view. Otherwise the request is forwarded back to the login
	 * view with the message, code, the entered user (password blanked) and grpNaviList.
	 */
	@RequestMapping(value="/asvc/common/commonLoginUserWelcome.miaps")
	public ModelAndView commonLoginUserWelcome(HttpServletRequest request, HttpServletResponse response,
			User user) throws Exception 	{

		logger.debug("\n### {}.commonLoginUserWelcome() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("redirect:commonMainView.miaps?");
		
        // When this key names a bean, that LegacyLogin does the authentication and the local
        // password check below is skipped.
        String exLogin = MinkConfig.getConfig().get("interface.login.processor");

		String errCode = "";
		String errorMsg = "";
		User legacyUser = null;
		User login = null;
		// Keeps the user as submitted, because user may be replaced by the legacy result (possibly
		// null) and the failure view still needs the entered values.
		User tempUser = user;
		List<UserGroup> grpNaviList = new ArrayList<UserGroup>();
		
        if( StringUtils.isNotBlank(exLogin) )
		{
			// The bean is looked up by the configured name on every login and cast to LegacyLogin;
			// a bean of another type throws ClassCastException.
			LegacyLogin legacyLogin = (LegacyLogin)ApplicationContextUtil.getBean(exLogin);
			legacyUser = legacyLogin.login( user );
			// A null legacy result sets the generic failure message and nulls user, so the whole
			// lookup block is skipped and the request falls through to the failure branch.
			if( legacyUser == null && "".equals( errorMsg ) )
				errorMsg = MessageUtil.getMessage("mink.message.login.fail");
			user= legacyUser;
		}
		
		// grpNaviList is handed to the lookup and later passed to the failure view.
		if( user != null ) {

			// 로그인 사용자 조회
			List<User> userList = userService.selectAdmincenterUserInfo(user, grpNaviList);

            // Used only as the prefix of error messages; a blank id shows the literal "ID".
            String userId = StringUtils.isBlank( user.getUserId() ) ? "ID" : user.getUserId();
			
			// 사용자 정보 획득
			if (userList != null && userList.size() >= 1) {
				// 2인 이상
				if (1 < userList.size() )
				{
					// More than one matching row means the id exists in several groups; the user
					// must choose a group, reported as ERR_USER_DUPLICATION.
					if( "".equals( errorMsg ) ) {
						errorMsg = new StringBuilder( userId ).append(MessageUtil.getMessage("mink.alert.selectyourgroup")).toString();
						errCode = "ERR_USER_DUPLICATION";
					}
				}
				// 1인
				else
				{
					// Exactly one match; it becomes login, even if a later check fails, so the
					// checks below read its flags.
					login = userList.get(0);
					// 삭제된 사용자 처리
					if ("Y".equals(login.getDeleteYn())) {
						if( "".equals( errorMsg ) ) {
							errorMsg = new StringBuilder( userId ).append(MessageUtil.getMessage("mink.alert.deleted")).toString();
							errCode = "ERR_USER_DELETED";
						}
					}
					else if( StringUtils.isBlank( exLogin ) )
					{
						// DB 에 저장된 패스워드
						String dbPwd = login.getUserPw();
						String userPwd = user.getUserPw();
						// A null failure count counts as zero.
						int passCnt = login.getPassCnt() == null ? 0 : login.getPassCnt().intValue();
						
						// authenticate 
						if( legacyUser == null && StringUtils.isNotBlank( dbPwd ) )
						{
							// legacyUser is always null on this branch because exLogin is blank; a
							// blank stored password skips the comparison entirely.
							String secureLogin = MinkConfig.getConfig().get("miaps.web.secure.login");
							// 로그인 실패 횟수 5회 이상
							if( passCnt >= 5) {
								// Five or more recorded failures lock the account; this overwrites
								// errorMsg without the empty check and does not compare the
								// password at all.
								errorMsg = MessageUtil.getMessage("mink.message.login.fail.passcnt_over");
								errCode = "ERR_PASSCNT_OVER";
							}
							// 평문 패스워드를 서버에서 암호화하여 비교
							else if( secureLogin == null || "N".equalsIgnoreCase( secureLogin ) ) {
								// Secure login unset or "N": the plain password from the form is
								// encrypted with the login encryptor and compared with the stored
								// value. On mismatch the failure count is raised by one.
								String usrEncPwd = MinkConfig.getConfig().getLoginPasswordEncryptorObject().encrypt( userPwd );

								if( !usrEncPwd.equals( dbPwd ) ) 
								{
									if( "".equals( errorMsg ) ) {
										errorMsg = MessageUtil.getMessage("mink.message.login.fail");
										errCode = "ERR_INVALID_PW";
									}
									userService.updateAdmincenterUserPwCntPlus1( login );
								}
							}
							// 패스워드를 클라이언트에서 암호화로 전달받는 경우
							else
							{
								// Secure login on: the client sends a SHA-256 hex value. If the
								// login encryptor is itself the SHA-256 one, the stored value is
								// already that hash and is compared directly; otherwise the stored
								// value is decrypted and hashed to hex before comparing.
								if( MinkConfig.getConfig().getLoginPasswordEncryptorObject() instanceof Sha256PasswordEncryptor )
								{
									// 이미 sha 암호화된 사용자 패스워드이므로 DB 패스워드와 직접 비교
									if( !userPwd.equals( dbPwd ) ) 
									{
										if( "".equals( errorMsg ) ) {
											errorMsg = MessageUtil.getMessage("mink.message.login.fail");
											errCode = "ERR_INVALID_PW";
										}
										userService.updateAdmincenterUserPwCntPlus1( login );
									}
								}
								else
								{
									// DB비밀번호 디코딩
									String dbDecPwd = 	MinkConfig.getConfig().getLoginPasswordEncryptorObject().decrypt( dbPwd );
									// DB비밀번호 sha 인코딩
									Sha256PasswordEncryptor shaPwdEncObj =  (Sha256PasswordEncryptor)ApplicationContextUtil.getBean("sha256PasswordEncryptor", PasswordEncryptor.class);
									// encryptHex of the decrypted stored password must produce the
									// same text the client sent, including letter case, for the
									// equals check to pass.
									String dbEncPwd = shaPwdEncObj.encryptHex( dbDecPwd );

									if( !userPwd.equals( dbEncPwd ) ) 
									{
										if( "".equals( errorMsg ) ) {
											errorMsg = MessageUtil.getMessage("mink.message.login.fail");
											errCode = "ERR_INVALID_PW";
										}
										userService.updateAdmincenterUserPwCntPlus1( login );
									}
								}
							}
						}
					} 
					
					// Runs even after a failed password check; the error stays set, so these role
					// and delegation values only matter on success.
					Map<String, Object> params = new HashMap<String, Object>();
					
					String memId = String.valueOf(login.getUserNo());
					params.put("memId", memId);
					// Each row's roleGrpId is turned into text with String.valueOf, so a null
					// column becomes the text "null". With no rows the User's role list is left as
					// the lookup returned it.
					List<CaseInsensitiveMap<String, Object>> resultMap = roleGroupService.getRoleGrpIdList(params);
					
					if(resultMap.size() > 0)
					{
						List<String> roleGrpIds = new ArrayList<String>();
						for(int i=0;i< resultMap.size();i++ )
						{
							roleGrpIds.add( String.valueOf(resultMap.get(i).get("roleGrpId")) );
						}
						login.setRoleGrpIdList(roleGrpIds);
					}
				
					// Looks up a role delegation in progress for this user and stores it on the
					// User whatever it is, including null.
					UserRoleDelegate userRoleDelegate = userRoleDelegateService.getSelectAdmincenterUserRoleDelegateDelegUserInProgress(login);
					login.setUserRoleDelegate(userRoleDelegate);
					logger.debug("   userRoleDelegate : {} ", userRoleDelegate);
					
					// A delegation with an id makes the delegating user's rights apply: that user
					// is read by userNo and, if not deleted and the login user is not an admin,
					// their admin level is copied.
					if (userRoleDelegate != null && userRoleDelegate.getDelegId() != null) {
						User delegUser = new User();
						delegUser.setUserNo(userRoleDelegate.getUserNo());
						List<User> delegUserList = userService.selectAdmincenterUserInfo(delegUser, null);
						logger.debug("   delegUserList size : {} ", delegUserList.size());
						if (delegUserList != null && delegUserList.size() > 0) {
							// Only the first row of the delegating user's lookup is used.
							delegUser = delegUserList.get(0);
							
							// 사용자 상태가 정상이고 대상자가 관리자가 아닌 경우
							if ("N".equals(delegUser.getDeleteYn()) && "N".equals(login.getAdminYn())) {
								// 대상자가 전체 관리자인 경우 
								if ("Y".equals(delegUser.getAdminYn())) {
									// preAdminYn "N" records that the user was not an admin before
									// the delegation raised adminYn to "Y".
									login.setPreAdminYn("N");
									login.setAdminYn("Y");
								}
								// 대상자가 해당 그룹 관리자인 경우 
								else if (delegUser.getUserGroupMember() != null && "Y".equals(delegUser.getUserGroupMember().getAdminYn())
										&& login.getUserGroupMember() != null && "N".equals(login.getUserGroupMember().getAdminYn())) {
									// Group-admin rights are copied only when the delegator is a
									// group admin and the login user has a group membership that
									// is not.
									login.getUserGroupMember().setPreAdminYn("N");
									login.getUserGroupMember().setAdminYn("Y");
								}

							}
						}
					}
					
					// 관리자가 아닌 사용자인 경우
					if( "N".equals( login.getAdminYn() ) ) {
						// Access check after delegation: a non-admin ("N") needs a group
						// membership with group-admin "Y"; other adminYn values skip this check.
						if( login.getUserGroupMember() == null ) {
							if( "".equals( errorMsg ) ) {
								errorMsg = new StringBuilder( userId ).append(MessageUtil.getMessage("mink.alert.access.noown")).toString();
								errCode = "ERR_NO_ACCESS_AUTHORITY";
							}
						} 
						else {
							// 그룹 관리자가 아닌 경우
							if( "N".equals( login.getUserGroupMember().getAdminYn() ) ) {
								if( "".equals( errorMsg ) ) {
									errorMsg = new StringBuilder( userId ).append(MessageUtil.getMessage("mink.alert.access.generaluser")).toString();
									errCode = "ERR_NO_ACCESS_AUTHORITY";
								}
							}
						}
					}
				}
			} else {
				// 아이디를 찾을 수 없음
				if("".equals( errorMsg )) {
					// No matching row: reported with the same generic message as a wrong password,
					// but with the code ERR_USER_NOT_EXIST.
					errorMsg = MessageUtil.getMessage("mink.message.login.fail");
					errCode = "ERR_USER_NOT_EXIST";
				}
			}
		}
		// Success needs all three: no message set, a User found and a userNo; a deleted user, a
		// locked account or a failed password each leave errorMsg filled.
		if( StringUtils.isBlank( errorMsg ) && login != null && login.getUserNo() != null  )
		{
			// 시작화면 정보조회
			setAdditialLoginInfo(login, boardService, menuAdminService, emailAccountService, userService, logger);
			
			// session에 로그인 정보를 담는다.
			userService.updateAdmincenterUserPwCntInit( login );
			// The failure count is reset before the session is set; the session then holds the
			// login object with its menus already attached.
			setSessionLoginInfo(request, response, login, "admincenter");
		} else {
			// The password is cleared so the forwarded login page never gets it back.
			tempUser.setUserPw("");
			mv = new ModelAndView("forward:commonLoginView.miaps?");
			mv.addObject("msg", errorMsg);
			mv.addObject("errCode", errCode);
			mv.addObject("user", tempUser);
			mv.addObject("grpNaviList", grpNaviList);
		}
		logger.debug("   User : {}", user);
		logger.debug("   login : {}", login);
		logger.debug("### {}.commonLoginUserWelcome() End ###", getClass().getName());
		
		return mv;
	}


	/**
	 * Attaches boards, menus, a menu string, email accounts and groups to the User. Called by the
	 * admin login and by findUserFromCookie, so both see the same data; services are passed in
	 * because the cookie path is static.
	 */
	private static void setAdditialLoginInfo(User login, BoardService boardService, MenuAdminService menuAdminService, 
											EmailAccountService emailAccountService, UserService userService, 
											Logger logger) throws Exception 	{
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId"			, login.getUserId());
		params.put("userNo"			, login.getUserNo());
		// Group ids are added only when the User has a group and the id is not blank; otherwise
		// the key is absent rather than null.
		if(login.getUserGroup() != null && StringUtils.isNotBlank(login.getUserGroup().getGrpId())) {
			params.put("grpId"			, login.getUserGroup().getGrpId());
		}
		if(login.getUserGroup() != null && StringUtils.isNotBlank(login.getUserGroup().getUpGrpId())) {
			params.put("upGrpId"		, login.getUserGroup().getUpGrpId());
		}
		if(login.getRoleGrpIdList() != null)
		{
			params.put("roleGrpId"		, login.getRoleGrpIdList());
		}		

		// Board Menu 조회
		List<Board> boardMenuLIst = boardService.searchSelectListAdmincenterBoardMenu(params);
		login.setBoardMenuList(boardMenuLIst);
		logger.debug("   boardMenuLIst size : {} ", boardMenuLIst.size());

		// Miaps Menu 조회(loginUser용)
		List<Menu> menuList = menuAdminService.selectListAdmincenterMenuAdminLoginUserMenu(params);
		login.setMenuList(menuList);
		logger.debug("   menuList size : {} ", menuList.size());
		
		// Miaps Menu 전체 조회
		List<Menu> menuAllList = menuAdminService.searchSelectListAdmincenterMenuAdminAll(new Menu());
		login.setMenuAllList(menuAllList);
		logger.debug("   menuAllList size : {} ", menuAllList.size());
		
		// An admin with no menus assigned gets the full menu list instead, so the left menu is
		// never empty for admins.
		if( "Y".equals( login.getAdminYn() ) ) {
			if( menuList == null || menuList.size() < 1 )
			{
				login.setMenuList( menuAllList );
				logger.debug("   menuList size : 0 ==> menuAllList size : {} ", menuAllList.size());
			}
		}
		
		// Left Menu String 만들기
		login.setMenuListString( setUserMenuNumber(login) );
		
		// Email Account 조회
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userNo", login.getUserNo());
		List<EmailAccount> emailAccountList = emailAccountService.searchSelectListAdmincenterEmailAccount(map);
		login.setEmailAccountList(emailAccountList);
		logger.debug("   emailAccountList size : {} ", emailAccountList.size());
		
		// The User itself is the query argument, so its ids as set above decide the groups
		// returned.
		List<UserGroup> userGroupList = userService.selectAdmincenterUserGroupMulti(login);
		login.setUserGroupList(userGroupList);
		logger.debug("   userGroupList size : {} ", userGroupList.size());
	}
	
	/**
	 * Builds a "name:position" string from the top-level menus (upMenuId "0") in list order,
	 * joined by "^". The name is the third segment of the menu URL split on "/": for
	 * "/asvc/app/appList.miaps" the parts are "", "asvc", "app", "appList.miaps", so two such
	 * menus give "app:1^user:2".
	 */
	public static String setUserMenuNumber(User login){
		
		List<Menu> tmpMenuList = login.getMenuList();
		int idx = 1;
		StringBuilder tmpList = new StringBuilder();
		for(Menu mList : tmpMenuList ){
			if("0".equals(mList.getUpMenuId())) {
				// A top-level menu URL with fewer than three segments throws
				// ArrayIndexOutOfBoundsException, and a null URL or a null menu list throws
				// NullPointerException.
				String[] tmpMenuUrl = mList.getMenuUrl().split("/");
				if( idx > 1 )
					tmpList.append("^");
				// idx counts only top-level menus, so sub-menus do not use up positions.
				tmpList.append(tmpMenuUrl[2]).append(":").append(idx);
				idx++;
			}
		}
		return tmpList.toString();
	}
	
	/**
	 * First step of password recovery: finds the user and returns the decrypted password question
	 * with the identifying fields cleared. With several or no matches, an empty User is returned
	 * with a message instead.
	 */
	@RequestMapping(value="/asvc/common/commonLoginUserSearchUserPw.miaps")
	public ModelAndView commonLoginUserSearchUserPw(HttpServletRequest request, HttpServletResponse response,
			User user) throws Exception 	{

		logger.debug("\n### {}.commonLoginUserSearchUserPw() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("jsonReport");
		
		User result = new User();
		String msg = "";

		List<UserGroup> grpNaviList = new ArrayList<UserGroup>();
		
		// 로그인 사용자 조회
		List<User> userList = userService.selectAdmincenterUserInfo(user, grpNaviList);

		// String.valueOf turns a null user id into the text "null" in the message.
		if (userList != null && userList.size() >= 1) {
			if (1 < userList.size()) {
				msg = new StringBuilder( String.valueOf( user.getUserId() ) ).append(MessageUtil.getMessage("mink.alert.selectgroup")).toString();
			} else {
				// 사용자 정보 획득
				result = userList.get(0);
			}
		} else {
			msg = new StringBuilder( String.valueOf( user.getUserId() ) ).append(MessageUtil.getMessage("mink.alert.nothing")).toString();
		}

		// The question is stored encrypted with the general password encryptor, not the login
		// encryptor, and is decrypted only when present.
		if( result.getPassQuest() != null && !"".equals( result.getPassQuest() ) ) {
			String decPwdQuest = MinkConfig.getConfig().getPasswordEncryptorObject().decrypt(result.getPassQuest());	
			result.setPassQuest(decPwdQuest);			
		}
		
		// Identity, password, answer and group fields are nulled before the User goes into the
		// response, leaving mainly the question and user number.
		result.setUserId(null);
		result.setUserNm(null);
		result.setEmailAddr(null);
		result.setUserPw(null);
		result.setPassAnsw(null);
		if( result.getUserGroup() != null ) {
			result.getUserGroup().setGrpId(null);
			result.getUserGroup().setGrpNm(null);
			result.getUserGroup().setGrpNavigation(null);
		}

		mv.addObject("msg", msg);					// 결과메시지
		mv.addObject("loginUser", result);					// 사용자 정보

		logger.debug("   User : {}", user);		
		logger.debug("### {}.commonLoginUserSearchUserPw() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * Second step of password recovery: checks the submitted answer and, if right, stores a new
	 * password equal to the user's own id. Wrong answers raise the answer-failure count; five or
	 * more block the check.
	 */
	@RequestMapping(value="/asvc/common/commonLoginUserSearchUserPwUpdate.miaps")
	public ModelAndView commonLoginUserSearchUserPwUpdate(HttpServletRequest request, HttpServletResponse response,
			User user) throws Exception 	{

		logger.debug("\n### {}.commonLoginUserSearchUserPwUpdate() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("jsonReport");
		
		// The user is read by the userNo in the request; the password set next is the value the
		// update call receives.
		User loginUser = userService.getSelectAdmincenterUserByUserNo(user);
		loginUser.setUserPw(loginUser.getUserId());

		loginUser.setUpdNo( loginUser.getUserNo() );
		// A missing or empty answer returns result -1 without touching the failure count.
		if( user.getPassAnsw() != null && !"".equals( user.getPassAnsw() ) )
		{
			String inputEncPassAnsw = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt( user.getPassAnsw() );
			String dbEncPassAnsw = loginUser.getPassAnsw();
			int passAnsCnt = loginUser.getPassAnsCnt() == null ? 0 : loginUser.getPassAnsCnt().intValue();

			// The limit is checked before the comparison, so a locked user gets the over-limit
			// message even with the right answer.
			if( passAnsCnt >= 5 ) {
				mv.addObject("msg", MessageUtil.getMessage("mink.message.login.fail.passanscnt_over"));
				mv.addObject("result", -1);
				return mv;
			}
			// The input is encrypted and compared with the stored encrypted answer; on mismatch
			// the count is raised and stored before returning -1.
			if( !inputEncPassAnsw.equals( dbEncPassAnsw ) ) {
				loginUser.setPassAnsCnt( passAnsCnt + 1 );
				userService.updateAdmincenterUserPassAndCntPlus1(loginUser);
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.invalid.answer"));
				mv.addObject("result", -1);
				return mv;
 			}
			// The question and answer are decrypted before the update call, so the update receives
			// them as plain text.
			loginUser.setPassQuest( MinkConfig.getConfig().getPasswordEncryptorObject().decrypt( loginUser.getPassQuest() ) );
			loginUser.setPassAnsw( MinkConfig.getConfig().getPasswordEncryptorObject().decrypt( loginUser.getPassAnsw() ) );

			String z = "/^(?=.*\\d)(?=.*[~`!@#$%\\^&*()-])(?=.*[a-zA-Z]).{8,20}$/g";
				// 사용자 정보 
				int result = userService.updateAdmincenterUserPw(loginUser);
				// The message comes from MinkUtil.getResultMsg for the update result with the "U"
				// mode.
				String msg = MinkUtil.getResultMsg(result, "U");
				mv.addObject("msg", msg);					// 결과메시지
				mv.addObject("result", result);			// 결과값
				logger.debug("   result : {}", result);
		}
		else
		{
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.noanswer.quiz"));
			mv.addObject("result", -1);
			return mv;
		}

		logger.debug("   User : {}", user);
		logger.debug("   loginUser : {}", loginUser);		
		logger.debug("### {}.commonLoginUserSearchUserPwUpdate() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 메인 화면
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/common/commonMainView.miaps")
	public ModelAndView commonMainView( HttpServletRequest request
				, HttpServletResponse response
				) throws Exception {
		
		logger.debug("\n### {}.commonMainView() Start ###", getClass().getName());

		// Builds the dashboard: the first five listed apps, download counts per app and recent
		// device contacts, with package names replaced by mapped app names where a mapping exists.
		ModelAndView mv = new ModelAndView("asvc/common/commonMainView");

		// Search Condition
		Map<String, Object> params = new HashMap<>();
		
		// 메인화면 배포된 앱 목록 출력건수는 5개로 고정
		params.put("startRow", 1);
		// Rows 1 to 5 are fixed; the same params, including deviceMustHaveUserYN, also go to the
		// recent-contact query.
		params.put("endRow", 5);
		String deviceMustHaveUserYN = MinkConfig.getConfig().get("miaps.device_must_have_user.yn");
		logger.debug("   deviceMustHaveUserYN : {} ", deviceMustHaveUserYN);
		params.put("deviceMustHaveUserYN", deviceMustHaveUserYN);
		
		List<App> appList = appService.searchSelectListAdmincenterApp(params);

		List<App> appDownloadList = appService.selectAppDownloadCountStatistics();

		List<CaseInsensitiveMap<String, Object>> userDeviceRecentList = deviceService.selectRecentContactStatistics( params );
		
		// The package-to-app-name mapping comes from a static method of the service class, not
		// from the injected service.
		List<Map<String, String>> packageNameAppNmList = AppServiceImpl.getPackageNameAppNmList();
		// 최근 접속 단말 목록의 패키지명을 매핑된 앱명으로 변경하여 리스팅.
		for (CaseInsensitiveMap<String, Object> d : userDeviceRecentList) {
			// String.valueOf turns a missing PACKAGE_NM into the text "null", which then matches
			// no mapping.
			String PACKAGE_NM = String.valueOf(d.get("PACKAGE_NM"));
			// 매핑 정보가 등록되어 있으면 매핑테이블에 등록된 앱명으로 변경 
			for (Map<String, String> p : packageNameAppNmList) {
				String packageNm = p.get("packageNm");
				String appNm = p.get("appNm");
				if (PACKAGE_NM.equals(packageNm))
					PACKAGE_NM = appNm;
			}
			// The loop has no break, so every mapping is checked against the current value; each
			// row is written back in place in the list that goes to the view.
			d.put("PACKAGE_NM", PACKAGE_NM);
		}
		
		mv.addObject("appList", appList);
		mv.addObject("appDownloadList", appDownloadList);
		mv.addObject("userDeviceRecentList", userDeviceRecentList);
		if(appList != null)
			logger.debug("   appList size : {} ", appList.size());
		
		logger.debug("### {}.commonMainView() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * Shows an error page with the "exception" and "exceptionMessage" request attributes; the
	 * casts throw ClassCastException if those attributes hold other types.
	 */
	@RequestMapping(value = "/asvc/common/commonErrorView.miaps")
	public ModelAndView commonErrorView(HttpServletRequest request
			, HttpServletResponse response
			) throws Exception {
		
		logger.debug("\n### {}.commonErrorView() Start ###", getClass().getName());
		
		Exception exception = (Exception) request.getAttribute("exception");
		String exceptionMessage = (String) request.getAttribute("exceptionMessage");
		
		ModelAndView mv = new ModelAndView("asvc/common/commonErrorView");
		
		mv.addObject("exception", exception);
		mv.addObject("exceptionMessage", exceptionMessage);
		
		logger.debug("### {}.commonErrorView() End ###", getClass().getName());
		
		return mv;
	}
	
	
	// ============================================================
	// app
	// ============================================================

	@RequestMapping(value = "/app/common/commonAppLoginView.miaps")
	public ModelAndView commonAppLoginView(HttpServletRequest request, HttpServletResponse response) 
												throws Exception {

		logger.debug("\n### {}.commonAppLoginView() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("asvc/common/commonAppLoginView");

		String loginMethod = MinkConfig.getConfig().get("miaps.login.group_select_method");
		mv.addObject("loginMethod", loginMethod);
        if( loginMethod == null || "top_group".equals( loginMethod ) )	{
    		List<UserGroup> userGroupTopList = userGroupService.searchSelectListAdmincenterUserGroupTop();

    		mv.addObject("userGroupTopList", userGroupTopList);
        }

   		logger.debug("### {}.commonAppLoginView() End ###", getClass().getName());

		return mv;
	}

	/**
	 * App login. Follows the admin login's lookup, deleted check, lock and three password modes,
	 * but without role groups, delegation or the admin access check, and without menus. Success
	 * redirects to the app client list with platformCd, downUserNo and grpId; failure forwards
	 * back to the app login view.
	 */
	@RequestMapping(value="/app/common/commonAppLoginUserWelcome.miaps")
	public ModelAndView commonAppLoginUserWelcome(HttpServletRequest request, HttpServletResponse response,
			User user) throws Exception 	{

		logger.debug("\n### {}.commonAppLoginUserWelcome() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("redirect:../appClientListView.miaps?");
		// platformCd is added to both the success redirect and the failure forward, so it survives
		// either outcome.
		String platformCd = MinkUtil.nullToString(request.getParameter("platformCd"));
		mv.addObject("platformCd", platformCd);

        String exLogin = MinkConfig.getConfig().get("interface.login.processor");
		
		String errCode = "";
		String errorMsg = "";
		User legacyUser = null;
		User login = null;
		User tempUser = user;
		List<UserGroup> grpNaviList = new ArrayList<UserGroup>();

        if( StringUtils.isNotBlank(exLogin) )
		{
			// Same legacy processor handling as the admin login: a null result sets the failure
			// message and skips the lookup.
			LegacyLogin legacyLogin = (LegacyLogin)ApplicationContextUtil.getBean(exLogin);
			legacyUser = legacyLogin.login( user );
			if( legacyUser == null && "".equals( errorMsg ) )
				errorMsg = MessageUtil.getMessage("mink.message.login.fail");
			user= legacyUser;
		}
		
		if( user != null ) {
		
			// 로그인 사용자 조회
			List<User> userList = userService.selectAdmincenterUserInfo(user, grpNaviList);
	
            String userId = StringUtils.isBlank( user.getUserId() ) ? "ID" : user.getUserId();
			
			// 사용자 정보 획득
			if (userList != null && userList.size() >= 1 ) {
				// 2인 이상
				if (1 < userList.size() )
				{
					if( "".equals( errorMsg ) ) {
						errorMsg = new StringBuilder( userId ).append(MessageUtil.getMessage("mink.alert.selectgroupuser")).toString();
						errCode = "ERR_USER_DUPLICATION";
					}
				} else {
					// Unlike the admin login, later checks do not use login beyond the password
					// check, so any non-deleted user with a right password succeeds.
					login = userList.get(0);
					// 삭제된 사용자 처리
					if ("Y".equals(login.getDeleteYn())) {
						if( "".equals( errorMsg ) ) {
							errorMsg = new StringBuilder( userId ).append(MessageUtil.getMessage("mink.alert.deleted")).toString();
							errCode = "ERR_USER_DELETED";
						}
					}
					else if( StringUtils.isBlank( exLogin ) )
					{
						// DB 에 저장된 패스워드
						String dbPwd = login.getUserPw();
						String userPwd = user.getUserPw();
						
						// authenticate 
						if( legacyUser == null && StringUtils.isNotBlank( dbPwd ) )
						{
							String secureLogin = MinkConfig.getConfig().get("miaps.web.secure.login");
							// Here the failure count is read inside the password branch; the
							// five-failure lock works the same way as in the admin login.
							int passCnt = login.getPassCnt() == null ? 0 : login.getPassCnt().intValue();
							// 로그인 실패 횟수 5회 이상
							if( passCnt >= 5) {
								errorMsg = MessageUtil.getMessage("mink.message.login.fail.passcnt_over");
								errCode = "ERR_PASSCNT_OVER";
							}
							// 평문 패스워드를 서버에서 암호화하여 비교
							else if( secureLogin == null || "N".equalsIgnoreCase( secureLogin ) ) {
								String usrEncPwd = MinkConfig.getConfig().getLoginPasswordEncryptorObject().encrypt( userPwd );

								if( !usrEncPwd.equals( dbPwd ) ) 
								{
									if( "".equals( errorMsg ) ) {
										errorMsg = MessageUtil.getMessage("mink.message.login.fail");
										errCode = "ERR_INVALID_PW";
									}
									userService.updateAdmincenterUserPwCntPlus1( login );
								}
							}
							// 패스워드를 클라이언트에서 암호화로 전달받는 경우
							else
							{
								// Same three comparison modes as the admin login: server-side
								// encrypt, direct compare with a SHA-256 login encryptor, or
								// decrypt-then-hash.
								if( MinkConfig.getConfig().getLoginPasswordEncryptorObject() instanceof Sha256PasswordEncryptor )
								{
									// 이미 sha 암호화된 사용자 패스워드이므로 DB 패스워드와 직접 비교
									if( !userPwd.equals( dbPwd ) ) 
									{
										if( "".equals( errorMsg ) ) {
											errorMsg = MessageUtil.getMessage("mink.message.login.fail");
											errCode = "ERR_INVALID_PW";
										}
										userService.updateAdmincenterUserPwCntPlus1( login );
									}
								}
								else
								{
									// DB비밀번호 디코딩
									String dbDecPwd = 	MinkConfig.getConfig().getLoginPasswordEncryptorObject().decrypt( dbPwd );
									// DB비밀번호 sha 인코딩
									Sha256PasswordEncryptor shaPwdEncObj =  (Sha256PasswordEncryptor)ApplicationContextUtil.getBean("sha256PasswordEncryptor", PasswordEncryptor.class);
									String dbEncPwd = shaPwdEncObj.encryptHex( dbDecPwd );
	
									if( !userPwd.equals( dbEncPwd ) ) 
									{
										if( "".equals( errorMsg ) ) {
											errorMsg = MessageUtil.getMessage("mink.message.login.fail");
											errCode = "ERR_INVALID_PW";
										}
										userService.updateAdmincenterUserPwCntPlus1( login );
									}
								}
							}
						}
					} 
				}
			} else {
				// 아이디를 찾을 수 없음
				if("".equals( errorMsg )) {
					errorMsg = MessageUtil.getMessage("mink.message.login.fail");
					errCode = "ERR_USER_NOT_EXIST";
				}
			}
		}
		if( StringUtils.isBlank( errorMsg ) && login != null && login.getUserNo() != null  )
		{
			// session에 로그인 정보를 담는다.
			userService.updateAdmincenterUserPwCntInit( login );
			// "appcenter" is written into the cookie, so findUserFromCookie restores this user
			// without the admin menu data.
			setSessionLoginInfo(request, response, login, "appcenter");
			mv.addObject("downUserNo", login.getUserNo());
	        
	        // A user without a group, or with a blank group id, sends grpId as null in the
	        // redirect model.
	        String grpId = login.getUserGroup() == null ? null : login.getUserGroup().getGrpId();
			if(grpId == null || "".equals(grpId))
				mv.addObject("grpId", null);
			else
				mv.addObject("grpId", grpId);

			
		} else {
			// The password is cleared so the forwarded login page never gets it back.
			tempUser.setUserPw("");
			mv = new ModelAndView("forward:commonAppLoginView.miaps?");
			mv.addObject("platformCd", platformCd);
			mv.addObject("msg", errorMsg);
			mv.addObject("errCode", errCode);
			mv.addObject("user", tempUser);
			mv.addObject("grpNaviList", grpNaviList);
		}
		logger.debug("   User : {}", user);
		logger.debug("   login : {}", login);
		logger.debug("### {}.commonAppLoginUserWelcome() End ###", getClass().getName());
		
		
		return mv;
	}
	
	/**
	 * Writes the encrypted "_lu_" cookie and puts the User in a new session; both last
	 * admin.login.session.timeout seconds, 3600 by default. centerFrom records which login made it
	 * and decides later whether menus are reloaded.
	 */
	private void setSessionLoginInfo(HttpServletRequest request, HttpServletResponse response
						, User login, String centerFrom){

		int sessionTimeout = MinkConfig.getConfig().getInt("admin.login.session.timeout", 3600);
		// set login user cookie info
		try
		{
			// Fields are joined with form feeds in the order findUserFromCookie splits them:
			// userNo, grpId, userId, centerFrom, e.g. "12\fG01\fadmin\fadmincenter". A User
			// without a group throws NullPointerException here, which the catch turns into a
			// logged error and no cookie.
			String userInfo = new StringBuilder()
						.append( MinkUtil.nullToString( login.getUserNo() ) )
						.append("\f")
						.append(StringUtils.defaultString( login.getUserGroup().getGrpId() ))
						.append("\f")
						.append(StringUtils.defaultString( login.getUserId()))
						.append("\f")
						.append( centerFrom )
						.toString();
			// Encrypted with the general password encryptor, the same one findUserFromCookie
			// decrypts with.
			String encodedUserInfo = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt( userInfo );
			
			Cookie cookie = new Cookie("_lu_", encodedUserInfo);
			// The path is the context root, so the cookie is sent for every page of the
			// application; commonLogout uses the same path to delete it.
			cookie.setMaxAge(sessionTimeout);
			cookie.setPath(request.getContextPath() + "/");
			response.addCookie(cookie);
	        
			if( logger.isDebugEnabled() )
				logger.debug("Login user cookie: userInfo={}, timeout={}, from={}", userInfo, sessionTimeout, centerFrom );
		}
		catch( Exception e )
		{
			// A cookie failure does not stop the login; the session below is still set.
			logger.error("Can not create login cookie info.", e);
		}
		
		// set login user session info
		if( request.getSession(false) != null )
			request.getSession(false).invalidate();
		// The preceding invalidate drops any existing session, so getSession() here creates a new
		// one and the login user is stored under a new session id.
		request.getSession().setAttribute("loginUser", login);
		request.getSession().setMaxInactiveInterval(sessionTimeout);
	}
	


	/**
	 * get logged in user info from login cookie
	 * @param request
	 * @param response
	 * @return
	 */
	public static User findUserFromCookie(HttpServletRequest request
			, HttpServletResponse response
			) {
		// Static, so it uses its own logger and the static service copies instead of instance
		// fields.
		Logger log = LoggerFactory.getLogger( CommonController.class );
		if( log.isDebugEnabled() )
			log.debug("CommonController.findUserFromCookie() is called.");
		
		String v = null;
		// Only the first cookie named "_lu_" is used; with no cookies at all v stays null.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				String n = c.getName();
				if ("_lu_".equals(n)) {
					v = c.getValue();
					break;
				}
			}
		}
		
		User loginUser = null;
		if( StringUtils.isNotBlank( v ) ) {
			try
			{
				// Decrypts with the same encryptor setSessionLoginInfo used to build the value.
				String strUser = MinkConfig.getConfig().getPasswordEncryptorObject().decrypt( v );
				if( log.isDebugEnabled() )
					log.debug("Login cookie user: decoded={}", strUser);
				
				
				// At least four fields are needed (userNo, grpId, userId, centerFrom); a shorter
				// value leaves loginUser null and logs a warning.
				String[] userInfo = strUser.split("\f");
				if( userInfo.length > 3 )
				{
					// The user is re-read by userNo and grpId, so flags changed since the cookie
					// was written are picked up.
					loginUser = selectUserInfo( userInfo[0], userInfo[1], userInfo[2], userServiceStatic );
					
					// Only cookies written by the admin login reload menus and the other extras;
					// "appcenter" users get the bare User.
					if( "admincenter".equalsIgnoreCase(userInfo[3]) )
						setAdditialLoginInfo(loginUser, boardServiceStatic, menuAdminServiceStatic, emailAccountServiceStatic, userServiceStatic, log);
				}

				// The session attribute is set only when a user was found; an exception in the
				// lines above skips it.
				if( loginUser != null )
					request.getSession().setAttribute("loginUser", loginUser);
				else
					if( log.isWarnEnabled() )
						log.warn("Can not find login cookie user={}.", strUser );
			}
			catch( Exception e )
			{
				// Decryption or lookup errors are logged and swallowed; the method then returns
				// whatever loginUser holds, which may be a User not stored in the session.
				log.error("Can not load cookie user info.", e);
			}
		} 
		else 
			if( log.isDebugEnabled() )
				log.debug("Login cookie is not found.");
		return loginUser;
	}
	
	/**
     * @param userNo
     * @param grpId
     * @param userId
     * @param userService
     * @return
     */
    private static User selectUserInfo( String userNo, String grpId, String userId, UserService userService ) {
        // Builds a probe User carrying the number and a group membership with the group id; the
        // service looks the user up from these.
        UserGroupMember userGroupMember = new UserGroupMember();
        userGroupMember.setGrpId(grpId);
        
        User user = new User();
        user.setUserNo(MinkUtil.nullToLong(userNo));
        user.setUserGroupMember(userGroupMember);

        return userService.getSelectAdmincenterUser(user);
    }
	
	/**
	 * Logout for the /asvc app path: ends the session and redirects to m.html two levels up; the
	 * "_lu_" cookie is left as it is.
	 */
	@RequestMapping(value = "/asvc/common/commonAppLogout.miaps")
	public ModelAndView commonAppLogout( HttpServletRequest request
						, HttpServletResponse response
						) throws Exception {

		logger.debug("\n### {}.commonAppLogout() Start ###", getClass().getName());

		// getSession() creates a session if none exists, so invalidate always has one to act on.
		request.getSession().invalidate();
		ModelAndView mv = new ModelAndView("redirect:../../m.html");
        
		logger.debug("### {}.commonAppLogout() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * Logout for the /app path: ends the session and redirects to the app login view in the same
	 * folder; the "_lu_" cookie is left as it is.
	 */
	@RequestMapping(value = "/app/common/commonAppLogout.miaps")
	public ModelAndView commonAppLogoutHacked( HttpServletRequest request
						, HttpServletResponse response
						) throws Exception {

		logger.debug("\n### {}.commonAppLogout() Start ###", getClass().getName());

		request.getSession().invalidate();
		ModelAndView mv = new ModelAndView("redirect:./commonAppLoginView.miaps");        
		logger.debug("### {}.commonAppLogout() End ###", getClass().getName());
		
		return mv;
	}


    /**
     * Returns a file under the web root for the "download" view. An absolute path already under
     * the root is used as given; anything else is taken as a web path and resolved with
     * getRealPath.
     */
    @RequestMapping(value = "/asvc/common/commonDownloadFile.miaps")
    public ModelAndView commonDownloadFile(HttpServletRequest request
            , HttpServletResponse response
            ) throws Exception {
        
        logger.debug("\n### {}.commonDownloadFile() Start ###", getClass().getName());

        String path = request.getParameter("path");
        String realRoot = request.getSession().getServletContext().getRealPath("/");
        // With a null path parameter, StringUtils.startsWith returns false, so it goes through
        // getRealPath.
        if( !StringUtils.startsWith( path, realRoot ) )
        {
            path = request.getSession().getServletContext().getRealPath(path);
        }
        
        // the web root's own WEB-INF and META-INF are not served
        if( path == null || !isInsideFolder( new File(path), realRoot )
                || isInsideFolder( new File(path), new File(realRoot, "WEB-INF").getPath() )
                || isInsideFolder( new File(path), new File(realRoot, "META-INF").getPath() ) )
        {
            // getRealPath can return null, and the checks use canonical paths, so "../" steps or
            // links that lead outside the root are rejected here rather than served.
            throw new IllegalArgumentException("Invalid download path: " + request.getParameter("path"));
        }
        
        File file = new File(path);
        
        logger.debug("\n### {}.commonDownloadFile() End ###", getClass().getName());
        
        // The File is only built; whether it exists is left to the "download" view.
        return new ModelAndView("download", "downloadFile", file);
    }

    /**
     * Compares canonical paths, which resolve "." and ".." and links, then requires the target to
     * be the base itself or start with the base plus a separator. With base "/web/root",
     * "/web/root/a.txt" passes but "/web/rootX/a.txt" does not, because the prefix is
     * "/web/root/".
     */
    private static boolean isInsideFolder(File file, String baseDir) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
    
	/**
	 * 지정된 사용자그룹 리스트 대상으로 각 그룹별 사용자No 리스트를 반환하는 메소드.
	 * @param request
	 * @param response
	 * @param user
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value="/asvc/common/commonSelectGroupUserNoList.miaps")
	public ModelAndView commonSelectGroupUserNoList(HttpServletRequest request, HttpServletResponse response,
			 User user ) throws Exception 	{

		logger.debug("\n### {}.commonSelectGroupUserNoList() Start ###", getClass().getName());
		
		// Returns the service's per-group user-number rows as "userNoList" for the "jsonReport"
		// view.
		List<Map<String, Object>> mapList = userService.selectGroupUserNo(user);
	    ModelAndView mv = new ModelAndView("jsonReport");
	    mv.addObject("userNoList", mapList);
	    
	    logger.debug("UserNoList : {}", mapList);
	    logger.debug("### {}.commonSelectGroupUserNoList() End ###", getClass().getName());
		return mv;
	}
	
	/**
	 * APP용 wrapping URL
	 * 해당 메소드는 지정된 사용자그룹 리스트 대상으로 각 그룹별 사용자No 리스트를 반환하는 메소드.
	 * @param request
	 * @param response
	 * @param user
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value="/app/common/commonAppSelectGroupUserNoList.miaps")
	public ModelAndView commonAppSelectGroupUserNoList(HttpServletRequest request, HttpServletResponse response,
			 User user ) throws Exception 	{

		logger.debug("\n### {}.commonAppSelectGroupUserNoList() Start ###", getClass().getName());
		
		// Same query and view as commonSelectGroupUserNoList, mapped under the /app path.
		List<Map<String, Object>> mapList = userService.selectGroupUserNo(user);
	    ModelAndView mv = new ModelAndView("jsonReport");
	    mv.addObject("userNoList", mapList);
	    
	    logger.debug("UserNoList : {}", mapList);
	    logger.debug("### {}.commonAppSelectGroupUserNoList() End ###", getClass().getName());
		return mv;
	}
	
	/**
	 * 다운로드 파일명을 인코딩하여 Content-Disposition 헤더에 설정한다.
	 * 인코딩에 실패하면 기본 파일명을 사용한다.
	 * 
	 * @param request
	 * @param response
	 * @param fileName
	 * @param defaultFileName
	 */
	public static void setContentDisposition(HttpServletRequest request, HttpServletResponse response, 
			String fileName,
			String defaultFileName) {
		try{
			if( logger.isDebugEnabled() )
				logger.debug( "Download filename = {}, defaultFileName={}", fileName, defaultFileName );
			// URL-encodes the name with the configured default encoding and then adjusts it, e.g.
			// "my report (1).xls" becomes "my+report+%281%29.xls" and then
			// "my%20report%20(1).xls". The encoded name is not quoted.
			response.setHeader("Content-Disposition", "attachment; filename=" + replaceEncoding(URLEncoder.encode(fileName, MinkConfig.getConfig().getDefaultEncoding())));
		}catch(Exception e){
			if( logger.isInfoEnabled() )
				logger.info( "Download filename({}) can not encoded, use defaultFileName={}", fileName, defaultFileName );
			// Any exception in encoding, such as an unsupported encoding name or a null fileName,
			// falls back to the default name in quotes, unencoded.
			response.setHeader("Content-Disposition", "attachment;filename=\"" + defaultFileName + "\"");
		}
	}

	/**
	 * Undoes parts of form encoding: "+" becomes "%20" so spaces are not shown as plus signs, and
	 * the escapes for ! ' ( ) ~ are turned back into the characters. Blank input is returned
	 * unchanged.
	 */
	private static String replaceEncoding(String s) {
		if(StringUtils.isNotBlank(s)) {	
			// Each pattern is a regex, hence the escaped "+" and "%"; the order does not matter
			// because no replacement produces another pattern.
			s=s.replaceAll("\\+", "%20")
			   .replaceAll("\\%21", "!")
			   .replaceAll("\\%27", "'")
			   .replaceAll("\\%28", "(")
			   .replaceAll("\\%29", ")")
			   .replaceAll("\\%7E", "~");
		}
		return s;
	}
	
	/**
	 * 기본 정렬 출력을 위해 컬럼명과 asc,desc(오름,내림차순) 정보를 자동 추가한다.
	 * @param request
	 * @param params
	 * @param defaultOrdColumnNm
	 * @param defaultOrdAscDesc
	 */
	public static void setOrderBy(HttpServletRequest request, Map<String, Object> params, String defaultOrdColumnNm, String defaultOrdAscDesc) {
		// Request values win when not blank; otherwise the caller's defaults fill in, e.g. no
		// ordAscDesc parameter with default "desc" stores "desc".
		String ordColumnNm = request.getParameter("ordColumnNm");
		String ordAscDesc = request.getParameter("ordAscDesc");
		if( StringUtils.isBlank(ordColumnNm))
			ordColumnNm = defaultOrdColumnNm;
		if( StringUtils.isBlank(ordAscDesc))
			ordAscDesc = defaultOrdAscDesc;
		// The values are stored as given, without checking them against any list of columns or
		// directions.
		params.put("ordColumnNm", ordColumnNm );
		params.put("ordAscDesc", ordAscDesc );
	}
    
	@RequestMapping(value = "/app/common/commonAppMethodNotAllowed.miaps")
	public ModelAndView commonAppMethodNotAllowed(HttpServletRequest request
									, HttpServletResponse response
									) throws Exception {
		if( logger.isTraceEnabled() )
			logger.trace("/app/common/commonAppMethodNotAllowed.miaps is called...");

		// Both method-not-allowed paths share one view through common405.
		return common405( request, response );
	}
    
	@RequestMapping(value = "/asvc/common/commonMethodNotAllowed.miaps")
	public ModelAndView commonMethodNotAllowed(HttpServletRequest request
										, HttpServletResponse response
										) throws Exception {
		if( logger.isTraceEnabled() )
			logger.trace("/asvc/common/commonMethodNotAllowed.miaps is called...");

		return common405( request, response );
	}
	
	private ModelAndView common405( HttpServletRequest request
									, HttpServletResponse response
									) throws Exception {
		
		// Only the view name is set; this method does not set an HTTP status on the response.
		ModelAndView mv = new ModelAndView("error/405");
		
		return mv;
	}
	
}
