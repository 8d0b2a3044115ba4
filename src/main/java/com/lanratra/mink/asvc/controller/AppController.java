/*
 * Spring MVC handlers for an app store back end. Admin screens manage apps, versions, categories,
 * category members, roles and download statistics, while client-facing paths list apps for devices
 * and stream install files. Most handlers copy request parameters into a HashMap, ask AppService
 * or AppRoleService for a count and a page of rows, and return either a named JSP view or the
 * "jsonReport" view. The appRoleYn flag, read once in the constructor, switches between plain
 * admin queries and role-filtered app-center queries. Install links built by makeAppInstallUrl
 * lead to appInstall, which resolves the encrypted id and hands off to appFileDown for streaming.
 */
package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.AppRole;
import com.lanratra.mink.asvc.dto.BoardData;
import com.lanratra.mink.asvc.dto.Category;
import com.lanratra.mink.asvc.dto.Download;
import com.lanratra.mink.asvc.dto.Evaluation;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.asvc.dto.Version;
import com.lanratra.mink.asvc.service.AppRoleService;
import com.lanratra.mink.asvc.service.AppService;
import com.lanratra.mink.asvc.service.BoardService;
import com.lanratra.mink.asvc.service.impl.AppPushWork;
import com.lanratra.mink.asvc.service.impl.AppServiceImpl;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.asvc.util.PageUtil;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.util.APKCertExtractor;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.connector.appcenter.LegacyUser;
import com.lanratra.mink.connector.appversion.AppVerChk;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.util.HtmlUtils;

/**
 * The handlers keep their per-request data in locals. Besides the injected services, appRoleYn is
 * the one instance field they read, and it is fixed after construction, so concurrent requests
 * only ever read it.
 */
@Controller
public class AppController extends MultiActionController {
	
	/**
	 * Static logger used by the static URL builders getInstallUrlEx and makeAppInstallUrl, which
	 * have no access to the instance logger below.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(AppController.class);
	
	/**
	 * Instance logger used by every handler; because it is keyed on getClass(), a subclass would
	 * log under its own name.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Service for app, version, category, evaluation and download rows, injected by bean name; the
	 * accessor pair below exposes the same reference for wiring by hand.
	 */
	@Resource(name = "admincenter.appService")
	private AppService appService;
	/**
	 * Role service: the app list and detail handlers call it only when appRoleYn is "Y", while the
	 * appRole* handlers and appRoleListView call it unconditionally.
	 */
	@Resource(name = "admincenter.appRoleService")
	private AppRoleService appRoleService;
	/**
	 * Jackson 1.x mapper used to turn detail objects and role lists into JSON strings that are
	 * embedded in JSP views rather than sent as response bodies.
	 */
	@Resource(name = "admincenter.objectMapper")
	private ObjectMapper objectMapper;
	private MultipartFile multipartFile;
	
	// 앱 스토어 사용 사용자 권한 여부
	private String appRoleYn = null;
	
	/**
	 * Reads miaps.app.role.yn from configuration once per controller instance, so a later config
	 * change is seen only when the bean is rebuilt, and a missing key becomes "N". Handlers test
	 * the flag in two ways: admin paths enable role work only for "Y" in any case, while client
	 * list paths use the plain admin query only for an exact "N". Any other value therefore
	 * selects the role-filtered branch in client lists.
	 */
	public AppController()
	{
		// 생성자가 호출될때 설정 조회
		if(appRoleYn == null){
			// 설정 읽어오기
			appRoleYn = MinkConfig.getConfig().get("miaps.app.role.yn");
			// 설정 존재하는 않을 경우 대비
			if(appRoleYn == null){
				appRoleYn = "N";
			}
		}
	}
	
	
	public AppService getAppService() {
		return appService;
	}

	public void setAppService(AppService appService) {
		this.appService = appService;
	}

	public AppRoleService getAppRoleService() {
		return appRoleService;
	}

	public void setAppRoleService(AppRoleService appRoleService) {
		this.appRoleService = appRoleService;
	}

	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	public MultipartFile getMultipartFile() {
		return multipartFile;
	}

	public void setMultipartFile(MultipartFile multipartFile) {
		this.multipartFile = multipartFile;
	}

	/**
	 * 앱 목록 View
	 * 
	 * 파라미터
	 * -----------------------------------
	 * - 파라미터 명칭(param1/param2)
	 * 
	 * - isPopup : 팝업 여부
	 * - noShow : 현재 웹버전이 아닌 단말(노출 안되는) 어플리케이션 포함 여부
	 * - categId : 카테고리 ID
	 * --------------------------------------
	 * 설명 
	 * ---------------------------------------
	 * - app 파라미터는 appId 값만 존재
	 * --------------------------------------
	 */
	@RequestMapping("/asvc/app/appListView.miaps")
	public ModelAndView appListView(HttpServletRequest request, HttpServletResponse response, App app) throws Exception 
	{
		logger.debug("\n### {}.appListView() Start ###", getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		ModelAndView mv;
		// isPopup=Y picks the popup JSP and additionally narrows the list by categId; any other
		// value, including an absent parameter, gives the full list page.
		String isPopup = MinkUtil.nullToString(request.getParameter("isPopup"));
		logger.debug("\tisPopup : {}", isPopup);
		
		// 현재 웹버전이 아닌 단말(노출 안되는) 어플리케이션 포함 여부
		String noShow = MinkUtil.nullToString(request.getParameter("noshow"));
		// The value comes from the lowercase "noshow" request parameter but is stored under the
		// "noShow" key below, so a request that sends "noShow" is not read.
		logger.debug("\tnoShow : {}", noShow);
		
		//팝업 
		if ("Y".equals(isPopup)) {
			mv = new ModelAndView("asvc/app/appListViewPopup");
			Long categId = MinkUtil.nullToLong(request.getParameter("categId"));
			logger.debug("\tcategId : {}", categId);
			params.put("categId", categId);
		} else {
			mv = new ModelAndView("asvc/app/appListView");
		}

		String pageNum = request.getParameter("pageNum");
		String searchPageSize = request.getParameter("searchPageSize");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");

		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		params.put("noShow", noShow);

		// Puts sort keys into params, passing reg_dt and DESC as the defaults the helper works
		// from.
		CommonController.setOrderBy(request, params, "reg_dt", "DESC");
		
		// The total is placed in params before PageUtil.setPageParams runs on the same map, so any
		// page bounds it derives can draw on the count; the list query then reads that map.
		int count = appService.getSelectAdmincenterAppCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);

		PageUtil.setPageParams(params);
		List<App> appList = appService.searchSelectListAdmincenterApp(params);
		logger.debug("   appLIst size : {} ", appList.size());

		// 앱 상세
		if (app != null && app.getAppId() != null) {
			// When an appId was posted, the detail and its role lists are added as JSON strings,
			// so the JSP can hand them straight to its script instead of iterating model objects.
			logger.debug("   appId : {} ", app.getAppId());
			App appDtl = appService.getSelectAdmincenterApp(app);

			if (appDtl != null) {
				mv.addObject("app", objectMapper.writeValueAsString(appDtl));
			}
			
			// 권한 제어 사용시
			if("Y".equalsIgnoreCase(appRoleYn) && appDtl != null){
				// 권한 조회
				Map<String, List<AppRole>> result = null;
				// The three new ArrayLists are replaced by the service map's entries; a key absent
				// from that map yields null, which the mapper writes as the JSON text null.
				List<AppRole> appRoleListRG = new ArrayList<AppRole>();
				List<AppRole> appRoleListUG = new ArrayList<AppRole>();
				List<AppRole> appRoleListUN = new ArrayList<AppRole>();
				result = appRoleService.getMapListAdmincenterAppRole(appDtl);
				appRoleListRG = result.get("appRoleListRG");
				appRoleListUG = result.get("appRoleListUG");
				appRoleListUN = result.get("appRoleListUN");
				
				mv.addObject("appRoleListRG", objectMapper.writeValueAsString(appRoleListRG));
				mv.addObject("appRoleListUG", objectMapper.writeValueAsString(appRoleListUG));
				mv.addObject("appRoleListUN", objectMapper.writeValueAsString(appRoleListUN));
			}
		}
		
		// params goes back as "search" so the page can show the current paging and search values
		// again, count included.
		mv.addObject("search", params);
		mv.addObject("appList", appList);
		
		logger.debug("### {}.appListView() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 앱 목록 View JSON
	 * 
	 * 파라미터 
	 * --------------------------------------
	 * -파라미터 명칭(param1/param2)
	 * 
	 * - isPopup : 팝업 여부
	 * - noShow : 현재 웹버전이 아닌 단말(노출 안되는) 어플리케이션 포함 여부
	 * ---------------------------------------
	 * 설명 
	 * ---------------------------------------
	 * - app 파라미터는 appId 값만 존재
	 * ---------------------------------------
	 */
	@RequestMapping("/asvc/app/appListViewJSON.miaps")
	public ModelAndView appListViewJSON(HttpServletRequest request, HttpServletResponse response, App app) throws Exception {
		// Same lookup as appListView but always rendered through jsonReport, with no sort defaults
		// and no searchPageSize. categId is passed as a raw string for every request, and isPopup
		// is read only for logging.
		logger.debug("\n### {}.appListView() Start ###", getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		ModelAndView mv;

		String isPopup = MinkUtil.nullToString(request.getParameter("isPopup"));
		logger.debug("\tisPopup : {}", isPopup);
		
		// 현재 웹버전이 아닌 단말(노출 안되는) 어플리케이션 포함 여부
		String noShow = MinkUtil.nullToString(request.getParameter("noshow"));
		logger.debug("\tnoShow : {}", noShow);

		mv = new ModelAndView("jsonReport");

		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		String categId = request.getParameter("categId");

		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		params.put("noShow", noShow);
		params.put("categId", categId);
		int count = appService.getSelectAdmincenterAppCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);

		PageUtil.setPageParams(params);
		List<App> appList = appService.searchSelectListAdmincenterApp(params);
		logger.debug("   appLIst size : {} ", appList.size());

		// 앱 상세
		if (app != null && app.getAppId() != null) {
			logger.debug("   appId : {} ", app.getAppId());
			App appDtl = appService.getSelectAdmincenterApp(app);

			if (appDtl != null) {
				mv.addObject("app", objectMapper.writeValueAsString(appDtl));
			}
			
			// 권한 제어 사용시
			if("Y".equalsIgnoreCase(appRoleYn) && appDtl != null){
				// 권한 조회
				Map<String, List<AppRole>> result = null;
				List<AppRole> appRoleListRG = new ArrayList<AppRole>();
				List<AppRole> appRoleListUG = new ArrayList<AppRole>();
				List<AppRole> appRoleListUN = new ArrayList<AppRole>();
				result = appRoleService.getMapListAdmincenterAppRole(appDtl);
				appRoleListRG = result.get("appRoleListRG");
				appRoleListUG = result.get("appRoleListUG");
				appRoleListUN = result.get("appRoleListUN");
				
				mv.addObject("appRoleListRG", objectMapper.writeValueAsString(appRoleListRG));
				mv.addObject("appRoleListUG", objectMapper.writeValueAsString(appRoleListUG));
				mv.addObject("appRoleListUN", objectMapper.writeValueAsString(appRoleListUN));
			}
		}
		
		mv.addObject("search", params);
		mv.addObject("appList", appList);
		
		logger.debug("### {}.appListView() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 앱 상세 view
	 * 
	 * 파라미터
	 * ------------------------------------------
	 * - 파라미터명칭(param1/param2)
	 * 
	 * - appId
	 * -----------------------------------------
	 * **/
	@RequestMapping("/asvc/app/appDetail.miaps")
	public ModelAndView appDetail(HttpServletRequest request, HttpServletResponse response, App app) throws Exception {
		
		logger.debug("\n### {}.appDetail() Start ###", getClass().getName());
		logger.debug("   AppId : {}", app.getAppId());
		
		// When the app exists, its install link comes from getInstallUrlEx using its id and
		// platform code; a platform code outside the four handled there leaves installUrlEx as an
		// empty string.
		App appDtl = appService.getSelectAdmincenterApp(app);
		
		if (appDtl != null) {
			String url = getInstallUrlEx(appDtl.getAppId(), appDtl.getPlatformCd());
			appDtl.setInstallUrlEx(url);
		}
		ModelAndView mv = new ModelAndView("jsonReport");
		
		mv.addObject("app", appDtl);

		// 권한 제어 사용시
		if("Y".equalsIgnoreCase(appRoleYn)){
			// 권한 조회
			Map<String, List<AppRole>> result = null;
			// Unlike the list views, the role lists go into the model as lists rather than JSON
			// strings; with no app found they stay empty lists instead of null.
			List<AppRole> appRoleListRG = new ArrayList<AppRole>();
			List<AppRole> appRoleListUG = new ArrayList<AppRole>();
			List<AppRole> appRoleListUN = new ArrayList<AppRole>();
			if(appDtl != null){
				result = appRoleService.getMapListAdmincenterAppRole(appDtl);
				appRoleListRG = result.get("appRoleListRG");
				appRoleListUG = result.get("appRoleListUG");
				appRoleListUN = result.get("appRoleListUN");
			}
			mv.addObject("appRoleListRG", appRoleListRG);
			mv.addObject("appRoleListUG", appRoleListUG);
			mv.addObject("appRoleListUN", appRoleListUN);
			if(appRoleListRG != null) logger.debug("   appRoleListRG size : {} ", appRoleListRG.size());
			if(appRoleListUG != null) logger.debug("   appRoleListUG size : {} ", appRoleListUG.size());
			if(appRoleListUN != null) logger.debug("   appRoleListUN size : {} ", appRoleListUN.size());
		}
		// 메인 앱 목록 및 의존 앱 목록
		List<CaseInsensitiveMap<String, String>> mainappList = appService.selectMainAppList(appDtl);
		// The main-app lookup runs even when appDtl is null, and the dependency lookup below uses
		// the request's App rather than the loaded detail.
		mv.addObject("mainappList", mainappList);
		List<App> dependencyIdList = appService.selectAdminCenterAppDependencyList(app);
		mv.addObject("dependencyIdList", dependencyIdList);
		logger.debug("### {}.appDetail() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 앱 등록
	 * 
	 * ----------------------------------------
	 * - 파라미터 명칭(param1/param2)
	 * 
	 * - pageNum
	 * - searchKey
	 * - searchValue
	 * ----------------------------------------
	 * - 설명
	 * ----------------------------------------
	 * - 입력 데이터 검증 성공시 multi파일이 아닌 파라미터는 app객체에 담아짐
	 * ---------------------------------------
	 * **/
	@RequestMapping("/asvc/app/appInsert.miaps")
	public ModelAndView appInsert(HttpServletRequest request, HttpServletResponse response, App app) throws Exception {
		logger.debug("\n### {}.appInsert() Start ###", getClass().getName());
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		/* 플랫폼 코드와 패키지명으로 검색한 앱이 이미 등록되어 있는지 여부 체크 후
		 * 이미 등록되어 있을 경우 더이상 업로드 진행하지 않기 위함 */
		if(StringUtils.isNotBlank(app.getPlatformCd())
				&& StringUtils.isNotBlank(app.getPackageNm())
				&& appService.isExistPaltformPackage(app)){
			// Early return when the platform/package pair is already registered: no upload is read
			// and nothing is inserted. With either field blank, the existence check is skipped and
			// insertion goes ahead.
			ModelAndView mv = new ModelAndView("jsonReport");
			mv.addObject("msg", MessageUtil.getMessage("mink.message.is.exist.platform.package"));
			mv.addObject("search", params);
			logger.debug("### {}.appInsert() End ###", getClass().getName());
			return mv;
		}
		
		// The cast requires a multipart request; a plain form post reaching this point throws
		// ClassCastException.
		MultipartHttpServletRequest multi = (MultipartHttpServletRequest) request;
		
		MultipartFile smallIcon = multi.getFile("smallIconFile");
		MultipartFile bigIcon = multi.getFile("bigIconFile");
		
		if (smallIcon != null) {
			// Each icon is optional; when present, its bytes and original file name are copied
			// onto the App so the service stores them with the row.
			app.setSmallIcon(smallIcon.getBytes());
			app.setSmallIconNm(smallIcon.getOriginalFilename());
			logger.debug("\tSmallIcon : {}", app.getSmallIcon().length);
		}
		
		if (bigIcon != null) {
			app.setBigIcon(bigIcon.getBytes());
			app.setBigIconNm(bigIcon.getOriginalFilename());
			logger.debug("\tBigIcon : {}", app.getBigIcon().length);
		}
		
		App resultApp = (App)appService.insertAdmincenterApp(app);
		
		// The insert returns the stored App, whose id, regNo and regDt are reused for the category
		// membership below.
		logger.debug("\tappId : {}", resultApp.getAppId());
		// Runs against the request App after the insert; its row count is only logged and does not
		// affect the result message.
		int resultPublicYn = appService.updateAppPublicYnByPackageNm(app);
		logger.debug("   resultPublicYn : {}", resultPublicYn);
		
		/* public category 맴버로 등록 */
		if(!"P".equals(resultApp.getPublicYn())){
			// Category id 0 is the membership target, and the row borrows resultApp's registrant
			// and date; a stored publicYn of "P" skips this step.
			Category category = new Category();
			category.setCategId(0L);
			category.setAppId(resultApp.getAppId());
			category.setRegNo(resultApp.getRegNo());
			category.setRegDt(resultApp.getRegDt());
			appService.insertAdmincenterCategoryMember(category);
		}
		
		ModelAndView mv = new ModelAndView("jsonReport");
		// The success message is fixed at one created row, since reaching this line means the
		// insert returned without throwing.
		mv.addObject("msg", MinkUtil.getResultMsg(1, "C"));
		mv.addObject("app", resultApp);
		mv.addObject("search", params);
		
		logger.debug("### {}.appInsert() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 앱 업데이트 
	 * ---------------------------------------
	 * - 파라미터 명칭(param1/param2)
	 * 
	 * - pageNum
	 * - searchKey
	 * - searchValue
	 * --------------------------------------
	 * - 설명 
	 * --------------------------------------
	 * - 입력 데이터 검증 성공시 multi파일이 아닌 파라미터는 app객체에 담아짐
	 * **/
	@RequestMapping("/asvc/app/appUpdate.miaps")
	public ModelAndView appUpdate(HttpServletRequest request, HttpServletResponse response, App app) throws Exception {
		logger.debug("\n### {}.appUpdate() Start ###", getClass().getName());
		Map<String, Object> params = new HashMap<String, Object>();

		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");

		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		/**
		 * 앱 업데이트시 패키지명 또는 플랫폼 코드가 수정 될 경우를 위함 
		 * (플랫폼 코드나 패키지명이 변경되는 경우 같은 경우로 다른앱이 등록되어 있는 지 여부 확인)
		 */
		if(StringUtils.isNotBlank(app.getPlatformCd())
				&& StringUtils.isNotBlank(app.getPackageNm())
				&& appService.isChangedPlatformPackage(app)
				&& appService.isExistPaltformPackage(app)){
			// Rejected only when the platform/package pair changed and the new pair is already
			// taken. For an unchanged pair, && stops at isChangedPlatformPackage, so the existence
			// check never runs.
			ModelAndView mv = new ModelAndView("jsonReport");
			mv.addObject("msg", MessageUtil.getMessage("mink.message.is.exist.platform.package"));
			mv.addObject("app", app);
			mv.addObject("search", params);
			logger.debug("### {}.appUpdate() End ###", getClass().getName());
			return mv;
		}

		// As in appInsert, the request must be multipart or this cast throws.
		MultipartHttpServletRequest multi = (MultipartHttpServletRequest) request;

		MultipartFile smallIcon = multi.getFile("smallIconFile");
		MultipartFile bigIcon = multi.getFile("bigIconFile");

		if (smallIcon != null) {
			// Icons are replaced only when a new file is posted; otherwise the icon fields on the
			// bound App stay as the binder left them.
			app.setSmallIcon(smallIcon.getBytes());
			app.setSmallIconNm(smallIcon.getOriginalFilename());
			logger.debug("\tSmallIcon : {}", app.getSmallIcon().length);
		}

		if (bigIcon != null) {
			app.setBigIcon(bigIcon.getBytes());
			app.setBigIconNm(bigIcon.getOriginalFilename());
			logger.debug("\tBigIcon : {}", app.getBigIcon().length);
		}

		logger.debug("\tappId : {}", app.getAppId());

		int result = appService.updateAdmincenterApp(app);

		// result is the affected row count; it drives the message and, with resultPublicYn, the
		// role removal below.
		logger.debug("   result : {}", result);
		
		int resultPublicYn = appService.updateAppPublicYnByPackageNm(app);
		logger.debug("   resultPublicYn : {}", resultPublicYn);
		
		// 퍼블릭 앱으로 등록될시 해당 App이 가진 역할도 모두 삭제
		if("Y".equalsIgnoreCase(appRoleYn)){
			// Roles are dropped only when role control is on, publicYn is exactly "Y", and both
			// updates touched rows. For example, result 1 with resultPublicYn 0 leaves the roles
			// in place.
			if("Y".equals(app.getPublicYn()) && result>0 && resultPublicYn>0){
				int delResult = appRoleService.deleteAdmincenterAppRoleAll(app);
				logger.debug("   delResult : {}", delResult);
			}
		}

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		mv.addObject("app", app);
		mv.addObject("search", params);

		logger.debug("### {}.appUpdate() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 앱 삭제
	 * **/
	@RequestMapping("/asvc/app/appDelete.miaps")
	public ModelAndView appDelete(HttpServletRequest request, HttpServletResponse response, App app) throws Exception {
		logger.debug("\n### {}.appDelete() Start ###", getClass().getName());
		// getAppIds().length dereferences the array, so a request without appIds fails here before
		// any lookup or delete.
		logger.debug("   appIds : {}", app.getAppIds().length);

		
		// 삭제하려는 APP가 다른 것과 패키지가 하나라도 다르다면 그 부분은 패키지 권한 삭제되면 안됨
		List<CaseInsensitiveMap<String, Object>> pkgList = appService.getSameAppPackageNameCount(app);
		// The service rows carry TYPE (all, del or now), PKG_NM and CNT. They are sorted into
		// three maps keyed by package name, and a later row with the same package and type
		// overwrites an earlier one.
		List<String> packageNms = new ArrayList<String>();
		
		HashMap<String, Integer> allMap = new HashMap<String, Integer>();
		HashMap<String, Integer> delMap = new HashMap<String, Integer>();
		HashMap<String, Integer> nowMap = new HashMap<String, Integer>();
		// 무조건 삭제되는 것과 다른 본체가 남아있을지 검사해야할 것 분류
		String type = null;
		for(Map<String,Object> tmpMap : pkgList){
			type = MinkUtil.nullToString(tmpMap.get("TYPE"));
			if("all".equalsIgnoreCase(type)){
				allMap.put(MinkUtil.nullToString(tmpMap.get("PKG_NM")), MinkUtil.nullToInt(MinkUtil.nullToString(tmpMap.get("CNT"))));
			}else if("del".equalsIgnoreCase(type)){
				delMap.put(MinkUtil.nullToString(tmpMap.get("PKG_NM")), MinkUtil.nullToInt(MinkUtil.nullToString(tmpMap.get("CNT"))));
			}else if("now".equalsIgnoreCase(type)){
				nowMap.put(MinkUtil.nullToString(tmpMap.get("PKG_NM")), MinkUtil.nullToInt(MinkUtil.nullToString(tmpMap.get("CNT"))));
			}
		}
		// A package is marked for role removal when its del and now counts add up to its all
		// count, and a type with no row for that package counts as 0. Example: all 3, del 2, now 1
		// gives 3 and qualifies; all 3, del 1 with no now row gives 1 and keeps the roles.
		Set<String> allkeys = allMap.keySet();
		Iterator<String> it = allkeys.iterator();
		String key = null;
		int all = 0;
		int del = 0;
		int now = 0;
		while(it.hasNext()){
			key = it.next();
			all = 0;
			del = 0;
			now = 0;
			if(delMap.containsKey(key))
				del = delMap.get(key);
			if(nowMap.containsKey(key))
				now =  nowMap.get(key);
			all = del+now;
			// allMap.get(key) returns an Integer that unboxes against the int sum, so the
			// comparison is numeric rather than by reference.
			if(all == allMap.get(key)){
				packageNms.add(key);
			}
		}
		
		int result = appService.deleteAdmincenterApp(app);
		// The package counts were gathered before this delete, so they describe the apps as they
		// stood; the delete's row count then gates the role removal.
		logger.debug("   result : {}", result);
		
		// 패키지 전체가 삭제된 경우에만 해당 패키지의 권한 삭제
		if("Y".equalsIgnoreCase(appRoleYn)){
			if(packageNms.size()>0 && result>0){
				// One App is reused, with only its package name changing, for each package-wide
				// role delete; the per-package delete counts are not checked.
				App tmpApp = new App();
				for(int i=0; i<packageNms.size(); i++){
					tmpApp.setPackageNm(packageNms.get(i));
					appRoleService.deleteAdmincenterAppRoleAll(tmpApp);
				}
			}
		}
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));

		logger.debug("### {}.appDelete() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 앱 이미지 
	 * --------------------------------------
	 * - 파라미터 명칭(param1/param2)
	 * 
	 * - filenm=smallIcon : 작은 아이콘
	 * - filenm=bigIcon : 큰 아이콘
	 * --------------------------------------
	 * **/
	@RequestMapping({ "/asvc/app/appImage.miaps", "/app/appImage.miaps" })
	public void appImage(HttpServletRequest request, HttpServletResponse response, App app) throws Exception {
		
		logger.debug("\n### {}.appImage() Start ###", getClass().getName());
		
		// filenm selects the stored icon. Any value other than smallIcon or bigIcon, or an unknown
		// app, leaves bytes null, and the method returns without writing anything.
		String filenm = request.getParameter("filenm");
		logger.debug("   AppId : {}", app.getAppId());
		
		App appDtl = appService.getSelectAdmincenterApp(app);
		byte[] bytes = null;
		String iconNm = null;
		
		if (appDtl != null && "smallIcon".equals(filenm)) {
			bytes = appDtl.getSmallIcon();
			iconNm = appDtl.getSmallIconNm();
		} else if (appDtl != null && "bigIcon".equals(filenm)) {
			bytes = appDtl.getBigIcon();
			iconNm = appDtl.getBigIconNm();
		}
		
		if (bytes == null) {
			logger.info("appImage is not exist");
			return;
		}
		
		// The header carries the request's filenm, not the stored icon name; the stored name only
		// feeds the content-type guess, which is null for extensions URLConnection does not
		// recognise.
		response.setHeader("Content-Disposition", new StringBuilder("inline;filename=").append(filenm).append(";").toString());
		
		OutputStream outputStream = response.getOutputStream();
		response.setContentType(URLConnection.guessContentTypeFromName(iconNm));
		outputStream.write(bytes);
		outputStream.flush();
		outputStream.close();
		logger.debug("### {}.appImage() End ###", getClass().getName());
	}
	
	
	
	/**
	 * Read once when the class loads. Only whether it is blank matters below: it chooses between
	 * the external download URL from AppVerChk and a locally built manifest link.
	 */
	private static String plistUrl = MinkConfig.getConfig().get("mink.server.url.appdown.ios");
	
	/**
	 * 앱 파일 다운로드 URL 요청
	 * **/
	@RequestMapping("/app/appFileDownUrlReq.miaps")
	public ModelAndView appFileDownUrlReq(HttpServletRequest request, HttpServletResponse response, Download download) throws Exception {
		logger.debug("\n### {}.appFileDownUrlReq() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("asvc/app/appDownloadDirectPath");
		
		String sURL = null;
		// With plistUrl set, AppVerChk builds the URL from the iPhone platform code (2000013 in
		// the labels used elsewhere in this class) plus user number, device, app and version.
		if(StringUtils.isNotBlank(plistUrl)) {
			sURL = AppVerChk.getExternalDownloadUrl("2000013", MinkUtil.nullToString(download.getDownUserNo()), download.getDeviceId(), 
					MinkUtil.nullToString(download.getAppId()), MinkUtil.nullToString(download.getVersionNo()));
		}else{
			// Values are concatenated raw, so a null userId or deviceId appears as the text null.
			// Example: appId 5 and version 2 give the iOS prefix +
			// appFileDown.miaps?appId=5&versionNo=2&userId=...&filegubun=manifestFile.
			sURL = new StringBuilder(String.valueOf(MinkConfig.getConfig().get("mink.server.url.ios"))).append("appFileDown.miaps?").append("appId=").toString();
			sURL += download.getAppId();
			sURL += "&versionNo=" + download.getVersionNo();
			sURL += "&userId=" + download.getUserId();
			sURL += "&downUserNo=" + MinkUtil.nullToString(download.getDownUserNo());
			sURL += "&deviceId=" + download.getDeviceId();
			sURL += "&filegubun=manifestFile";
		}
		logger.debug("\tsURL : {}", sURL);
		
		// The whole URL, separators included, is percent-encoded once, so the view receives it as
		// a single opaque value.
		String encodedURL = URLEncoder.encode(sURL, "UTF-8");
		logger.debug("\tencodedURL : {}", encodedURL);
		mv.addObject("encodedURL", encodedURL);		
		
		logger.debug("### {}.appFileDownUrlReq() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 앱 파일 다운로드
	 * **/
	@RequestMapping("/app/appFileDown.miaps")
	public void appFileDown(HttpServletRequest request, HttpServletResponse response, Download download) throws Exception {

		logger.debug("\n### {}.appFileDown() Start ###", getClass().getName());

		// The user agent is only logged, and only at trace level; it does not affect which file is
		// sent.
		final String userAgent = request.getHeader("User-Agent");

		if(logger.isTraceEnabled()){
			logger.trace(new StringBuilder("[User-Agent] ").append(userAgent).toString());
		}
		
		String requestMethod = request.getMethod();
		logger.debug("getMethod : {}", requestMethod);
		String platformCd = request.getParameter("platformCd");
		logger.debug("platformCd : {}", platformCd);

		// Only platformCd is screened here; appInstall screens its own parameters before
		// delegating. A hit answers with the non-standard status 600.
		boolean hasSqlQuery = isImportedSqlQuery(platformCd);
		// 파라미터에 SQL 구문 포함 여부 체크
		if( hasSqlQuery ) {
			response.sendError(600, "Invalid Parameter");
			return;
		}
		
		// An Android Phone POST gets only a content type, with no lookup, no body and no download
		// log; every other request takes the file path below.
		if("POST".equals(requestMethod) && "2000012".equals(platformCd)){
			response.setContentType("application/octet-stream");
			logger.debug("\n### Android Post request -> request Skip ###");
		}else{
			
			// 앱 파일 상세를 가져와서 
			Version version = new Version();
			// Version lookup by app and version number. The contents are fetched afterwards by
			// AppFileUtil, which returns either a File or a byte[], and both branches below accept
			// either type.
			version.setAppId(download.getAppId());
			version.setVersionNo(download.getVersionNo());
			
			// 요청 속도 향상을 위해 파일 내용은 조회하지 않음
			version.setVersionNm("WITHOUT_FILE_CONTENTS");
			
			Version versionDtl = appService.getSelectAdmincenterVersionFile(version);
			
			String filegubun = request.getParameter("filegubun");
			String filenm = "";
			Object files = null;
			
			// filegubun picks the stored file and its name: appFile for the installable package,
			// manifestFile for the iOS manifest.
			if ("appFile".equals(filegubun)) {
				filenm = versionDtl.getAppFileNm();
				files = AppFileUtil.getAppFile(versionDtl, appService);
			} else if ("manifestFile".equals(filegubun)) {
				filenm = versionDtl.getManifestFileNm();
				files = AppFileUtil.getManifestFile(versionDtl, appService);
			} else {
				// Any other filegubun, including a missing one, ends with status 600 before
				// headers are set.
				response.sendError(600, "Invalid Parameter");
				return;
			}
			
			boolean result = false;
			response.setContentType("application/octet-stream");
			// This first Content-Disposition is overwritten by the setHeader two statements down,
			// because setHeader replaces an existing value.
			response.setHeader("Content-Disposition", new StringBuilder("attachment;filename=\"").append(filenm).append("\"").toString());
			
			String contentDisposition = new StringBuilder("attachment;filename=\"").append(filenm).append("\"").toString();
			
			// resetContentDisposition=Y switches to an unquoted name ending in a semicolon, for
			// example attachment;filename=app.apk; instead of attachment;filename="app.apk".
			if ("Y".equalsIgnoreCase(request.getParameter("resetContentDisposition"))) {
				contentDisposition = new StringBuilder("attachment;filename=").append(filenm).append(";").toString();
			}
			response.setHeader("Content-Disposition", contentDisposition);
			
			if ("appFile".equals(filegubun)) {
				
				// For the Android Phone code, caching is disabled and the APK MIME type replaces
				// octet-stream; the Android Tablet code keeps octet-stream.
				if ("2000012".equals(platformCd)) {
					response.setHeader("Pragma", "no-cache");
					response.setHeader("Cache-Control", "no-cache");
					response.setDateHeader("Expires", 0);
					response.setContentType("application/vnd.android.package-archive");
				}
				
				
				// The length comes from the File or the array and is set before streaming, so the
				// client knows the full size up front.
				long fileLength = (files instanceof File) ? ((File)files).length() : ((byte[])files).length;
				response.setContentLength((int) fileLength);
				InputStream fileInputStream = null;
				ServletOutputStream out = null;
				try {
					
					fileInputStream = new BufferedInputStream(
							(files instanceof File) ? new FileInputStream((File)files)
													: new ByteArrayInputStream((byte[])files));
					out = response.getOutputStream();
					// Copies in 1 MiB chunks. result becomes true only when the whole file was
					// written without an exception, and it later gates the download log.
					int bufferSize = 1024 * 1024;
					byte[] outputByte = new byte[bufferSize];
					int r = 0;
					
					while ((r = fileInputStream.read(outputByte, 0, bufferSize)) != -1) {
						out.write(outputByte, 0, r);
					}
					result = true;
				} catch(Exception e) {
					// Streaming errors are logged and swallowed, so the response can end truncated
					// while result stays false and no download is recorded.
					logger.error(new StringBuilder("Can't send app file - ").append(filenm).toString(), e);
				} finally {
					if (fileInputStream != null) fileInputStream.close();
					if (out != null) {
						out.flush();
						out.close();
					}
				}
			} else if ("manifestFile".equals(filegubun)) {
				
				// The manifest is assembled completely in a StringWriter and only then copied to
				// the response as UTF-8 bytes, so the client receives nothing until the whole
				// document is ready.
				ByteArrayInputStream bis = null;
				ServletOutputStream out = null;
				
				StringWriter sw = null;
				BufferedReader bufferedReader = null;
				BufferedWriter bufferedWriter = null;
				
				try {
					out = response.getOutputStream();

					sw = new StringWriter();
					bufferedWriter = new BufferedWriter(sw);

					// download Manifest Plist Link replace start
					String originalString = "[$]\\{URLLink\\}";
					// The regex matches the literal ${URLLink} placeholder in a stored manifest;
					// every match is replaced with the download link built below.
					logger.debug("\toriginalString: {}", originalString);
					StringBuffer replaceString = new StringBuffer();

					// The link starts with the iOS server prefix and appFileDown.miaps?appId=, and
					// is completed either by the sub-app contents or by the single-app query
					// string.
					replaceString.append(MinkConfig.getConfig().get("mink.server.url.ios")).append("appFileDown.miaps?appId=");
					App tmpApp = new App();
					tmpApp.setAppId(download.getAppId());
					String imgUrlRepString = null;
					String iosIcon = MinkConfig.getConfig().get("miaps.ios.install.icon");

					// 멀티팩 설치를 위한 정보셋팅
					String subAppPlistContents = this.appService.getSubAppPlistContents(appRoleYn, download, request);
					// With a stored manifest, non-empty multi-pack contents from
					// getSubAppPlistContents are appended directly after appId=; an empty string
					// means a single app.
					if (files != null) {
						if (!"".equals(subAppPlistContents)) {
							replaceString.append(subAppPlistContents);
						} else {
							// The separators are &amp; because the link lands inside XML. Example:
							// appId 5, version 2, device d1 with no user id gives
							// ...appId=5&amp;versionNo=2&amp;userId=&amp;downUserNo=...&amp;deviceId=d1&amp;filegubun=appFile.
							replaceString.append(download.getAppId());
							replaceString.append("&amp;versionNo=").append(download.getVersionNo());
							replaceString.append("&amp;userId=").append(StringUtils.defaultString(download.getUserId()));
							replaceString.append("&amp;downUserNo=").append(MinkUtil.nullToString(download.getDownUserNo()));
							replaceString.append("&amp;deviceId=").append(StringUtils.defaultString(download.getDeviceId()));
							replaceString.append("&amp;filegubun=appFile");
							logger.debug("\treplaceString: {}", replaceString.toString());
							// Icon XML is fetched only in the single-app case, so multi-pack
							// manifests never take part in the icon splice below.
							imgUrlRepString = appService.getIOSinstallIconPlistXml(tmpApp, request, true);
							logger.debug("\timgUrlRepString: {}", imgUrlRepString.toString());
						}

						// A File is read fully into memory, so both sources are parsed the same
						// way as UTF-8 text.
						if (files instanceof File) {
							
							InputStream in = null;
							try {
								in = new FileInputStream((File)files);
								bis = new ByteArrayInputStream(IOUtils.toByteArray(in));
					        } finally {
					        	if (in != null) {
					                try { in.close(); } catch (Exception e) {}
					            }
					        }
						} else {
							bis = new ByteArrayInputStream((byte[])files);
						}
						
						bufferedReader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));

						StringBuffer sbfPlist = new StringBuffer();

						String line = null;
						String repLine = null;
						// readLine drops the line terminators, so the rewritten plist is emitted
						// with its lines joined directly, as one line.
						while (  (line = bufferedReader.readLine()) != null ) {

							repLine = line.replaceAll(originalString, replaceString.toString());
							sbfPlist.append(repLine);
						}
						
						// The icon splice runs only when miaps.ios.install.icon is configured and
						// non-empty icon XML was produced.
						if (iosIcon != null && (imgUrlRepString != null && !"".equals(imgUrlRepString))) {
							String chkStr = "filegubun=appFile</string>";
							int sIdx = sbfPlist.indexOf(chkStr);

							// The test is sIdx > 0 rather than >= 0, so a marker at index 0 is
							// ignored.
							if(sIdx > 0) {
								String tmp = sbfPlist.toString();
								// 앱 파일 URL 뒤에 </dict> 를 닫고 아이콘 정보를 삽입
								String tmp2 = chkStr + "</dict>" + imgUrlRepString.substring(0, imgUrlRepString.length()-7);
								// The icon XML loses its final seven characters and is placed
								// after the closing dict tag. String.replace swaps every
								// occurrence of the marker, not only the one found at sIdx.
								tmp = tmp.replace(chkStr, tmp2);
								
								sbfPlist = new StringBuffer();
								sbfPlist.append(tmp);
							}
						}

						bufferedWriter.write(sbfPlist.toString(), 0, sbfPlist.length());
						bufferedWriter.flush();
					} else {
						// 단독설치를 위한 plist Contents 생성
						String repLine;
						// Without a stored manifest file the service builds the whole plist, from
						// the sub-app contents when present and otherwise from this download's own
						// contents.
						if (!"".equals(subAppPlistContents)) {
							repLine = this.appService.makePlist(subAppPlistContents);
						} else {
							repLine = this.appService.getAppPlistContents(download, request);
							repLine = this.appService.makePlist(repLine);
						}
						logger.debug("   make plist: {}", repLine);
						bufferedWriter.write(repLine, 0, repLine.length());
						bufferedWriter.flush();
					}
					

					bis = new ByteArrayInputStream(sw.getBuffer().toString().getBytes("UTF-8"));

					int bufferSize = 1024 * 1024;
					byte[] outputByte = new byte[bufferSize];
					int r = 0;

					while ((r = bis.read(outputByte, 0, bufferSize)) != -1) {
						out.write(outputByte, 0, r);
					}

				} catch(Exception e) {
					// Manifest failures are logged and rethrown wrapped, unlike app-file failures,
					// which are only logged.
					logger.error(new StringBuilder("Can't send manifest file - ").append(filenm).toString(), e);
					throw new Exception(e);
				} finally {
					if (bufferedWriter != null) bufferedWriter.close();
					if (bufferedReader != null) bufferedReader.close();
					if (sw != null) sw.close();
					if (out != null) {
						out.flush();
						out.close();
					}
					if ( bis != null) bis.close();
				}
				
				
			}

			// Only a fully streamed app file is logged as a download; manifest requests never are.
			// A blank device id is replaced so the log row still names a device.
			if ( result == true && "appFile".equals(filegubun) ) {
				String deviceId = download.getDeviceId();
				if (deviceId == null || "".equals(deviceId)) {
					deviceId = "Download from AdminCenter";
					download.setDeviceId(deviceId);
				}
				logger.debug(download.toString());
				try {
					appService.insertAdmincenterAppDownload(download);
				} catch (Throwable t) {
					// Throwable is caught, so a failed log insert cannot disturb the file that was
					// already sent.
					logger.error(new StringBuilder("Can't save download Log - ").append(filenm).toString(), t);
				}
			}
			
		}
		logger.debug("### {}.appFileDown() End ###", getClass().getName());
	}

	/**
	 * App File Install.
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping("/app/appInstall.miaps")
	public void appInstall(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// q carries the encrypted app id produced by makeAppInstallUrl; grpId, userId, userNo and
		// deviceId identify who is downloading.
		String appId = request.getParameter("q");
		String versionNo = request.getParameter("versionNo");

		String grpId = request.getParameter("grpId");

		String userId = request.getParameter("userId");
		String userNo = request.getParameter("userNo");
		String deviceId = request.getParameter("deviceId");
		
		// 파라미터에 SQL 구문 포함 여부 체크
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("appId", appId);
		paramsMap.put("versionNo", versionNo);
		paramsMap.put("grpId", grpId);
		paramsMap.put("userId", userId);
		paramsMap.put("userNo", userNo);
		paramsMap.put("deviceId", deviceId);
		
		// All six values, nulls included, are screened in one pass; a keyword hit ends the request
		// with status 600.
		boolean hasSqlQuery = isImportedSqlQuery(paramsMap);
		if( hasSqlQuery ) {
			response.sendError(600, "Invalid Parameter");
			return;
		}

		// When called from appInstallByPackageNm there is no q, so the plain id left in the
		// request attribute is encrypted here, letting both paths share the decrypt step below.
		if (StringUtils.isBlank(appId)) {
			String q = (String) request.getAttribute("appIdByPackageNm");
			if (StringUtils.isNotBlank(q) ) {
				appId = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(q);
			}
		}
		
		if (StringUtils.isBlank(appId)) {
			response.sendError(600, "No appId.");
			return;
		}
		
		
		// A q that does not decrypt answers 500 "Invalid appId." without any lookup.
		try {
			PasswordEncryptor pe = MinkConfig.getConfig().getPasswordEncryptorObject();
			appId = pe.decrypt(appId);
		} catch (Exception e){
			response.sendError(500, "Invalid appId.");
			return;
		}
		
		// A missing versionNo falls back to the app's current version. An unknown app leaves it
		// blank, and nullToInt then decides the version set on the Download.
		if (StringUtils.isBlank(versionNo)) {
			App app = new App();
			app.setAppId(MinkUtil.nullToLong(appId));
			app = appService.getSelectAdmincenterApp(app);
			if (app != null) {
				versionNo = MinkUtil.nullToString(app.getVersionNo());
			}
		}
		
		// A user id without a user number is resolved through the service, scoped to grpId when
		// one is given; when several rows match, the first row's user_no is used.
		if (StringUtils.isBlank(userNo) && StringUtils.isNotBlank(userId)) {
			List<HashMap<String, Object>> users = null;
			if (StringUtils.isNotBlank(grpId)) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", userId);
				params.put("grpId", grpId);
				users = appService.searchSelectAdminCenterAppUpdateUserNoByGroup(params);
			} else {
				users = appService.searchSelectAdminCenterAppUpdateUserNo(userId);
			}
			
			// 첫번째 사용자의 user_no 사용
			if (users != null && users.size() > 0) {
				HashMap<String, Object> user = users.get(0);				
				if(user != null)
				{
					userNo = user.get("user_no").toString();
				}				
			}
		}

		// Defaults keep the download log complete: user number 0 and a fixed device label for
		// callers from outside the system.
		if (StringUtils.isBlank(userNo)) userNo = "0";
		if (StringUtils.isBlank(deviceId)) deviceId = "Unknown_from_out-of-system";

		Download down = new Download( );
		down.setAppId(MinkUtil.nullToLong(appId));
		down.setVersionNo(MinkUtil.nullToInt(versionNo));
		down.setDownUserNo(MinkUtil.nullToLong(userNo));
		down.setUserId(userId);
		down.setDeviceId(deviceId);

		if(logger.isDebugEnabled()){
			logger.debug("Download(appInstall => appFileDown) : {} ", down);
		}
		
		// Delegates with the same request, so appFileDown still reads filegubun, platformCd and
		// resetContentDisposition from the original query string.
		appFileDown(request, response, down);
	}

	@RequestMapping("/asvc/app/appInstallByPackageNm.miaps")
	public void appInstallByPackageNm(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Long appId = null;

		String packageNm = request.getParameter("packageNm");
		String platformCd = request.getParameter("platformCd");
		
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("packageNm", packageNm);
		paramsMap.put("platformCd", platformCd);
		
		// Blank package or platform values become "none", so the search always receives non-null
		// searchValue and platformCd entries.
		packageNm = StringUtils.isBlank(packageNm) ? "none" : packageNm;
		platformCd = StringUtils.isBlank(platformCd) ? "none" : platformCd;
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("searchKey", "packageNm");
		params.put("searchValue", packageNm);
		params.put("platformCd", platformCd);
		// A window of rows 1 to 1 asks for a single app. The loop keeps the last id returned; with
		// no match the attribute is null, and appInstall then answers "No appId.".
		params.put("startRow", 1);
		params.put("endRow", 1);
		List<App> apps = appService.searchSelectListAdmincenterApp(params);
		
		for (App app: apps) {
			appId = app.getAppId();
		}
		
		request.setAttribute("appIdByPackageNm", appId == null ? null : String.valueOf(appId)); 
		appInstall(request, response);
	}

	/**
	 * 버전 정보 목록 View
	 * 
	 * 파라미터
	 * --------------------------------------------
	 * - 파라미터 명칭(param1/param2)
	 * 
	 * - pageNum
	 * - appId
	 * --------------------------------------------
	 * 
	 * **/
	@RequestMapping("/asvc/app/appVersionListView.miaps")
	public ModelAndView appVersionListView(HttpServletRequest request, HttpServletResponse response, Version version) throws Exception {
		
		logger.debug("\n### {}.versionListView() Start ###", getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");
		// nullToLong turns the appId parameter into a Long for the version count and list queries.
		Long appId = MinkUtil.nullToLong(request.getParameter("appId"));
		
		params.put("pageNum", pageNum);
		params.put("appId", appId);
		
		int count = appService.getSelectAdmincenterVersionCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		// Uses setPageParams2Depth, as the role and download-detail views do, rather than
		// setPageParams used by the top-level lists.
		PageUtil.setPageParams2Depth(params);
		List<Version> versionLIst = appService.searchSelectListAdmincenterVersion(params);
		logger.debug("   versionLIst size : {} ", versionLIst.size());
		
		// A posted versionNo also loads that version's detail alongside the page, which lets the
		// caller show a selected row after a list refresh.
		if (version != null && version.getVersionNo() != null) {
			logger.debug("   detail after list : appId : {} ", version.getAppId());
			logger.debug("   detail after list : versionNo : {} ", version.getVersionNo());
			Version versionDtl = appService.getSelectAdmincenterVersion(version);
			
			if (versionDtl != null ) {
				mv.addObject("version", versionDtl);
			}
		}
		
		mv.addObject("search", params);
		mv.addObject("versionList", versionLIst);
		
		logger.debug("### {}.versionListView() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 버전 정보 상세
	 * 
	 * 
	 * 파라미터
	 * --------------------------------------------
	 * - 파라미터 명칭(param1/param2)
	 * 
	 * - pageNum
	 * - VersionNo : 버전 번호(pk)
	 * - AppId : 어플리케이션 ID(pk)
	 * --------------------------------------------
	 * 
	 * **/
	@RequestMapping("/asvc/app/appVersionDetail.miaps")
	public ModelAndView appVersionDetail(HttpServletRequest request, HttpServletResponse response, Version version) throws Exception {
		logger.debug("\n### {}.versionDetail() Start ###", getClass().getName());
		
		logger.debug("   VersionNo : {}", version.getVersionNo());
		logger.debug("   AppId : {}", version.getAppId());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");
		params.put("pageNum", pageNum);
		
		Version versionDtl = appService.getSelectAdmincenterVersion(version);
		
		if(versionDtl!=null) {
			Long appId = versionDtl.getAppId();
			Integer versionNo = versionDtl.getVersionNo();
			Long userNo = versionDtl.getLoginUserNo();
			
			// Links are built with an empty platform code, so platformCd is left out. Example:
			// appId 5, version 2, user 9 gives appInstall.miaps?q=<encrypted
			// 5>&filegubun=appFile&versionNo=2&downUserNo=9.
			String appDownUrl = makeAppInstallUrl(String.valueOf(appId), "appFile", "", String.valueOf(versionNo), String.valueOf(userNo) );
			versionDtl.setAppfileDownloadUrl(appDownUrl);
			
			if(StringUtils.isNotBlank(versionDtl.getManifestFileNm())) {
				String manifestDownUrl = makeAppInstallUrl(String.valueOf(appId), "manifestFile", "", String.valueOf(versionNo), String.valueOf(userNo));
				versionDtl.setManifestDownloadUrl(manifestDownUrl);
			}
		}
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("version", versionDtl);
		mv.addObject("search", params);
		
		logger.debug("### {}.versionDetail() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 버전 정보 등록
	 * 
	 * 파라미터
	 * ---------------------------------------------
	 * - 파라미터 명칭(param1/param2)
	 * 
	 * - pageNum
	 * ---------------------------------------------
	 * 
	 * **/
	@RequestMapping("/asvc/app/appVersionInsert.miaps")
	public ModelAndView appVersionInsert(HttpServletRequest request, HttpServletResponse response, Version version) throws Exception {
		logger.debug("\n### {}.versionInsert() Start ###", getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");
		params.put("pageNum", pageNum);
		
		MultipartHttpServletRequest multi = (MultipartHttpServletRequest) request;
		
		MultipartFile appFile = multi.getFile("appFileAttach");
		MultipartFile manifestFile = multi.getFile("manifestFileAttach");
		
		// Both attachments are optional; each present one contributes its bytes and original file
		// name to the Version before insert.
		if (appFile != null) {
			version.setAppFile(appFile.getBytes());
			version.setAppFileNm(appFile.getOriginalFilename());
			logger.debug("\tappFile : {}", version.getAppFile().length);
		}

		if (manifestFile != null) {
			version.setManifestFile(manifestFile.getBytes());
			version.setManifestFileNm(manifestFile.getOriginalFilename());
			logger.debug("\tmanifestFile : {}", version.getManifestFile().length);
		}

		ModelAndView mv = new ModelAndView("jsonReport");
		
		// 앱 버전 정보 등록시 APK 파일인경우에 인증서 정보 추출후 설정
		Version resultVersion = new Version();
		// Certificate extraction, insert and push share one try. A failure in any of them,
		// including a push failure after the row is stored, is reported as the generic file error
		// together with the request's Version.
		try{
			String certInfo = APKCertExtractor.execute(version);
			version.setApkCertInfo(certInfo);
			resultVersion = (Version) appService.insertAdmincenterVersion(version);
			logger.debug("\tversionNo : {}", version.getVersionNo());
			/* 앱 업데이트 Push 처리 */
			String errMsg = setAppUpdatePush(request, resultVersion);
			// setAppUpdatePush returns "SUCCESS" or an error text. Only the error text is surfaced
			// as msg, so a clean insert returns no msg at all.
			if(!"SUCCESS".equals(errMsg)){
				mv.addObject("msg", errMsg);
			}
			mv.addObject("version", resultVersion);
		}catch(Exception e) {
			logger.error(MessageUtil.getMessage("mink.alert.fileerror"), e);
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.fileerror"));
			mv.addObject("version", version);
		}
		
		mv.addObject("search", params);
		
		logger.debug("### {}.versionInsert() End ###", getClass().getName());
		
		return mv;
	}

	
	
	/**
	 * 버전 정보 수정
	 * ------------------------------------------
	 * - 파라미터 명칭(param1/param2)
	 * 
	 * - PageNum
	 * - VersionNo
	 * ------------------------------------------
	 * **/
	@RequestMapping("/asvc/app/appVersionUpdate.miaps")
	public ModelAndView appVersionUpdate(HttpServletRequest request, HttpServletResponse response, Version version) throws Exception 
	{
		logger.debug("\n### {}.versionUpdate() Start ###", getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");				//보여질 페이지 번호
		params.put("pageNum", pageNum);
		
		// The cast requires a multipart request, even when no new files are attached.
		MultipartHttpServletRequest multi = (MultipartHttpServletRequest) request;
		
		/*
		 * App file(appFile)
		 * 실제 설치되는 file
		 * android : apk, ios : ipa
		 */
		MultipartFile appFile = multi.getFile("appFileAttach");
		/*
		 * Manifest file(manifestFile)
		 * ios의 경우에 모바일의 url link 연결이 되는 xml
		 */
		MultipartFile manifestFile = multi.getFile("manifestFileAttach");
		
		/*
		 *  1. 업로드하려는 파일이 있을 경우 첨부파일과 첨부파일명을 세팅
		 */
		if (appFile != null){
			version.setAppFile(appFile.getBytes());
			version.setAppFileNm(appFile.getOriginalFilename());
			logger.debug("\tappFile : {}", version.getAppFile().length);
		}
		// 'ios'의 경우에 설치링크가 등록된 plist
		if (manifestFile != null) {
			version.setManifestFile(manifestFile.getBytes());
			version.setManifestFileNm(manifestFile.getOriginalFilename());
			logger.debug("\tmanifestFile : {}", version.getManifestFile().length);
		}

		logger.debug("\tVersionNo : {}", version.getVersionNo());
		logger.debug("\tAppId : {}", version.getAppId());

		/*
		 * 2. version update(appService)
		 */
		int result = appService.updateAdmincenterVersion(version);

		logger.debug("   result : {}", result);

		ModelAndView mv = new ModelAndView("jsonReport");
		
		// The message reflects the update's row count before any push outcome is added.
		String msg = MinkUtil.getResultMsg(result, "U");

		// The push runs even when the update touched no rows, and its error text is appended on a
		// new line after the update message.
		String errMsg = setAppUpdatePush(request, version);
		if(!"SUCCESS".equals(errMsg)){
			msg += "\n"+errMsg;
		}
		
		mv.addObject("msg", msg);
		mv.addObject("version", version);
		mv.addObject("search", params);
		
		logger.debug("### {}.versionUpdate() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 버전 정보 삭제
	 * 
	 * ---------------------------------------------
	 * 파라미터 명칭(param1/param2)
	 * 
	 * - pageNum
	 * ---------------------------------------------
	 * 
	 * **/
	@RequestMapping("/asvc/app/appVersionDelete.miaps")
	public ModelAndView appVersionDelete(HttpServletRequest request, HttpServletResponse response, Version version) throws Exception 
	{
		logger.debug("\n### {}.versionDelete() Start ###", getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");
		params.put("pageNum", pageNum);
		
		logger.debug("\tVersionNo : {}", version.getVersionNo());
		logger.debug("\tAppId : {}", version.getAppId());
		
		// The row count from the delete decides between the success and failure message.
		int result = appService.deleteAdmincenterVersion(version);
		
		logger.debug("   result : {}", result);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));
		mv.addObject("version", version);
		mv.addObject("search", params);
		
		logger.debug("### {}.versionDelete() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 앱 평가 목록 view
	 * 
	 * **/
	@RequestMapping("/app/appEvaluationListView.miaps")
	public ModelAndView appEvaluationListView(HttpServletRequest request, HttpServletResponse response, App app) throws Exception 
	{
		logger.debug("\n### {}.appEvaluationListView() Start ###", getClass().getName());

		Map<String, Object> params = new HashMap<String, Object>();

		String gubun 		= MinkUtil.nullToString(request.getParameter("gubun"));
		Long downUserNo 	= MinkUtil.nullToLong(request.getParameter("downUserNo"));
		String appId 		= request.getParameter("appId");
		
		params.put("gubun", gubun);					//조회 구분
		params.put("downUserNo", downUserNo);		//다운로드사용자번호
		
		// startRow is a zero-based offset turned into a five-row window: startRow 0 gives rows 1
		// to 5, and startRow 5 gives rows 6 to 10.
		int startRow 		= MinkUtil.nullToInt(request.getParameter("startRow"));		//보여질 페이지 시작 데이터 인덱스 번호
		params.put("startRow", startRow + 1);
		params.put("endRow", startRow + 5);
		params.put("appId", appId);

		ModelAndView mv = new ModelAndView("jsonReport");
		
		List<Evaluation> evaluationLIst = appService.searchSelectListAdmincenterEvaluation(params);
		logger.debug("   evaluationLIst size : {} ", evaluationLIst.size());

		mv.addObject("search", params);
		mv.addObject("evalLIst", evaluationLIst);

		logger.debug("### {}.appEvaluationListView() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 앱 평가 등록
	 * 
	 * **/
	@RequestMapping("/app/appEvaluationInsert.miaps")
	public ModelAndView appEvaluationInsert(HttpServletRequest request, HttpServletResponse response, Evaluation evaluation) throws Exception {
		logger.debug("\n### {}.appEvaluationInsert() Start ###", getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		// The insert returns the stored evaluation carrying its new id; search is an empty map
		// kept for the view's shape.
		Evaluation resultEvaluation = (Evaluation) appService.insertAdmincenterEvaluation(evaluation);
		
		logger.debug("\tEvalId : {}", resultEvaluation.getEvalId());
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("evaluation", resultEvaluation);
		mv.addObject("search", params);
		
		logger.debug("### {}.appEvaluationInsert() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 카테고리 목록 view
	 * 
	 * **/
	@RequestMapping("/asvc/app/appCategoryMngListView.miaps")
	public ModelAndView appCategoryMngListView(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception 
	{
		logger.debug("\n### {}.appCategoryMngListView() Start ###", getClass().getName());

		ModelAndView mv = new ModelAndView("asvc/app/appCategoryMngListView");
		
		Map<String, Object> params = new HashMap<String, Object>();

		String pageNum 		= request.getParameter("pageNum");
		String searchPageSize = request.getParameter("searchPageSize");
		String searchKey 	= request.getParameter("searchKey");
		String searchValue 	= request.getParameter("searchValue");
		// grpId narrows the category list here but not in the JSON variant below.
		String grpId		= request.getParameter("grpId");

		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		params.put("grpId", grpId);

		int count = appService.getSelectAdmincenterCategoryCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		PageUtil.setPageParams(params);
		List<Category> categList = appService.searchSelectListAdmincenterCategory(params);
		logger.debug("   categList size : {} ", categList.size());
		
		// A posted categId also embeds that category as a JSON string for the page script.
		if (category != null && category.getCategId() != null) {
			logger.debug("   category id : {} ", category.getCategId());
			Category categoryDtl = appService.getSelectAdmincenterCategory(category);
			if (categoryDtl != null) {
				mv.addObject("categ", objectMapper.writeValueAsString(categoryDtl));
			}
		}
		
		mv.addObject("search", params);
		mv.addObject("categList", categList);
		
		logger.debug("### {}.appCategoryMngListView() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 카테고리 목록 view JSON
	 * 
	 * **/
	@RequestMapping("/asvc/app/appCategoryMngListViewJSON.miaps")
	public ModelAndView appCategoryMngListViewJSON(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception 
	{
		logger.debug("\n### {}.appCategoryMngListView() Start ###", getClass().getName());

		// Same queries as appCategoryMngListView but without grpId, rendered through jsonReport;
		// categ is still a JSON string nested inside the model.
		ModelAndView mv = new ModelAndView("jsonReport");
		
		Map<String, Object> params = new HashMap<String, Object>();

		String pageNum 		= request.getParameter("pageNum");
		String searchPageSize = request.getParameter("searchPageSize");
		String searchKey 	= request.getParameter("searchKey");
		String searchValue 	= request.getParameter("searchValue");

		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);

		int count = appService.getSelectAdmincenterCategoryCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		PageUtil.setPageParams(params);
		List<Category> categList = appService.searchSelectListAdmincenterCategory(params);
		logger.debug("   categList size : {} ", categList.size());
		
		if (category != null && category.getCategId() != null) {
			logger.debug("   category id : {} ", category.getCategId());
			Category categoryDtl = appService.getSelectAdmincenterCategory(category);
			if (categoryDtl != null) {
				mv.addObject("categ", objectMapper.writeValueAsString(categoryDtl));
			}
		}
		
		mv.addObject("search", params);
		mv.addObject("categList", categList);
		
		logger.debug("### {}.appCategoryMngListView() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 카테고리 맴버 목록 view
	 * 
	 * **/
	@RequestMapping("/asvc/app/appCategoryMngMemberListView.miaps")
	public ModelAndView appCategoryMngMemberListView(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception 
	{
		logger.debug("\n### {}.appCategoryMngMemberListView() Start ###", getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum 		= request.getParameter("pageNum");
		
		params.put("pageNum", pageNum);
		// category must be bound by the framework; its categId, possibly null, is the only filter
		// besides paging.
		params.put("categId", category.getCategId());
		logger.debug("   categId : {} ", category.getCategId());
		
		int count = appService.getSelectAdmincenterCategoryMemberCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		PageUtil.setPageParams(params);
		List<Category> categMemberList = appService.searchSelectListAdmincenterCategoryMember(params);
		logger.debug("   categMemberList size : {} ", categMemberList.size());

		mv.addObject("search", params);
		mv.addObject("categMemberList", categMemberList);
		
		logger.debug("### {}.appCategoryMngMemberListView() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 카테고리 상세 view
	 * 
	 * **/
	@RequestMapping("/asvc/app/appCategoryDetail.miaps")
	public ModelAndView appCategoryDetail(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception {
		logger.debug("\n### {}.appCategoryDetail() Start ###", getClass().getName());
		
		logger.debug("   CategId : {}", category.getCategId());
		
		Category categoryDtl = appService.getSelectAdmincenterCategory(category);
		
		logger.debug("   categoryDtl : {}", categoryDtl);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("categ", categoryDtl);
		
		logger.debug("### {}.appCategoryDetail() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 카테고리 등록
	 * 
	 * **/
	@RequestMapping("/asvc/app/appCategoryInsert.miaps")
	public ModelAndView appCategoryInsert(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception {
		logger.debug("\n### {}.appCategoryInsert() Start ###", getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		// The insert returns the stored category, whose id is logged and sent back for the client
		// to select.
		Category resultCategory = (Category) appService.insertAdmincenterCategory(category);
		
		logger.debug("\tcategId : {}", resultCategory.getCategId());
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("categ", resultCategory);
		mv.addObject("search", params);
		
		logger.debug("### {}.appCategoryInsert() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 카테고리 수정
	 * 
	 * 
	 * **/
	@RequestMapping("/asvc/app/appCategoryUpdate.miaps")
	public ModelAndView appCategoryUpdate(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception 
	{
		logger.debug("\n### {}.appCategoryUpdate() Start ###", getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		logger.debug("\tcategoryId : {}", category.getCategId());
		
		int result = appService.updateAdmincenterCategory(category);
		
		logger.debug("   result : {}", result);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		mv.addObject("categ", category);
		mv.addObject("search", params);
		
		logger.debug("### {}.appCategoryUpdate() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 카테고리 삭제
	 * 
	 * **/
	@RequestMapping("/asvc/app/appCategoryDelete.miaps")
	public ModelAndView appCategoryDelete(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception 
	{
		logger.debug("\n### {}.appCategoryDelete() Start ###", getClass().getName());

		// getCategIds().length requires the array to be present, so a request without categIds
		// fails before the delete.
		logger.debug("   categoryIds : {}", category.getCategIds().length);

		int result = appService.deleteAdmincenterCategory(category);

		logger.debug("   result : {}", result);

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));

		logger.debug("### {}.appCategoryDelete() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 카테고리 맴버 등록
	 * 
	 * **/
	@RequestMapping("/asvc/app/appCategoryMemberInsert.miaps")
	public ModelAndView appCategoryMemberInsert(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception 
	{
		logger.debug("\n### {}.appCategoryMemberInsert() Start ###", getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		// The same Category is mutated for each app id and inserted in turn; the individual
		// results are not checked and no msg is returned.
		for (Long appId: category.getAppIds()) {
			
			category.setAppId(appId);
			
			appService.insertAdmincenterCategoryMember(category);
		}
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("search", params);
		
		logger.debug("### {}.appCategoryInsert() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 카테고리 맴버 수정
	 * 
	 * 
	 * **/
	@RequestMapping("/asvc/app/appCategoryMemberUpdate.miaps")
	public ModelAndView appCategoryMemberUpdate(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception 
	{
		logger.debug("\n### {}.appCategoryMemberUpdate() Start ###", getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		ModelAndView mv = new ModelAndView("jsonReport");
		int result = 0;

		// appIds and orderSeqs are parallel arrays, with index i pairing app i with order i, so
		// orderSeqs must be at least as long as appIds. Row counts are summed: three one-row
		// updates give 3 for the message.
		for (int i = 0; i < category.getAppIds().length; i++) {
			
			category.setAppId(category.getAppIds()[i]);
			category.setOrderSeq(category.getOrderSeqs()[i]);
			result += appService.updateAdmincenterCategoryMember(category);
		}
		
		mv.addObject("search", params);
		mv.addObject("msg",  MinkUtil.getResultMsg(result, "U"));
		logger.debug("### {}.appCategoryMemberUpdate() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 카테고리 맴버 삭제
	 * 
	 * **/
	@RequestMapping("/asvc/app/appCategoryMemberDelete.miaps")
	public ModelAndView appCategoryMemberDelete(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception 
	{
		logger.debug("\n### {}.appCategoryMemberDelete() Start ###", getClass().getName());

		logger.debug("   categoryId : {}", category.getCategId());

		int result = appService.deleteAdmincenterCategoryMember(category);

		logger.debug("   result : {}", result);

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));

		logger.debug("### {}.appCategoryMemberDelete() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 앱스토어 신규 등록 앱 목록 view
	 * 
	 * **/
	@RequestMapping("/app/appClientListView.miaps")
	public ModelAndView appClientListView(HttpServletRequest request, HttpServletResponse response, App app) throws Exception 
	{
		logger.debug("\n### {}.appClientListView() Start ###", getClass().getName());

		Map<String, Object> params = new HashMap<String, Object>();

		String gubun 		= MinkUtil.nullToString(request.getParameter("gubun"));
		Long downUserNo 	= MinkUtil.nullToLong(request.getParameter("downUserNo"));
		String platformCd 	= MinkUtil.nullToString(request.getParameter("platformCd"));
		
		params.put("gubun", gubun);					//조회 구분
		params.put("downUserNo", downUserNo);		//다운로드사용자번호
		params.put("platformCd", platformCd);		//플랫폼코드
		
		// Ten-row window from a zero-based offset: startRow 0 gives rows 1 to 10, and startRow 10
		// gives rows 11 to 20.
		int startRow = MinkUtil.nullToInt(request.getParameter("startRow"));		//보여질 페이지 시작 데이터 인덱스 번호
		params.put("startRow", startRow + 1);
		params.put("endRow", startRow + 10);
		String addList = MinkUtil.nullToString(request.getParameter("addList"));
		logger.debug("\taddList: {}", addList);
		ModelAndView mv;

		// No addList means the first page as a JSP; any addList value returns further rows as
		// JSON, and addList=main overrides the window to rows 1 to 7.
		if ("".equals(addList)) {
			mv = new ModelAndView("asvc/app/appClientListView");
		} else {
			mv = new ModelAndView("jsonReport");
			
			if ("main".equals(addList)) {
				params.put("startRow", 1);
				params.put("endRow", 7);
			}
		}
		
		// 등록일(최신순) : 오늘 ~ 한달전
		if ("new".equals(gubun)) {

			// For gubun=new the range runs from one calendar month ago to today; the six appended
			// 0s and 9s pad the short date into the lower and upper bounds.
			Calendar cal = Calendar.getInstance();
			String endDate = DateUtil.toDateStringShort(cal.getTime())+"999999";
			logger.debug("   오늘(endDt) : {} ", endDate);
			params.put("endDt", endDate);
			
			cal.add(Calendar.MONTH, -1);
			String startDate = DateUtil.toDateStringShort(cal.getTime())+"000000";
			logger.debug("   한달전 : {} ", startDate);
			params.put("startDt", startDate);
		}

		int count =0;
		List<App> appList = null;
		
		// Exactly "N" uses the admin query; any other value uses the app-center query, which also
		// receives grpId.
		if("N".equals(appRoleYn)){
			
			count = appService.getSelectAdmincenterAppCount(params);
			appList = appService.searchSelectListAdmincenterApp(params);
		}
		else {
			String grpId = MinkUtil.nullToString(request.getParameter("grpId"));
			params.put("grpId", grpId);
			count = appService.getSelectAppcenterAppCount(params);
			appList = appService.searchSelectListAppcenterApp(params);
		}
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		String smallIconUrl = "";
		String bigIconUrl = "";
		
		// 아이콘 url 추가
		for (int i=0; i<appList.size(); i++) {
			// Stored icon names are replaced by relative appImage.miaps links, and null or empty
			// names stay as they are. Example: appId 7 with a small icon gives
			// appImage.miaps?appId=7&filenm=smallIcon.
			smallIconUrl = appList.get(i).getSmallIconNm();
			
			if (smallIconUrl != null && !"".equals(smallIconUrl)) {
				smallIconUrl = new StringBuilder("appImage.miaps?appId=").append(appList.get(i).getAppId()).append("&filenm=smallIcon").toString();
				appList.get(i).setSmallIconNm(smallIconUrl);
			}

			bigIconUrl = appList.get(i).getBigIconNm();
			
			if (bigIconUrl != null && !"".equals(bigIconUrl)) {
				bigIconUrl = new StringBuilder("appImage.miaps?appId=").append(appList.get(i).getAppId()).append("&filenm=bigIcon").toString();
				appList.get(i).setBigIconNm(bigIconUrl);
			}
		}
		logger.debug("   appList size : {} ", appList.size());

		mv.addObject("search", params);
		mv.addObject("appList", appList);

		logger.debug("### {}.appClientListView() End ###", getClass().getName());
		
		return mv;
	}
	

	/**
	 * 앱스토어 새로나온 앱, 인기 앱 분리 view
	 * 
	 * **/
	@RequestMapping("/app/appClientListGubunView.miaps")
	public ModelAndView appClientListGubunView(HttpServletRequest request, HttpServletResponse response, App app) throws Exception 
	{
		logger.debug("\n### {}.appClientListGubunView() Start ###", getClass().getName());

		Map<String, Object> params = new HashMap<String, Object>();

		String gubun 		= MinkUtil.nullToString(request.getParameter("gubun"));
		Long downUserNo 	= MinkUtil.nullToLong(request.getParameter("downUserNo"));
		String platformCd 	= MinkUtil.nullToString(request.getParameter("platformCd"));
		String addList 	= MinkUtil.nullToString(request.getParameter("addList"));

		int startRow = MinkUtil.nullToInt(request.getParameter("startRow"));
		
		params.put("gubun", gubun);					//조회 구분
		params.put("downUserNo", downUserNo);		//다운로드사용자번호
		params.put("platformCd", platformCd);		//플랫폼코드
		params.put("startRow", startRow + 1);
		params.put("endRow", startRow + 10);
		ModelAndView mv;
		
		// Any non-empty addList returns JSON for appending rows. Unlike appClientListView, there
		// is no override of the main-page window here.
		if ("".equals(addList)) {
			mv = new ModelAndView("asvc/app/appClientListGubunView");
		}else{
			mv = new ModelAndView("jsonReport");
		}
		
		// 등록일(최신순) : 오늘 ~ 한달전
		if ("new".equals(gubun)) {

			Calendar cal = Calendar.getInstance();
			String endDate = DateUtil.toDateStringShort(cal.getTime())+"999999";
			logger.debug(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.today.en"))).append(" : {} ").toString(), endDate);
			params.put("endDt", endDate);
			
			cal.add(Calendar.MONTH, -1);
			String startDate = DateUtil.toDateStringShort(cal.getTime())+"000000";
			logger.debug(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.pre.month"))).append(" : {} ").toString(), startDate);
			params.put("startDt", startDate);
		}
		
		int count =0;
		List<App> appList = null;
		
		if("N".equals(appRoleYn)){
			
			count = appService.getSelectAdmincenterAppCount(params);
			appList = appService.searchSelectListAdmincenterApp(params);
		}
		else {
			String grpId = MinkUtil.nullToString(request.getParameter("grpId"));
			params.put("grpId", grpId);
			
			count = appService.getSelectAppcenterAppCount(params);
			appList = appService.searchSelectListAppcenterApp(params);
		}
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		String smallIconUrl = "";
		String bigIconUrl = "";
		
		// 아이콘 url 추가
		for (int i=0; i<appList.size(); i++) {
			smallIconUrl = appList.get(i).getSmallIconNm();
			
			if (smallIconUrl != null && !"".equals(smallIconUrl)) {
				smallIconUrl = new StringBuilder("appImage.miaps?appId=").append(appList.get(i).getAppId()).append("&filenm=smallIcon").toString();
				appList.get(i).setSmallIconNm(smallIconUrl);
			}

			bigIconUrl = appList.get(i).getBigIconNm();
			
			if (bigIconUrl != null && !"".equals(bigIconUrl)) {
				bigIconUrl = new StringBuilder("appImage.miaps?appId=").append(appList.get(i).getAppId()).append("&filenm=bigIcon").toString();
				appList.get(i).setBigIconNm(bigIconUrl);
			}
		}
		logger.debug("   appList size : {} ", appList.size());

		mv.addObject("search", params);
		mv.addObject("appList", appList);

		logger.debug("### {}.appClientListGubunView() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 앱스토어 검색 view
	 * 
	 * **/
	@RequestMapping("/app/appClientListSearchView.miaps")
	public ModelAndView appClientListSearchView(HttpServletRequest request, HttpServletResponse response, App app) throws Exception 
	{
		logger.debug("\n### {}.appClientListSearchView() Start ###", getClass().getName());

		Map<String, Object> params = new HashMap<String, Object>();

		Long downUserNo 	= MinkUtil.nullToLong(request.getParameter("downUserNo"));
		String platformCd 	= MinkUtil.nullToString(request.getParameter("platformCd"));
		
		String searchKey 	= MinkUtil.nullToString(request.getParameter("searchKey"));
		String searchValue 	= MinkUtil.nullToString(request.getParameter("searchValue"));
		String addList 	= MinkUtil.nullToString(request.getParameter("addList"));
		ModelAndView mv;

		// Search view: no gubun or date range, the search key and value go straight into the
		// query, and the same ten-row window and role branch apply.
		int startRow = MinkUtil.nullToInt(request.getParameter("startRow"));
		params.put("downUserNo", downUserNo);		//다운로드사용자번호
		params.put("platformCd", platformCd);		//플랫폼코드
		
		params.put("searchKey", searchKey);			//검색구분
		params.put("searchValue", searchValue);		//검색어

		params.put("startRow", startRow + 1);
		params.put("endRow", startRow + 10);
		
		if ("".equals(addList)) {
			mv = new ModelAndView("asvc/app/appClientListSearchView");
		}else{
			mv = new ModelAndView("jsonReport");
		}

		int count =0;
		List<App> appList = null;
		
		if("N".equals(appRoleYn)){
			
			count = appService.getSelectAdmincenterAppCount(params);
			appList = appService.searchSelectListAdmincenterApp(params);
		}
		else {
			String grpId = MinkUtil.nullToString(request.getParameter("grpId"));
			params.put("grpId", grpId);
			
			count = appService.getSelectAppcenterAppCount(params);
			appList = appService.searchSelectListAppcenterApp(params);
		}
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		String smallIconUrl = "";
		String bigIconUrl = "";
		
		// 아이콘 url 추가
		for (int i=0; i<appList.size(); i++) {
			smallIconUrl = appList.get(i).getSmallIconNm();
			
			if (smallIconUrl != null && !"".equals(smallIconUrl)) {
				smallIconUrl = new StringBuilder("appImage.miaps?appId=").append(appList.get(i).getAppId()).append("&filenm=smallIcon").toString();
				appList.get(i).setSmallIconNm(smallIconUrl);
			}

			bigIconUrl = appList.get(i).getBigIconNm();
			
			if (bigIconUrl != null && !"".equals(bigIconUrl)) {
				bigIconUrl = new StringBuilder("appImage.miaps?appId=").append(appList.get(i).getAppId()).append("&filenm=bigIcon").toString();
				appList.get(i).setBigIconNm(bigIconUrl);
			}
		}
		logger.debug("   appList size : {} ", appList.size());

		mv.addObject("search", params);
		mv.addObject("appList", appList);

		logger.debug("### {}.appClientListSearchView() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 앱스토어 앱 상세 view
	 * 
	 * **/
	@RequestMapping("/app/appClientDetail.miaps")
	public ModelAndView appClientDetail(HttpServletRequest request, HttpServletResponse response, App app) throws Exception 
	{
		logger.debug("\n### {}.appClientDetail() Start ###", getClass().getName());
		logger.debug("   AppId : {}", app.getAppId());
		
		String grpId =  MinkUtil.nullToString(request.getParameter("grpId"));
		Long downUserNo = MinkUtil.nullToLong(request.getParameter("downUserNo"));
		String platformCd = MinkUtil.nullToString(request.getParameter("platformCd"));
		
		// The client detail query is separate from the admin detail used elsewhere; it can return
		// null, which later steps tolerate.
		App appDtl = appService.getSelectAdmincenterAppClient(app);		//앱 상세
		
		//멀티팩 리스트
		List<App> subApps = null;
		Map<String,Object> subMap = new HashMap<String,Object>();
		subMap.put("appId", app.getAppId());
		// Multi-pack sub-apps: the role-aware call passes group, platform and user along with
		// true, while the plain call passes only the app id.
		if ("N".equals(appRoleYn)){		
			subApps = appService.selectSubAppList(subMap, false);
		}
		else {
			subMap.put("grpId", grpId);
			subMap.put("platformCd", platformCd);
			subMap.put("downUserNo", downUserNo);
			subApps = appService.selectSubAppList(subMap, true);
		}
		
		Map<String, Object> evalParams = new HashMap<String, Object>();
		evalParams.put("appId", app.getAppId());
		
		String evalPageNum	= MinkUtil.nullToString(request.getParameter("evalPageNum"));
		
		// Evaluation paging defaults to page "1", and its rows use the same five-row window as
		// appEvaluationListView.
		if ("".equals(evalPageNum)) evalPageNum = "1";
		
		evalParams.put("pageNum", evalPageNum);
		
		int startRow = MinkUtil.nullToInt(request.getParameter("startRow"));		//보여질 페이지 시작 데이터 인덱스 번호
		evalParams.put("startRow", startRow + 1);
		evalParams.put("endRow", startRow + 5);
		
		List<Evaluation> evalList = appService.searchSelectListAdmincenterEvaluation(evalParams);	//평가 리스트
		// Evaluations attach to the detail only when the app was found; subApp and evalSearch go
		// into the model regardless.
		if (appDtl != null) appDtl.setEvalList(evalList);		//평가 리스트
		
		ModelAndView mv = new ModelAndView("asvc/app/appClientDetail");

		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("downUserNo", downUserNo);
		params.put("platformCd", platformCd);
		mv.addObject("search", params);
		mv.addObject("app", appDtl);
		mv.addObject("subApp", subApps);		//멀티팩 데이터
		mv.addObject("evalSearch", evalParams);	//평가 조회 데이터

		logger.debug("### {}.appClientDetail() End ###", getClass().getName());
		
		return mv;
	}
	
	
	/**
	 * 앱스토어 카테고리 목록 view
	 * 
	 * **/
	@RequestMapping("/app/appCategoryListView.miaps")
	public ModelAndView appCategoryListView(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception 
	{
		logger.debug("\n### {}.appCategoryListView() Start ###", getClass().getName());

		Map<String, Object> params = new HashMap<String, Object>();

		String gubun 		= MinkUtil.nullToString(request.getParameter("gubun"));
		Long downUserNo 	= MinkUtil.nullToLong(request.getParameter("downUserNo"));
		String platformCd 	= MinkUtil.nullToString(request.getParameter("platformCd"));
		
		params.put("gubun", gubun);
		params.put("downUserNo", downUserNo);
		params.put("platformCd", platformCd);
		// grpId is passed raw, possibly null, and there is no PageUtil step; the window is always
		// startRow+1 to startRow+10.
		String grpId = request.getParameter("grpId");
		
		int startRow = MinkUtil.nullToInt(request.getParameter("startRow"));
		
		params.put("startRow", startRow + 1);
		params.put("endRow", startRow + 10);
		params.put("grpId", grpId);
		logger.debug("   grpId : {} ", grpId);
		
		String addList = MinkUtil.nullToString(request.getParameter("addList"));
		logger.debug("\taddList: {}", addList);
		ModelAndView mv;
		
		if ("".equals(addList)) {
			mv = new ModelAndView("asvc/app/appClientCategoryListView");
		}else{
			mv = new ModelAndView("jsonReport");
		}
		
		// The count is computed without a role branch, unlike the member list below.
		int count = appService.getSelectAdmincenterCategoryCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		List<Category> categList = appService.searchSelectListAdmincenterCategory(params);
		logger.debug("   categLIst size : {} ", categList.size());

		mv.addObject("search", params);
		mv.addObject("categList", categList);

		logger.debug("### {}.appCategoryListView() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 앱스토어 카테고리 맴버 목록 view
	 * 
	 * **/
	@RequestMapping("/app/appCategoryMemberListView.miaps")
	public ModelAndView appCategoryMemberListView(HttpServletRequest request, HttpServletResponse response, Category category) throws Exception 
	{
		logger.debug("\n### {}.appCategoryMemberListView() Start ###", getClass().getName());

		Map<String, Object> params = new HashMap<String, Object>();
		String gubun 		= MinkUtil.nullToString(request.getParameter("gubun"));
		Long downUserNo 	= MinkUtil.nullToLong(request.getParameter("downUserNo"));
		String platformCd 	= MinkUtil.nullToString(request.getParameter("platformCd"));
		String grpId = MinkUtil.nullToString(request.getParameter("grpId"));
		
		
		params.put("gubun", gubun);
		params.put("downUserNo", downUserNo);
		params.put("platformCd", platformCd);
		int startRow 		= MinkUtil.nullToInt(request.getParameter("startRow"));
		
		
		params.put("startRow", startRow + 1);
		params.put("endRow", startRow + 10);
		params.put("categId", category.getCategId());
		params.put("grpId", grpId);
		logger.debug("   categId : {} ", category.getCategId());
		
		String addList = MinkUtil.nullToString(request.getParameter("addList"));
		logger.debug("\taddList: {}", addList);
		
		ModelAndView mv;
		if ("".equals(addList)) {
			mv = new ModelAndView("asvc/app/appClientCategoryMemberListView");
		} else {
			mv = new ModelAndView("jsonReport");
		}
		
		int count = 0;
		List<Category> categMemberList = null;
		
		// Exactly "N" uses the admin member queries; any other value uses the app-center ones.
		if ("N".equals(appRoleYn)){		
			count = appService.getSelectAdmincenterCategoryMemberCount(params);
			categMemberList = appService.searchSelectListAdmincenterCategoryMember(params);
		} else {	
			count = appService.searchSelectListAppcenterCategoryMemberCount(params);
			categMemberList = appService.searchSelectListAppcenterCategoryMember(params);
		}
		params.put("count", count);
		logger.debug("   count : {} ", count);

		String smallIconUrl = "";
		String bigIconUrl = "";
		
		// 아이콘 url 추가
		for (int i=0; i<categMemberList.size(); i++) {
			// Icon names become appImage.miaps links as in appClientListView.
			smallIconUrl = categMemberList.get(i).getSmallIconNm();
			
			if (smallIconUrl != null && !"".equals(smallIconUrl)) {
				smallIconUrl = new StringBuilder("appImage.miaps?appId=").append(categMemberList.get(i).getAppId()).append("&filenm=smallIcon").toString();
				categMemberList.get(i).setSmallIconNm(smallIconUrl);
			}

			bigIconUrl = categMemberList.get(i).getBigIconNm();
			
			if (bigIconUrl != null && !"".equals(bigIconUrl)) {
				bigIconUrl = new StringBuilder("appImage.miaps?appId=").append(categMemberList.get(i).getAppId()).append("&filenm=bigIcon").toString();
				categMemberList.get(i).setBigIconNm(bigIconUrl);
			}
			
			// Both timestamps are rewritten for display, so the rows leave here with display
			// strings in place of the stored values.
			categMemberList.get(i).setRegDt(MinkUtil.getListToDateTimeString(categMemberList.get(i).getRegDt()));
			categMemberList.get(i).setUpdDt(MinkUtil.getListToDateTimeString(categMemberList.get(i).getUpdDt()));
		}
		logger.debug("   categoryLIst size : {} ", categMemberList.size());
		mv.addObject("search", params);
		mv.addObject("categMemberList", categMemberList);
		
		// The header name comes from the first member row, so an empty category keeps whatever
		// categNm was bound from the request.
		if(categMemberList != null && categMemberList.size() > 0){
			category.setCategNm(categMemberList.get(0).getCategNm());
		}
		
		mv.addObject("category", category);

		logger.debug("### {}.appCategoryMemberListView() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 앱 업데이트 Push 처리
	 * - appPushWork bean 이 없거나 푸시 여부가 Y가 아니면 Push 하지 않음
	 **/
	@RequestMapping("/asvc/app/setAppUpdatePush.miaps")
	private String setAppUpdatePush(HttpServletRequest request, Version version) throws Exception {
		// With no admincenter.appPushWorkService bean, or a pushYn other than exactly "Y", it
		// reports "SUCCESS" without sending; callers treat any other string as an error message.
		AppPushWork appPushWork = null;
		
		// appPushWork bean 이 없을 경우 예외처리
		try {
			// Looked up per call rather than injected, so a deployment without that bean still
			// runs; NoSuchBeanDefinitionException marks the absent case.
			appPushWork = ApplicationContextUtil.getBean("admincenter.appPushWorkService",	AppPushWork.class);
		} catch (NoSuchBeanDefinitionException e) {
			logger.debug("No bean named 'admincenter.appPushWorkService' is defined.");
		}
		if(appPushWork == null)
			return "SUCCESS";
		if(!"Y".equals( version.getPushYn()) ){
			// 푸시 여부 체크
			return "SUCCESS";	
		}
		
		return appPushWork.setAppUpdatePush(request, version);
	}

	/**
	 * 역할 및 권한 view.
	 * 
	 * 
	 * 파라미터
	 * ---------------------------
	 * - 파라미터 명칭(param1/param2)
	 * 
	 * - appId
	 * - pageNum
	 * - searchKey
	 * - searchValue
	 * ---------------------------
	 * 
	 * **/
	@RequestMapping("/asvc/app/appRoleListView.miaps")
	public ModelAndView appRoleListView(HttpServletRequest request, HttpServletResponse response, App app) throws Exception 
	{
		logger.debug("\n### {}.appRoleListView() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("asvc/app/appRoleListView");
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		// appId from the query string goes into the list params as well as into the bound app used
		// for the detail.
		String appId = request.getParameter("appId");
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");

		params.put("appId", appId);
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		int count = appService.getSelectAdmincenterAppCount(params);
		params.put("count", count);
		
		PageUtil.setPageParams2Depth(params);
		
		List<App> appList = appService.searchSelectListAdmincenterApp(params);
		
		App appDtl = null;
		if (app != null && app.getAppId() != null) {
			logger.debug("   appId : {} ", app.getAppId());
			appDtl = appService.getSelectAdmincenterApp(app);
		}
		
		// 사용자 그룹, 사용자 가져오기
		Map<String, List<AppRole>> result = null;
		List<AppRole> appRoleListRG = new ArrayList<AppRole>();
		List<AppRole> appRoleListUG = new ArrayList<AppRole>();
		List<AppRole> appRoleListUN = new ArrayList<AppRole>();
		List<AppRole> appRoleListUD = new ArrayList<AppRole>();
		// Unlike appListView, this also loads the UD list and does not check appRoleYn; with no
		// app selected, all four stay empty lists.
		if(appDtl != null){
			result = appRoleService.getMapListAdmincenterAppRole(appDtl);
			appRoleListRG = result.get("appRoleListRG");
			appRoleListUG = result.get("appRoleListUG");
			appRoleListUN = result.get("appRoleListUN");
			appRoleListUD = result.get("appRoleListUD");
		}
		
		mv.addObject("search", params);
		mv.addObject("app", appDtl);
		mv.addObject("appList", appList);
		mv.addObject("appRoleListRG", appRoleListRG);
		mv.addObject("appRoleListUG", appRoleListUG);
		mv.addObject("appRoleListUN", appRoleListUN);
		mv.addObject("appRoleListUD", appRoleListUD);
		
		logger.debug("   count : {} ", count);
		if(appRoleListRG != null) logger.debug("   appList size : {} ", appList.size());
		if(appRoleListRG != null) logger.debug("   appRoleListRG size : {} ", appRoleListRG.size());
		if(appRoleListUG != null) logger.debug("   appRoleListUG size : {} ", appRoleListUG.size());
		if(appRoleListUN != null) logger.debug("   appRoleListUN size : {} ", appRoleListUN.size());
		if(appRoleListUD != null) logger.debug("   appRoleListUD size : {} ", appRoleListUD.size());
		
		logger.debug("### {}.appRoleListView() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 역할 및 권한 count
	 * 
	 * **/
	@RequestMapping(value="/asvc/app/appRoleCount.miaps", method=RequestMethod.POST)
	public ModelAndView appRoleCount(HttpServletRequest request, HttpServletResponse response, AppRole appRole) throws Exception 
	{
		logger.debug("\n### {}.appRoleCount() Start ###", getClass().getName());
		
		// Accepts POST only; the count is for the bound AppRole's criteria, and callers use it to
		// detect existing entries.
		int count = appRoleService.getSelectAdmincenterAppRoleCount(appRole);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("count", count);
		logger.debug("   count : {}", count);
		logger.debug("   AppRole : {}", appRole);
		
		logger.debug("### {}.appRoleCount() End ###", getClass().getName());

		return mv;
	}

	/**
	 * 역할 및 권한 추가
	 * 
	 * 
	 * **/
	@SuppressWarnings("unchecked")
	@RequestMapping("/asvc/app/appRoleInsert.miaps")
	public ModelAndView appRoleInsert(HttpServletRequest request, HttpServletResponse response, AppRole appRole) throws Exception 
	{
		logger.debug("\n### {}.appRoleInsert() Start ###", getClass().getName());

		// The service returns a map with an Integer under "result" and the saved AppRole under
		// "dto"; a missing "result" would fail the unboxing cast.
		Map<String, Object> resultMap = (Map<String, Object>) appRoleService.insertAdmincenterAppRole(appRole);
		int result = (Integer) resultMap.get("result");
		appRole = (AppRole) resultMap.get("dto");

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "C"));
		logger.debug("   result : {}", result);
		logger.debug("   AppRole : {}", appRole);
		
		logger.debug("### {}.appRoleInsert() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * 역할 및 권한 수정
	 * 
	 * 
	 * **/
	@RequestMapping("/asvc/app/appRoleUpdateIncludeSubYn.miaps")
	public ModelAndView appRoleUpdateIncludeSubYn(HttpServletRequest request, HttpServletResponse response, AppRole appRole) throws Exception 
	{
		logger.debug("\n### {}.appRoleUpdateIncludeSubYn() Start ###", getClass().getName());

		// Updates the role's include-sub flag; the row count decides the message.
		int result= appRoleService.updateAdmincenterAppRoleIncludeSubYn(appRole);

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		
		logger.debug("   result : {}", result);
		logger.debug("   AppRole : {}", appRole);
		
		logger.debug("### {}.appRoleUpdateIncludeSubYn() End ###", getClass().getName());

		return mv;
	}

	/**
	 * 역할 및 권한 삭제
	 * 
	 * 
	 * **/
	@RequestMapping("/asvc/app/appRoleDelete.miaps")
	public ModelAndView appRoleDelete(HttpServletRequest request, HttpServletResponse response, AppRole appRole) throws Exception 
	{
		logger.debug("\n### {}.appRoleDelete() Start ###", getClass().getName());

		// Deletes the single role described by the bound AppRole, and the row count picks the
		// message.
		int result = appRoleService.deleteAdmincenterAppRole(appRole);

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));
		
		logger.debug("   result : {}", result);
		logger.debug("   AppRole : {}", appRole);
		
		logger.debug("### {}.appRoleDelete() End ###", getClass().getName());

		return mv;
	}
	
	/**
	 * 역할 및 권한 전체 삭제
	 * 
	 * **/
	@RequestMapping("/asvc/app/appRoleDeleteAll.miaps")
	public ModelAndView appRoleDeleteAll(HttpServletRequest request, HttpServletResponse response, App app) throws Exception 
	{
		logger.debug("\n### {}.appRoleDeleteAll() Start ###", getClass().getName());

		// Removes every role of the bound app; appUpdate and appDelete call the same service
		// method.
		int result = appRoleService.deleteAdmincenterAppRoleAll(app);

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));
		
		logger.debug("   result : {}", result);
		logger.debug("   App : {}", app);
		
		logger.debug("### {}.appRoleDeleteAll() End ###", getClass().getName());

		return mv;
	}
	
	/**
	 * 메인 앱 여부
	 * 
	 */
	@RequestMapping("/asvc/app/appMainappYnUpdate.miaps")
	public ModelAndView appMainappYnUpdate(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		logger.debug("\n### {}.appMainappYnUpdate() Start ###", getClass().getName());
		Map<String, Object> params = new HashMap<String, Object>();
		String appId = request.getParameter("appId");
		String mainappYn = request.getParameter("mainappYn");
		String mainappId = request.getParameter("mainappId");
		// appId is parsed with Integer.valueOf before the login check, so a missing or non-numeric
		// appId throws NumberFormatException; a blank mainappId is stored as null.
		params.put("appId", Integer.valueOf(appId));
		params.put("mainappYn", mainappYn);
		params.put("mainappId", StringUtils.isBlank(mainappId) ? null: Integer.valueOf(mainappId));
		// Without a session user, the update is refused with a login message; otherwise the user's
		// number and the current time stamp the change.
		User loginUser = (User) request.getSession().getAttribute("loginUser");				// 로그인 사용자
		if (loginUser == null) {
			ModelAndView mv = new ModelAndView("jsonReport");
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.login.noinfo"));
			return mv;
		}
		params.put("updNo", loginUser.getUserNo());
		params.put("updDt", DateUtil.toDateString(new Date()));
		
		int result = appService.updateAdmincenterAppMainappYn(params);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		mv.addObject("appId", appId);
		mv.addObject("mainappId", mainappId);
		logger.debug("   result : {}", result);
		logger.debug("### {}.appMainappYnUpdate() End ###", getClass().getName());

		return mv;
	}

	/**
	 * 레거시 사용자 검색
	 * 
	 * **/
	@RequestMapping("/asvc/app/appRoleSearchLegacyUser.miaps")
	public ModelAndView appRoleSearchLegacyUser(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		logger.debug("\n### {}.appRoleSearchLegacyUser() Start ###", getClass().getName());

		Map<String, Object> params = new HashMap<String, Object>();
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		
		String startRow = request.getParameter("startRow");

		if (StringUtils.isBlank(startRow)) {
			startRow = "1";
		}
		// Twenty-row window from a one-based startRow: blank becomes 1, giving rows 1 to 20, and
		// startRow 21 gives rows 21 to 40. A non-numeric value makes parseInt throw.
		String endRow = String.valueOf(Integer.parseInt(startRow)-1+20);

		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		params.put("startRow", MinkUtil.nullToInt(startRow));
		params.put("endRow", MinkUtil.nullToInt(endRow));

		LegacyUser legacyUser = null;
		// The legacyUser bean is optional: a lookup failure or a null bean returns an empty
		// userList with the search echo instead of an error.
		try {
			legacyUser = (LegacyUser) ApplicationContextUtil.getBean("legacyUser");
		} catch (Exception e) {
			e.printStackTrace();
			ModelAndView mv = new ModelAndView("jsonReport");
			mv.addObject("search", params);
			mv.addObject("userList", new ArrayList<Map<String,String> >());
			return mv;
		}
		
		if (legacyUser == null) {
			ModelAndView mv = new ModelAndView("jsonReport");
			mv.addObject("search", params);
			mv.addObject("userList", new ArrayList<Map<String,String> >());
			return mv;
		}
		List<Map <String, String>> userList  = legacyUser.getLegacyUserList(params);

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("search", params);
		mv.addObject("userList", userList);

		logger.debug("   result : {}", userList);
		logger.debug("### {}.appRoleSearchLegacyUser() End ###", getClass().getName());

		return mv;
	}

	/**
	 * 레거시 외부 사용자 추가 및 역할 및 권한 추가
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping("/asvc/app/appRoleAndUserInsert.miaps")
	public ModelAndView appRoleAndUserInsert(HttpServletRequest request, HttpServletResponse response, AppRole appRole) throws Exception 
	{
		logger.debug("\n### {}.appRoleAndUserInsert() Start ###", getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");
		List<String> regUserNoList = null;
		int regUserCount = 0; 
		LegacyUser legacyUser = null;
		// Unlike the search handler, a missing legacyUser bean here returns an error code and
		// message.
		try {
			legacyUser = (LegacyUser) ApplicationContextUtil.getBean("legacyUser");
		} catch (Exception e) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.no.lagacyuser"));
			mv.addObject("code", "error");
			return mv;
		}
		// 레거시 사용자 추출
		regUserNoList = legacyUser.setUserList(appRole.getRoleIdList());

		// The role id list sent by the client is swapped for the user numbers from
		// legacyUser.setUserList, and both the existence check and the insert use the new list.
		appRole.setRoleIdList(regUserNoList);
		// 현재 존재하는 지 찾기
		regUserCount = appRoleService.getSelectAdmincenterAppRoleCount(appRole);
		// 이미 추가된 사용자인 경우 오류 반환
		if (regUserCount > 0) {
			// Any existing role row for these users blocks the whole insert, so no users are added
			// partially.
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.already.user"));
			mv.addObject("code", "error");
			return mv;
		}
		
		// 권한 테이블에 추가
		Map<String, Object> resultMap = (Map<String, Object>) appRoleService.insertAdmincenterAppRole(appRole);
		int result = (Integer) resultMap.get("result");
		appRole = (AppRole) resultMap.get("dto");
		
		mv.addObject("msg", MinkUtil.getResultMsg(result, "C"));
		
		logger.debug("   result : {}", result);
		logger.debug("   AppRole : {}", appRole);
		
		logger.debug("### {}.appRoleAndUserInsert() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * App download statistics
	 * 
	 * **/
	@RequestMapping("/asvc/app/appDownloadListView.miaps")
	public ModelAndView appDownloadListView(HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		logger.debug("\n### {}.appDownloadListView() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("asvc/app/appDownloadListView");
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");
		String searchPageSize = request.getParameter("searchPageSize");
		String searchPfKey = request.getParameter("searchPfKey");							// 검색어 구분
		String searchAppKey = request.getParameter("searchAppKey");							// 검색어 구분
		String searchAppValue = request.getParameter("searchAppValue");						// 검색어
		String searchVerKey = request.getParameter("searchVerKey");							// 검색어 구분
		String searchVerValue = request.getParameter("searchVerValue");						// 검색어
		String searchUserKey = request.getParameter("searchUserKey");						// 검색어 구분
		String searchUserValue = request.getParameter("searchUserValue");					// 검색어
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");
		// 다운로드(파일) 요청시 설정되는 페이징 처리 여부
		String existPaging 	= (String) request.getAttribute("existPaging");		// 페이징 처리
		// existPaging is a request attribute, not a parameter, so only the CSV handler's
		// setAttribute sets it; it is passed to the service as is.
		if (StringUtils.isNotBlank(existPaging)) {
			params.put("existPaging", existPaging);
		}
		
		if (StringUtils.isBlank(startDt) || StringUtils.isBlank(endDt)) {
			
			// If either bound is blank, both are reset to run from five days ago at 00:00 to today
			// at 23:59, replacing a single bound the user did give.
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DAY_OF_MONTH, -5);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			startDt = sdf.format(startCal.getTime());
			startHh = "00";
			startMm = "00";
			
			Calendar endCal = Calendar.getInstance();
			endDt = sdf.format(endCal.getTime());
			endHh = "23";
			endMm = "59";
		}
		
		String startDate = "";
		String endDate = "";
		
		if (StringUtils.isNotBlank(startDt)) {
			// Dates are compacted to yyyyMMddHHmmss strings: dashes removed, then hour and minute,
			// then 00 seconds for the start and 59 for the end, so the whole end minute is
			// included.
			startDate = new StringBuilder(startDt.replaceAll("-", "")).append(startHh).append(startMm).append("00").toString();
		}
		if (StringUtils.isNotBlank(endDt)) {
			endDate = new StringBuilder(endDt.replaceAll("-", "")).append(endHh).append(endMm).append("59").toString();
		}
		
		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchPfKey", searchPfKey);
		params.put("searchAppKey", searchAppKey);
		params.put("searchAppValue", searchAppValue);
		params.put("searchVerKey", searchVerKey);
		params.put("searchVerValue", searchVerValue);
		params.put("searchUserKey", searchUserKey);
		params.put("searchUserValue", searchUserValue);
		params.put("startDt", startDate);
		params.put("endDt", endDate);
		
		// The package-to-name list comes from a static method on the service implementation class,
		// not from the injected service.
		params.put("packageNmList", AppServiceImpl.getPackageNameAppNmList());
		// 단말 사용자 필수 여부
		String deviceMustHaveUserYN = MinkConfig.getConfig().get("miaps.device_must_have_user.yn");
		logger.debug("   deviceMustHaveUserYN : {} ", deviceMustHaveUserYN);
		params.put("deviceMustHaveUserYN", deviceMustHaveUserYN);
		
		//세션의 사용자그룹 정보 -> onload url의 조회하고자 하는 사용자 그룹 정보
		UserController.setParamsSearchUserGroupInfo(request, params);
		
		int count = appService.selectAppDownloadStatisticsCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		PageUtil.setPageParams(params);
		List<App> appDownList = appService.selectAppDownloadStatistics(params);
		logger.debug("   appDownList size : {} ", appDownList.size());
		
		// After the query, startDt and endDt are swapped back to the dashed form for the view; the
		// compact values are no longer in the model.
		params.put("startDt", startDt);
		params.put("endDt", endDt);
		
		logger.debug("   search(params) : {} ", params);
		
		mv.addObject("search", params);
		mv.addObject("appDownList", appDownList);
		logger.debug("### {}.appDownloadListView() End ###", getClass().getName());
		return mv;
	}
	
	// CSV download
	@RequestMapping("/asvc/app/appDownloadListViewDownload.miaps")
	public void appDownloadListViewDownload(HttpServletRequest request, HttpServletResponse response) throws Exception{
		logger.debug("\n### {}.appDownloadListViewDownload() Start ###", getClass().getName());
		
		// appDownloadListView() 메소드에 페이징 처리 여부 전달
		request.setAttribute("existPaging", "Y");
		
		// Runs the list view in-process with existPaging set, then reads appDownList and search
		// from its model, so the CSV reflects the same filters as the screen.
		ModelAndView mv = appDownloadListView(request, response); //리스트 조회 middleLayer를 그대로 사용한다
		Map<String, Object> m = mv.getModel();
		@SuppressWarnings("unchecked")
		List<App> appDownList = (List<App>)m.get("appDownList");
		@SuppressWarnings("unchecked")
		Map<String, Object> search = (Map<String, Object>)m.get("search");
		String schGrpNavigation = "root";	//선택.그룹명
		String schCount = "0";				//선택.그룹인원수
		String schGrpSubAll = "";			//선택.하위 그룹 포함
		String schStartDt = "";				//조회기간.시작일
		String schEndDt = "";				//조회기간.종료일
		String schAppNm = MessageUtil.getMessage("mink.text.full.packagename");
		String schPlatform = MessageUtil.getMessage("mink.text.platform.noidentify");
		String schKey = MessageUtil.getMessage("mink.text.full.all");
		String schValue = "";
		String curr_yyyyMMddHHmmss = com.lanratra.mink.commons.util.DateUtil.format();
		//그룹명, 선택 인원
		UserGroup g = (UserGroup)search.get("searchUserGroup");
		// The group name and row count come from what setParamsSearchUserGroupInfo and the count
		// query left in search; without a group the label stays "root".
		if (g != null) schGrpNavigation = StringUtils.defaultString(g.getGrpNavigation());
		Integer count = (Integer)search.get("count");
		if (count != null) schCount = new StringBuilder().append(count).toString();
		//하위 그룹 포함
		String searchUserGroupSubAllYn = (String)search.get("searchUserGroupSubAllYn");
		if ("Y".equalsIgnoreCase(searchUserGroupSubAllYn)) schGrpSubAll = new StringBuilder("*").append(MessageUtil.getMessage("mink.text.include.under")).toString();
		//조회기간.시작일
		schStartDt = (String)search.get("startDt");
		//조회기간.종료일
		schEndDt = (String)search.get("endDt");
		//앱 구분
		String searchAppValue = (String)search.get("searchAppValue");
		List<Map<String, String>> pList = AppServiceImpl.getPackageNameAppNmList();
		// The last matching package wins; with no match, the default full-package label stays.
		for (Map<String, String> pn : pList) {
			String pNm = pn.get("packageNm");
			String appNm = pn.get("appNm");
			if (pNm.equals(searchAppValue)) {
				schAppNm = appNm;
			}
		}
		//플랫폼 구분
		String searchPfKey = (String)search.get("searchPfKey");
		// Platform codes map to display labels; an unrecognised code keeps the not-identified
		// label.
		if ("allPlatform".equals(searchPfKey)) {
			schPlatform = MessageUtil.getMessage("mink.text.by.platform");
		} else if ("2000012".equals(searchPfKey)) {
			schPlatform = "Android Phone";
		} else if ("2000022".equals(searchPfKey)) {
			schPlatform = "Android Tablet";
		} else if ("2000013".equals(searchPfKey)) {
			schPlatform = "iPhone";
		} else if ("2000023".equals(searchPfKey)) {
			schPlatform = "iPad";
		}
		//검색어 구분
		String searchUserKey = (String)search.get("searchUserKey");
		if ("userNm".equals(searchUserKey)) {
			schKey = MessageUtil.getMessage("mink.text.username");
		} else if ("userId".equals(searchUserKey)) {
			schKey = MessageUtil.getMessage("mink.text.userid");
		} else if ("deviceId".equals(searchUserKey)) {
			schKey = MessageUtil.getMessage("mink.text.deviceid");
		}
		//검색어
		schValue = (String)search.get("searchUserValue");
		
		ByteArrayInputStream bis = null;
		ServletOutputStream out = null;
		
		String fileName = new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.status.download")))
				.append(curr_yyyyMMddHHmmss).append(".csv").toString();
		String defaultFileName	 = new StringBuilder("MiAPS_AppDownload_List_")
				.append(curr_yyyyMMddHHmmss).append(".csv").toString();
		try {
			StringBuilder sb = new StringBuilder();
			
			// 문서 정보
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.documentname"))).append(" : ").toString()).append(fileName).append("\n");
			// Header block: document name, group with count and sub-group flag, period, app,
			// platform, user key and keyword, each on its own line, then a blank line before the
			// table.
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.group"))).append(" : ").toString()).append(schGrpNavigation).append(" (").append(schCount).append(") ").append(schGrpSubAll).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.prieod"))).append(" : ").toString()).append(schStartDt).append(" ~ ").append(schEndDt).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.classification.app"))).append(" : ").toString()).append(schAppNm).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.classification.platform"))).append(" : ").toString()).append(schPlatform).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.classfication.user"))).append(" : ").toString()).append(schKey).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.keyword"))).append(" : ").toString()).append(schValue).append("\n");
			sb.append("\n");
			
			// header
			sb.append("\"").append(MessageUtil.getMessage("mink.text.packagename")).append("\"").append(",");
			sb.append("\"").append(MessageUtil.getMessage("mink.text.platform")).append("\"").append(",");
			sb.append("\"").append(MessageUtil.getMessage("mink.text.count.downloaduser")).append("\"").append("\n");
			
			// One quoted row per package: app name with the package in parentheses, platform
			// label, and download count; an unknown platform code gives an empty cell.
			for ( App dto : appDownList ) {
				String appNm = StringUtils.defaultString(dto.getAppNm());
				String packageNm = StringUtils.defaultString(dto.getPackageNm());
				String platformCd = StringUtils.defaultString(dto.getPlatformCd());
				
				//-----------------------------------------------------------------------------------------------------------------
				//화면에 표시되는 데이터는 아래와 같이 변환한다.
				//-----------------------------------------------------------------------------------------------------------------
				String appNm2 = new StringBuilder(appNm).append(" (").append(packageNm).append(")").toString();
				String platformCd2 = "";
				if ("2000012".equals(platformCd)) {
					platformCd2 = "Android Phone";
				} else if ("2000022".equals(platformCd)) {
					platformCd2 = "Android Tablet";
				} else if ("2000013".equals(platformCd)) {
					platformCd2 = "iPhone";
				} else if ("2000023".equals(platformCd)) {
					platformCd2 = "iPad";
				}
				String downloadCnt = StringUtils.defaultString(dto.getDownloadCnt());
				
				//데이터
				sb.append("\"").append(appNm2).append("\"").append(",");
				sb.append("\"").append(platformCd2).append("\"").append(",");
				sb.append("\"").append(downloadCnt).append("\"").append("\n");
			}
			
			// Bytes are encoded as MS949, and Content-Length below uses this byte count rather
			// than the character count.
			byte[] byteData = sb.toString().getBytes("MS949");
			
			// The helper receives both the message-based file name and a fixed ASCII name built
			// from the same timestamp.
			CommonController.setContentDisposition(request, response
					, fileName
					, defaultFileName);
			
			response.setContentType("application/octet-stream");
			response.setContentLength(byteData.length);
			response.setHeader("Content-Transfer-Encoding", "binary");
			response.setHeader("Pragma", "no-cache;");
			response.setHeader("Expires", "-1;");
			bis = new ByteArrayInputStream(byteData);	//byteData inputStream Associates
			out = response.getOutputStream();			//outputStream Associates
			
			byte[] outputByte = new byte[4096];
			int r = 0;
			
			while((r = bis.read(outputByte, 0, 4096)) != -1) {
				out.write(outputByte, 0, r);
			}
		} catch(OutOfMemoryError e) {		//OOM에러 발생
			// OutOfMemoryError is caught alongside Exception; both are only logged, so a failure
			// can leave a partial or empty response.
			logger.error(new StringBuilder("Can't send [appDownloadListViewDownload] file - ").append(fileName).toString(), e);
		} catch(Exception e) {
			logger.error(new StringBuilder("Can't send [appDownloadListViewDownload] file - ").append(fileName).toString(), e);
		} finally {
			if (out != null) {
				out.flush();
				out.close();		//outputStream close
			}
			if (bis != null) bis.close();		//bis close
		}
		logger.debug("### {}.appDownloadListViewDownload() End ###", getClass().getName());
	}
	/**
	 * App download statistics detail
	 * 
	 * **/
	@RequestMapping("/asvc/app/appDownloadDetailListView.miaps")
	public ModelAndView appDownloadDetailListView(HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		logger.debug("\n### {}.appDownloadDetailListView() Start ###", getClass().getName());
		
		ModelAndView mv = new ModelAndView("jsonReport");
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		String appId = request.getParameter("appId");						// App Id
		String verNo = request.getParameter("verNo");						// Version No
		String pageNum = request.getParameter("pageNum");
		
		String searchVerKey = request.getParameter("searchVerKey");				// 검색어 구분
		String searchVerValue = request.getParameter("searchVerValue");			// 검색어
		String searchUserKey = request.getParameter("searchUserKey");			// 검색어 구분
		String searchUserValue = request.getParameter("searchUserValue");		// 검색어
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");
		String packageNm = request.getParameter("packageNm");				//App 명칭
		String platformCd = request.getParameter("platformCd");				//플랫폼 구분
		// 다운로드(파일) 요청시 설정되는 페이징 처리 여부
		String existPaging 	= (String) request.getAttribute("existPaging");			// 페이징 처리
		if (StringUtils.isNotBlank(existPaging)) {
			params.put("existPaging", existPaging);
		}
		
		if (StringUtils.isBlank(startDt) || StringUtils.isBlank(endDt)) {
			// Same default as the summary view: if either bound is blank, both are reset to five
			// days ago at 00:00 through today at 23:59.
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DAY_OF_MONTH, -5);			// 기본 시작 기간 5일 전으로 설정
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			startDt = sdf.format(startCal.getTime());
			startHh = "00";
			startMm = "00";
			Calendar endCal = Calendar.getInstance();
			endDt = sdf.format(endCal.getTime());
			endHh = "23";
			endMm = "59";
		}
		String startDate = "";
		String endDate = "";
		// Compacted exactly as in appDownloadListView, with 00 seconds at the start and 59 at the
		// end.
		if (StringUtils.isNotBlank(startDt)) {
			startDate = new StringBuilder(startDt.replaceAll("-", "")).append(startHh).append(startMm).append("00").toString();
		}
		if (StringUtils.isNotBlank(endDt)) {
			endDate = new StringBuilder(endDt.replaceAll("-", "")).append(endHh).append(endMm).append("59").toString();
		}
		params.put("pageNum", pageNum);
		params.put("appId", appId);
		params.put("verNo", verNo);
		params.put("searchVerKey", searchVerKey);
		params.put("searchVerValue", searchVerValue);
		params.put("searchUserKey", searchUserKey);
		params.put("searchUserValue", searchUserValue);
		params.put("startDt", startDate);
		params.put("endDt", endDate);
		params.put("packageNm", packageNm);
		params.put("platformCd", platformCd);
		// 단말 사용자 필수 여부
		String deviceMustHaveUserYN = MinkConfig.getConfig().get("miaps.device_must_have_user.yn");
		logger.debug("   deviceMustHaveUserYN : {} ", deviceMustHaveUserYN);
		params.put("deviceMustHaveUserYN", deviceMustHaveUserYN);

		//세션의 사용자그룹 정보 -> onload url의 조회하고자 하는 사용자 그룹 정보
		UserController.setParamsSearchUserGroupInfo(request, params);
		
		int count = appService.selectAppDownloadDetailCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		// Detail rows use the nested pager, and existPaging from the CSV handler travels in the
		// same map.
		PageUtil.setPageParams2Depth(params);
		List<CaseInsensitiveMap<String, Object>> appDownDetailList = appService.selectAppDownloadDetailList(params);
		logger.debug("   appDownDetailList size : {} ", appDownDetailList.size());
		
		params.put("startDt", startDt);
		params.put("endDt", endDt);
		
		logger.debug("   search(params) : {} ", params);
		
		
		// 패키지명에 해당하는 앱 이름 조회
		String schAppNm = "";
		List<Map<String, String>> pList = AppServiceImpl.getPackageNameAppNmList();
		// The last matching package wins; with no match, schAppNm stays empty.
		for (Map<String, String> pn : pList) {
			String pNm = pn.get("packageNm");
			String appNm = pn.get("appNm");
			if (pNm.equals(packageNm)) {
				schAppNm = appNm;
			}
		}
		params.put("schAppNm", schAppNm);
		mv.addObject("search", params);
		mv.addObject("appDownDetailList", appDownDetailList);
		logger.debug("### {}.appDownloadDetailListView() End ###", getClass().getName());
		
		return mv;
	}
	// CSV download
	@RequestMapping("/asvc/app/appDownloadDetailListViewDownload.miaps")
	public void appDownloadDetailListViewDownload(HttpServletRequest request, HttpServletResponse response) throws Exception{
		logger.debug("\n### {}.appDownloadDetailListViewDownload() Start ###", getClass().getName());
		
		// appDownloadDetailListView() 메소드에 페이징 처리 여부 전달
		request.setAttribute("existPaging", "Y");
		
		// Reuses the detail view with existPaging set and reads its list and search map from the
		// returned model.
		ModelAndView mv = appDownloadDetailListView(request, response); //리스트 조회 middleLayer를 그대로 사용한다
		Map<String, Object> m = mv.getModel();
		@SuppressWarnings("unchecked")
		List<CaseInsensitiveMap<String, Object>> appDownDetailList = (List<CaseInsensitiveMap<String, Object>>)m.get("appDownDetailList");
		@SuppressWarnings("unchecked")
		Map<String, Object> search = (Map<String, Object>)m.get("search");
		String schPackageNm = "";			//선택.패키지 이름
		String schGrpNavigation = "root";	//선택.그룹명
		String schCount = "0";				//선택.그룹인원수
		String schGrpSubAll = "";			//선택.하위 그룹 포함
		String schStartDt = "";				//조회기간.시작일
		String schEndDt = "";				//조회기간.종료일
		String schAppNm = MessageUtil.getMessage("mink.text.full.packagename");
		String schPlatform = MessageUtil.getMessage("mink.text.platform.noidentify");
		String schKey = MessageUtil.getMessage("mink.text.full.all");
		String schValue = "";
		String curr_yyyyMMddHHmmss = com.lanratra.mink.commons.util.DateUtil.format();
		//패키지 이름
		String packageNm = (String)search.get("packageNm");
		//그룹명, 선택 인원
		UserGroup g = (UserGroup)search.get("searchUserGroup");
		if (g != null) schGrpNavigation = StringUtils.defaultString(g.getGrpNavigation());
		Integer count = (Integer)search.get("count");
		if (count != null) schCount = new StringBuilder().append(count).toString();
		//하위 그룹 포함
		String searchUserGroupId = (String)search.get("searchUserGroupId");
		String searchUserGroupSubAllYn = (String)search.get("searchUserGroupSubAllYn");
		// The sub-group note is added only when a group other than id "0" is selected and
		// sub-groups are included.
		if (!"0".equals(searchUserGroupId) && "Y".equalsIgnoreCase(searchUserGroupSubAllYn)) schGrpSubAll = new StringBuilder("*").append(MessageUtil.getMessage("mink.text.include.under")).toString();
		//조회기간.시작일
		schStartDt = (String)search.get("startDt");
		//조회기간.종료일
		schEndDt = (String)search.get("endDt");
		//앱 구분
		String searchAppValue = (String)search.get("searchAppValue");
		List<Map<String, String>> pList = AppServiceImpl.getPackageNameAppNmList();
		// One pass over the package list fills both labels: schPackageNm for the chosen package
		// and schAppNm for searchAppValue.
		for (Map<String, String> pn : pList) {
			String pNm = pn.get("packageNm");
			String appNm = pn.get("appNm");
			if (pNm.equals(packageNm)) {
				schPackageNm = appNm;
			}
			if (pNm.equals(searchAppValue)) {
				schAppNm = appNm;
			}
		}
		
		//플랫폼 구분
		String searchPfKey = (String)search.get("platformCd");
		// The platform label comes from the platformCd value kept in search, not from searchPfKey
		// as in the summary CSV.
		if ("allPlatform".equals(searchPfKey)) {
			schPlatform = MessageUtil.getMessage("mink.text.by.platform");
		} else if ("2000012".equals(searchPfKey)) {
			schPlatform = "Android Phone";
		} else if ("2000022".equals(searchPfKey)) {
			schPlatform = "Android Tablet";
		} else if ("2000013".equals(searchPfKey)) {
			schPlatform = "iPhone";
		} else if ("2000023".equals(searchPfKey)) {
			schPlatform = "iPad";
		}
		//검색어 구분
		String searchUserKey = (String)search.get("searchUserKey");
		if ("userNm".equals(searchUserKey)) {
			schKey = MessageUtil.getMessage("mink.text.username");
		} else if ("userId".equals(searchUserKey)) {
			schKey = MessageUtil.getMessage("mink.text.userid");
		} else if ("deviceId".equals(searchUserKey)) {
			schKey = MessageUtil.getMessage("mink.text.deviceid");
		}
		//검색어
		schValue = (String)search.get("searchUserValue");
		
		ByteArrayInputStream bis = null;
		ServletOutputStream out = null;
		
		String fileName = new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.status.download.detail")))
				.append(curr_yyyyMMddHHmmss).append(".csv").toString();
		String defaultFileName	 = new StringBuilder("MiAPS_AppDownloadDetail_List_")
				.append(curr_yyyyMMddHHmmss).append(".csv").toString();
		try {
			StringBuilder sb = new StringBuilder();
			
			// 문서 정보
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.documentname"))).append(" : ").toString()).append(fileName).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.app"))).append(" : ").toString()).append(schPackageNm).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.group"))).append(" : ").toString()).append(schGrpNavigation).append(" (").append(schCount).append(") ").append(schGrpSubAll).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.prieod"))).append(" : ").toString()).append(schStartDt).append(" ~ ").append(schEndDt).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.classification.app"))).append(" : ").toString()).append(schAppNm).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.classification.platform"))).append(" : ").toString()).append(schPlatform).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.classfication.user"))).append(" : ").toString()).append(schKey).append("\n");
			sb.append(new StringBuilder(String.valueOf(MessageUtil.getMessage("mink.text.keyword"))).append(" : ").toString()).append(schValue).append("\n");
			sb.append("\n");
			
			// header
			sb.append("\"").append(MessageUtil.getMessage("mink.text.date")).append("\"").append(",");
			sb.append("\"").append(MessageUtil.getMessage("mink.text.username")).append("\"").append(",");
			sb.append("\"").append(MessageUtil.getMessage("mink.text.userid")).append("\"").append(",");
			sb.append("\"").append(MessageUtil.getMessage("mink.text.groupname")).append("\"").append(",");
			sb.append("\"").append(MessageUtil.getMessage("mink.text.versionname")).append("\"").append(",");
			sb.append("\"").append(MessageUtil.getMessage("mink.text.platform")).append("\"").append(",");
			sb.append("\"").append(MessageUtil.getMessage("mink.text.deviceid")).append("\"").append("\n");
			
			for ( CaseInsensitiveMap<String, Object> dto : appDownDetailList ) {
				//-----------------------------------------------------------------------------------------------------------------
				//요소를 각각 분할.
				//-----------------------------------------------------------------------------------------------------------------
				String downDt = StringUtils.defaultString((String)dto.get("DOWN_DT"));
				String versionNm = StringUtils.defaultString((String)dto.get("VERSION_NM"));
				// String.valueOf turns a missing VERSION_NO into the text null, so defaultString
				// never replaces it.
				String versionNo = StringUtils.defaultString(String.valueOf(dto.get("VERSION_NO")));
				String platformCd = StringUtils.defaultString((String)dto.get("PLATFORM_CD"));
				String userId = StringUtils.defaultString((String)dto.get("USER_ID"));
				String userNm = StringUtils.defaultString((String)dto.get("USER_NM"));
				String grpNm = StringUtils.defaultString((String)dto.get("GRP_NM"));
				String deviceId = StringUtils.defaultString((String)dto.get("DEVICE_ID"));
				
				//-----------------------------------------------------------------------------------------------------------------
				//화면에 표시되는 데이터는 아래와 같이 변환한다.
				//-----------------------------------------------------------------------------------------------------------------
				String versionNm2 = new StringBuilder(versionNm).append(" (").append(versionNo).append(")").toString();
				String platformCd2 = "";
				if ("2000012".equals(platformCd)) {
					platformCd2 = "Android Phone";
				} else if ("2000022".equals(platformCd)) {
					platformCd2 = "Android Tablet";
				} else if ("2000013".equals(platformCd)) {
					platformCd2 = "iPhone";
				} else if ("2000023".equals(platformCd)) {
					platformCd2 = "iPad";
				}
				
				sb.append("\"").append(downDt).append("\"").append(",");
				sb.append("\"").append(userNm).append("\"").append(",");
				sb.append("\"").append(userId).append("\"").append(",");
				sb.append("\"").append(grpNm).append("\"").append(",");
				sb.append("\"").append(versionNm2).append("\"").append(",");
				sb.append("\"").append(platformCd2).append("\"").append(",");
				sb.append("\"").append(deviceId).append("\"").append("\n");
			}
			
			// Encoded as MS949 like the summary CSV, with Content-Length taken from the byte
			// count.
			byte[] byteData = sb.toString().getBytes("MS949");
			
			CommonController.setContentDisposition(request, response
					, fileName
					, defaultFileName);
			
			response.setContentType("application/octet-stream");
			response.setContentLength(byteData.length);
			response.setHeader("Content-Transfer-Encoding", "binary");
			response.setHeader("Pragma", "no-cache;");
			response.setHeader("Expires", "-1;");
			bis = new ByteArrayInputStream(byteData);	//byteData inputStream Associates
			out = response.getOutputStream();			//outputStream Associates
			
			byte[] outputByte = new byte[4096];
			int r = 0;
			
			while((r = bis.read(outputByte, 0, 4096)) != -1) {
				out.write(outputByte, 0, r);
			}
		} catch(OutOfMemoryError e) {		//OOM에러 발생
			logger.error(new StringBuilder("Can't send [appDownloadDetailListViewDownload] file - ").append(fileName).toString(), e);
		} catch(Exception e) {
			logger.error(new StringBuilder("Can't send [appDownloadDetailListViewDownload] file - ").append(fileName).toString(), e);
		} finally {
			if (out != null) {
				out.flush();
				out.close();		//outputStream close
			}
			if (bis != null) bis.close();		//bis close
		}
		logger.debug("### {}.appDownloadDetailListViewDownload() End ###", getClass().getName());
	}

	/**
	 * 플랫폼별 앱 설치 URL 생성
	 **/
	public static String getInstallUrlEx(Long appId, String platformCd) {
		
		// Android codes get the Android server prefix and the APK link, iPhone and iPad codes get
		// the iOS prefix and the manifest link, and any other code returns an empty string.
		// Example: appId 5 on 2000012 gives prefix + appInstall.miaps?q=<encrypted
		// 5>&filegubun=appFile&platformCd=2000012.
		String installUrlEx = "";
		
		String fileType = null;
		String urlPrefix = null;
		
		if ("2000012".equals(platformCd)				// Android Phone
		|| "2000022".equals(platformCd)) {				// Android Pad
			urlPrefix = MinkConfig.getConfig().get("mink.server.url.android");
			fileType = "appFile";
		} else if ("2000013".equals(platformCd)		// iPhone
		|| "2000023".equals(platformCd) ) {				// iPad
			urlPrefix = MinkConfig.getConfig().get("mink.server.url.ios");
			fileType = "manifestFile";
		}
		
		if ( urlPrefix != null ) {
			String url = new StringBuilder().append(urlPrefix).append(makeAppInstallUrl(String.valueOf(appId), fileType, platformCd, null, null)).toString();
			// iPhone, iPad 에서만 사용
			if ("2000013".equals(platformCd) || "2000023".equals(platformCd)) {
				try {
					// The inner URL is encoded so that its own ? and & stay inside the url
					// parameter of the itms-services link; an encoding failure leaves the
					// unwrapped URL.
					url = new StringBuilder("itms-services://?action=download-manifest&url=").append(URLEncoder.encode(url, "UTF-8")).toString();
				}catch (Exception e) {
				}
			}
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug(new StringBuilder("installUrlEx=").append(url).toString());
			}
			installUrlEx = url;
		}
		return installUrlEx;
	}
	
	/**
	 * 암호화된 appId 로 appInstall.miaps 상대 URL 생성
	 */
	public static String makeAppInstallUrl(String appId, String fileType, String platformCd, String versionNo, String userNo) {

		// The id is encrypted so that appInstall can decrypt it; if encryption throws, the error
		// is logged and encodedAppId stays null.
		String encodedAppId = null;
		try {
			encodedAppId = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(appId);
		} catch (Exception e) {
			LOGGER.error("Can not encrypt appId for install url.", e);
		}
		StringBuilder url = new StringBuilder();
		// URLEncoder.encode with a null string throws NullPointerException, which the empty catch
		// swallows. After a failed encryption, the result therefore begins with the optional
		// &platformCd, &versionNo or &downUserNo parts.
		try {
			url.append("appInstall.miaps?q=")
				.append(URLEncoder.encode(encodedAppId, "UTF-8"))
				.append("&filegubun=")
				.append(fileType);
		
		} catch(Exception e){

		}
		
		// Optional parts are appended only when non-blank, in the order platformCd, versionNo,
		// downUserNo.
		if (StringUtils.isNotBlank(platformCd)) {
			url.append("&platformCd=").append(platformCd);
		}
		
		if (StringUtils.isNotBlank(versionNo)) {
			url.append("&versionNo=").append(versionNo);
		}
		
		if (StringUtils.isNotBlank(userNo)) {
			url.append("&downUserNo=").append(userNo);
		}
		return url.toString();
	}
	
	/**
	 * 공통 게시판 글 조회 view
	 * 
	 * **/
	@RequestMapping({ "/asvc/app/appBoardDetail.miaps", "/app/appBoardDetail.miaps" })
	public ModelAndView appBoardDetail(HttpServletRequest request, HttpServletResponse response, BoardData boardData) throws Exception 
	{
		logger.debug("\n### {}.appBoardDetail() Start ###", getClass().getName());

		logger.debug("   BoardContentNo : {}", boardData.getContentNo());
		
		// The board service is fetched from the context per request rather than injected into this
		// controller.
		BoardService boardService = ApplicationContextUtil.getBean("admincenter.boardService", BoardService.class); 
		
		BoardData boardDataDtl = boardService.getSelectAdmincenterBoardData(boardData);	// 공지사항, FAQ 상세
		
		// Stored contents are HTML-unescaped so the view receives them as markup rather than
		// entity text.
		String contents = HtmlUtils.htmlUnescape(boardDataDtl.getContents());
		
		String isFixedScale = request.getParameter("isFixedScale");
		
		// Anything but a case-insensitive "false" becomes "true", so the view only ever receives
		// one of the two literals.
		if (StringUtils.isBlank(isFixedScale)) {
			isFixedScale = "true";
		} else if (isFixedScale.equalsIgnoreCase("false")) {
			isFixedScale = "false";
		} else {
			isFixedScale = "true";
		}
		
		logger.debug("   BoardData : {}", boardDataDtl);
		logger.debug("   contents : {}", contents);
		logger.debug("   isFixedScale : {}", isFixedScale);
		
		ModelAndView mv = new ModelAndView("asvc/app/appBoardDetail");
		
		mv.addObject("boardData", boardDataDtl);
		mv.addObject("contents", contents);							// 내용
		// The file base URL is derived from the request by BoardController, so attachment links
		// follow the host the client used.
		mv.addObject("fileUrl", BoardController.getFileUrl(request));			// 파일 url
		mv.addObject("isFixedScale", isFixedScale);					// 이미지 비율 고정 여부
		
		logger.debug("### {}.appBoardDetail() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * 이미지 팝업 view
	 * 
	 * **/
	@RequestMapping({ "/asvc/app/appBoardDetailImg.miaps", "/app/appBoardDetailImg.miaps" })
	public ModelAndView appBoardDetailImg(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		logger.debug("\n### {}.appBoardDetailImg() Start ###", getClass().getName());
		
		String imgUrl = request.getParameter("imgUrl");	// 이미지 주소
		String imgAlt = request.getParameter("imgAlt");	// 이미지 alt
		
		// Both values are HTML-escaped before reaching the view, and null values pass through
		// unchanged.
		if (imgUrl != null) {
			imgUrl = HtmlUtils.htmlEscape(imgUrl);
		}
		if (imgAlt != null) {
			imgAlt = HtmlUtils.htmlEscape(imgAlt);
		}
		
		ModelAndView mv = new ModelAndView("asvc/app/appBoardDetailImg");
		mv.addObject("imgUrl", imgUrl);
		mv.addObject("imgAlt", imgAlt);
		
		logger.debug("### {}.appBoardDetailImg() End ###", getClass().getName());
		
		return mv;
	}
	
	/**
	 * Null passes. Otherwise the characters ' " - # ( ) @ ; = * / + are stripped, and the text is
	 * searched case-insensitively for union, select, from or where anywhere. Stripping first means
	 * split words are still caught: sel-ect becomes select and returns true. A plain word
	 * containing a keyword, such as fromage, also returns true.
	 */
	private boolean isImportedSqlQuery(String inputData) {
		if ( inputData == null ) {
			return false;
		}
		// 특수문자 블랙 리스트 필터링 후 제거
		Pattern SpecialChars = Pattern.compile("['\"\\-#()@;=*/+]");
		inputData = SpecialChars.matcher(inputData).replaceAll("");
		
		// SQL 키워드 포함 여부 검사(대소문자 무시)
		String regex = "(union|select|from|where)";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        
        Matcher matcher = pattern.matcher(inputData);
        
        if( matcher.find() ) {
        	return true;
        }
		return false;
	}
	
	/**
	 * Each value is turned into text with String.valueOf and screened like the single-value check,
	 * but the stripped set omits = / and +. A value such as sel+ect therefore stays unmatched
	 * here, while the single-value check returns true for it. The first hit ends the scan.
	 */
	private boolean isImportedSqlQuery(Map<String, Object> inputDataMap) {
		for(String key : inputDataMap.keySet()) {
			String inputData = String.valueOf(inputDataMap.get(key));
			if ( inputData == null ) {
				continue;
			}
			// 특수문자 블랙 리스트 필터링 후 제거
			Pattern SpecialChars = Pattern.compile("['\"\\-#()@;*]");
			inputData = SpecialChars.matcher(inputData).replaceAll("");
			
			// SQL 키워드 포함 여부 검사(대소문자 무시)
			String regex = "(union|select|from|where)";
	        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	        
	        Matcher matcher = pattern.matcher(inputData);
	        
	        if( matcher.find() ) {
	        	return true;
	        }
		}
		
		return false;
	}
	
}
