/*
 * Serves the admin pages and JSON endpoints for devices: device lists and detail, device logs,
 * user and task access statistics, OS access, push settings, target URLs, login statistics and
 * push task assignment. Most handlers copy request parameters into a HashMap, ask DeviceService or
 * PushService for a row count, pass that map to PageUtil, then fetch rows and return a
 * ModelAndView holding the map under "search" beside the rows, either for a JSP view or for the
 * view named jsonReport. The CSV download handlers set the request attribute existPaging to Y,
 * call the matching list handler in-process and read its model back, so model keys and search-map
 * entries of a list handler must stay in step with its download. The Excel login download builds
 * its own parameters and runs one day query and one user query for each month returned by the
 * month query.
 */
package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.Device;
import com.lanratra.mink.asvc.dto.DeviceLog;
import com.lanratra.mink.asvc.dto.PushSetting;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.asvc.service.AppService;
import com.lanratra.mink.asvc.service.DeviceService;
import com.lanratra.mink.asvc.service.PushService;
import com.lanratra.mink.asvc.service.impl.AppServiceImpl;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.asvc.util.PageUtil;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * @file DeviceController.java
 * @content Device Controller
 */
@Controller
public class DeviceController extends MultiActionController {

	/**
	 * Logger named after the runtime class; every handler writes Start and End markers and its key
	 * parameters at debug level.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Injected by bean name; serves every device, log, access, target URL and push-setting query
	 * in this controller.
	 */
	@Resource(name = "admincenter.deviceService")
	private DeviceService deviceService;
	
	/**
	 * Injected by bean name; used only by the three push task handlers at the end of the class.
	 */
	@Resource(name = "admincenter.pushService")
	private PushService pushService;
	
	/**
	 * Turns detail objects and the per-day count map into JSON strings, which are added to JSP
	 * models as plain string attributes.
	 */
	@Resource(name = "admincenter.objectMapper")
	private ObjectMapper objectMapper;
	
	@Resource(name = "admincenter.appService")
	private AppService appService;
	
	/* 프로퍼티 상수 정의 */
	public static final String TARGET_URL_SUCCEEDED_LOGIN     = "miaps.target_url.succeeded_login";
	/**
	 * Config keys read through MinkConfig on each request: the login-success target URL goes only
	 * into the login statistics parameters, and the device-must-have-user flag goes as
	 * deviceMustHaveUserYN into the device list and statistics queries.
	 */
	public static final String DEVICE_MUST_HAVE_USER_YN      = "miaps.device_must_have_user.yn";
	
	public DeviceService getDeviceService() {
		return deviceService;
	}

	public void setDeviceService(DeviceService deviceService) {
		this.deviceService = deviceService;
	}

	public PushService getPushService() {
		return pushService;
	}

	public void setPushService(PushService pushService) {
		this.pushService = pushService;
	}

	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	/**
	 * @name deviceListView
	 * @content Selector for Device List
	 * @param device
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceListView.miaps")
	public ModelAndView deviceListView(HttpServletRequest request, HttpServletResponse response, Device device) throws Exception {
		// Serves two callers: with a pushId parameter it answers through the jsonReport view with
		// a push-scoped device page, and without one it renders the device list JSP. It is also
		// called in-process by deviceListViewDownload, which reads the deviceList and search
		// entries back from the returned model.
		logger.debug("\n### {}.deviceListView() Start ###", this.getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		// Only pushId selects the mode; existPaging as a request parameter is honoured only in the
		// pushId branch below.
		String pushId = request.getParameter("pushId");
		String existPaging = request.getParameter("existPaging");
		
		ModelAndView modelAndView = null;
		// 이 부분은 Push History 에서 Ajax 방식을 활용하였으므로 JsonReport 사용하기 위해 Key 제어.
		if (StringUtils.isNotBlank(pushId)) {
			modelAndView = new ModelAndView("jsonReport");
			// The push id is stored through MinkUtil.nullToLong so the query receives a numeric
			// value rather than the raw string.
			params.put("pushId", MinkUtil.nullToLong(pushId));
			params.put("existPaging", existPaging);
		} else {
			modelAndView = new ModelAndView("asvc/device/deviceListView");
		}
		
		// Read as a request attribute, not a parameter, so only server-side callers such as the
		// download handler can set it; when present it replaces any existPaging parameter stored
		// above.
		String existExcelDownload = (String) request.getAttribute("existPaging");

		if(StringUtils.isNotBlank(existExcelDownload)){
			params.put("existPaging", existExcelDownload);
		}
		
		String pageNum = request.getParameter("pageNum");
		String searchPageSize = request.getParameter("searchPageSize");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		String searchOsTp = request.getParameter("searchOsTp");
		
		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		params.put("searchOsTp", searchOsTp);
		
		// A null config value is stored as-is; the service receives whatever the configuration
		// holds.
		String deviceMustHaveUserYN = MinkConfig.getConfig().get(DEVICE_MUST_HAVE_USER_YN);
		logger.debug("   deviceMustHaveUserYN : {} ", deviceMustHaveUserYN);
		
		params.put("deviceMustHaveUserYN", deviceMustHaveUserYN);
		
		// Adds the user-group search criteria from the request into params; deviceListViewDownload
		// later reads searchUserGroup and searchUserGroupSubAllYn from this same map to build its
		// CSV header.
		UserController.setParamsSearchUserGroupInfo(request, params);
		
		/* 현재 페이지의 전체 수 조회 */
		int  count = deviceService.getSelectAdmincenterDeviceCount(params);
		// The count must be stored before PageUtil.setPageParams runs, because that helper is
		// handed the same map and the paging it computes depends on the total.
		params.put("count", count);
		
		logger.debug("   count : {} ", count);
		
		// Runs for both modes; in the pushId mode the three row-range keys written afterwards
		// replace any same-named keys this helper put into the map.
		PageUtil.setPageParams(params);
		
		// pagingUi를 사용하기 위한 별도 Paging
		if(StringUtils.isNotBlank(pushId)) {
			// The push history pager sends its own pageSize and startRow, defaulting to 20 and 1
			// when blank; non-numeric values make Integer.parseInt throw a NumberFormatException.
			String pageSize = request.getParameter("pageSize");
			if (StringUtils.isBlank(pageSize)) {
				pageSize = "20";
			}
			String startRow = request.getParameter("startRow");
			if (StringUtils.isBlank(startRow)) {
				startRow = "1";
			}
			// endRow is the last row of the window inclusive, computed as startRow - 1 + pageSize:
			// startRow 21 with pageSize 20 gives 40, and the defaults give rows 1 to 20.
			String endRow = String.valueOf(Integer.parseInt(startRow) - 1 + Integer.parseInt(pageSize));
			
			/* limit 범위를 설정하기 위한 begin, end */
			params.put("pageSize",  Integer.parseInt(pageSize));
			params.put("startRow",  Integer.parseInt(startRow));
			params.put("endRow",    Integer.parseInt(endRow));	

			// Cleared after the row range is set, so in push mode the query always runs with the
			// explicit startRow/endRow window whatever existPaging was sent.
			params.put("existPaging", null);			
		}
		
		// Runs with the fully built params, including count and paging values, so the list matches
		// the page described in "search".
		List<Device> deviceLIst = deviceService.searchSelectListAdmincenterDevice(params);
		logger.debug("   deviceLIst size : {} ", deviceLIst.size());
		
		// When the bound Device carries a deviceId, its detail is looked up as well and added as a
		// JSON string so the JSP can open that device directly; a missing record simply leaves
		// "device" out of the model.
		if ( device != null && StringUtils.isNotBlank(device.getDeviceId())) {
			Device deviceDtl = deviceService.getSelectAdmincenterDevice(device);
			logger.debug("   deviceDtl : {} ", deviceDtl);
			if (deviceDtl != null) {
				modelAndView.addObject("device", objectMapper.writeValueAsString(deviceDtl));
			}
		}
		
		// The search map goes back to the view with every input and derived paging value, so the
		// page can redraw its filters and pager from it.
		modelAndView.addObject("search", params);
		modelAndView.addObject("deviceList", deviceLIst);
		
		logger.debug("### {}.deviceListView() End ###", this.getClass().getName());
		
		return modelAndView;
	}

	/**
	 * @name deviceDetail
	 * @content Selector for Device Detail info
	 * @param request
	 * @param response
	 * @param device
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceDetail.miaps")
	public ModelAndView deviceDetail(HttpServletRequest request, HttpServletResponse response, Device device) throws Exception {
		// Returns one device for the given deviceId through the jsonReport view; unlike
		// deviceListView, the object is added as-is rather than pre-serialized with objectMapper.
		logger.debug("\n### {}.deviceDetail() Start ###", this.getClass().getName());
		logger.debug("   DeviceId : {}", device.getDeviceId());
		
		Device deviceDtl = deviceService.getSelectAdmincenterDevice(device);
		
		logger.debug("   Device : {}", deviceDtl);
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		modelAndView.addObject("device", deviceDtl);
		
		logger.debug("### {}.deviceDetail() End ###", this.getClass().getName());
		
		return modelAndView;
	}
	
	/**
	 * @name deviceUpdate
	 * @content Update Device Detail Info
	 * @param request
	 * @param response
	 * @param device
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceUpdate.miaps")
	public ModelAndView deviceUpdate(HttpServletRequest request, HttpServletResponse response, Device device) throws Exception {
		logger.debug("\n### {}.deviceUpdate() Start ###", this.getClass().getName());
		
		// The affected-row count from the service is turned into a user message by
		// MinkUtil.getResultMsg with the update code "U".
		int result = deviceService.updateAdmincenterDevice(device);
		logger.debug("   result : {}", result);
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		modelAndView.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		// Echoes the submitted Device back, not a reloaded copy, so the client sees exactly the
		// values it sent.
		modelAndView.addObject("device", device);
		
		return modelAndView;
	}
	
	/**
	 * @name deviceDelete
	 * @content Delete Device Info
	 * @param request
	 * @param response
	 * @param device
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceDelete.miaps")
	public ModelAndView deviceDelete(HttpServletRequest request, HttpServletResponse response, Device device) throws Exception {
		logger.debug("\n### {}.deviceDelete() Start ###", this.getClass().getName());
		
		// The bound Device must carry a deviceIds array; the length is read here before the
		// delete, so a request without it fails at this line.
		logger.debug("   deviceIds : {}", device.getDeviceIds().length);
		int result = deviceService.deleteAdmincenterDevice(device);
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		// The message is built from the delete count with the code "D"; no device data is
		// returned.
		modelAndView.addObject("msg", MinkUtil.getResultMsg(result, "D"));
		
		return modelAndView;
	}

	/**
	 * @name deviceLogList
	 * @content Selector for Device Log List
	 * @param request
	 * @param response
	 * @param device
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceLogList.miaps")
	public ModelAndView deviceLogList(HttpServletRequest request, HttpServletResponse response, Device device) throws Exception {
		// Pages the log entries of one device for an AJAX caller through the jsonReport view, and
		// adds the app name list so log rows can be labelled.
		logger.debug("\n### {}.deviceLogList() Start ###", this.getClass().getName());
		
		String pageNum = request.getParameter("pageNum");
		String pageSize = request.getParameter("searchPageSize");
		// A page size that is missing, empty or the literal text "null" (as a client may send for
		// an unset variable) falls back to 10 rows.
		if(pageSize == null || "null".equals(pageSize) || "".equals(pageSize)){
			pageSize = "10";
		}
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("deviceId", device.getDeviceId());
		params.put("pageNum", pageNum);
		params.put("searchPageSize", pageSize);
		
		logger.debug("   deviceId : {}", device.getDeviceId());
		logger.debug("   pageNum : {}", pageNum);
		
		// Counted with deviceId and paging inputs already in params; the total is stored before
		// PageUtil.setPageParams runs.
		int count = deviceService.getSelectAdmincenterDeviceLogCount(params);
		logger.debug("   count : {}", count);
		params.put("count", count);
		
		PageUtil.setPageParams(params);
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		
		// The list query runs after PageUtil has added its values to params, so it sees the same
		// paging window that is returned under "search".
		modelAndView.addObject("deviceLogList", deviceService.searchSelectListAdmincenterDeviceLog(params));
		modelAndView.addObject("search", params);
		/*모니터링 용 App 마스터 리스트 추가.*/
		modelAndView.addObject ("packageNmList", AppServiceImpl.getPackageNameAppNmList());
		logger.debug("### {}.deviceLogList() End ###", this.getClass().getName());
		
		return modelAndView;
	}
	
	/**
	 * @name deviceUserAccessList
	 * @content Selector for Device User Access
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceUserAccessList.miaps")
	public ModelAndView deviceUserAccessList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Builds the user access statistics page, and is also called in-process by
		// deviceUserAccessListDownload, which reads deviceUserAccessList and search back from the
		// model.
		logger.debug("\n### {}.deviceUserAccess() Start ###", this.getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		/*모니터링 용 App 마스터 리스트 추가.*/
		params.put ("packageNmList", AppServiceImpl.getPackageNameAppNmList());

		// The app list is stored in params rather than the model, so the JSP reaches it through
		// the "search" map.
		String pageNum = request.getParameter("pageNum");
		String searchPageSize = request.getParameter("searchPageSize");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");
		String searchApp = request.getParameter("searchApp");
		String searchPlatform = request.getParameter("searchPlatform");
		
		// Set only by the download handler before it calls this method; when present it is passed
		// on to the queries inside params.
		String existPaging = (String) request.getAttribute("existPaging");

		if (StringUtils.isNotBlank(existPaging)){
			params.put("existPaging", existPaging);
		}        
		
		// 조회기준 일자가 없으면 오늘부터 기준으로 셋팅해서 JSP 에서 제어.
		if(StringUtils.isBlank(startDt) || StringUtils.isBlank(endDt)){
			// If either end of the range is blank, both ends are replaced: the start becomes five
			// days before now at 00:00 and the end today at 23:59, so a half-filled range is
			// discarded rather than completed.
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DATE, -5);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			startDt = sdf.format(startCal.getTime());
			startHh = "00";
			startMm = "00";
			
			Calendar endCal = Calendar.getInstance();
			endDt = sdf.format(endCal.getTime());
			endHh = "23";
			endMm = "59";
		}
		// Both bounds start empty and are only filled when their date parts are non-blank; after
		// the default block above both are always filled.
		String startDate = "";
		String endDate = "";
		
		if(StringUtils.isNotBlank(startDt)){
			logger.debug("   startDt : {} ", startDt+" "+startHh+":"+startMm);
			// The date, hour and minute are joined as "yyyy-MM-dd HH:mm" before
			// DateUtil.getStrDateToLong converts them; a start of day 00:00 and end 23:59
			// therefore cover whole days.
			startDate = DateUtil.getStrDateToLong(startDt+" "+startHh+":"+startMm);
		}
		
		if(StringUtils.isNotBlank(endDt)){
			logger.debug("   endDt : {} ", endDt+" "+endHh+":"+endMm);
			endDate = DateUtil.getStrDateToLong(endDt+" "+endHh+":"+endMm);
		}

		logger.debug("   startDate : {} ", startDate);
		logger.debug("   endDate : {} ", endDate);
		
		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		// The converted bounds are stored through MinkUtil.nullToLong for the count and list
		// queries; they are overwritten further down with the display strings.
		params.put("startDt", MinkUtil.nullToLong(startDate));
		params.put("endDt", MinkUtil.nullToLong(endDate));
		params.put("searchApp", searchApp);
		params.put("searchPlatform", searchPlatform);  // 단말 구분
		
		String deviceMustHaveUserYN = MinkConfig.getConfig().get(DEVICE_MUST_HAVE_USER_YN);
		logger.debug("   deviceMustHaveUserYN : {} ", deviceMustHaveUserYN);
		
		params.put("deviceMustHaveUserYN", deviceMustHaveUserYN);
		// 첫 요청(pageNum 없음)에는 조회하지 않는다.
		boolean isFirstRequest = (pageNum==null);
		// A request without any pageNum parameter skips both the count and the list query, so the
		// page opens empty and the user must search first; the count is then recorded as 0.
		int          deviceUserAccessListCnt = isFirstRequest ? 0 : deviceService.getSelectAdmincenterDeviceUserAccessCount(params);
		
		params.put("count", deviceUserAccessListCnt);
		
		logger.debug("   count : {} ", deviceUserAccessListCnt);
		
		// Runs even on the first request, so the pager is built from a count of 0 in that case.
		PageUtil.setPageParams(params);
		
		// Starts as an empty list so the view and the download always receive a non-null list,
		// even when no query ran.
		List<CaseInsensitiveMap<String, Object>> deviceUserAccessList  = new ArrayList<CaseInsensitiveMap<String, Object>>();
		
		if (!isFirstRequest){
			deviceUserAccessList = deviceService.searchSelectListAdmincenterDeviceUserAccess(params);
		}
		logger.debug("   List size : {} ", deviceUserAccessList.size());
		
		ModelAndView modelAndView = new ModelAndView("asvc/device/deviceUserAccessListView");
		
		// date의 포멧을 입력된 일자 포멧으로 변환
		params.put("startDt", startDt);
		// After the queries, startDt and endDt are replaced with the display strings, so the
		// numeric bounds no longer appear in "search"; the download therefore prints the
		// yyyy-MM-dd text in its period line.
		params.put("startHh", startHh);
		params.put("startMm", startMm);
		params.put("endDt", endDt);
		params.put("endHh", endHh);
		params.put("endMm", endMm);
		
		// The JSP receives the flag so it can tell "not searched yet" from "searched, no rows".
		modelAndView.addObject("isFirstRequest", isFirstRequest);
		modelAndView.addObject("search", params);
		modelAndView.addObject("deviceUserAccessList", deviceUserAccessList);
		
		logger.debug("### {}.deviceUserAccess() End ###", this.getClass().getName());
		
		return modelAndView;
	}
	
	/**
	 * @name deviceBizAccessList
	 * @content Selector for Device Biz Access
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceBizAccessList.miaps")
	public ModelAndView deviceBizAccessList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Builds the task (business) access statistics page the same way as the user access page
		// but without a platform filter; deviceBizAccessListDownload calls it in-process and reads
		// deviceBizAccessList and search back.
		logger.debug("\n### {}.deviceBizAccessList() Start ###", this.getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		/*모니터링 용 App 마스터 리스트 추가.*/
		params.put ("packageNmList", AppServiceImpl.getPackageNameAppNmList());

		String pageNum = request.getParameter("pageNum");
		String searchPageSize = request.getParameter("searchPageSize");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");
		String searchApp = request.getParameter("searchApp");
		
		// Only server-side callers set this attribute; it is copied into params when non-blank.
		String existPaging = (String) request.getAttribute("existPaging");

		if (StringUtils.isNotBlank(existPaging)){
			params.put("existPaging", existPaging);
		}
		
		// 조회기준 일자가 없으면 오늘부터 기준으로 셋팅해서 JSP 에서 제어.
		if(StringUtils.isBlank(startDt) || StringUtils.isBlank(endDt)){
			// Same default as the user access page: both bounds are replaced when either is blank,
			// giving five days ago 00:00 to today 23:59.
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DATE, -5);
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
		
		if(StringUtils.isNotBlank(startDt)){
			// Both bounds are computed whenever startDt is non-blank, which after the default
			// block is every request.
			startDate = DateUtil.getStrDateToLong(startDt+" "+startHh+":"+startMm);
		}
		
		if(StringUtils.isNotBlank(startDt)){
			endDate = DateUtil.getStrDateToLong(endDt+" "+endHh+":"+endMm);
		}

		logger.debug("   startDate : {} ", startDate);
		logger.debug("   endDate : {} ", endDate);
		
		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		params.put("startDt", MinkUtil.nullToLong(startDate));
		params.put("endDt", MinkUtil.nullToLong(endDate));
		params.put("searchApp", searchApp);
		
		String deviceMustHaveUserYN = MinkConfig.getConfig().get(DEVICE_MUST_HAVE_USER_YN);
		logger.debug("   deviceMustHaveUserYN : {} ", deviceMustHaveUserYN);
		
		params.put("deviceMustHaveUserYN", deviceMustHaveUserYN);
		// 첫 요청(pageNum 없음)에는 조회하지 않는다.
		boolean isFirstRequest = (pageNum==null);
		// With no pageNum the count and list queries are skipped and the count stored as 0.
		int          deviceBizAccessListCnt = isFirstRequest ? 0 : deviceService.getSelectAdmincenterDeviceBizAccessCount(params);
		
		params.put("count", deviceBizAccessListCnt);
		
		logger.debug("   count : {} ", deviceBizAccessListCnt);
		
		PageUtil.setPageParams(params);
		
		// An empty list by default keeps the model and the download free of a null list.
		List<CaseInsensitiveMap<String, Object>> deviceBizAccessList  = new ArrayList<CaseInsensitiveMap<String, Object>>();
		
		if (!isFirstRequest){
			deviceBizAccessList = deviceService.searchSelectListAdmincenterDeviceBizAccess(params);
		}
		logger.debug("   List size : {} ", deviceBizAccessList.size());
		
		ModelAndView modelAndView = new ModelAndView("asvc/device/deviceBizAccessListView");
		
		// date의 포멧을 입력된 일자 포멧으로 변환
		params.put("startDt", startDt);
		// The display date parts replace the numeric bounds in the search map so the JSP redraws
		// the filter as entered.
		params.put("startHh", startHh);
		params.put("startMm", startMm);
		params.put("endDt", endDt);
		params.put("endHh", endHh);
		params.put("endMm", endMm);
		
		modelAndView.addObject("isFirstRequest", isFirstRequest);
		modelAndView.addObject("search", params);
		modelAndView.addObject("deviceBizAccessList", deviceBizAccessList);
		
		logger.debug("### {}.deviceBizAccessList() End ###", this.getClass().getName());
		
		return modelAndView;
	}
	
	/**
	 * @name deviceAccessDetailList
	 * @content Selector for Device Biz Detail Info
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceAccessDetailList.miaps")
	public ModelAndView deviceAccessDetailList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Pages the access detail rows for one user number or, failing that, one target URL,
		// within a date range, for an AJAX caller through the jsonReport view.
		logger.debug("\n### {}.deviceAccessDetailList() Start ###", this.getClass().getName());
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");
		// These four parameters go through MinkUtil.nullToString, and the checks below compare
		// them with "" to decide the mode, so a missing parameter is treated like an empty one.
		String packageNm = MinkUtil.nullToString(request.getParameter("packageNm"));
		String userNo = MinkUtil.nullToString(request.getParameter("userNo"));
		String targetUrl = MinkUtil.nullToString(request.getParameter("targetUrl"));
		String urlNm = MinkUtil.nullToString(request.getParameter("urlNm"));
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");
		
		// 조회기준 일자가 없으면 오늘부터 기준으로 셋팅해서 JSP 에서 제어.
		if(StringUtils.isBlank(startDt) || StringUtils.isBlank(endDt)){
			// Same five-day default as the list pages, applied when either bound is blank.
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DATE, -5);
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
		
		if(StringUtils.isNotBlank(startDt)){
			startDate = DateUtil.getStrDateToLong(startDt+" "+startHh+":"+startMm);
		}
		
		if(StringUtils.isNotBlank(startDt)){
			endDate = DateUtil.getStrDateToLong(endDt+" "+endHh+":"+endMm);
		}
		// Unlike the list pages, pageNum is stored as received and the queries always run; there
		// is no first-request skip here.
		params.put("urlNm", urlNm);
		params.put("pageNum", pageNum);
		params.put("packageNm", packageNm);
		params.put("startDt", MinkUtil.nullToLong(startDate));
		params.put("endDt", MinkUtil.nullToLong(endDate));
		
		logger.debug("   packageNm : {} ", packageNm);
		logger.debug("   startDate : {} ", startDate);
		logger.debug("   endDate : {} ", endDate);
		
		// userNo takes precedence: when it is present the target URL is ignored and not put into
		// params, so the query filters by user only.
		if(!"".equals(userNo)){
			params.put("userNo", userNo);
			logger.debug("   userNo : {} ", userNo);
		} else {
			if("".equals(targetUrl)){
				// With neither a user number nor a target URL the handler returns at once with
				// only a message, running no count or list query.
				String msg = MessageUtil.getMessage("mink.text.noexist.status.connkey"); // TargetUrl이 없습니다.
				modelAndView.addObject("msg", msg);
				logger.debug("   msg : {} ", msg);
				return modelAndView;
			} else {
				params.put("targetUrl", targetUrl);
				logger.debug("   targetUrl : {} ", targetUrl);
			}
		}
		
		// Counted with either userNo or targetUrl in params, never both.
		int deviceAccessDetailListCnt = deviceService.getSelectAdmincenterDeviceAccessDetailCount(params);
		
		params.put("count", deviceAccessDetailListCnt);
		logger.debug("   count : {} ", deviceAccessDetailListCnt);
		
		// Uses setPageParams2Depth rather than setPageParams, the paging helper the other handlers
		// use, so this nested list has its own paging keys.
		PageUtil.setPageParams2Depth(params);
		
		List<DeviceLog> deviceAccessDetailList  = deviceService.searchSelectListAdmincenterDeviceAccessDetail(params);
		logger.debug("   List size : {} ", deviceAccessDetailList.size());
		
		modelAndView.addObject("search", params);
		modelAndView.addObject("deviceAccessDetailList", deviceAccessDetailList);
		
		logger.debug("### {}.deviceAccessDetailList() End ###", this.getClass().getName());
		
		return modelAndView;
	}

	/**
	 * @name deviceAccessView
	 * @content Device OS Access Stats
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceAccessView.miaps")
	public ModelAndView deviceAccessView(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Builds the OS access statistics page for a date range, app and platform.
		logger.debug("\n### {}.deviceAccess() Start ###", this.getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put ("packageNmList", AppServiceImpl.getPackageNameAppNmList());

		String pageNum = request.getParameter("pageNum");
		String searchPageSize = request.getParameter("searchPageSize");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");
		String searchApp = request.getParameter("searchApp");
		String searchPlatform = request.getParameter("searchPlatform");
		
		// 조회기준 일자가 없으면 오늘부터 기준으로 셋팅해서 JSP 에서 제어.
		if(StringUtils.isBlank(startDt) || StringUtils.isBlank(endDt)){
			Calendar startCal = Calendar.getInstance();
			// The default window here is fifty months back to today 23:59, much wider than the
			// five days used by the access list pages.
			startCal.add(Calendar.MONTH, -50);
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
		
		if(StringUtils.isNotBlank(startDt)){
			logger.debug("   startDt : {} ", startDt+" "+startHh+":"+startMm);
			startDate = DateUtil.getStrDateToLong(startDt+" "+startHh+":"+startMm);
		}
		
		if(StringUtils.isNotBlank(endDt)){
			logger.debug("   endDt : {} ", endDt+" "+endHh+":"+endMm);
			endDate = DateUtil.getStrDateToLong(endDt+" "+endHh+":"+endMm);
		}

		logger.debug("   startDate : {} ", startDate);
		logger.debug("   endDate : {} ", endDate);
		
		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		params.put("startDt", MinkUtil.nullToLong(startDate));
		params.put("endDt", MinkUtil.nullToLong(endDate));
		params.put("searchApp", searchApp);
		params.put("searchPlatform", searchPlatform);  
		
		String deviceMustHaveUserYN = MinkConfig.getConfig().get(DEVICE_MUST_HAVE_USER_YN);
		logger.debug("   deviceMustHaveUserYN : {} ", deviceMustHaveUserYN);
		
		params.put("deviceMustHaveUserYN", deviceMustHaveUserYN);
		// The flag only goes to the view; the OS access query below runs on every request,
		// including the first.
		boolean isFirstRequest = (pageNum==null);
        // Returns rows as case-insensitive maps, so the JSP can read column names in any letter
        // case.
        List<CaseInsensitiveMap<String, Object>> osAccessData  = deviceService.searchSelectListAdmincenterDeviceAccess(params);

		logger.debug("   List size : {} ", osAccessData.size());
		
		ModelAndView modelAndView = new ModelAndView("asvc/device/deviceAccessView");
		
		// date의 포멧을 입력된 일자 포멧으로 변환
		params.put("startDt", startDt);
		// As on the list pages, the numeric bounds used by the query are replaced with the display
		// parts before the map goes to the view.
		params.put("startHh", startHh);
		params.put("startMm", startMm);
		params.put("endDt", endDt);
		params.put("endHh", endHh);
		params.put("endMm", endMm);
		
		modelAndView.addObject("isFirstRequest", isFirstRequest);
		modelAndView.addObject("search", params);
		modelAndView.addObject("osAccessData", osAccessData);
		
		logger.debug("### {}.deviceAccess() End ###", this.getClass().getName());
		
		return modelAndView;
	}
	
	/**
	 * @name devicePushSettingListView
	 * @content Device Push Setting List 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/devicePushSettingListView.miaps")
	public ModelAndView devicePushSettingListView(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Pages one device's push settings for an AJAX caller through the jsonReport view.
		logger.debug("\n### {}.devicePushSettingListView() Start ###", this.getClass().getName());
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		Map<String, Object> params = new HashMap<String, Object>();
		
		String pageNum = request.getParameter("pageNum");
		String deviceId = request.getParameter("deviceId");
		
		String pageSize = request.getParameter("searchPageSize");
		// Missing, empty or literal "null" page sizes fall back to 10 rows, as in deviceLogList.
		if(pageSize == null || "null".equals(pageSize) || "".equals(pageSize)){
			pageSize = "10";
		}
		
		params.put("pageNum", pageNum);
		params.put("deviceId", deviceId);
		params.put("searchPageSize", pageSize);

		logger.debug("   deviceId : {} ", deviceId);
		
		// The count is stored before PageUtil.setPageParams so the paging values it computes
		// reflect the total for this device.
		int pushSettingCnt = deviceService.getSelectAdmincenterPushSettingCount(params);
		params.put("count", pushSettingCnt);
		
		logger.debug("   count : {} ", pushSettingCnt);
		
		PageUtil.setPageParams(params);
			
		List<PushSetting> pushSettingLIst  = deviceService.searchSelectListAdmincenterPushSetting(params);
		logger.debug("   pushSettingLIst size : {} ", pushSettingLIst.size());
		
		modelAndView.addObject("search", params);
		modelAndView.addObject("pushSettingList", pushSettingLIst);
		
		logger.debug("### {}.devicePushSettingListView() End ###", this.getClass().getName());
		
		return modelAndView;
	}
	
	/**
	 * @name devicePushSettingUpdate
	 * @content Update Device Push Setting Info
	 * @param request
	 * @param response
	 * @param pushSetting
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/devicePushSettingUpdate.miaps")
	public ModelAndView devicePushSettingUpdate(HttpServletRequest request, HttpServletResponse response, PushSetting pushSetting) throws Exception {
		// Updates one push setting and returns a result message built from the affected-row count
		// with code "U", echoing the submitted PushSetting.
		logger.debug("\n### {}.devicePushSettingUpdate() Start ###", this.getClass().getName());
		
		int result = deviceService.updateAdmincenterPushSetting(pushSetting);
		logger.debug("   result : {}", result);
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		modelAndView.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		modelAndView.addObject("pushSetting", pushSetting);
		
		return modelAndView;
	}
	
	/**
	 * @name deviceTargetUrlListView
	 * @content TargetUrl List View
	 * @param request
	 * @param response
	 * @param deviceLog
	 * @return
	 * @throws Exception
	 */
    @RequestMapping(value = "/asvc/device/deviceTargetUrlListView.miaps")
    public ModelAndView deviceTargetUrlListView(HttpServletRequest request, HttpServletResponse response, DeviceLog deviceLog) throws Exception {
        // Renders the target URL list JSP with paging and search filters, and optionally one
        // target URL's detail as a JSON string.
        logger.debug("\n### {}.deviceTargetUrlListView() Start ###", this.getClass().getName());
        
        ModelAndView modelAndView = new ModelAndView("asvc/device/targetUrlListView");
        Map<String, Object> params = new HashMap<String, Object>();
        
        String pageNum = request.getParameter("pageNum");
        String searchPageSize = request.getParameter("searchPageSize");
        String searchKey = request.getParameter("searchKey");
        String searchValue = request.getParameter("searchValue");
        
        params.put("pageNum", pageNum);
        params.put("searchPageSize", searchPageSize);
        params.put("searchKey", searchKey);
        params.put("searchValue", searchValue);
        
        // The count runs with only the four search inputs in params, before paging values are
        // added.
        int count = deviceService.getSelectAdmincenterTargetUrlCount(params);
        params.put("count", count);
        
        logger.debug("   count : {} ", count);
        
        PageUtil.setPageParams(params);

        List<DeviceLog> targetUrlLIst = deviceService.searchSelectListAdmincenterTargetUrl(params);
        logger.debug("   targetUrlLIst size : {} ", targetUrlLIst.size());
        
        // Detail is looked up only when the bound DeviceLog has a non-blank targetUrl; a missing
        // record leaves "targetUrl" out of the model.
        if ( deviceLog != null && StringUtils.isNotBlank(deviceLog.getTargetUrl())) {
            logger.debug("   TargetUrl : {} ", deviceLog.getTargetUrl());
            DeviceLog targetUrlDtl = deviceService.getSelectAdmincenterTargetUrl(deviceLog);
            if (targetUrlDtl != null) {
                modelAndView.addObject("targetUrl", objectMapper.writeValueAsString(targetUrlDtl));
            }
        }
        
        modelAndView.addObject("search", params);
        modelAndView.addObject("targetUrlList", targetUrlLIst);
        
        logger.debug("### {}.deviceTargetUrlListView() End ###", this.getClass().getName());
        
        return modelAndView;
    }
	
	/**
	 * @name deviceTargetUrlDetail
	 * @content Selector for TargetUrl Detail Info
	 * @param request
	 * @param response
	 * @param deviceLog
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceTargetUrlDetail.miaps")
	public ModelAndView deviceTargetUrlDetail(HttpServletRequest request, HttpServletResponse response, DeviceLog deviceLog) throws Exception {
		// Returns one target URL record through the jsonReport view, added as the object itself
		// rather than a JSON string.
		logger.debug("\n### {}.deviceTargetUrlDetail() Start ###", this.getClass().getName());
		logger.debug("   targetUrl : {}", deviceLog.getTargetUrl());
		
		DeviceLog targetUrlDtl = deviceService.getSelectAdmincenterTargetUrl(deviceLog);
		logger.debug("   targetUrlDtl : {}", targetUrlDtl);
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		modelAndView.addObject("targetUrl", targetUrlDtl);
		
		logger.debug("### {}.targetUrlDetail() End ###", this.getClass().getName());
		
		return modelAndView;
	}
	
	/**
	 * @name deviceTargetUrlInsert
	 * @content Insert TargetUrl Info
	 * @param request
	 * @param response
	 * @param deviceLog
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceTargetUrlInsert.miaps")
	public ModelAndView deviceTargetUrlInsert(HttpServletRequest request, HttpServletResponse response, DeviceLog deviceLog) throws Exception {
		// Inserts a target URL and returns what the service gives back, along with pageNum so the
		// client can reload the page it was on.
		logger.debug("\n### {}.deviceTargetUrlInsert() Start ###", this.getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		String pageNum = request.getParameter("pageNum");
		
		params.put("pageNum", pageNum);
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		// The service result is cast to DeviceLog; anything else returned there would fail with a
		// ClassCastException.
		DeviceLog resultTargetUrl = (DeviceLog) deviceService.insertAdmincenterTargetUrl(deviceLog);
		modelAndView.addObject("targetUrl", resultTargetUrl);
		modelAndView.addObject("search", params);

		
		return modelAndView;
	}
	
	/**
	 * @name deviceTargetUrlUpdate
	 * @content Update TargetUrl Info
	 * @param request
	 * @param response
	 * @param deviceLog
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceTargetUrlUpdate.miaps")
	public ModelAndView deviceTargetUrlUpdate(HttpServletRequest request, HttpServletResponse response, DeviceLog deviceLog) throws Exception {
		// Updates a target URL, returns the update message with code "U", the submitted DeviceLog
		// and pageNum for the client to reload its page.
		logger.debug("\n### {}.deviceTargetUrlUpdate() Start ###", this.getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		String pageNum = request.getParameter("pageNum");
		
		params.put("pageNum", pageNum);
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		
		int result = deviceService.updateAdmincenterTargetUrl(deviceLog);
		logger.debug("   result : {}", result);
		
		modelAndView.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		modelAndView.addObject("targetUrl", deviceLog);
		modelAndView.addObject("search", params);
		
		return modelAndView;
	}
	
	/**
	 * @name deviceTargetUrlDelete
	 * @content Delete TargetUrl Info
	 * @param request
	 * @param response
	 * @param deviceLog
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceTargetUrlDelete.miaps")
	public ModelAndView deviceTargetUrlDelete(HttpServletRequest request, HttpServletResponse response, DeviceLog deviceLog) throws Exception {
		logger.debug("\n### {}.deviceTargetUrlDelete() Start ###", this.getClass().getName());
		
		// The bound DeviceLog must carry a targetUrls array; its length is read before the delete,
		// so a request without it fails here.
		logger.debug("   TargetUrls : {}", deviceLog.getTargetUrls().length);
		int result = deviceService.deleteAdmincenterTargetUrl(deviceLog);
		logger.debug("   result : {}", result);
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		modelAndView.addObject("msg", MinkUtil.getResultMsg(result, "D"));
		
		return modelAndView;
	}
	
	/**
	 * @name deviceLogLoginStatsView
	 * @content 로그인 통계 조회.
	 * @param request
	 * @param response
	 * @param device
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceLogLoginStatsView.miaps")
	public ModelAndView deviceLogLoginStatsView(HttpServletRequest request, HttpServletResponse response, Device device) throws Exception {
		// Builds the login statistics page with three tables (by month, by day and by user) plus a
		// per-day count map for the calendar view; deviceLogLoginStatsViewDownloadByMode calls it
		// in-process and reads the three lists and "search" back.
		logger.debug("\n### {}.deviceLogLoginStatsView() Start ###", this.getClass().getName());
		
		ModelAndView modelAndView = new ModelAndView("asvc/device/deviceLogLoginStatsView");
		Map<String, Object> params = new HashMap<String, Object>();
		/*모니터링 용 App 마스터 리스트 추가.*/
		params.put ("packageNmList", AppServiceImpl.getPackageNameAppNmList());
		
		// The current time as a yyyyMMddHHmmss string; characters 0 to 3 give the default year, 4
		// and 5 the month and 6 and 7 the day.
		String today = com.lanratra.mink.commons.util.DateUtil.format("yyyyMMddHHmmss");
		
		String logYear = request.getParameter("logYear");
		if(StringUtils.isBlank(logYear)){
			logYear = today.substring(0,4);
		}
		logger.debug("   logYear : {} ", logYear);
		
		String logMonth = request.getParameter("logMonth");
		if(StringUtils.isBlank(logMonth)){
			logMonth = today.substring(4,6);
		}
		logger.debug("   logMonth : {} ", logMonth);
		
		String logDate = request.getParameter("logDate");
		if(StringUtils.isBlank(logDate)){
			logDate = today.substring(6,8);
		}
		logger.debug("   logDate : {} ", logDate);
		
		// Without a startDate the range begins six calendar months before now, formatted as
		// yyyy-MM; Calendar.add keeps the day valid across short months.
		String startDate = request.getParameter("startDate");
		if(StringUtils.isBlank(startDate)){
			Date date = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MONTH, -6);    
			Date sixMonthsAgo = cal.getTime();    
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM"); 
			startDate = fmt.format(sixMonthsAgo);
		}
		logger.debug("   startDate : {} ", startDate);
		
		String endDate = request.getParameter("endDate");
		// Without an endDate the range ends at the selected logYear and logMonth, which default to
		// the current month.
		if(StringUtils.isBlank(endDate)){
			endDate= logYear+"-"+logMonth;
		}
		logger.debug("   endDate : {} ", endDate);
		
		String searchPageSize = request.getParameter("searchPageSize");
		logger.debug("   searchPageSize : {} ", searchPageSize);
		
		String pageNum = request.getParameter("pageNum");
		logger.debug("   pageNum : {} ", pageNum);
		
		String searchKey = request.getParameter("searchKey");
		logger.debug("   searchKey : {} ", searchKey);
		
		String searchValue = request.getParameter("searchValue");
		logger.debug("   searchValue : {} ", searchValue);
		
		String searchApp = request.getParameter("searchApp");
		logger.debug("   searchApp : {} ", searchApp);
		
		String packageNm = request.getParameter("packageNm");
		logger.debug("   packageNm : {} ", packageNm);
		
		// Only the download handler sets this attribute before calling in; it is passed on to the
		// queries through params.
		String existPaging = (String) request.getAttribute("existPaging");
		if(StringUtils.isNotBlank(existPaging)){
			params.put("existPaging", existPaging);
		}   
		
		String targetUrlSucceededLogin = MinkConfig.getConfig().get(TARGET_URL_SUCCEEDED_LOGIN);
		logger.debug("   targetUrlSucceededLogin : {} ", targetUrlSucceededLogin);
		
		String deviceMustHaveUserYN = MinkConfig.getConfig().get(DEVICE_MUST_HAVE_USER_YN);
		logger.debug("   deviceMustHaveUserYN : {} ", deviceMustHaveUserYN);
		
		// The configured login-success target URL goes into every login query, so the statistics
		// count only log entries for that URL.
		params.put("targetUrlSucceededLogin", targetUrlSucceededLogin);
		
		params.put("logYear", logYear);
		params.put("logMonth", logMonth);
		params.put("logDate", logDate);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		params.put("searchApp", searchApp);
		params.put("packageNm", packageNm);

		params.put("deviceMustHaveUserYN", deviceMustHaveUserYN);
		
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, hence the minus one; with the day set to 1,
		// getActualMaximum returns the length of that month, for example 29 for month 02 of a leap
		// year. Non-numeric year or month text makes parseInt throw.
		cal.set(Integer.parseInt(logYear), Integer.parseInt(logMonth) - 1, 1);
		int maxEndDate =  cal.getActualMaximum(Calendar.DATE);
		logger.debug("   maxEndDate : {} ", maxEndDate);
		
		modelAndView.addObject("maxEndDate", maxEndDate);
		
		// A missing mode defaults to "year"; the value is handed to the JSP as searchMode and does
		// not change which queries run here.
		String mode = request.getParameter("mode");
		if(StringUtils.isBlank(mode)){
			mode = "year";
		}
		logger.debug("   mode : {} ", mode);
		
		modelAndView.addObject("searchMode",mode);
		
		// 첫 요청(pageNum 없음)에는 조회하지 않는다.
		boolean isFirstRequest = (pageNum==null);
		
		// On the first request (no pageNum) all three lists stay empty and no query runs, so the
		// download also produces tables without rows in that case.
		List<DeviceLog> deviceLogMonthList = new ArrayList<DeviceLog>();
		if (!isFirstRequest){
			deviceLogMonthList = deviceService.searchSelectListAdmincenterDeviceLogLoginMonthList(params);
		}
		logger.debug("   deviceLogMonthList : {}", deviceLogMonthList.size());
		modelAndView.addObject("deviceLogMonthList", deviceLogMonthList);
		
		List<DeviceLog> deviceLogDateList = new ArrayList<DeviceLog>();
		if (!isFirstRequest){
			deviceLogDateList = deviceService.searchSelectListAdmincenterDeviceLogLoginDateList(params);
		}
		logger.debug("   deviceLogDateList : {}", deviceLogDateList.size());
		modelAndView.addObject("deviceLogDateList", deviceLogDateList);
		
		// Keyed by day with the count as value; if two rows share a logDate, the later row's count
		// replaces the earlier one.
		Map<String,String> dateLogCntMap = new HashMap<String,String>(); 
		
		if(deviceLogDateList != null){
			for(DeviceLog log : deviceLogDateList){
				dateLogCntMap.put(log.getLogDate(), log.getLogCount());
			}
		}
		logger.debug("   dateLogCntMap : {}", dateLogCntMap);
		
		// Serialized to a JSON string so the JSP can embed the per-day counts directly into
		// script.
		modelAndView.addObject("dateLogCntMap", objectMapper.writeValueAsString(dateLogCntMap));
		
				
		// Only the user list is paged: the count is taken after the month and day lists and stored
		// just before PageUtil.setPageParams.
		int count = 0;
		if (!isFirstRequest){
			count = deviceService.getSelectAdmincenterDeviceLogLoginUserCount(params);
		}
		
		logger.debug("   count : {} ", count);
		
		params.put("count", count);
		
		PageUtil.setPageParams(params);
		
		logger.debug("   search : {}", params);
		
		modelAndView.addObject("search", params);
		
		// Fetched after paging values were added, so this list holds just the requested page of
		// users.
		List<DeviceLog> deviceLogUserList = new ArrayList<DeviceLog>();
		if (!isFirstRequest){
			deviceLogUserList = deviceService.searchSelectListAdmincenterDeviceLogLoginUserList(params);
		}
		logger.debug("   deviceLogUserList : {}", deviceLogUserList.size());
		modelAndView.addObject("deviceLogUserList", deviceLogUserList);
		
		modelAndView.addObject("isFirstRequest", isFirstRequest);
		logger.debug("### {}.deviceLogLoginStatsView() End ###", this.getClass().getName());
		
		return modelAndView;
	}
	
	/**
	 * @name deviceLogLoginStatsViewDownloadByMode
	 * @content month, Date, users mode별 Downlaod
	 * @param request
	 * @param response
	 * @param device
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/asvc/device/deviceLogLoginStatsViewDownloadByMode.miaps")
	public void deviceLogLoginStatsViewDownloadByMode(HttpServletRequest request, HttpServletResponse response, Device device) throws Exception {
		// Writes one of the three login statistics tables as a CSV attachment, choosing it by the
		// downloadMode parameter; "month" and "date" (any letter case) select those tables and
		// every other value, including none, selects the per-user table.
		logger.debug("\n### {}.deviceLogLoginStatsViewDownloadByMode() Start ###", this.getClass().getName());
		String mode = request.getParameter("downloadMode");
		String modeName = "";
		if("month".equalsIgnoreCase(mode)){
			modeName = MessageUtil.getMessage("mink.text.by.month");	// 월별
		} else if("date".equalsIgnoreCase(mode)){
			modeName = MessageUtil.getMessage("mink.text.by.day");			// 일별
		} else {
			modeName = MessageUtil.getMessage("mink.text.by.user");// 사용자
		}
		// Setting the attribute before delegating is how deviceLogLoginStatsView learns it is
		// serving a download; the data then comes from the same code path as the page, including
		// the first-request rule that leaves the lists empty when pageNum is absent.
		request.setAttribute("existPaging", "Y");
		ModelAndView modelAndView = deviceLogLoginStatsView(request,response, device);
		Map<String, Object> m = modelAndView.getModel();
		List<DeviceLog> deviceLogMonthList = (List<DeviceLog>)m.get("deviceLogMonthList");
		List<DeviceLog> deviceLogDateList = (List<DeviceLog>)m.get("deviceLogDateList");
		List<DeviceLog> deviceLogUserList = (List<DeviceLog>)m.get("deviceLogUserList");
		Map<String, Object> search = (Map<String, Object>)m.get("search");
		
		String schStartDate = "";//조회기간Start
		String schEndDate = "";//조회기간end
		String schAppNm = MessageUtil.getMessage("mink.text.full.packagename");	// 접속앱(전체)
		String schKey = MessageUtil.getMessage("mink.text.full.all");		// 검색키(전체)
		String schValue = "";//검색값
		String curr_yyyyMMddHHmmss = com.lanratra.mink.commons.util.DateUtil.format();
		// startDate and endDate in the search map are the yyyy-MM strings built by the statistics
		// handler, so the period line reads like 2 months joined by " ~ ".
		schStartDate = (String)search.get("startDate");
		schEndDate = (String)search.get("endDate");

		String searchApp = (String)search.get("searchApp");
		/*모니터링 용 App 마스터 리스트 추가.*/
		List<Map<String, String>> pList = AppServiceImpl.getPackageNameAppNmList();

		
		// Every entry is checked, so if several share the searched package name the last one's app
		// name is used; with no match the header keeps the "all apps" label.
		for( Map<String, String> pn : pList){
			String pNm = pn.get("packageNm");
			String appNm = pn.get("appNm");
			
			if(searchApp != null && searchApp.equals(pNm) ){
				schAppNm = appNm; 
			}
		}		
		
		String searchKey = (String)search.get("searchKey");
		
		// Only the three known search keys get a localized label; any other key leaves the "all"
		// label while the raw search value is still printed.
		if("userNm".equals(searchKey)){
			schKey = MessageUtil.getMessage("mink.text.username"); 		// 사용자 명
		} else if("userId".equals(searchKey)){
			schKey = MessageUtil.getMessage("mink.text.userid");	// 사용자 ID
		} else if("deviceId".equals(searchKey)){
			schKey = MessageUtil.getMessage("mink.text.deviceid"); 				  // 단말ID
		}
		schValue = (String)search.get("searchValue");
		
		String schLogYear = (String)search.get("logYear");
		String schLogMonth = (String)search.get("logMonth");
		String schLogDate = (String)search.get("logDate");

		ByteArrayInputStream bis = null;
		ServletOutputStream out = null;
		
		// The localized name is the one shown to the user; the ASCII default name is the fallback
		// given to CommonController.setContentDisposition alongside it, both stamped with the
		// current time.
		String fileName = MessageUtil.getMessage("mink.text.admincenter")+modeName+MessageUtil.getMessage("mink.text.atatistics.login")+curr_yyyyMMddHHmmss+".csv"; // 관리자센터-{ㅁㅁ별}접속통계-일자.csv
		String defaultFileName = "MiAPS_DeviceLogLoginStats_"+mode+"_List_"+curr_yyyyMMddHHmmss+".csv";
		
		try{
			StringBuilder sb = new StringBuilder();
			
			// A block of "label : value" lines describing the export comes before the table,
			// followed by an empty line separating it from the header row.
			sb.append(MessageUtil.getMessage("mink.text.documentname")+" : ").append(fileName).append("\n"); // 문서이름
			sb.append(MessageUtil.getMessage("mink.text.prieod")+" : ").append(schStartDate+" ~ "+schEndDate).append("\n"); // 기간
			sb.append(MessageUtil.getMessage("mink.text.classification.app")+" : ").append(schAppNm).append("\n"); // 분류(App)
			
			// The day table shows the month it covers; the user table shows the day plus the
			// keyword filter.
			if("date".equalsIgnoreCase(mode)){
				String date = schLogYear+"-"+schLogMonth;
				sb.append(MessageUtil.getMessage("mink.text.search.month")+" : ").append(date).append("\n"); // 조회월
			}
			
			if("user".equalsIgnoreCase(mode)){
				String date = schLogYear+"-"+schLogMonth+"-"+schLogDate;
				sb.append(MessageUtil.getMessage("mink.text.search.day")+" : ").append(date).append("\n"); // 조회일
				sb.append(MessageUtil.getMessage("mink.classfication.keyword")+" : ").append(schKey).append("\n"); // 분류(키워드)
				sb.append(MessageUtil.getMessage("mink.text.search.keyword")+" : ").append(schValue).append("\n"); // 검색(키워드)
			}
			
			sb.append("\n");
			
			// Every cell is wrapped in double quotes and separated by commas; missing values
			// become empty strings through StringUtils.defaultString, so a null never prints as
			// text.
			if("month".equalsIgnoreCase(mode)){
				sb.append("\"").append(MessageUtil.getMessage("mink.text.month")).append("\"").append(","); 	// 월
				sb.append("\"").append(MessageUtil.getMessage("mink.text.visitors")).append("\"").append("\n"); 	// 방문자수
				
				for(DeviceLog dto :  deviceLogMonthList){
					String logYear = StringUtils.defaultString(dto.getLogYear());
					String logMonth = StringUtils.defaultString(dto.getLogMonth());
					String logCount = StringUtils.defaultString(dto.getLogCount());
					String date = logYear+"-"+logMonth;
					sb.append("\"").append(date).append("\"").append(",");
					sb.append("\"").append(logCount).append("\"").append("\n");
				}
				
			} else if("date".equalsIgnoreCase(mode)){
				// Day rows join year, month and day with dashes, giving a full yyyy-MM-dd style
				// date per row.
				sb.append("\"").append(MessageUtil.getMessage("mink.text.day")).append("\"").append(","); 	// 일
				sb.append("\"").append(MessageUtil.getMessage("mink.text.visitors") ).append("\"").append("\n"); 	// 방문자수
				
				for(DeviceLog dto :  deviceLogDateList){
					String logYear = StringUtils.defaultString(dto.getLogYear());
					String logMonth = StringUtils.defaultString(dto.getLogMonth());
					String logDate = StringUtils.defaultString(dto.getLogDate());
					String logCount = StringUtils.defaultString(dto.getLogCount());
					String date = logYear+"-"+logMonth+"-"+logDate;
					sb.append("\"").append(date).append("\"").append(",");
					sb.append("\"").append(logCount).append("\"").append("\n");
				}
				
			} else {
				// The per-user table comes from the paged user list, so it holds only the page the
				// statistics handler fetched for this request.
				sb.append("\"").append(MessageUtil.getMessage("mink.text.logincount.finally.today")).append("\"").append(",");  // 일자
				sb.append("\"").append(MessageUtil.getMessage("mink.text.username")).append("\"").append(","); // 사용자명
				sb.append("\"").append(MessageUtil.getMessage("mink.text.userid")).append("\"").append(","); // 사용자ID
				sb.append("\"").append(MessageUtil.getMessage("mink.text.deviceid")).append("\"").append(","); // 단말ID
				sb.append("\"").append(MessageUtil.getMessage("mink.text.logincount.today")).append("\"").append("\n"); // 접속횟수
				
				for(DeviceLog dto : deviceLogUserList){
					String logTm = StringUtils.defaultString(dto.getLogTm());
					String userNm = StringUtils.defaultString(dto.getUserNm());
					String userId = StringUtils.defaultString(dto.getUserId());
					String deviceId = StringUtils.defaultString(dto.getDeviceId());
					String logCount = StringUtils.defaultString(dto.getLogCount());
					sb.append("\"").append(logTm).append("\"").append(",");
					sb.append("\"").append(userNm).append("\"").append(",");
					sb.append("\"").append(userId).append("\"").append(",");
					sb.append("\"").append(deviceId).append("\"").append(",");
					sb.append("\"").append(logCount).append("\"").append("\n");
				}
			}
	
			// Encoded as MS949 so Korean labels open correctly in spreadsheet tools that assume
			// that code page; the byte array length is used for Content-Length.
			byte[] byteData = sb.toString().getBytes("MS949");
			
			CommonController.setContentDisposition(request, response, fileName, defaultFileName);
			
			// Sent as a binary attachment with no-cache headers so the browser downloads the file
			// instead of showing or caching it.
			response.setContentType("application/octet-stream");
			response.setContentLength(byteData.length);
			response.setHeader ( "Content-Transfer-Encoding", "binary" );
			response.setHeader ( "Pragma", "no-cache;" );
			response.setHeader ( "Expires", "-1;" );
			
			bis = new ByteArrayInputStream(byteData);
			out = response.getOutputStream();
			
			// Copies the in-memory bytes to the response in 4096-byte chunks until read returns
			// -1.
			int r = 0 ;
			byte[] outputByte = new byte[4096];
			while((r = bis.read(outputByte, 0, 4096)) != -1) {
				out.write(outputByte, 0, r);
			}
		} catch(OutOfMemoryError e){
			// Both an OutOfMemoryError and any Exception are logged and not rethrown, so the
			// handler returns normally after a failed send.
			logger.error("Can't send [deviceLogLoginStatsViewDownloadByMode] file - "+fileName, e);
		} catch (Exception e){
			logger.error("Can't send [deviceLogLoginStatsViewDownloadByMode] file - "+fileName, e);
		} finally {
			// The finally block flushes and closes the response stream and the byte stream on both
			// the normal and the failure path.
			out.flush();
			out.close();
			bis.close();
		}
		logger.debug("### {}.deviceLogLoginStatsViewDownloadByMode() End ###", this.getClass().getName());
	}
	
	/**
	 * @name deviceListViewDownload
	 * @content 단말 List Download 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/asvc/device/deviceListViewDownload.miaps")
	public void deviceListViewDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Exports the device list as CSV by calling deviceListView in-process and formatting its
		// deviceList and search model entries.
		logger.debug("\n### {}.deviceListViewDownload() Start ###", this.getClass().getName());
		
		request.setAttribute("existPaging", "Y");
		// A freshly constructed Device is passed instead of request-bound data; with no pushId
		// parameter the list handler takes its JSP branch and applies its regular paging.
		ModelAndView modelAndView = deviceListView(request, response, new  Device());
		Map<String, Object> m = modelAndView.getModel();
		List<Device> deviceList = (List<Device>)m.get("deviceList");
		Map<String, Object> search = (Map<String, Object>)m.get("search");
		
		// Header defaults: the root group, a count of 0, no sub-group marker and the "all OS" and
		// "all" labels, each replaced below when the search map holds a value.
		String schGrpNavigation = "root";	// 조직 (RootGroup)
		String schCount = "0";		// 조직별 사용자 수
		String schGrpSubAll = "";		// 하위조직포함여부
		String schOsTp = MessageUtil.getMessage("mink.text.all.os");	// OS제약(전체)
		String schKey = MessageUtil.getMessage("mink.text.full.all");		// 검색키(전체)
		String schValue = "";//검색값
		String curr_yyyyMMddHHmmss = com.lanratra.mink.commons.util.DateUtil.format();
		
		// Group information is present only when UserController.setParamsSearchUserGroupInfo put a
		// searchUserGroup entry into the map.
		UserGroup g = (UserGroup)search.get("searchUserGroup");
		
		if(g != null){
			schGrpNavigation = StringUtils.defaultString(g.getGrpNavigation());
		}
		
		// The list handler stored count as an int, which is autoboxed to Integer, so this cast
		// matches.
		Integer count = (Integer)search.get("count");
		if(count != null){
			schCount = count+"";
		}
		
		String searchUserGroupSubAllYn = (String)search.get("searchUserGroupSubAllYn");
		
		// A Y flag (any letter case) appends "*" plus the localized "including sub-groups" text to
		// the group line.
		if("Y".equalsIgnoreCase(searchUserGroupSubAllYn)){
			schGrpSubAll = "*"+MessageUtil.getMessage("mink.text.include.under"); // 하위포함
		}
		
		String searchOsTp = (String)search.get("searchOsTp");	// OS종류
		if(StringUtils.isNotBlank(searchOsTp)){
			schOsTp = searchOsTp;
		}
		
		String searchKey = (String)search.get("searchKey");
		if("userNm".equals(searchKey)){
			schKey = MessageUtil.getMessage("mink.text.username"); 		// 사용자 명
		} else if("userId".equals(searchKey)){
			schKey = MessageUtil.getMessage("mink.text.userid");	// 사용자 ID
		} else if("deviceId".equals(searchKey)){
			schKey = MessageUtil.getMessage("mink.text.deviceid"); 				  // 단말ID
		}
		schValue = (String)search.get("searchValue");
		
		ByteArrayInputStream bis = null;
		ServletOutputStream out = null;
		
		// Localized display name and ASCII fallback name, both stamped with the current time.
		String fileName = MessageUtil.getMessage("mink.text.admincenter.devicemanager")+curr_yyyyMMddHHmmss+".csv"; // 관리자센터-단말관리-일자.csv
		String defaultFileName = "MiAPS_Device_List_"+curr_yyyyMMddHHmmss+".csv";
		
		try{
			StringBuilder sb = new StringBuilder();
			
			sb.append(MessageUtil.getMessage("mink.text.documentname")+" : ").append(fileName).append("\n"); // 문서이름
			// The group line reads as navigation path, then the device count in parentheses, then
			// the sub-group marker.
			sb.append(MessageUtil.getMessage("mink.text.group")+" : ").append(schGrpNavigation+" ("+schCount+") "+schGrpSubAll).append("\n"); // 조직
			sb.append(MessageUtil.getMessage("mink.text.classification.os")+" : ").append(schOsTp).append("\n"); //분류(OS)
			sb.append(MessageUtil.getMessage("mink.classfication.keyword")+" : ").append(schKey).append("\n"); // 분류(키워드)
			sb.append(MessageUtil.getMessage("mink.text.search.keyword")+" : ").append(schValue).append("\n"); // 검색(키워드)
			
			sb.append("\n");
			
			sb.append("\"").append(MessageUtil.getMessage("mink.text.username")).append("\"").append(","); // 사용자명
			sb.append("\"").append(MessageUtil.getMessage("mink.text.userid")).append("\"").append(","); // 사용자ID
			sb.append("\"").append(MessageUtil.getMessage("mink.text.deviceid")).append("\"").append(","); // 단말ID
			sb.append("\"").append(MessageUtil.getMessage("mink.text.type.os")).append("\"").append(","); // OS종류
			sb.append("\"").append(MessageUtil.getMessage("mink.text.modelnumber")).append("\"").append(","); // 모델번호
			sb.append("\"").append(MessageUtil.getMessage("mink.text.license.user")).append("\"").append(","); // 사용자 라이센스
			sb.append("\"").append(MessageUtil.getMessage("mink.text.license.device")).append("\"").append(","); // 단말 라이센스
			sb.append("\"").append(MessageUtil.getMessage("mink.text.regdate")).append("\"").append("\n"); // 등록일시
			
			// One CSV row per device; null fields become empty strings before quoting.
			for(Device dto : deviceList){
				String deviceId 		 = StringUtils.defaultString(dto.getDeviceId());
				String userId 		 = StringUtils.defaultString(dto.getUserId());
				String userNm 		 = StringUtils.defaultString(dto.getUserNm());
				String osTp 		 = StringUtils.defaultString(dto.getOsTp());
				String modelNo 		 = StringUtils.defaultString(dto.getModelNo());
				String userLicenseId 		 = StringUtils.defaultString(dto.getUserLicenseId());
				String deviceLicenseId 		 = StringUtils.defaultString(dto.getDeviceLicenseId());
				String regDt = StringUtils.defaultString(dto.getRegDt());
				
				String userLicenseId2 = "";
				
				// License columns show only whether a license is assigned, as the localized
				// "assigned" text or empty; the license ids themselves are not exported.
				if(StringUtils.isNotBlank(userLicenseId)){
					userLicenseId2 = MessageUtil.getMessage("mink.text.assigned"); // 할당
				}
				
				String deviceLicenseId2 = "";
				
				if(StringUtils.isNotBlank(deviceLicenseId)){
					deviceLicenseId2 = MessageUtil.getMessage("mink.text.assigned"); // 할당
				}
				
				sb.append("\"").append(userNm).append("\"").append(","); // 사용자명
				sb.append("\"").append(userId).append("\"").append(","); // 사용자ID
				sb.append("\"").append(deviceId).append("\"").append(","); // 단말ID
				sb.append("\"").append(osTp).append("\"").append(","); // OS종류
				sb.append("\"").append(modelNo).append("\"").append(","); // 모델명
				sb.append("\"").append(userLicenseId2).append("\"").append(","); // 사용자 라이센스
				sb.append("\"").append(deviceLicenseId2).append("\"").append(","); // 단말 라이센스
				sb.append("\"").append(regDt).append("\"").append("\n"); // 등록일시
			}

	
			// Same MS949 encoding, headers and chunked copy as the other CSV exports.
			byte[] byteData = sb.toString().getBytes("MS949");
			
			CommonController.setContentDisposition(request, response, fileName, defaultFileName);
			
			response.setContentType( "application/octet-stream" );
			response.setContentLength( byteData.length );
			response.setHeader ( "Content-Transfer-Encoding", "binary" );
			response.setHeader ( "Pragma", "no-cache;" );
			response.setHeader ( "Expires", "-1;" );
			
			bis = new ByteArrayInputStream(byteData);
			out = response.getOutputStream();
			int r = 0 ;
			byte[] outputByte = new byte[4096];
			
			while((r = bis.read(outputByte, 0, 4096)) != -1) {
				out.write(outputByte, 0, r);
			}
		} catch(OutOfMemoryError e){
			logger.error("Can't send [deviceListViewDownload] file - "+fileName, e);
		} catch (Exception e){
			logger.error("Can't send [deviceListViewDownload] file - "+fileName, e);
		} finally {
			out.flush();
			out.close();
			bis.close();
		}
		
		logger.debug("### {}.deviceListViewDownload() End ###", this.getClass().getName());
	}
	
	/**
	 * @name deviceUserAccessListDownload
	 * @content 단말 User Access List Download
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked" })
	@RequestMapping(value = "/asvc/device/deviceUserAccessListDownload.miaps", method = RequestMethod.POST)
	public void deviceUserAccessListDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Exports the user access statistics as CSV; mapped to POST only, and builds its data by
		// calling deviceUserAccessList in-process.
		logger.debug("\n### {}.deviceUserAccessListDownload() Start ###", this.getClass().getName());
		
		// Set before delegating so the list handler passes existPaging=Y into its queries.
		request.setAttribute("existPaging", "Y");
		
		// The request still needs a pageNum parameter; without one the list handler skips its
		// queries and the CSV has a header block but no rows.
		ModelAndView modelAndView = deviceUserAccessList(request, response);
		Map<String, Object> m = modelAndView.getModel();
		
		List<CaseInsensitiveMap<String, Object>> deviceUserAccessList = (List<CaseInsensitiveMap<String, Object>>)m.get("deviceUserAccessList");
		Map<String, Object> search = (Map<String, Object>)m.get("search");
		
		String schStartDt = "";//조회기간Start
		String schEndDt = "";//조회기간end
		String schAppNm = MessageUtil.getMessage("mink.text.full.packagename");	// 접속앱(전체)
		String schPlatform  = MessageUtil.getMessage("mink.text.full.all");	// 접속플랫폼(전체)
		String schKey = MessageUtil.getMessage("mink.text.full.all");		// 검색키(전체)
		String schValue = "";//검색값
		String curr_yyyyMMddHHmmss = com.lanratra.mink.commons.util.DateUtil.format();
		
		// These are the display yyyy-MM-dd strings the list handler put back into the search map,
		// not the numeric bounds used by its queries.
		schStartDt = (String)search.get("startDt");
		schEndDt = (String)search.get("endDt");
		String searchApp = (String)search.get("searchApp");
		
		/*모니터링 용 App 마스터 리스트 추가.*/
		List<Map<String, String>> pList = AppServiceImpl.getPackageNameAppNmList();

		// The last package entry matching searchApp supplies the app name for the header; with no
		// match the "all apps" label stays.
		for( Map<String, String> pn : pList){
			String pNm = pn.get("packageNm");
			String appNm = pn.get("appNm");
			
			if(searchApp != null && searchApp.equals(pNm) ){
				schAppNm = appNm; 
			}
		}		
		
		/** 플랫폼 상태 */
		String searchPlatform = (String)search.get("searchPlatform");
		
		// Only userNm and userId are given localized labels here; any other key keeps the "all"
		// label.
		String searchKey = (String)search.get("searchKey");
		
		if("userNm".equals(searchKey)){
			schKey = MessageUtil.getMessage("mink.text.username");		// 사용자 명
		} else if("userId".equals(searchKey)){
			schKey = MessageUtil.getMessage("mink.text.userid");	// 사용자 ID
		} 
		schValue = (String)search.get("searchValue");

		// Known platform codes are replaced by display names for the header; an unknown code
		// leaves the "all" label.
		if (searchPlatform != null ) { 
			if ("2000013".equals(searchPlatform)) {
				schPlatform = "iPhone"; 
			} else if ("2000023".equals(searchPlatform)) {
				schPlatform = "iPad"; 
			} else if ("2000012".equals(searchPlatform)) {
				schPlatform = "Android Phone"; 
			} else if ("2000022".equals(searchPlatform)) {
				schPlatform = "Andorid Tablet"; 
			} 
		}
		
		ByteArrayInputStream bis = null;
		ServletOutputStream out = null;
		
		// Localized display name and ASCII fallback name, both stamped with the current time.
		String fileName = MessageUtil.getMessage("mink.text.admincenter.status.useraccess")+curr_yyyyMMddHHmmss+".csv"; // 관리자센터-상태-사용자접속-일자.csv
		String defaultFileName = "MiAPS_DeviceUserAccess_List_"+curr_yyyyMMddHHmmss+".csv";
		
		try{
			StringBuilder sb = new StringBuilder();
			
			sb.append(MessageUtil.getMessage("mink.text.documentname")+" : ").append(fileName).append("\n"); // 문서이름
			sb.append(MessageUtil.getMessage("mink.text.prieod")+" : ").append(schStartDt+" ~ "+schEndDt).append("\n"); // 기간
			sb.append(MessageUtil.getMessage("mink.text.classification.app")+" : ").append(schAppNm).append("\n"); // 분류(App)
			sb.append(MessageUtil.getMessage("mink.text.finalplatform")+" : ").append(schPlatform).append("\n"); // 최종플랫폼
			sb.append(MessageUtil.getMessage("mink.classfication.keyword")+" : ").append(schKey).append("\n"); // 분류(키워드)
			sb.append(MessageUtil.getMessage("mink.text.search.keyword")+" : ").append(schValue).append("\n"); // 검색(키워드)
			
			sb.append("\n");
			
			// Header row: user name, user id, package, last platform, last access time and access
			// count.
			sb.append("\"").append(MessageUtil.getMessage("mink.text.username")).append("\"").append(","); // 사용자명
			sb.append("\"").append(MessageUtil.getMessage("mink.text.userid")).append("\"").append(","); // 사용자ID
			sb.append("\"").append(MessageUtil.getMessage("mink.text.packagename")).append("\"").append(","); // 패키지명
			sb.append("\"").append(MessageUtil.getMessage("mink.text.finalaccess.platform")).append("\"").append(","); // 플랫폼
			sb.append("\"").append(MessageUtil.getMessage("mink.text.finalaccess.date")).append("\"").append(","); // 일시
			sb.append("\"").append(MessageUtil.getMessage("mink.text.count.connection")).append("\"").append("\n"); // 접속횟수
			
			// Rows are case-insensitive maps, so the upper-case column names match whatever case
			// the query returns; Objects.toString with "" turns a null column into an empty cell.
			for(Map<String, Object> dto : deviceUserAccessList){
				String userId 		= StringUtils.defaultString(Objects.toString( dto.get("USER_ID"), ""));
				String userNm 		= StringUtils.defaultString(Objects.toString( dto.get("USER_NM"), ""));
				String packageNm = StringUtils.defaultString(Objects.toString(dto.get("PACKAGE_NM"), ""));
				String platformCd =  StringUtils.defaultString(Objects.toString( dto.get("PLATFORM_CD"), ""));
				String logTm  = StringUtils.defaultString(Objects.toString(dto.get("LOG_TM"), ""));
				String accessCnt = StringUtils.defaultString(Objects.toString( dto.get("ACCESS_CNT"), ""));	

				/*패키지 네임과 네임 매칭.*/
				String packageNm2 = packageNm; 
 				// Replaces the package name with the app name from the monitoring list; if several
 				// entries match, the last one wins, and an unmatched package keeps its raw name.
 				for( Map<String, String> pn : pList){
 					String pNm = MinkUtil.nullToString(pn.get("packageNm"));
 					String appNm = MinkUtil.nullToString(pn.get("appNm"));
 					
 					if(packageNm.equals(pNm) ){
 						packageNm2 = appNm; 
					} 
				}	
 					
				// The same code-to-name mapping as the header is applied per row; unrecognised
				// codes are written as they are.
				if (platformCd != null ) { 
					if ("2000013".equals(platformCd)) {
						platformCd = "iPhone"; 
					} else if ("2000023".equals(platformCd)) {
						platformCd = "iPad"; 
					} else if ("2000012".equals(platformCd)) {
						platformCd = "Android Phone"; 
					} else if ("2000022".equals(platformCd)) {
						platformCd = "Andorid Tablet"; 
					} 
				}				
				
				sb.append("\"").append(userNm).append("\"").append(","); // 사용자명
				sb.append("\"").append(userId).append("\"").append(","); // 사용자ID
				sb.append("\"").append(packageNm2).append("\"").append(","); // 패키지명
				sb.append("\"").append(platformCd).append("\"").append(","); // 플랫폼
				sb.append("\"").append(logTm).append("\"").append(","); // 일시
				sb.append("\"").append(accessCnt).append("\"").append("\n"); // 접속횟수
			}

	
			// Encoded as MS949, then sent with the same headers and chunked copy as the other CSV
			// exports.
			byte[] byteData = sb.toString().getBytes("MS949");
			
			CommonController.setContentDisposition(request, response, fileName, defaultFileName);
			
			response.setContentType( "application/octet-stream" );
			response.setContentLength( byteData.length );
			response.setHeader ( "Content-Transfer-Encoding", "binary" );
			response.setHeader ( "Pragma", "no-cache;" );
			response.setHeader ( "Expires", "-1;" );
			
			bis = new ByteArrayInputStream(byteData);
			out = response.getOutputStream();
			int r = 0 ;
			byte[] outputByte = new byte[4096];
			
			while((r = bis.read(outputByte, 0, 4096)) != -1) {
				out.write(outputByte, 0, r);
			}
		} catch(OutOfMemoryError e){
			logger.error("Can't send [deviceUserAccessListDownload] file - "+fileName, e);
		} catch (Exception e){
			logger.error("Can't send [deviceUserAccessListDownload] file - "+fileName, e);
		} finally {
			out.flush();
			out.close();
			bis.close();
		}
		
		logger.debug("### {}.deviceUserAccessListDownload() End ###", this.getClass().getName());
	}
	
	/**
	 * @name deviceBizAccessListDownload
	 * @content 단말 Biz Access Download
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/asvc/device/deviceBizAccessListDownload.miaps", method = RequestMethod.POST)
	public void deviceBizAccessListDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Exports the task access statistics as CSV, POST only, using the rows and search map
		// returned by deviceBizAccessList.
		logger.debug("\n### {}.deviceBizAccessListDownload() Start ###", this.getClass().getName());
		
		request.setAttribute("existPaging", "Y");
		
		ModelAndView modelAndView = deviceBizAccessList(request, response);
		Map<String, Object> m = modelAndView.getModel();
		
		// Empty unless the request carries a pageNum parameter, for the same first-request reason
		// as the page itself.
		List<CaseInsensitiveMap<String, Object>> deviceBizAccessList = (List<CaseInsensitiveMap<String, Object>>)m.get("deviceBizAccessList");
		Map<String, Object> search = (Map<String, Object>)m.get("search");
		
		String schStartDt = "";//조회기간Start
		String schEndDt = "";//조회기간end
		String schAppNm = MessageUtil.getMessage("mink.text.full.packagename");	// 접속앱(전체)
		String schKey = MessageUtil.getMessage("mink.text.full.all");		// 검색키(전체)
		String schValue = "";//검색값
		String curr_yyyyMMddHHmmss = com.lanratra.mink.commons.util.DateUtil.format();
		
		schStartDt = (String)search.get("startDt");
		schEndDt = (String)search.get("endDt");
		String searchApp = (String)search.get("searchApp");
		/*모니터링 용 App 마스터 리스트 추가.*/
		List<Map<String, String>> pList = AppServiceImpl.getPackageNameAppNmList();

		// The header's app label comes from the last package entry matching searchApp, defaulting
		// to "all apps".
		for( Map<String, String> pn : pList){
			String pNm = pn.get("packageNm");
			String appNm = pn.get("appNm");
			
			if(searchApp != null && searchApp.equals(pNm) ){
				schAppNm = appNm; 
			}
		}		
		
		String searchKey = (String)search.get("searchKey");
		
		if("targetUrl".equals(searchKey)){
			schKey = MessageUtil.getMessage("");
		} 

		schValue = (String)search.get("searchValue");
		
		ByteArrayInputStream bis = null;
		ServletOutputStream out = null;
		
		// Localized display name and ASCII fallback name, both stamped with the current time.
		String fileName = MessageUtil.getMessage("mink.text.admincenter.status.taskaccess")+curr_yyyyMMddHHmmss+".csv"; // 관리자센터-상태-태스크접속-일자.csv
		String defaultFileName = "MiAPS_DeviceBizAccess_List_"+curr_yyyyMMddHHmmss+".csv";
		
		try{
			StringBuilder sb = new StringBuilder();
			
			sb.append(MessageUtil.getMessage("mink.text.documentname")+" : ").append(fileName).append("\n"); // 문서이름
			sb.append(MessageUtil.getMessage("mink.text.prieod")+" : ").append(schStartDt+" ~ "+schEndDt).append("\n"); // 기간
			sb.append(MessageUtil.getMessage("mink.text.classification.app")+" : ").append(schAppNm).append("\n"); // 분류(App)
			sb.append(MessageUtil.getMessage("mink.classfication.keyword")+" : ").append(schKey).append("\n"); // 분류(키워드)
			sb.append(MessageUtil.getMessage("mink.text.search.keyword")+" : ").append(schValue).append("\n"); // 검색(키워드)
			
			sb.append("\n");
			
			sb.append("\"").append(MessageUtil.getMessage("mink.text.packagename")).append("\"").append(","); // 패키지명
			sb.append("\"").append(MessageUtil.getMessage("mink.text.taskname")).append("\"").append(","); // 태스크명
			sb.append("\"").append(MessageUtil.getMessage("mink.text.count.connection")).append("\"").append("\n"); // 접속횟수
			
			for(Map<String, Object> dto : deviceBizAccessList){
				// String.valueOf turns a missing column into the text "null", so
				// StringUtils.defaultString does not blank it here, unlike the user access export.
				String packageNm = StringUtils.defaultString(String.valueOf( dto.get("PACKAGE_NM")));
				String urlNm 		= StringUtils.defaultString(String.valueOf( dto.get("URL_NM")));
				String accessCnt = StringUtils.defaultString(String.valueOf(dto.get("ACCESS_CNT")));

				/*패키지 네임과 네임 매칭.*/
				String packageNm2 = packageNm; 
 				// Package names are swapped for app names as in the user access export; the last
 				// match wins.
 				for( Map<String, String> pn : pList){
 					String pNm = pn.get("packageNm");
 					String appNm = pn.get("appNm");
 					
 					if(packageNm.equals(pNm) ){
 						packageNm2 = appNm; 
					} 
				}	
 				
				// Each row has package or app name, task name and access count, each quoted.
				sb.append("\"").append(packageNm2).append("\"").append(","); // 패키지명
				sb.append("\"").append(urlNm).append("\"").append(","); 	// 태스크명
				sb.append("\"").append(accessCnt).append("\"").append("\n"); // 접속횟수
			}

				
			byte[] byteData = sb.toString().getBytes("MS949");
			
			CommonController.setContentDisposition(request, response, fileName, defaultFileName);
			
			response.setContentType( "application/octet-stream" );
			response.setContentLength( byteData.length );
			response.setHeader ( "Content-Transfer-Encoding", "binary" );
			response.setHeader ( "Pragma", "no-cache;" );
			response.setHeader ( "Expires", "-1;" );
			
			bis = new ByteArrayInputStream(byteData);
			out = response.getOutputStream();
			int r = 0 ;
			byte[] outputByte = new byte[4096];
			
			while((r = bis.read(outputByte, 0, 4096)) != -1) {
				out.write(outputByte, 0, r);
			}
		} catch(OutOfMemoryError e){
			logger.error("Can't send [deviceBizAccessListDownload] file - "+fileName, e);
		} catch (Exception e){
			logger.error("Can't send [deviceBizAccessListDownload] file - "+fileName, e);
		} finally {
			out.flush();
			out.close();
			bis.close();
		}
		
		logger.debug("### {}.deviceBizAccessListDownload() End ###", this.getClass().getName());
	}
	
	/**
	 * @name deviceLogLoginStatsViewDownload
	 * @content 로그인 통계 조회를 Excel Download한다.
	 * @param request
	 * @param response
	 * @param device
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceLogLoginStatsViewDownload.miaps")
	public void deviceLogLoginStatsViewDownload(HttpServletRequest request, HttpServletResponse response, Device device) throws Exception {
		// Builds a three-sheet Excel workbook of login statistics (by month, by day, by user) for
		// the whole selected range, querying the service directly instead of going through the
		// page handler, so no pageNum is needed for rows to appear.
		logger.debug("\n### {}.deviceLogLoginStatsViewDownload() Start ###", this.getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		/*모니터링 용 App 마스터 리스트 추가.*/
		params.put ("packageNmList", AppServiceImpl.getPackageNameAppNmList());
		
		// Defaults come from the current time string in the same way as the page handler:
		// characters 0 to 3 year, 4 and 5 month, 6 and 7 day.
		String today = com.lanratra.mink.commons.util.DateUtil.format("yyyyMMddHHmmss");
		
		String logYear = request.getParameter("logYear");
		if(StringUtils.isBlank(logYear)){
			logYear = today.substring(0,4);
		}
		logger.debug("   logYear : {} ", logYear);
		
		String logMonth = request.getParameter("logMonth");
		if(StringUtils.isBlank(logMonth)){
			logMonth = today.substring(4,6);
		}
		logger.debug("   logMonth : {} ", logMonth);
		
		String logDate = request.getParameter("logDate");
		if(StringUtils.isBlank(logDate)){
			logDate = today.substring(6,8);
		}
		logger.debug("   logDate : {} ", logDate);
		
		// Default range start is six months back in yyyy-MM form, matching the page handler so the
		// export covers what the page shows by default.
		String startDate = request.getParameter("startDate");
		if(StringUtils.isBlank(startDate)){
			Date date = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MONTH, -6);    
			Date sixMonthsAgo = cal.getTime();    
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM"); 
			startDate = fmt.format(sixMonthsAgo);
		}
		logger.debug("   startDate : {} ", startDate);
		
		String endDate = request.getParameter("endDate");
		if(StringUtils.isBlank(endDate)){
			endDate= logYear+"-"+logMonth;
		}
		logger.debug("   endDate : {} ", endDate);
		
		String pageNum = request.getParameter("pageNum");
		logger.debug("   pageNum : {} ", pageNum);
		
		String searchKey = request.getParameter("searchKey");
		logger.debug("   searchKey : {} ", searchKey);
		
		String searchValue = request.getParameter("searchValue");
		logger.debug("   searchValue : {} ", searchValue);
		
		String searchApp = request.getParameter("searchApp");
		logger.debug("   searchApp : {} ", searchApp);
		
		String packageNm = request.getParameter("packageNm");
		logger.debug("   packageNm : {} ", packageNm);
		
		// The configured login-success target URL is passed to every query, as on the page.
		String targetUrlSucceededLogin = MinkConfig.getConfig().get(TARGET_URL_SUCCEEDED_LOGIN);
		logger.debug("   targetUrlSucceededLogin : {} ", targetUrlSucceededLogin);
		
		String deviceMustHaveUserYN = MinkConfig.getConfig().get(DEVICE_MUST_HAVE_USER_YN);
		logger.debug("   deviceMustHaveUserYN : {} ", deviceMustHaveUserYN);
		
		params.put("targetUrlSucceededLogin", targetUrlSucceededLogin);
		
		params.put("logYear", logYear);
		params.put("logMonth", logMonth);
		params.put("logDate", logDate);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		params.put("searchApp", searchApp);
		params.put("packageNm", packageNm);

		params.put("deviceMustHaveUserYN", deviceMustHaveUserYN);
		
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(logYear), Integer.parseInt(logMonth) - 1, 1);
		int maxEndDate =  cal.getActualMaximum(Calendar.DATE);
		logger.debug("   maxEndDate : {} ", maxEndDate);
		
		String mode = request.getParameter("mode");
		if(StringUtils.isBlank(mode)){
			mode = "year";
		}
		logger.debug("   mode : {} ", mode);
		
		
		// The month list drives everything below: each returned month row triggers one day query
		// and one user query.
		List<DeviceLog> deviceLogMonthList = deviceService.searchSelectListAdmincenterDeviceLogLoginMonthList(params);
		logger.debug("   deviceLogMonthList : {}", deviceLogMonthList);
		
		// 일별 목록은 최신 날짜 순으로 조회
		params.put("orderValue", "DESC");
		// One day list is collected per month row, in the same order as the month list; logYear
		// and logMonth in params are overwritten on each pass, so after the loop they hold the
		// last month's values.
		List<List<DeviceLog>> logDaysList = new ArrayList<List<DeviceLog>> ();

		for (DeviceLog tmpDLog : deviceLogMonthList) {
		
			params.put("logYear", tmpDLog.getLogYear());
			params.put("logMonth", tmpDLog.getLogMonth());
						
			List<DeviceLog> deviceLogDateList = deviceService.searchSelectListAdmincenterDeviceLogLoginDateList(params);
			logDaysList.add(deviceLogDateList);
			logger.debug("   deviceLogDateList : {}", deviceLogDateList);
		}
		
		// These two markers are set only before the user queries, so the day queries above run
		// without them.
		params.put("existPaging", "not_use");
		
		List<List<DeviceLog>> logUsersList = new ArrayList<List<DeviceLog>> ();
		
		/*유저 정보도 리스트에 넣음*/
		params.put("existLogDate", "not_use");
		
		// Each pass overwrites logYear and logMonth again and appends that month's user list,
		// keeping the lists in month order.
		for (DeviceLog tmpDLog : deviceLogMonthList) {
			
			params.put("logYear", tmpDLog.getLogYear());
			params.put("logMonth", tmpDLog.getLogMonth());			
			
			List<DeviceLog> deviceLogUserList = deviceService.searchSelectListAdmincenterDeviceLogLoginUserList(params);
			logUsersList.add(deviceLogUserList);
			logger.debug("   deviceLogUserList : {}", deviceLogUserList);
			
		}
		
		// Built entirely in memory; the workbook is closed in the finally block below.
		XSSFWorkbook xssfWorkbook = new XSSFWorkbook();
		
		// Sheet names use the localized "all" label and the file name uses "total" unless a
		// searchApp was given, in which case both use the raw package name.
		String outPutPackageNm = MessageUtil.getMessage("mink.text.full.all");
		String outPutPackageNmEng = "total";
		
		if(searchApp != null && !"".equals(searchApp) ){
			outPutPackageNm = searchApp;
			outPutPackageNmEng = searchApp;
		}
		
		// Three sheets named by month, by day and by user, each followed by the package label in
		// parentheses.
		Sheet sheetMonth = xssfWorkbook.createSheet(MessageUtil.getMessage("mink.text.by.month")+"("+outPutPackageNm+")");
		Sheet sheetDay = xssfWorkbook.createSheet (MessageUtil.getMessage("mink.text.by.day") +"("+ outPutPackageNm+")");
		Sheet sheetUser = xssfWorkbook.createSheet (MessageUtil.getMessage("mink.text.by.user") + "("+ outPutPackageNm+")");
		// POI column widths are in 1/256 of a character, so 4000 is about 15 characters and 10000
		// about 39, wide enough for dates and device ids.
		sheetDay.setColumnWidth(0, 4000);
		sheetUser.setColumnWidth(0, 5000);
		sheetUser.setColumnWidth(3, 10000);

		ServletOutputStream out = null;
		// The file name carries the package label and the yyyy-MM bounds, for example ending in _2
		// months joined by an underscore plus .xlsx.
		String fileName = "MiAPS_Login_Statistics_"+outPutPackageNmEng+"_"+startDate+"_"+endDate+".xlsx";
		
		try{
			
			Row row = null;
			Cell cell = null;
			
			DeviceLog dataSet;
			
			//월별 통계
			row = sheetMonth.createRow(0);
			cell = row.createCell(0);
			cell.setCellValue(MessageUtil.getMessage("mink.text.date")); // 일자
			cell = row.createCell(1);
			cell.setCellValue(MessageUtil.getMessage("mink.text.visitors2")); // "방문자수"
			
			// Data rows start at index 1 because row 0 holds the header; row idx+1 holds month
			// idx.
			for(int idx = 0; idx<deviceLogMonthList.size(); idx++){
				dataSet= deviceLogMonthList.get(idx);
				row = sheetMonth.createRow(idx+1);
				cell = row.createCell(0);
				cell.setCellValue(dataSet.getLogYear()+"-"+dataSet.getLogMonth());
				cell = row.createCell(1);
				cell.setCellValue(dataSet.getLogCount());
			}
			
			// 일자별 통계
			
			row = sheetDay.createRow(0);
			cell = row.createCell(0);
			cell.setCellValue(MessageUtil.getMessage("mink.text.date")); // "일자"
			cell = row.createCell(1);
			cell.setCellValue(MessageUtil.getMessage("mink.text.count.connectionuser")); // "접속횟수(사용자기준)"
			// A single running row index spans all months, so the day sheet is one contiguous
			// table rather than restarting at row 1 for each month.
			int rowIdx = 1;

			// Rows appear month by month in the month list's order, and within a month in
			// descending date order because orderValue was set to DESC before the day queries.
			for (List<DeviceLog> deviceLogDateList : logDaysList) {
				
				for(int idx = 0; idx<deviceLogDateList.size(); idx++){
					dataSet= deviceLogDateList.get(idx);
					row = sheetDay.createRow(rowIdx);

					cell = row.createCell(0);
					cell.setCellValue(dataSet.getLogYear()+"-"+dataSet.getLogMonth()+"-"+dataSet.getLogDate());
					cell = row.createCell(1);
					cell.setCellValue(dataSet.getLogCount());
					rowIdx++;
				}	
		
			}
			
			//사용자별 통계
			
			row = sheetUser.createRow(0);
			cell = row.createCell(0);
			cell.setCellValue(MessageUtil.getMessage("mink.text.logincount.finally.today")); // 일자
			cell = row.createCell(1);
			cell.setCellValue(MessageUtil.getMessage("mink.text.username")); // 사용자명
			cell = row.createCell(2);
			cell.setCellValue(MessageUtil.getMessage("mink.text.userid")); //사용자ID
			cell = row.createCell(3);
			cell.setCellValue(MessageUtil.getMessage("mink.text.deviceid")); //단말ID
			cell = row.createCell(4);
			cell.setCellValue(MessageUtil.getMessage("mink.text.logincount.today"));// 접속횟수
			
			// Reset to 1 for the user sheet, which again uses one running index across every
			// month's user list.
			rowIdx = 1;

			for (List<DeviceLog> deviceLogUserList : logUsersList) {
			
				for(int idx = 0; idx<deviceLogUserList.size(); idx++){
					dataSet= deviceLogUserList.get(idx);
					row = sheetUser.createRow(rowIdx);
					
					cell = row.createCell(0);
					// Log time is written without MinkUtil.nullToString, unlike the other user
					// columns.
					cell.setCellValue(dataSet.getLogTm());
					cell = row.createCell(1);
					cell.setCellValue(MinkUtil.nullToString(dataSet.getUserNm()));
					cell = row.createCell(2);
					cell.setCellValue(MinkUtil.nullToString(dataSet.getUserId()));
					cell = row.createCell(3);
					cell.setCellValue(MinkUtil.nullToString(dataSet.getDeviceId()));
					cell = row.createCell(4);
					cell.setCellValue(MinkUtil.nullToString(dataSet.getLogCount()));
					rowIdx++;
				}
			
			}
			
			// Sent as a binary attachment; the header is set here directly rather than through
			// CommonController.setContentDisposition.
			response.setContentType("application/octet-stream");
			// 요청값이 들어간 파일명에서 헤더를 깨는 문자를 제거한다.
			response.setHeader("Content-Disposition", "attachment;filename=\""+fileName.replaceAll("[\\r\\n\"]", "")+"\"");
			
			// The workbook is serialized straight into the response stream, with no intermediate
			// byte array or Content-Length.
			out = response.getOutputStream();
			xssfWorkbook.write(out);
			
		} catch(OutOfMemoryError e){
			logger.error("Can't send [deviceUserAccessList] file - "+fileName, e);   
		} catch (Exception e){
			logger.error("Can't send [deviceUserAccessList] file - "+fileName, e);
		} finally {
			// The response stream is flushed and closed and the workbook closed whether or not the
			// write succeeded; failures in the try block are only logged.
			out.flush();
			out.close();
			xssfWorkbook.close();
		}
		
		logger.debug("### {}.deviceLogLoginStatsViewDownload() End ###", this.getClass().getName());
	}
	
	/**
	 * @name deviceSelectPushTaskList
	 * @content Selector for PushTask in Device List 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/device/deviceSelectPushTaskList.miaps")
	public ModelAndView deviceSelectPushTaskList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Returns the push tasks linked to one device through the jsonReport view, using only the
		// deviceId parameter.
		logger.debug("\n### {}.deviceSelectPushTaskList() Start ###", this.getClass().getName());
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		Map<String, Object> params = new HashMap<String, Object>();
		
		String deviceId = request.getParameter("deviceId");
		
		params.put("deviceId", deviceId);

		// Rows come back as case-insensitive string maps, so clients may read column names in any
		// letter case.
		List<CaseInsensitiveMap<String, String>> pushTaskList = pushService.getSelectAdmincenterPushTaskList(params);
		logger.debug("	pushTaskList : {}", pushTaskList);
		
		modelAndView.addObject("pushTaskList", pushTaskList);

		logger.debug("\n### {}.deviceSelectPushTaskList() Start ###", this.getClass().getName());
		
		return modelAndView;
	}
	
	/**
	 * @name devicePushTaskInsert
	 * @throws Exception 
	 * @content Insert PushTask List in Device 
	 * 
	 */
	@RequestMapping(value = "/asvc/device/devicePushTaskInsert.miaps")
	public ModelAndView devicePushTaskInsert(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Links a device to a push task from request parameters and returns what
		// PushService.insertDeviceInPushTask gives back.
		logger.debug("\n### {}.devicePushTaskInsert() Start ###", this.getClass().getName());
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		Map<String, Object> params = new HashMap<String, Object>();
		
		String        deviceId         = request.getParameter("deviceId");
		/* Set Device Info */
		String        taskId         = request.getParameter("taskId");
		String        pushYn         = request.getParameter("pushYn");
		String        pushToken      = request.getParameter("pushToken");
		// The service type is read from the serviceType parameter here, while the update handler
		// reads serviceTp; callers must use the matching name.
		String        serviceTp      = request.getParameter("serviceType");
		
		String      	  regNo 		 = request.getParameter("userNo");
		
		/* Get Date Value */
		long          currTime = System.currentTimeMillis();
		// The registration timestamp is taken on the server at call time, formatted by
		// DateUtil.toDateString.
		String        currentDt = DateUtil.toDateString(new Date(currTime));
		
		/* Set pushParams in Report */
		params.put("deviceId", deviceId);
		// taskId and userNo are required: a missing or non-numeric value makes Integer.parseInt
		// throw before any insert is attempted.
		params.put("taskId", Integer.parseInt(taskId));
		params.put("pushYn", pushYn);
		params.put("pushToken", pushToken);
		params.put("serviceTp", serviceTp);
		params.put("regNo", Integer.parseInt(regNo));
		params.put("regDt", currentDt);
		
		logger.debug("	params : {}", params);
		
		// The inserted rows or resulting settings are returned to the client as resultPushTask.
		List<PushSetting> resultPushTask = pushService.insertDeviceInPushTask(params);
		logger.debug("	resultPushTask : {}", resultPushTask);
		
		modelAndView.addObject("resultPushTask", resultPushTask);

		logger.debug("\n### {}.devicePushTaskInsert() Start ###", this.getClass().getName());
		
		return modelAndView;
	}
	
	/**
	 * @name devicePushTaskUpdate
	 * @throws Exception 
	 * @content Update PushTask List in Device 
	 * 
	 */
	@RequestMapping(value = "/asvc/device/devicePushTaskUpdate.miaps")
	public ModelAndView devicePushTaskUpdate(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Updates a device's push task link from request parameters and returns the parameter map
		// it sent to the service.
		logger.debug("\n### {}.devicePushTaskUpdate() Start ###", this.getClass().getName());
		
		ModelAndView modelAndView = new ModelAndView("jsonReport");
		Map<String, Object> params = new HashMap<String, Object>();
		
		String        deviceId         = request.getParameter("deviceId");
		/* Set Device Info */
		String        taskId         = request.getParameter("taskId");
		String        pushYn         = request.getParameter("pushYn");
		String        pushToken      = request.getParameter("pushToken");
		// Reads serviceTp, unlike the insert handler's serviceType parameter.
		String        serviceTp      = request.getParameter("serviceTp");
		
		String      	   updNo = request.getParameter("userNo"); 
		
		/* Get Date Value */
		long          currTime = System.currentTimeMillis();
		String        currentDt = DateUtil.toDateString(new Date(currTime));
		
		/* Set pushParams in Report */
		params.put("deviceId", deviceId);
		// taskId and userNo must be numeric; parseInt throws on a missing or non-numeric value
		// before the update runs.
		params.put("taskId", Integer.parseInt(taskId));
		params.put("pushYn", pushYn);
		params.put("pushToken", pushToken);
		params.put("serviceTp", serviceTp);
		params.put("updNo", Integer.parseInt(updNo));
		// The update time is taken on the server, so the client never supplies updDt.
		params.put("updDt", currentDt);
		
		logger.debug("	params : {}", params);
		
		int result = pushService.updateDeviceInPushTask(params);
		
		// The response carries the submitted parameters, not the update count; the client cannot
		// tell from it how many rows changed.
		modelAndView.addObject("params", params);
		
		logger.debug("result", result);

		logger.debug("\n### {}.devicePushTaskUpdate() Start ###", this.getClass().getName());
		
		return modelAndView;
	}
}
