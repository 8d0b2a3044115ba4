/*
 * Serves the admin center's user screens over HTTP: listing and searching users, user detail with
 * devices, e-mail accounts and groups, password change and reset, the user group tree and its
 * membership, role delegation, and license assignment. Each handler binds request parameters or a
 * DTO, calls one or more injected services, and returns a ModelAndView, most often the jsonReport
 * view with a msg that MinkUtil.getResultMsg builds from the service's count. The session
 * attribute loginUser is the shared state that gates the password handlers and scopes the group
 * tree queries. userListFrame and userListSearch both send their group filters through
 * setParamsSearchUserGroupInfo, and userDetail reuses userDeviceList within the same request.
 */
package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.Device;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.asvc.dto.Mailserver;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.asvc.dto.UserGroupMember;
import com.lanratra.mink.asvc.dto.UserLicense;
import com.lanratra.mink.asvc.dto.UserRoleDelegate;
import com.lanratra.mink.asvc.service.DeviceService;
import com.lanratra.mink.asvc.service.EmailAccountService;
import com.lanratra.mink.asvc.service.MailService;
import com.lanratra.mink.asvc.service.UserGroupMemberService;
import com.lanratra.mink.asvc.service.UserGroupService;
import com.lanratra.mink.asvc.service.UserLicenseService;
import com.lanratra.mink.asvc.service.UserRoleDelegateService;
import com.lanratra.mink.asvc.service.UserService;
import com.lanratra.mink.asvc.service.impl.UserGroupServiceImpl;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.asvc.util.PageUtil;
import com.lanratra.mink.commons.clientkey.exception.InvalidLicenseException;
import com.lanratra.mink.commons.clientkey.exception.KeyManagerException;
import com.lanratra.mink.commons.license.MinkLicense;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * User Controller 클래스
 */
@Controller
public class UserController extends MultiActionController {
    
    /**
     * The logger is named after the runtime class. Every handler brackets its work with matching
     * Start and End debug lines built from that class name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    @Resource(name = "admincenter.userService")
    private UserService userService;
    
    @Resource(name = "admincenter.userGroupService")
    private UserGroupService userGroupService;
    
    @Resource(name = "admincenter.userGroupMemberService")
    private UserGroupMemberService userGroupMemberService;
    
    @Resource(name = "admincenter.userRoleDelegateService")
    private UserRoleDelegateService userRoleDelegateService;
    
    @Resource(name = "admincenter.userLicenseService")
    private UserLicenseService userLicenseService;
    
    @Resource(name = "admincenter.deviceService")
    private DeviceService deviceService;
    
    @Resource(name = "admincenter.emailAccountService")
    private EmailAccountService emailAccountService;
    
    @Resource(name = "admincenter.mailService")
    private MailService mailService;

    @Resource(name = "admincenter.objectMapper")
    private ObjectMapper objectMapper;

    /**
     * @return the userService
     */
    public UserService getUserService() {
        return userService;
    }

    /**
     * @param userService the userService to set
     */
    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    /**
     * @return the userGroupService
     */
    public UserGroupService getUserGroupService() {
        return userGroupService;
    }

    /**
     * @param userGroupService the userGroupService to set
     */
    public void setUserGroupService(UserGroupService userGroupService) {
        this.userGroupService = userGroupService;
    }

    /**
     * @return the userGroupMemberService
     */
    public UserGroupMemberService getUserGroupMemberService() {
        return userGroupMemberService;
    }

    /**
     * @param userGroupMemberService the userGroupMemberService to set
     */
    public void setUserGroupMemberService(
            UserGroupMemberService userGroupMemberService) {
        this.userGroupMemberService = userGroupMemberService;
    }

    /**
     * @return the userRoleDelegateService
     */
    public UserRoleDelegateService getUserRoleDelegateService() {
        return userRoleDelegateService;
    }

    /**
     * @param userRoleDelegateService the userRoleDelegateService to set
     */
    public void setUserRoleDelegateService(
            UserRoleDelegateService userRoleDelegateService) {
        this.userRoleDelegateService = userRoleDelegateService;
    }

    /**
     * @return the userLicenseService
     */
    public UserLicenseService getUserLicenseService() {
        return userLicenseService;
    }

    /**
     * @param userLicenseService the userLicenseService to set
     */
    public void setUserLicenseService(UserLicenseService userLicenseService) {
        this.userLicenseService = userLicenseService;
    }

    /**
     * @return the deviceService
     */
    public DeviceService getDeviceService() {
        return deviceService;
    }

    /**
     * @param deviceService the deviceService to set
     */
    public void setDeviceService(DeviceService deviceService) {
        this.deviceService = deviceService;
    }

    /**
     * @return the emailAccountService
     */
    public EmailAccountService getEmailAccountService() {
        return emailAccountService;
    }

    /**
     * @param emailAccountService the emailAccountService to set
     */
    public void setEmailAccountService(EmailAccountService emailAccountService) {
        this.emailAccountService = emailAccountService;
    }

    /**
     * @return the mailService
     */
    public MailService getMailService() {
        return mailService;
    }

    /**
     * @param mailService the mailService to set
     */
    public void setMailService(MailService mailService) {
        this.mailService = mailService;
    }

    /**
     * @return the objectMapper
     */
    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * @param objectMapper the objectMapper to set
     */
    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * 사용자 목록 첫 화면 default
     * 메일서버 리스트를 함께 조회한다.
     *    
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userListView.miaps")
    public ModelAndView userListView(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {

        logger.debug("\n### {}.userListView() Start ###", this.getClass().getName()); 

        // This handler renders a page view by name, while most handlers below return the
        // jsonReport view.
        ModelAndView mv = new ModelAndView("asvc/user/userListView");

        logger.debug("   user : {} ", user);

        // A fixed window of startRow 1 and endRow 10 is passed. It follows the same
        // startRow/endRow convention that userListSearch computes, and does not depend on the
        // bound user or on any request parameter.
        Map<String,Object> params1 = new HashMap<String,Object>();
        params1.put("startRow", 1);
        params1.put("endRow", 10);
        
        // The returned list is dereferenced for its size in the debug line below, so the service
        // must return a list rather than null here.
        List<Mailserver> mailserverList = mailService.searchSelectListAdmincenterMailserver(params1);
        mv.addObject("mailserverList", mailserverList);
        logger.debug("   mailserverList size : {} ", mailserverList.size());

        logger.debug("### {}.userListView() End ###", this.getClass().getName()); 
        
        return mv;
    }

    /**
     * 사용자 목록 내부 프레임 default
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userListFrame.miaps")
    public ModelAndView userListFrame(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {

        logger.debug("\n### {}.userListFrame() Start ###", this.getClass().getName()); 
        
        request.getParameter("grpId");
        
        // getUserParams reads the paging and search filters, writes the group filter, runs the
        // count query and fills in the paging values. The map therefore arrives ready for the list
        // query.
        Map<String,Object> params = getUserParams(request);
        
        String pushId = request.getParameter("pushId");
        // pushId is added only after getUserParams has taken its count, so it shapes the list
        // query but not the count the paging was computed from.
        params.put("pushId", MinkUtil.nullToLong(pushId));
        
        List<User> userList = userService.searchSelectListAdmincenterUser(params);
        
        // A null or empty list skips the loop. Each returned User is changed in place before it
        // reaches the model.
        if (userList != null && userList.size() > 0 ) {
            for (int i = 0; i < userList.size(); i++) {
                //보안상 목록 응답에서 비밀번호 제거
                userList.get(i).setUserPw("");
            }
        }
        
        ModelAndView mv = new ModelAndView("jsonReport");
 
        // The whole params map is echoed under search, including the computed paging values, so
        // the response carries the same paging numbers the query used.
        mv.addObject("search", params);
        mv.addObject("userList", userList);
        
        logger.debug("   search : {} ", params);
        
        if (userList != null) {
            logger.debug("   userList size : {} ", userList.size());
        }
        
        logger.debug("   user : {} ", user);
        
        logger.debug("### {}.userListFrame() End ###", this.getClass().getName()); 
        
        return mv;
    }

    /**
     * 사용자 목록 내부 프레임 search default
     * 
     * @param request
     * @param response
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userListSearch.miaps")
    public ModelAndView userListSearch(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        logger.debug("\n### {}.userListSearch() Start ###", this.getClass().getName()); 
        
        Map<String,Object> params = new HashMap<String,Object>();
        
        // The search key and value are passed on as received, and are null when absent.
        String searchKey = request.getParameter("searchKey");
        String searchValue = request.getParameter("searchValue");
        
        // startRow defaults to 1 when it is missing or blank. A non-numeric value makes
        // Integer.parseInt below throw NumberFormatException, which propagates out of the handler.
        String startRow = request.getParameter("startRow");
        if (StringUtils.isBlank(startRow)) {
            startRow = "1";
        }
        
        // The window is a fixed 20 rows: startRow 1 gives endRow 20, and startRow 21 gives endRow
        // 40.
        String endRow = String.valueOf(Integer.parseInt(startRow)-1+20);
        
        String pushId = request.getParameter("pushId");
        
        params.put("searchKey", searchKey);
        params.put("searchValue", searchValue);
        // Both bounds go through MinkUtil.nullToInt after startRow has been defaulted, so the
        // stored values come from the strings computed above.
        params.put("startRow", MinkUtil.nullToInt(startRow));
        params.put("endRow", MinkUtil.nullToInt(endRow));
        params.put("pushId", MinkUtil.nullToLong(pushId));
        
        //사용자 그룹 검색 조건 설정
        setParamsSearchUserGroupInfo(request, params);
        
        // setParamsSearchUserGroupInfo has already written the group filter into params. When
        // pushId is present, the window is recomputed from pageSize and overwrites the startRow
        // and endRow stored above.
        if (StringUtils.isNotBlank(pushId)) {
            // pushId 가 있으면 pageSize(기본 20건) 기준으로 페이징 값을 다시 설정한다.
            
            String pageSize = request.getParameter("pageSize");
            if (StringUtils.isBlank(pageSize)) {
                pageSize = "20";
            }
            
            // startRow is read from the request again with the same blank-to-1 default, so it
            // equals the value used above.
            startRow = request.getParameter("startRow");
            if (StringUtils.isBlank(startRow)) {
                startRow = "1";
            }
            
            // With startRow 11 and pageSize 5, endRow is 15. With no pageSize, the default 20
            // gives the same window as the first computation. A non-numeric pageSize makes
            // parseInt throw.
            endRow = String.valueOf(Integer.parseInt(startRow)-1+Integer.parseInt(pageSize));
            
            // pageSize is stored as the request string, while startRow and endRow are stored as
            // converted values.
            params.put("pageSize", pageSize);
            params.put("startRow", MinkUtil.nullToInt(startRow));
            params.put("endRow", MinkUtil.nullToInt(endRow));
            // existPaging is put with a null value, so the key is present in the map but holds
            // null.
            params.put("existPaging", null);
        }
        
        // No count query runs in this handler, so the response carries only the window bounds and
        // no total.
        List<User> userList = userService.searchSelectListAdmincenterUserSearch(params);
        
        ModelAndView mv = new ModelAndView("jsonReport");
 
        mv.addObject("search", params);
        mv.addObject("userList", userList);
        
        logger.debug("   search : {} ", params);
        
        
        if (userList != null) {
            logger.debug("   userList size : {} ", userList.size());
        }
        
        logger.debug("### {}.userListSearch() End ###", this.getClass().getName()); 
        
        return mv;
    }

    /**
     * 사용자 상세보기 default
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userDetail.miaps")
    public ModelAndView userDetail(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {
        
        logger.debug("\n### {}.userDetail() Start ###", this.getClass().getName()); 
        
        logger.debug("   UserNo : {}", user.getUserNo());
        
        // msg comes from a request attribute, not a parameter, so it is non-blank only when
        // something earlier in the same request set it. nullToString runs before the isNotBlank
        // test below.
        String msg = MinkUtil.nullToString(request.getAttribute("msg"));
        
        //그룹 소속 정보가 있으면 소속 기준으로 사용자 정보 조회 
        if (user.getUserGroupMember() != null) {
            // When a group membership is bound, the lookup goes by membership; otherwise it goes
            // by userNo alone. Either result replaces the bound user, and the calls below
            // dereference it, so the lookup must find a row.
            user = userService.getSelectAdmincenterUser(user);
        } else {
            //사용자 번호로 사용자 정보 조회 
            user = userService.getSelectAdmincenterUserByUserNo(user);
        }
        
        //유권 위임 상세보기 UserRoleDelegate 개체 setting
        UserRoleDelegate userRoleDelegate = userRoleDelegateService.getSelectAdmincenterUserRoleDelegateDelegUserInProgress(user);
        // The in-progress delegation is looked up for the loaded user and attached to it, so it
        // travels inside user in the response.
        user.setUserRoleDelegate(userRoleDelegate);
        
        //이메일계정 리스트 
        Map<String,Object> map = new HashMap<String,Object>();
        // The map is keyed by the loaded user's number, and the e-mail account query filters by
        // that key.
        map.put("userNo", user.getUserNo());
        List<EmailAccount> emailAccountList = emailAccountService.searchSelectListAdmincenterEmailAccount(map);
        user.setEmailAccountList(emailAccountList);
        
        //사용자 그룹 리스트
        List<UserGroup> userGroupList = userService.selectAdmincenterUserGroupMulti(user);
        // The user's group list comes from a separate query and is attached to the same user
        // object.
        user.setUserGroupList(userGroupList);
        
        // userDeviceList is called as a plain method with the same request, so this request's
        // pageNum and searchPageSize also page the device list. Its model is then unpacked here
        // instead of being returned.
        ModelAndView md = userDeviceList(request, response, user);
        Map<String,Object> m = md.getModel();
        // Both casts are unchecked. They depend on userDeviceList putting a List<Device> under
        // userDeviceList and its params map under search.
        List<Device> userDeviceList = (List<Device>) m.get("userDeviceList");
        Map<String, Object> params = (Map<String, Object>)m.get("search");
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("msg", msg);
        mv.addObject("user", user);
        // The ID request parameter is echoed back unchanged.
        mv.addObject("ID", request.getParameter("ID"));
        mv.addObject("userDeviceList", userDeviceList);
        mv.addObject("search", params);
        
        if (StringUtils.isNotBlank(msg)) {
            logger.debug("   Result msg : {}", msg);
        }
        
        logger.debug("   User : {}", user);
        
        logger.debug("### {}.userDetail() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 단말 정보 목록 ajax
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userDeviceList.miaps")
    public ModelAndView userDeviceList(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {
        
        logger.debug("\n### {}.userDeviceList() Start ###", this.getClass().getName()); 
        
        logger.debug("   UserNo : {}", user.getUserNo());
        
        // pageNum is passed on as the raw string and is null when absent.
        String pageNum = request.getParameter("pageNum");
        String pageSize = request.getParameter("searchPageSize");
        
        // The page size defaults to 10 when the parameter is absent, empty, or the literal
        // four-letter text null.
        if(pageSize == null || "null".equals(pageSize) || "".equals(pageSize)){
            pageSize = "10";
        } 
        
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("pageNum", pageNum);
        params.put("searchPageSize", pageSize);
        params.put("userNo", user.getUserNo());
        
        // The total is counted first and stored under count before PageUtil.setPageParams receives
        // the map. The device query then uses that same map, so the count, paging values and
        // userNo all travel together.
        int count = deviceService.getSelectAdmincenterUserDeviceCount(params);
        params.put("count", count);
        
        logger.debug("   count : {} ", count);
        
        PageUtil.setPageParams(params);

        // The device list and the search map in the response come from this one map. userDetail
        // relies on both entries.
        List<Device> userDeviceList = deviceService.selectAdmincenterUserDevice(params); 
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        //params 가 pageInfo
        mv.addObject("userDeviceList", userDeviceList);
        mv.addObject("search", params);
        
        if (userDeviceList != null) {
            logger.debug("   userDeviceList size : {} ", userDeviceList.size());
        }
        
        logger.debug("### {}.userDeviceList() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 단말 정보 디바이스 별 사용여부 update
     * 
     * @param request
     * @param response
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userDeviceActiveStUpdate.miaps")
    public ModelAndView userDeviceActiveStUpdate(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        logger.debug("\n### {}.userDeviceActiveStUpdate() Start ###", this.getClass().getName()); 
        
        // All three values arrive as strings, and only userNo is converted.
        String userNo = request.getParameter("userNo");
        String deviceId = request.getParameter("deviceId");
        String activeSt = request.getParameter("activeSt");
        
        Map<String,Object> params = new HashMap<String,Object>();
        // Integer.valueOf throws NumberFormatException when userNo is missing or non-numeric, so
        // the update never runs for such a request.
        params.put("userNo", Integer.valueOf(userNo));
        params.put("deviceId", deviceId);
        params.put("activeSt", activeSt);

        // The service's return value drives the message and is also echoed raw under result.
        int result  = userService.updateUserDeviceActiveSt(params);
 
        ModelAndView mv = new ModelAndView("jsonReport");
 
        // Work code U is used here, as in the other update handlers. In this controller C goes
        // with inserts and D with most deletes.
        mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
        mv.addObject("result", result);
        
        logger.debug("   userNo : {}, deviceId : {}, activeSt : {}, result : {}",
                new Object[]{userNo, deviceId, activeSt, result});
        
        logger.debug("### {}.userDeviceActiveStUpdate() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 번호로 사용자 상세 정보 조회 ajax
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userNoDetail.miaps")
    public ModelAndView userNoDetail(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {
        
        logger.debug("\n### {}.userNoDetail() Start ###", this.getClass().getName()); 
        
        logger.debug("   UserNo : {}", user.getUserNo());
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        // Only the base user record is loaded here. No delegation, e-mail or device data is
        // attached, unlike userDetail.
        user = userService.getSelectAdmincenterUserByUserNo(user);
        
        mv.addObject("user", user);
        // The ID request parameter is echoed back unchanged, as in userDetail.
        mv.addObject("ID", request.getParameter("ID"));
        
        logger.debug("   User : {}", user);
        
        logger.debug("### {}.userNoDetail() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 상세보기 우측 화면 default 선택후 소속 정보 조회
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping(value="/asvc/user/userUserGroupsDetail.miaps", method=RequestMethod.POST)
    public ModelAndView userUserGroupsDetail(HttpServletRequest request, 
            HttpServletResponse response, User user) throws Exception {
        
        logger.debug("\n### {}.userUserGroupsDetail() Start ###", this.getClass().getName()); 
        
        logger.debug("   UserNo : {}", user.getUserNo());
    
        ModelAndView mv = new ModelAndView("jsonReport");
        
        // This lookup goes through getSelectAdmincenterUserByUserNos. A null result goes into the
        // model as is.
        user = userService.getSelectAdmincenterUserByUserNos(user);
        // userPw is blanked only when a user was found.
        if(user != null) {
            user.setUserPw("");
        }
        
        mv.addObject("user", user);
        
        logger.debug("   User : {}", user);
        
        logger.debug("### {}.userUserGroupsDetail() End ###", this.getClass().getName()); 
        
        return mv;
    }

    /**
     * 사용자 상세 등록하기
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userInsert.miaps")
    public ModelAndView userInsert(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {
        
        logger.debug("\n### {}.userInsert() Start ###", this.getClass().getName()); 
        
        // The service returns a map whose result entry holds the count as an Integer and whose dto
        // entry holds the user to send back. The unchecked cast and the unboxing below depend on
        // that shape.
        Map<String, Object> resultMap = (Map<String, Object>) userService.insertAdmincenterUser(user);
        
        int result = (Integer)resultMap.get("result");
        // The bound user is replaced by the service's dto, so the response shows the object the
        // service returned rather than the posted one.
        user = (User)resultMap.get("dto");
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("msg", MinkUtil.getResultMsg(result, "C"));
        mv.addObject("user", user);
        
        logger.debug("   result : {}", result);
        logger.debug("   User : {}", user);
        
        logger.debug("### {}.userInsert() End ###", this.getClass().getName()); 
        
        return mv;
    }

    /**
     * 사용자 상세 화면 수정하기
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userUpdate.miaps")
    public ModelAndView userUpdate(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {
        
        logger.debug("\n### {}.userUpdate() Start ###", this.getClass().getName()); 
        
        int result;
        
        // The bound user, with its posted fields, goes straight to the service. Only a message is
        // returned; the user is not echoed.
        result = userService.updateAdmincenterUser(user);
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
        
        logger.debug("   result : {}", result);
        logger.debug("   User : {}", user);
        
        logger.debug("### {}.userUpdate() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 상세 화면 비밀번호 단독 수정하기
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userUpdateUserPw.miaps")
    public ModelAndView userUpdateUserPw(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {
        
        logger.debug("\n### {}.userUpdateUserPw() Start ###", this.getClass().getName()); 
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        // result stays -1 unless the update runs, so a rejected request reports -1 along with its
        // rejection message.
        boolean isError = false;
        int result = -1;
        String msg = "";

        // The session copy of the logged-in user holds the stored, encrypted password used in the
        // comparison below.
        User loginUser = (User)request.getSession().getAttribute("loginUser");

        // Only the logged-in user may change their own password. A missing session user, or a
        // userNo that differs from the bound one, is rejected before any password check.
        if (loginUser == null) {
            isError = true;
            msg = MessageUtil.getMessage("mink.alert.login.noinfo");
        } else if (!Objects.equals(loginUser.getUserNo(), user.getUserNo())) {
            isError = true;
            msg = MessageUtil.getMessage("mink.web.error.request");
        } else {

            // The previous password is required. When it is blank, the request fails with the
            // input-password message and nothing else is checked.
            if (StringUtils.isNotBlank(user.getPreUserPw())) {
                // The entered previous password is run through the configured login encryptor and
                // compared as a string to the session's stored value. A match therefore needs the
                // encryptor to give the same output for the same input.
                String encPwd = MinkConfig.getConfig().getLoginPasswordEncryptorObject().encrypt(user.getPreUserPw());
                String dbPwd = loginUser.getUserPw();
                // A blank stored password is reported as its own error, separate from a mismatch.
                if (StringUtils.isNotBlank(dbPwd)) {
                    if (!encPwd.equals(dbPwd)) {
                        isError = true;
                        msg = MessageUtil.getMessage("mink.alert.invalid.password");
                    }
                } else {
                    isError = true;
                    msg = MessageUtil.getMessage("mink.alert.noexist.password");
                }
                
                // The new password's format is checked even after a previous-password error. A
                // format failure overwrites msg, so the last failed check decides which message is
                // shown.
                String tmpPw = user.getUserPw();
                // The length must be 8 to 20 characters, with a lowercase letter, an uppercase
                // letter, and either a listed special character or a digit. Abcdefg1 passes
                // (lowercase, uppercase A, digit 1, length 8). abcdefg1 fails for lack of an
                // uppercase letter, and Abc1 fails on length.
                String Passwrod_PATTERN = "^(?=.*[a-z]+)(?=.*[A-Z]+)(?=.*[!@#$%^*+=\\-_()|\\`~:;]|.*[0-9]+).{8,20}$";
                
                Pattern pattern = Pattern.compile(Passwrod_PATTERN);
                Matcher matcher = pattern.matcher(tmpPw);
                
                // matches() requires the whole string to fit the pattern, so a 21-character
                // password fails even when its first 20 characters would pass.
                if (!matcher.matches()) {
                    isError = true;
                    msg = MessageUtil.getMessage("mink.alert.invalid.passwordtype");
                }
                
            } else {
                isError = true;
                msg = MessageUtil.getMessage("mink.alert.input.password");
            }
        }
        
        // Only a request that passed every check reaches the update.
        if (isError == false) {
            // The bound user, holding userNo and the new userPw from the request, is handed to the
            // service.
            result = userService.updateAdmincenterUserPw(user);            
            msg = MinkUtil.getResultMsg(result, "U");
            // The session copy's password is set to the new value from the request before the
            // result is checked.
            loginUser.setUserPw(user.getUserPw());

            // The session attribute is stored again only when at least one row was updated.
            if (result > 0) {
                request.getSession().setAttribute("loginUser", loginUser);
            }
        }
                        
        mv.addObject("msg", msg);
        mv.addObject("result", result);
        
        logger.debug("   result : {}", result);
        logger.debug("   isError : {}", isError);
        logger.debug("   loginUser : {}", loginUser);
        logger.debug("   User : {}", user);
        
        logger.debug("### {}.userUpdateUserPw() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 비밀번호 초기화하기
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userUpdateUserPwInit.miaps")
    public ModelAndView userUpdateUserPwInit(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {
        
        logger.debug("\n### {}.userUpdateUserPwInit() Start ###", this.getClass().getName()); 
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        boolean isError = false;
        int result = -1;
        String msg = "";

        // The session user decides whether a reset is allowed.
        User loginUser = (User)request.getSession().getAttribute("loginUser");

        // A missing session user fails. adminYn N needs a group membership whose own adminYn is
        // not N. Any other adminYn, including null, passes this step. For example, adminYn N with
        // membership adminYn Y passes.
        if (loginUser == null) {
            isError = true;
            msg = MessageUtil.getMessage("mink.alert.login.noinfo");
        } else if ("N".equals(loginUser.getAdminYn())) {
            if ( loginUser.getUserGroupMember() == null) {
                isError = true;
                msg = MessageUtil.getMessage("mink.alert.noreset.password");
            }
            else {
                if ("N".equals(loginUser.getUserGroupMember().getAdminYn())) {
                    isError = true;
                    msg = MessageUtil.getMessage("mink.alert.noreset.password");
                }
            }
        }

        // target stays null unless the lookup runs and finds the user. The reset block below runs
        // only when it was found.
        User target = null;
        // When there is no session user, isError is already true, so this block never dereferences
        // a null loginUser.
        if (isError == false) {
            // the stored user; a group administrator finds only the members of his own group
            User key = new User();
            // A fresh key carries only userNo and the caller's membership, so other fields bound
            // from the request do not reach the lookup.
            key.setUserNo(user.getUserNo());
            key.setUserGroupMember(loginUser.getUserGroupMember());
            // A login with adminYn N uses the membership-scoped lookup, and any other login looks
            // up by userNo only. A miss in either case rejects the reset with the no-reset
            // message.
            target = "N".equals(loginUser.getAdminYn()) ? userService.getSelectAdmincenterUser(key) : userService.getSelectAdmincenterUserByUserNo(key);
            if (target == null) {
                isError = true;
                msg = MessageUtil.getMessage("mink.alert.noreset.password");
            }
        }

        if (isError == false) {
            //초기화 암호는 userId 값으로 설정한다. 
            user.setUserPw(target.getUserId());
            // The new password in the bound user is the target's stored userId, not any userId
            // sent with the request, and the service stores it through the same method as a
            // self-service change.
            result = userService.updateAdmincenterUserPw(user);            
            msg = MinkUtil.getResultMsg(result, "U");

            // When the reset targets the caller's own account, the session copy is updated too. It
            // is stored again only if a row changed.
            if (loginUser.getUserNo().equals(user.getUserNo())) {
                loginUser.setUserPw(user.getUserPw());
                if (result > 0) {
                    request.getSession().setAttribute("loginUser", loginUser);
                }
            }
        }
        
        mv.addObject("msg", msg);
        mv.addObject("result", result);
        
        logger.debug("   result : {}", result);
        logger.debug("   isError : {}", isError);
        logger.debug("   loginUser : {}", loginUser);
        logger.debug("   User : {}", user);
        
        logger.debug("### {}.userUpdateUserPwInit() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 상세 화면 삭제하기 
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userDelete.miaps")
    public ModelAndView userDelete(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {
        
        logger.debug("\n### {}.userDelete() Start ###", this.getClass().getName()); 

        // Deletion is left entirely to the service, and the count drives the D message.
        int result = userService.deleteAdmincenterUser(user);
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));
        
        logger.debug("   result : {}", result);
        
        logger.debug("### {}.userDelete() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 그룹관리 그룹정보 리스트 treeview
     * root 가 source 이면 최상단 그룹을, 아니면 root 그룹의 자식 노드를 가져온다.
     * 
     * @param request
     * @param response
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupListTreeview.miaps")
    public ModelAndView userGroupListTreeview(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        
        logger.debug("\n### {}.userGroupListTreeview() Start ###", this.getClass().getName()); 
        
        // root is either the literal source, for the first load of the tree, or a group id whose
        // children are wanted.
        String root = request.getParameter("root");
        
        // A missing session user, or a user with no group, is replaced by empty objects, so the
        // grpId lookup below runs without a session.
        User loginUser = (User)request.getSession().getAttribute("loginUser");
        if(loginUser == null) {
            loginUser = new User();
        }
        if(loginUser.getUserGroup() == null) {
            loginUser.setUserGroup(new UserGroup());
        }
        
        List<UserGroup> userGroupList = null;
        
        // For source, an adminYn of Y in any case gets the top-level groups. Anyone else gets a
        // one-element list holding whatever the lookup of their own group returns.
        if ("source".equals(root)) {
            
            //-- 관리자(admin_yn = Y)이면 최상위 그룹 목록,
            //   아니면 로그인 사용자의 그룹(user.userGroup.grpId)을 최상단 그룹으로 사용한다.
            
            if ("Y".equalsIgnoreCase(loginUser.getAdminYn())) {
                userGroupList = userGroupService.searchSelectListAdmincenterUserGroupTop();
            } else {
                userGroupList = new ArrayList<UserGroup>();
                UserGroup ug = userGroupService.getSelectAdmincenterUserGroup(loginUser.getUserGroup().getGrpId());
                userGroupList.add(ug);
            }
            
        } else {
            // Any root other than source is taken as a parent group id, and one level of its
            // children is returned.
            userGroupList = userGroupService.searchSelectListAdmincenterUserGroupChild(root);
        }

        // This view name is shared with the expansion branch of userGroupListTreeviewSelectedNode.
        ModelAndView mv = new ModelAndView("asvc/user/userGroupTreeviewAjaxJsonChildNode");
        
        mv.addObject("root", root);
        mv.addObject("userGroupList", userGroupList);
        
        logger.debug("   root : {}", root);
        logger.debug("   loginUser : {}", loginUser);
        
        if (userGroupList != null) {
            logger.debug("   userGroupList size : {} ", userGroupList.size());
        }
        
        logger.debug("### {}.userGroupListTreeview() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 그룹관리 그룹정보 리스트 treeview 전체 펼침
     * 그룹 전체 노드 리스트를 한번에 가져와서 전체 펼침을 구현함
     * 
     * @param request
     * @param response
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupListTreeviewAllNode.miaps")
    public ModelAndView userGroupListTreeviewAllNode(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        
        logger.debug("\n### {}.userGroupListTreeviewAllNode() Start ###", this.getClass().getName()); 
        
        String root = request.getParameter("root");

        User loginUser = (User)request.getSession().getAttribute("loginUser");
        
        // The session user is passed to the service as is, even when null, and the whole group
        // list comes back in one call for the expand-all view.
        List<UserGroup> userGroupList = userGroupService.searchSelectListAdmincenterUserGroupAll(loginUser);
        
        ModelAndView mv = new ModelAndView("asvc/user/userGroupTreeviewAjaxJsonAllNode");
        
        mv.addObject("root", root);
        mv.addObject("userGroupList", userGroupList);
        
        logger.debug("   root : {}", root);
        logger.debug("   loginUser : {}", loginUser);
        
        if (userGroupList != null) {
            logger.debug("   userGroupList size : {} ", userGroupList.size());
        }
        
        logger.debug("### {}.userGroupListTreeviewAllNode() End ###", this.getClass().getName()); 
        
        return mv;
    }

    /**
     * 사용자 그룹관리 그룹정보 리스트 treeview 선택 노드
     * root 가 source 이면 grpId 그룹까지 펼친 노드를, 아니면 root 그룹의 자식 노드를 가져온다.
     * 
     * @param request
     * @param response
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupListTreeviewSelectedNode.miaps")
    public ModelAndView userGroupListTreeviewSelectedNode(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        
        logger.debug("\n### {}.userGroupListTreeviewSelectedNode() Start ###", this.getClass().getName()); 
        
        // isFirst marks the initial load, when root is source. root is then replaced with the
        // grpId parameter, so the root echoed back is the selected group id, not source.
        boolean isFirst = false;
        String root = request.getParameter("root");

        if ("source".equals(root)) {
            root = request.getParameter("grpId");
            isFirst = true;
        }
        
        User loginUser = (User)request.getSession().getAttribute("loginUser");
        if(loginUser == null) {
            loginUser = new User();
        }
        // grpId and root hold the same value here. grpId names its role in the first-load query.
        String grpId = root;
        String adminYn = loginUser.getAdminYn();
        String loginUserGrpId = null;
        UserGroup ug = loginUser.getUserGroup();
        
        // loginUserGrpId stays null when the session user has no group. adminYn is whatever the
        // session user, or the empty placeholder, holds.
        if(ug != null) {
            loginUserGrpId = ug.getGrpId();
        } 
        
        List<UserGroup> userGroupList = null;
        
        // The first load queries by the caller's group, the selected group and the admin flag.
        // Later expansions fetch one level of children of root.
        if (isFirst) {
            
            //로그인 사용자의 그룹, 선택 그룹, 관리자 여부를 조건으로 조회
            userGroupList = userGroupService.searchSelectListAdmincenterUserGroupSelected(loginUserGrpId, grpId, adminYn);
            
        } else {
            userGroupList = userGroupService.searchSelectListAdmincenterUserGroupChild(root);
        }
        
        ModelAndView mv;
        
        // The view must match the query: the selected-node view for the first load, and the
        // child-node view, as in userGroupListTreeview, for expansions.
        if (isFirst) {
            mv = new ModelAndView("asvc/user/userGroupTreeviewAjaxJsonSelectedNode");
        } else {
            mv = new ModelAndView("asvc/user/userGroupTreeviewAjaxJsonChildNode");
        }
        
        mv.addObject("root", root);
        mv.addObject("userGroupList", userGroupList);
        
        logger.debug("   root : {}", root);
        logger.debug("   loginUser : {}", loginUser);
        
        if (userGroupList != null) {
            logger.debug("   userGroupList size : {} ", userGroupList.size());
        }
        
        logger.debug("### {}.userGroupListTreeviewSelectedNode() End ###", this.getClass().getName());
        
        return mv;
    }
    
    /**
     * 사용자 그룹관리 그룹 트리에서 그룹 name 으로 검색하기
     * 
     * @param request
     * @param response
     * @param userGroup
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupListSearchName.miaps")
    public ModelAndView userGroupListSearchName(HttpServletRequest request,
            HttpServletResponse response, UserGroup userGroup) throws Exception {
        
        logger.debug("\n### {}.userGroupListSearchName() Start ###", this.getClass().getName()); 
        
        // The bound UserGroup carries the name search criteria, and the result list goes under
        // searchUserGroupList.
        List<UserGroup> searchUserGroupList = userGroupService.searchSelectListAdmincenterUserGroupName(userGroup); 
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("searchUserGroupList", searchUserGroupList);
        
        logger.debug("   UserGroup : {}", userGroup);
        
        if (searchUserGroupList != null) {
            logger.debug("   searchUserGroupList size : {} ", searchUserGroupList.size());
        }

        logger.debug("### {}.userGroupListSearchName() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 그룹 상세보기 default
     * 
     * @param request
     * @param response
     * @param userGroup
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupDetail.miaps")
    public ModelAndView userGroupDetail(HttpServletRequest request,
            HttpServletResponse response, UserGroup userGroup) throws Exception {
        
        logger.debug("\n### {}.userGroupDetail() Start ###", this.getClass().getName()); 
        
        // Only grpId of the bound object is used, and the loaded group replaces it in the
        // response.
        userGroup = userGroupService.getSelectAdmincenterUserGroup(userGroup.getGrpId());
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("userGroup", userGroup);
        
        logger.debug("   UserGroup : {}", userGroup);
        
        logger.debug("### {}.userGroupDetail() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 그룹 등록하기
     * 
     * @param request
     * @param response
     * @param userGroup
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupInsert.miaps")
    public ModelAndView userGroupInsert(HttpServletRequest request,
            HttpServletResponse response, UserGroup userGroup) throws Exception {
        
        logger.debug("\n### {}.userGroupInsert() Start ###", this.getClass().getName()); 
        
        // This follows the same result and dto map contract as userInsert: result is the Integer
        // count and dto is the group sent back.
        Map<String, Object> resultMap = (Map<String, Object>) userGroupService.insertAdmincenterUserGroupUpdateOrderSeq(userGroup);
        
        int result = (Integer)resultMap.get("result");
        userGroup = (UserGroup)resultMap.get("dto");
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("msg", MinkUtil.getResultMsg(result, "C"));
        mv.addObject("userGroup", userGroup);
        
        logger.debug("   result : {}", result);
        logger.debug("   UserGroup : {}", userGroup);
        
        logger.debug("### {}.userGroupInsert() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 그룹 수정하기
     * 
     * @param request
     * @param response
     * @param userGroup
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupUpdate.miaps")
    public ModelAndView userGroupUpdate(HttpServletRequest request,
            HttpServletResponse response, UserGroup userGroup) throws Exception {
        
        logger.debug("\n### {}.userGroupUpdate() Start ###", this.getClass().getName()); 
        
        // The bound group goes to the service as posted, and only the count's U message is
        // returned.
        int result = userGroupService.updateAdmincenterUserGroup(userGroup);

        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
        
        logger.debug("   result : {}", result);
        
        logger.debug("### {}.userGroupUpdate() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 그룹 삭제하기
     * 
     * @param request
     * @param response
     * @param userGroup
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupDelete.miaps")
    public ModelAndView userGroupDelete(HttpServletRequest request,
            HttpServletResponse response, UserGroup userGroup) throws Exception {
        
        logger.debug("\n### {}.userGroupDelete() Start ###", this.getClass().getName()); 
        
        // The whole delete is one service call, and its count drives the D message.
        int result = userGroupService.updateAdmincenterUserGroupDeleteYnDeleteUserGroupMember(userGroup);
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));
        
        logger.debug("   result : {}", result);

        logger.debug("### {}.userGroupDelete() End ###", this.getClass().getName()); 
        
        return mv;
    }
    /**
     * 사용자 그룹간의 소속 정보 삭제하기
     * 
     * @param request
     * @param response
     * @param userGroupMember
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupMemberDelete.miaps")
    public ModelAndView userGroupMemberDelete(HttpServletRequest request,
            HttpServletResponse response, UserGroupMember userGroupMember) throws Exception {
        
        logger.debug("\n### {}.userGroupMemberDelete() Start ###", this.getClass().getName()); 
        
        // The count from this delete drives the D message below.
        int result = userGroupMemberService.deleteAdmincenterUserGroupMember(userGroupMember);
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));
        // The bound membership is echoed under reqParam, so the response shows which membership
        // the request named.
        mv.addObject("reqParam", userGroupMember);

        logger.debug("   result : {}", result);

        logger.debug("### {}.userGroupMemberDelete() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 그룹을 상속을 포함한 하위 그룹 정보 가져오기
     * 
     * @param request
     * @param response
     * @param userGroup
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupContainParentFindChildren.miaps")
    public ModelAndView userGroupContainParentFindChildren(HttpServletRequest request,
            HttpServletResponse response, UserGroup userGroup) throws Exception {
        
        logger.debug("\n### {}.userGroupContainParentFindChildren() Start ###", this.getClass().getName()); 
        
        // The bound group is the starting point of the lookup, and the returned list goes under
        // userGroupList.
        List<UserGroup> userGroupList = userGroupService.searchSelectListAdmincenterUserGroupContainParentFindChildren(userGroup);
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("userGroupList", userGroupList);
        
        logger.debug("   UserGroup : {}", userGroup);
        
        if (userGroupList != null) {
            logger.debug("   userGroupList : {}", userGroupList.size());
        }
        
        logger.debug("### {}.userGroupContainParentFindChildren() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 그룹 상위그룹 변경하기  
     * 
     * @param request
     * @param response
     * @param userGroup
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupUpdateUpGrpId.miaps")
    public ModelAndView userGroupUpdateUpGrpId(HttpServletRequest request,
            HttpServletResponse response, UserGroup userGroup) throws Exception {
        
        logger.debug("\n### {}.userGroupUpdateUpGrpId() Start ###", this.getClass().getName()); 
        
        // Changing a group's parent is one service call, and its count feeds the U message.
        int result = userGroupService.updateAdmincenterUserGroupUpGrpId(userGroup);

        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
        
        logger.debug("   result : {}", result);

        logger.debug("### {}.userGroupUpdateUpGrpId() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 그룹 정렬 순서 변경하기  
     * 
     * @param request
     * @param response
     * @param userGroup
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupMoveUpdate.miaps")
    public ModelAndView userGroupMoveUpdate(HttpServletRequest request,
            HttpServletResponse response, UserGroup userGroup) throws Exception {
        
        logger.debug("\n### {}.userGroupMoveUpdate() Start ###", this.getClass().getName()); 
        
        String direction = request.getParameter("direction");
        
        int result = 0;
        
        // direction pre maps to up, and any other value, including a missing parameter, maps to
        // down. For example, direction=next gives down.
        if ("pre".equals(direction)) {
            userGroup.setUpDownOrder("up");
        } else {
            userGroup.setUpDownOrder("down");
        }
        
        // The order change is carried on the bound group through upDownOrder. The service receives
        // only that object.
        result = userGroupService.updateAdmincenterUserGroupMove(userGroup);
        
        ModelAndView mv = new ModelAndView("jsonReport");
    
        mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
        
        logger.debug("   result : {}", result);
        
        logger.debug("### {}.userGroupMoveUpdate() End ###", this.getClass().getName()); 

        return mv;
    }
    
    /**
     * 사용자 그룹간의 소속 정보 등록하기
     * 
     * @param request
     * @param response
     * @param userGroupMember
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupMemberInsert.miaps")
    public ModelAndView userGroupMemberInsert(HttpServletRequest request,
            HttpServletResponse response, UserGroupMember userGroupMember) throws Exception {
        
        logger.debug("\n### {}.userGroupMemberInsert() Start ###", this.getClass().getName()); 
        
        // The service returns result and work. Here work supplies the message code, instead of the
        // fixed C, U or D used by the other handlers.
        Map<String, Object> resultMap = userGroupMemberService.insertOrUpdateOrDeleteAdmincenterUserGroupMemberAll(userGroupMember);
        
        int result = (Integer)resultMap.get("result");
        // work is cast to String and passed unchanged to getResultMsg.
        String work = (String)resultMap.get("work");
        
        ModelAndView mv = new ModelAndView("jsonReport");
    
        mv.addObject("msg", MinkUtil.getResultMsg(result, work));
        
        logger.debug("   result : {}", result);
  
        logger.debug("### {}.userGroupMemberInsert() End ###", this.getClass().getName()); 
        
        return mv;
    }

    
    /**
     * 사용자 그룹 소속 정보 등록/수정/삭제하기
     * 
     * @param request
     * @param response
     * @param userGroupMember
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupMemberRootInsert.miaps")
    public ModelAndView userGroupMemberRootInsert(HttpServletRequest request,
            HttpServletResponse response, UserGroupMember userGroupMember) throws Exception {
        
        logger.debug("\n### {}.userGroupMemberRootInsert() Start ###", this.getClass().getName()); 
        
        // This uses the same result and work contract as userGroupMemberInsert, but calls
        // insertOrUpdateOrDeleteAdmincenterUserGroupMember instead of the All variant.
        Map<String, Object> resultMap = userGroupMemberService.insertOrUpdateOrDeleteAdmincenterUserGroupMember(userGroupMember);
        
        int result = (Integer)resultMap.get("result");
        String work = (String)resultMap.get("work");
        
        ModelAndView mv = new ModelAndView("jsonReport");
    
        mv.addObject("msg", MinkUtil.getResultMsg(result, work));
        
        logger.debug("   result : {}", result);
  
        logger.debug("### {}.userGroupMemberRootInsert() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 그룹 소속 등록 
     * 서비스가 null 을 반환하면 성공으로 처리한다.
     * 
     * @param request
     * @param response
     * @param userGroupMember
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupMemberInsertOnly.miaps")
    public ModelAndView userGroupMemberInsertOnly(HttpServletRequest request,
            HttpServletResponse response, UserGroupMember userGroupMember) throws Exception {
        
        logger.debug("\n### {}.userGroupMemberInsertOnly() Start ###", this.getClass().getName()); 
        
        // A null return becomes result2 1 and message code C. Any non-null return, whatever it
        // holds, leaves result2 at -1.
        Object result = userGroupMemberService.insertAdmincenterUserGroupMember(userGroupMember);
        
        int result2 = -1;  
        
        if(result == null) {
            result2 = 1;
        }
        
        ModelAndView mv = new ModelAndView("jsonReport");
    
        mv.addObject("msg", MinkUtil.getResultMsg(result2, "C"));
        // The bound membership is echoed under reqParam, as in userGroupMemberDelete.
        mv.addObject("reqParam", userGroupMember);
        
        logger.debug("   result : {}", result);
  
        logger.debug("### {}.userGroupMemberInsertOnly() End ###", this.getClass().getName()); 
        
        return mv;
    }

    
    /**
     * 사용자 그룹 소속 사용자 관리자 변경하기
     * 
     * @param request
     * @param response
     * @param userGroupMember
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupMemberAdminYnUpdate.miaps")
    public ModelAndView userGroupMemberAdminYnUpdate(HttpServletRequest request,
            HttpServletResponse response, UserGroupMember userGroupMember) throws Exception {
        
        logger.debug("\n### {}.userGroupMemberAdminYnUpdate() Start ###", this.getClass().getName()); 
        
        // adminYn for the bound membership is updated through the service's All method, and the
        // count drives the U message.
        int result = userGroupMemberService.updateAdmincenterUserGroupMemberAllAdminYn(userGroupMember);
        
        ModelAndView mv = new ModelAndView("jsonReport");

        mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
        
        logger.debug("   result : {}", result);
        
        logger.debug("### {}.userGroupMemberAdminYnUpdate() End ###", this.getClass().getName()); 

        return mv;
    }
    
    /**
     * 사용자 그룹 소속 사용자 관리자 리스트 가져오기
     * 
     * @param request
     * @param response
     * @param userGroupMember
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userGroupMemberByGrpId.miaps")
    public ModelAndView userGroupMemberByGrpId(HttpServletRequest request,
            HttpServletResponse response, UserGroupMember userGroupMember) throws Exception {
        
        logger.debug("\n### {}.userGroupMemberByGrpId() Start ###", this.getClass().getName()); 
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        // The list goes straight into the model, with no null check and no size log.
        mv.addObject("userGroupMemberList", userGroupMemberService.selectAdmincenterUserGroupMemberByGrpId(userGroupMember));

        logger.debug("### {}.userGroupMemberByGrpId() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 유권 위임 등록하기
     * 
     * @param request
     * @param response
     * @param userRoleDelegate
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userRoleDelegateInsert.miaps")
    public ModelAndView userRoleDelegateInsert(HttpServletRequest request,
            HttpServletResponse response, UserRoleDelegate userRoleDelegate) throws Exception {
        
        logger.debug("\n### {}.userRoleDelegateInsert() Start ###", this.getClass().getName()); 
        
        // This uses the same result and dto contract as userInsert. The returned delegation
        // replaces the bound one in the response.
        Map<String, Object> resultMap = (Map<String, Object>) userRoleDelegateService.insertAdmincenterUserRoleDelegate(userRoleDelegate);
        
        int result = (Integer)resultMap.get("result");
        userRoleDelegate = (UserRoleDelegate)resultMap.get("dto");
        
        ModelAndView mv = new ModelAndView("jsonReport");
    
        mv.addObject("msg", MinkUtil.getResultMsg(result, "C"));
        mv.addObject("userRoleDelegate", userRoleDelegate);
        
        logger.debug("   result : {}", result);
        logger.debug("   UserRoleDelegate : {}", userRoleDelegate);
        
        logger.debug("### {}.userRoleDelegateInsert() End ###", this.getClass().getName()); 
        
        return mv;
    }
    /**
     * 유권 위임 수정하기
     * 
     * @param request
     * @param response
     * @param userRoleDelegate
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userRoleDelegateUpdate.miaps")
    public ModelAndView userRoleDelegateUpdate(HttpServletRequest request,
            HttpServletResponse response, UserRoleDelegate userRoleDelegate) throws Exception {
        
        logger.debug("\n### {}.userRoleDelegateUpdate() Start ###", this.getClass().getName()); 
        
        // The bound delegation is echoed back as posted, because the update returns only a count.
        int result = userRoleDelegateService.updateAdmincenterUserRoleDelegate(userRoleDelegate);
        
        ModelAndView mv = new ModelAndView("jsonReport");
    
        mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
        mv.addObject("userRoleDelegate", userRoleDelegate);
        
        logger.debug("   result : {}", result);
        logger.debug("   UserRoleDelegate : {}", userRoleDelegate);
        
        logger.debug("### {}.userRoleDelegateUpdate() End ###", this.getClass().getName()); 
        
        return mv;
    }

    /**
     * 사용자 라이센스 그냥 insert 형태로 동작
     * 
     * @param request
     * @param response
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userLicenseInsert.miaps")
    public ModelAndView userLicenseInsert(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        
        logger.debug("\n### {}.userLicenseInsert() Start ###", this.getClass().getName()); 
        
        int result = -1;
        String msg = "";
        
        // The session user's number is the only input. Without a session user, the insert is
        // skipped and result stays -1.
        User loginUser = (User)request.getSession().getAttribute("loginUser");

        if (loginUser == null) {
            msg = MessageUtil.getMessage("mink.alert.login.noinfo");
        } else {
            try {
                // The service returns an Object that is cast to Integer. msg starts empty, so +=
                // yields just the result message.
                result = (Integer)userLicenseService.insertAdmincenterUserLicense(loginUser.getUserNo());
                msg += MinkUtil.getResultMsg(result, "C");
            } catch(InvalidLicenseException ex) {
                // On InvalidLicenseException, the exception text plus a newline is the whole
                // message, and result remains -1.
                msg = ex.getMessage() + "\n";
            }
        }
        
        ModelAndView mv = new ModelAndView("jsonReport");
    
        mv.addObject("msg", msg);
        
        logger.debug("   result : {}", result);
        
        logger.debug("### {}.userLicenseInsert() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 사용자 단말 license 수정하기 default 
     * 
     * @param request
     * @param response
     * @param userLicense
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userLicenseUpdate.miaps")
    public ModelAndView userLicenseUpdate(HttpServletRequest request,
            HttpServletResponse response, UserLicense userLicense) throws Exception {
        
        logger.debug("\n### {}.userLicenseUpdate() Start ###", this.getClass().getName()); 
        
        int result = -1;
        String msg = "";
        
        try {
            // On KeyManagerException, result stays -1 and msg holds the exception text plus a
            // newline.
            result = userLicenseService.updateAdmincenterUserLicense(userLicense);
        } catch(KeyManagerException ex) {
            msg = ex.getMessage() + "\n";
        }
        
        ModelAndView mv = new ModelAndView("jsonReport");

        // The result message is appended in both cases. A failure therefore reports the exception
        // text followed by the message for result -1.
        msg += MinkUtil.getResultMsg(result, "U");
                
        mv.addObject("msg", msg);
        mv.addObject("userLicense", userLicense);
        
        logger.debug("   result : {}", result);
        logger.debug("   UserLicense : {}", userLicense);
        
        logger.debug("### {}.userLicenseUpdate() End ###", this.getClass().getName()); 
        
        return mv;
    }

    
    /**
     * 사용자 deviceId license id 값 삭제 
     * 
     * @param request
     * @param response
     * @param userLicense
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userLicenseDelete.miaps")
    public ModelAndView userLicenseDelete(HttpServletRequest request,
            HttpServletResponse response, UserLicense userLicense) throws Exception {
        
        logger.debug("\n### {}.userLicenseDelete() Start ###", this.getClass().getName()); 
        
        // This delete reports with work code U, and also echoes the raw result and the bound
        // license.
        int result = userLicenseService.deleteAdmincenterUserLicenseAll(userLicense);
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
        mv.addObject("result", result);
        mv.addObject("userLicense", userLicense);
        
        logger.debug("   result : {}", result);
        logger.debug("   UserLicense : {}", userLicense);
        
        logger.debug("### {}.userLicenseDelete() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    /**
     * 라이센스 총개수, 할당 개수, 미할당 개수 가져오기
     * 
     * @param request
     * @param response
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userLicenseCount.miaps")
    public ModelAndView userLicenseCount(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        
        logger.debug("\n### {}.userLicenseCount() Start ###", this.getClass().getName()); 
        
        // These are three separate count queries. The configured maximum from MinkLicense is added
        // beside them.
        int licenseTotalCount = userLicenseService.getSelectAdmincenterUserLicenseTotalCount();
        int licenseAssignedCount = userLicenseService.getSelectAdmincenterUserLicenseAssignedCount();
        int licenseUnassignedCount = userLicenseService.getSelectAdmincenterUserLicenseUnassignedCount();
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("licenseTotalCount", licenseTotalCount);
        mv.addObject("licenseAssignedCount", licenseAssignedCount);
        mv.addObject("licenseUnassignedCount", licenseUnassignedCount);
        // getMaxLimit is called again for the log line instead of being stored once.
        mv.addObject("licenseMaxLimit", MinkLicense.getMaxLimit());
        
        logger.debug("   licenseTotalCount : {}", licenseTotalCount);
        logger.debug("   licenseAssignedCount : {}", licenseAssignedCount);
        logger.debug("   licenseUnassignedCount : {}", licenseUnassignedCount);
        logger.debug("   licenseMaxLimit : {}", MinkLicense.getMaxLimit());
        
        logger.debug("### {}.userLicenseCount() End ###", this.getClass().getName()); 

        return mv;
    }
    
    /**
     * 사용자 license id 별 디바이스 정보 가져오기
     * 
     * @param request
     * @param response
     * @param user
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping("/asvc/user/userLicenseDevice.miaps")
    public ModelAndView userLicenseDevice(HttpServletRequest request,
            HttpServletResponse response, User user) throws Exception {
        
        logger.debug("\n### {}.userLicenseDevice() Start ###", this.getClass().getName()); 
        
        // License ids are fetched by the bound userNo before the user is reloaded, because the
        // reload replaces the bound object.
        List<String> userDeviceLicenseIdList = userLicenseService.searchSelectListAdmincenterUserLicenseUserDeviceLicenseId(user.getUserNo());
        user = userService.getSelectAdmincenterUserByUserNo(user);
        
        ModelAndView mv = new ModelAndView("jsonReport");
        
        mv.addObject("userDeviceLicenseIdList", userDeviceLicenseIdList);
        mv.addObject("user", user);
        
        if (userDeviceLicenseIdList != null) {
            logger.debug("   userDeviceLicenseIdList size : {} ", userDeviceLicenseIdList.size());
        }
        
        logger.debug("### {}.userLicenseDevice() End ###", this.getClass().getName()); 
        
        return mv;
    }
    
    
    /**
     * 사용자 페이징 리스트 파라메터 가져오는 함수 
     * 
     * @param request
     * @return 
     * @throws Exception
     */
    public Map<String,Object> getUserParams(HttpServletRequest request) throws Exception{
        
        // Paging and search values are copied from the request as raw strings, and absent
        // parameters become null entries.
        String pageNum = request.getParameter("pageNum");        
        String searchPageSize = request.getParameter("searchPageSize");
        
        String searchUserGroupName = request.getParameter("searchUserGroupName");
        String searchAdminType = request.getParameter("searchAdminType");
        String searchLicenseAssing = request.getParameter("searchLicenseAssing");
        
        String searchKey = request.getParameter("searchKey");
        String searchValue = request.getParameter("searchValue");
        String existPaging = request.getParameter("existPaging");
        
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("pageNum", pageNum);
        params.put("searchPageSize", searchPageSize);
        
        params.put("searchUserGroupName", searchUserGroupName);
        params.put("searchAdminType", searchAdminType);
        params.put("searchLicenseAssing", searchLicenseAssing);
        
        params.put("searchKey", searchKey);
        params.put("searchValue", searchValue);
        
        params.put("existPaging", existPaging);
        
        // todayDt comes from DateUtil.getToday and goes to the count and list queries that receive
        // this map.
        params.put("todayDt", DateUtil.getToday());

        //사용자 그룹 관리에서의 사용자 리스트 조회시
        setParamsSearchUserGroupInfo(request, params);
        
        // The group filter is written before counting, so the count and the later list use the
        // same filters.
        int count = userService.getSelectAdmincenterUserCount(params);
        
        // count goes into the map before PageUtil.setPageParams receives it, in the same order as
        // userDeviceList.
        params.put("count", count);
        
        //사용자 페이징 공통 처리
        PageUtil.setPageParams(params);

        logger.debug("   count : {} ", count);
        
        // The caller receives the map and may extend it. userListFrame adds pushId after this
        // count has been taken.
        return params;
    }
    
    /**
     * 사용자 그룹관리의 사용자 정보 페이징 처리를 하기 때문에 사용자의 그룹 상태값을 설정해준다. 
     * 
     * @param request
     * @param params
     */
    public static void setParamsSearchUserGroupInfo(HttpServletRequest request, Map<String,Object> params){
        
        // The group filter parameters are read as raw strings and are null when absent.
        String searchUserGroupId = request.getParameter("searchUserGroupId");
        String searchUserGroupSubAllYn = request.getParameter("searchUserGroupSubAllYn");
        
        String type = request.getParameter("type");
        
        // The session user may be null and is passed on as is.
        User loginUser = (User)request.getSession().getAttribute("loginUser");
        
        // The map writes are left to UserGroupServiceImpl's static method. Both callers here,
        // getUserParams and userListSearch, therefore get their group filter from one place.
        UserGroupServiceImpl.setParamsSearchUserGroupInfo(type, loginUser, params, searchUserGroupId, searchUserGroupSubAllYn);
        
    }
    
}
