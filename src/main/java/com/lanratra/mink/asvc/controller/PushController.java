/*
 * Serves the admin pages and JSON endpoints for push messages: push data, push tasks, push targets
 * and push delivery logs, all under /asvc/push/. Handlers read request parameters or a bound DTO
 * and hand storage and queries to PushService, with ResourceService storing message images. Each
 * handler returns a named JSP view or the "jsonReport" view filled with model entries. Push data
 * can be created from the admin form, from an uploaded CSV, from plain request parameters, or in
 * bulk from JSON or XML, and the bulk and quick paths build PushItem trees saved through
 * insertPushDataByMap. Extra details travel inside the message text as "|key=value" segments:
 * processUserAddedData appends them when saving and splitAdditionalData splits them back out for
 * display.
 */
package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.PushData;
import com.lanratra.mink.asvc.dto.PushDataTarget;
import com.lanratra.mink.asvc.dto.PushLog;
import com.lanratra.mink.asvc.dto.PushMsgDetail;
import com.lanratra.mink.asvc.dto.PushTarget;
import com.lanratra.mink.asvc.dto.PushTask;
import com.lanratra.mink.asvc.dto.ResFile;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.service.DeviceService;
import com.lanratra.mink.asvc.service.PushService;
import com.lanratra.mink.asvc.service.ResourceService;
import com.lanratra.mink.asvc.service.UserGroupService;
import com.lanratra.mink.asvc.service.UserService;
import com.lanratra.mink.asvc.service.impl.AppServiceImpl;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.asvc.util.PageUtil;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.commons.web.MultipartFormData;
import com.lanratra.mink.license4.MiapsLicense;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.digester3.Digester;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Controller for push data, push tasks and push logs
 */
@Controller
@SuppressWarnings("unchecked")
public class PushController extends MultiActionController {
	
	/**
	 * Logger
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * PushService
	 */	
	@Resource(name="admincenter.pushService")
	private PushService	pushService;
	
	/**
	 * ObjectMapper
	 */
	@Resource(name="admincenter.objectMapper")
	private ObjectMapper objectMapper;
	
	/**
	 * UserService
	 */
	@Resource(name="admincenter.userService")
	private UserService userService;

	/**
	 * UserGroupService
	 */
	@Resource(name="admincenter.userGroupService")
	private UserGroupService userGroupService;
	
	@Resource(name="admincenter.deviceService")
	private DeviceService deviceService;
	
	/**
	 * Stores uploaded push images: uploadMsgImgFile inserts them as resources, and pushDataUpdate
	 * deletes the resource of the image being replaced.
	 */
	@Resource(name="admincenter.resourceService")
	private ResourceService resourceService;
	
	/**
	 * default constructor
	 */
	public PushController() {
		super();
	}
	
	/**
	 * @return the pushService
	 */
	public PushService getPushService() {
		return pushService;
	}

	/**
	 * @param pushService the pushService to set
	 */
	public void setPushService( PushService pushService ) {
		this.pushService = pushService;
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
	public void setObjectMapper( ObjectMapper objectMapper ) {
		this.objectMapper = objectMapper;
	}

	/**
	 * @return the userService
	 */
	public UserService getUserService() {
		return userService;
	}

	public UserGroupService getUserGroupService() {
		return userGroupService;
	}

	public void setUserGroupService(UserGroupService userGroupService) {
		this.userGroupService = userGroupService;
	}

	/**
	 * @param userService the userService to set
	 */
	public void setUserService( UserService userService ) {
		this.userService = userService;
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

	public ResourceService getResourceService() {
		return resourceService;
	}

	public void setResourceService(ResourceService resourceService) {
		this.resourceService = resourceService;
	}
	
	
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////	
// 	1. [Web-Client] request Process API
/////////////////////////////////////////////////////////////////////////////////////////////////////////// 		
	
	protected List<PushMsgDetail> preparePushMsgWithDetail() { 
		// Builds a fresh list of detail slots from the config value
		// miaps.admin.push.message-detail, a comma-separated list of key or key=description items.
		// Example: "color=Color, size" gives two entries, color with description Color and size
		// with none. A new list is made on each call because splitAdditionalData fills in values
		// and appends entries to it. Items with a blank key are dropped, and a blank or absent
		// config value yields an empty list.
		List<PushMsgDetail> list = new ArrayList<PushMsgDetail>(); 
		
		String msgDetailConfig = MinkConfig.getConfig().get("miaps.admin.push.message-detail"); 
		
		if (StringUtils.isNotBlank(msgDetailConfig)) { 
			String[] data = StringUtils.split(msgDetailConfig, ','); 
			
			for (String kv : data) { 
				// StringUtils.split drops empty tokens, so keyValue[0] is taken as the key and
				// keyValue[1], when present, as the description. Further parts, as in "a=b=c", are
				// ignored, and a blank description is stored as null.
				String[] keyValue = StringUtils.split(kv, '='); 
				
				if (keyValue != null) { 
					String key = keyValue.length > 0 ? keyValue[0].trim() : null; 
					String desc = keyValue.length > 1 ? keyValue[1].trim() : null; 
					
					if (StringUtils.isBlank(key )) continue; 
					
					PushMsgDetail d = new PushMsgDetail(); 
					d.setKey(key); 
					d.setDesc(StringUtils.isBlank(desc) ? null : desc); 
					list.add(d); 
				} 
			} 
		} 
		if (logger.isDebugEnabled()) { 
			logger.debug("miaps.admin.push.message-detail = {}", list); 
		} 
		return list; 
	} 
	
	/**
	 * Separates extra key=value details from a stored push message. The text is split on '|'. The
	 * first segment is always message text. Each later segment whose part before the first '='
	 * passes isKeyValueAvailable becomes a detail, and every other segment goes back into the
	 * message. Example with configured keys color and size: "Hello|color=red|x y=1|note" returns
	 * "Hello|x y=1|note", sets color's value to red and leaves size empty. listDetail is changed
	 * in place, and a null message is returned as it came.
	 */
	protected String splitAdditionalData(String pushMsg, List<PushMsgDetail> listDetail) { 
		// A LinkedHashMap keeps details in message order, so keys with no configured slot are
		// appended to listDetail in the order they appeared.
		Map<String, String> additionalData = new LinkedHashMap<String, String>(); 
		List<String> msgList = new ArrayList<String>(); 
		
		// StringUtils.split treats adjacent separators as one and drops empty tokens, so "a||b"
		// comes back rejoined as "a|b".
		String[] data = StringUtils.split(pushMsg, '|'); 
		
		if (data != null && data.length > 0) { 
			msgList.add(data[0]); 
			
			for (int i = 1; i < data.length; i++) { 
				if (StringUtils.contains(data[i], "=")) { 
					// Splitting at the first '=' keeps any later '=' in the value: "url=a=b" gives
					// key url and value a=b, and "k=" gives k with an empty value.
					String k = StringUtils.substringBefore(data[i], "="); 
					String v = StringUtils.substringAfter(data[i], "="); 
					
					if (isKeyValueAvailable(k, v)) { 
						// put overwrites, so when a key repeats in one message the last value
						// wins.
						additionalData.put(k, v); 
					} else { 
						msgList.add(data[i]); 
					} 
				} else { 
					msgList.add(data[i]); 
				} 
			} 
			
			// The segments that were not taken as details are rejoined with '|', so ordinary text
			// that contains the separator keeps its place in the message.
			pushMsg = StringUtils.join(msgList.iterator(), '|'); 
			
			if (additionalData.size() > 0) { 
				// Configured keys are matched first and removed from the map, which leaves only
				// the keys without a configured slot for the loop below.
				for (PushMsgDetail d : listDetail) { 
					String key = d.getKey(); 
					String value = additionalData.remove(key); 
					
					if (value != null) 
						d.setValue(value); 
				} 
			} 
			
			// Each leftover key becomes a new detail entry with a value but no description, added
			// after the configured entries.
			Iterator<String> iter = additionalData.keySet().iterator(); 
			while (iter.hasNext()) { 
				String key = iter.next(); 
				String value = additionalData.get(key); 
				
				PushMsgDetail d = new PushMsgDetail(); 
				d.setKey(key); 
				d.setValue(value); 
				listDetail.add(d); 
			} 
			if (logger.isDebugEnabled()) { 
				logger.debug("pushMsg = {}", pushMsg); 
				logger.debug("miaps.admin.push.message-detail = {}", listDetail); 
			} 
		} 
		return pushMsg; 
	} 
	
	/**
	 * A key qualifies only if it is non-blank and every character is a letter, a digit, '-' or
	 * '_'. Character.isLetterOrDigit accepts Unicode letters, so non-Latin keys pass, while a
	 * space or '.' rejects the whole segment, which then stays in the message text.
	 */
	private boolean isKeyValueAvailable(CharSequence k, CharSequence v) { 
		if (StringUtils.isBlank(k)) return false; 
		
		int sz = k.length(); 
		for (int i = 0; i < sz; i++) { 
			char c = k.charAt(i); 
			
			if (!Character.isLetterOrDigit(c) && '-' != c && '_' != c) 
				return false; 
		} 
		return true; 
	} 
	
	/***************************************************************************************
	 * pushDataListView - push data
	 * URL: /asvc/push/pushDataListView.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushDataListView.miaps")
	public ModelAndView pushDataListView(HttpServletRequest request, HttpServletResponse response
			, PushData pushData) throws Exception {

		// Renders the push data list page. The paging and search parameters are copied into params
		// and the total count is queried first and stored as "count". Only then is
		// PageUtil.setPageParams applied to the same map, before the page of rows is fetched. When
		// the bound PushData carries a pushId, that record is also loaded and passed to the page
		// as a JSON string.
		logger.debug("\n### {}.pushDataListView() Start ###", this.getClass().getName());

		ModelAndView mv = new ModelAndView("asvc/push/pushListView");
		Map<String,Object>	params = new HashMap<String,Object>();
		
		String pageNum 			= request.getParameter("pageNum");
		String searchPageSize	= request.getParameter("searchPageSize");
		String searchKey 		= request.getParameter("searchKey");
		String searchValue	 	= request.getParameter("searchValue");
		
		params.put("pageNum", pageNum);
		params.put("searchPageSize" , searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		// Adds the user-group search settings to params through
		// UserController.setParamsSearchUserGroupInfo, so they reach both the count query and the
		// list query.
		UserController.setParamsSearchUserGroupInfo(request, params);
		
		int count = pushService.getSelectAdmincenterPushDataCount(params);
		params.put("count", count);
		
		logger.debug("   count : {} ", count);
		
		// "count", "pageNum" and "searchPageSize" are already in the map when this call receives
		// it, which is why the count query has to run first.
		PageUtil.setPageParams(params);
		List<PushData> 	pushDataLIst = pushService.searchSelectListAdmincenterPushData(params);

		logger.debug("   pushDataLIst size : {} ", pushDataLIst.size());

		// The configured detail keys, with no values yet, go to the page as addedDetailData.
		List<PushMsgDetail> addedDetailData = preparePushMsgWithDetail(); 
		
		if (pushData != null && pushData.getPushId() != null) {
			
			logger.debug("   pushId : {} ", pushData.getPushId());

			PushData pushDtl = pushService.getSelectAdmincenterPushData(pushData);

			if (pushDtl != null) {
				// Serialised with the injected Jackson ObjectMapper, so the view gets a JSON
				// string rather than the PushData object.
				mv.addObject("pushData", objectMapper.writeValueAsString(pushDtl));
			}
			logger.debug("   pushData : {} ", pushDtl);
		}
		
		// PUSH PUSH data
		mv.addObject("pushType", getPushType());
		mv.addObject("search", params);
		mv.addObject("pushDataList", pushDataLIst);
		mv.addObject("addedDetailData", addedDetailData); 
		
		logger.debug("### {}.pushDataListView() End ###", this.getClass().getName());

		return mv;
	}
	
	
	/***************************************************************************************
	 * pushTaskListView
	 * URL: /asvc/push/pushTaskListView2.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushTaskListView2.miaps")
	public ModelAndView pushTaskListView2(HttpServletRequest request, HttpServletResponse response
			, PushTask pushTask) throws Exception {

		// Works like pushTaskListView, with the same count-then-page query and optional
		// single-task lookup, but always renders jsonReport. isPopup is only logged here.
		// taskIdsLoc, searchKey and searchValue are HTML-escaped before use, so the count and list
		// queries receive the escaped forms of the search values.
		logger.debug("\n### {}.pushTaskListView() Start ###", this.getClass().getName());

		String isPopup = MinkUtil.nullToString(request.getParameter("isPopup"));
		String taskIdsLoc = MinkUtil.nullToString(request.getParameter("taskIdsLoc"));
		logger.debug("\tisPopup : {}", isPopup);
		
		ModelAndView mv = null;
		mv = new ModelAndView("jsonReport");
		Map<String,Object>	params = new HashMap<String,Object>();
		
		String pageNum 		= request.getParameter("pageNum");
		String searchKey 	= request.getParameter("searchKey");
		String searchValue 	= request.getParameter("searchValue");
		String searchPageSize = request.getParameter("searchPageSize");
		
		// Prevent XSS Vulnerability
		if (StringUtils.isNotBlank(taskIdsLoc)) {
			// Each replace turns one character into an HTML entity, so "a<b" becomes "a&lt;b" and
			// a double quote becomes "&#34;".
			taskIdsLoc = taskIdsLoc.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&#34;"); 
		}
		if (StringUtils.isNotBlank(searchKey)) {
			searchKey = searchKey.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&#34;"); 
		}
		if (StringUtils.isNotBlank(searchValue)) {
			searchValue = searchValue.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&#34;"); 
		}
		
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		params.put("searchPageSize", searchPageSize);
		
		int count = pushService.getSelectAdmincenterPushTaskCount(params);
		params.put("count", count);
		
		logger.debug("   count : {} ", count);
		
		PageUtil.setPageParams(params);
		List<PushTask> 	pushTaskLIst = pushService.searchSelectListAdmincenterPushTask(params);

		logger.debug("   pushTaskLIst size : {} ", pushTaskLIst.size());

		if (pushTask != null && pushTask.getTaskId() != null) {

			logger.debug("   pushId : {} ", pushTask.getTaskId());

			PushTask pushDtl = pushService.getSelectAdmincenterPushTask(pushTask);

			if (pushDtl != null) {
				mv.addObject("pushTask", objectMapper.writeValueAsString(pushDtl));
			}
			logger.debug("   pushTask : {} ", pushDtl);
		}
		
		// The package-name and app-name pairs come from a static call on AppServiceImpl, not from
		// an injected service.
		List<Map<String,String>> packageNms = AppServiceImpl.getPackageNameAppNmList();
			
		// PUSH Task data
		mv.addObject("search", params);
		mv.addObject("pushTaskList", pushTaskLIst);
		mv.addObject("taskIdsLoc", taskIdsLoc);
		mv.addObject("packageNms", packageNms);

		logger.debug("### {}.pushTaskListView() End ###", this.getClass().getName());

		return mv;
	}
	
	/***************************************************************************************
	 * pushDataDetail - push data
	 * URL: /asvc/push/pushDataDetail.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushDataDetail.miaps")
	public ModelAndView pushDataDetail(HttpServletRequest request, HttpServletResponse response
			, PushData pushData) throws Exception {
		// Loads one push data record for the edit form or the resend page. A resendYn of "R"
		// selects the HTML result view, and any other value returns jsonReport. If nothing is
		// found in the current table, the lookup is repeated with _his set to "_his". If that also
		// finds nothing, the view is returned without pushData. A stored image URL that starts
		// with "(i)" loses the marker and is flagged imgUrlYn "Y", any other non-blank URL is
		// flagged "N", and a blank URL gets an empty flag.
		logger.debug("\n### {}.pushDataDetail() Start ###", this.getClass().getName());
		logger.debug("   PushId : {}", pushData.getPushId());
		ModelAndView mv = null;
		if ("R".equals(pushData.getResendYn())) {
			mv = new ModelAndView("asvc/push/pushRegResultView");
		} else {
			mv = new ModelAndView("jsonReport");
		}
		
		PushData pushDataDtl = pushService.getSelectAdmincenterPushData(pushData);
		logger.debug("   pushDataDtl : {}", pushDataDtl);

		// not found in the current table: look it up in the history table
		if (pushDataDtl == null) {
			pushData.set_his("_his");
			pushDataDtl = pushService.getSelectAdmincenterPushData(pushData);
		}
		if (pushDataDtl == null) {
			return mv;
		}
		logger.debug("   pushDataDtl : {}", pushDataDtl);
		
		String imgUrl = pushDataDtl.getImgUrl();
		String imgUrlYn = "";
		if (StringUtils.isNotBlank(imgUrl)) {
			if (imgUrl.startsWith("(i)")) {
				imgUrl = imgUrl.substring(3);
				imgUrlYn = "Y";
			} else {
				imgUrlYn = "N";
			}
		}
		pushDataDtl.setImgUrl(imgUrl);
		pushDataDtl.setImgUrlYn(imgUrlYn);
		
		// The details are split out of the stored text so the form gets the plain message plus one
		// value per detail key, the reverse of what processUserAddedData wrote on save.
		List<PushMsgDetail> addedDetailData = preparePushMsgWithDetail(); 
		
		String pushMsg = splitAdditionalData(pushDataDtl.getPushMsg(), addedDetailData); 
		pushDataDtl.setPushMsg(pushMsg); 
		pushDataDtl.setAddedDetailData(addedDetailData); 
		
		// PUSH PUSH data
		mv.addObject("pushType", getPushType());
		mv.addObject("pushData", pushDataDtl);
		
		logger.debug("### {}.pushDataDetail() End ###", this.getClass().getName());
		return mv;
	}

	/***************************************************************************************
	 * pushDataInsert - push data
	 * URL: /asvc/push/pushDataInsert.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	
	@RequestMapping("/asvc/push/pushDataInsert.miaps")
	public ModelAndView pushDataInsert(HttpServletRequest request, HttpServletResponse response, PushData pushData) throws Exception {

		// Creates one push data record from the admin form. msgTp defaults to "Text". An uploaded
		// image is saved first so its generated URL can be stored, and the URL is prefixed with
		// "(i)" unless imgUrlYn is "N", compared case-insensitively. Extra details from the
		// request are then appended to the message, and the PushData returned by
		// insertAdmincenterPushData goes back as JSON.
		logger.debug("\n### {}.pushDataInsert() Start ###", this.getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");
		
		PushData resultPushData = new PushData();
		
		logger.debug("\tpushData : {}", pushData.toString());
		
		String msgTp = pushData.getMsgTp(); 
		if (StringUtils.isBlank(msgTp)) { 
			pushData.setMsgTp("Text");
		}
		
		// Must run before imgUrl is read. On success it replaces pushData's imgUrl and imgResId
		// with the stored resource. When there is no file or the save fails, pushData is left as
		// submitted.
		uploadMsgImgFile(request, pushData); 
		String imgUrl = pushData.getImgUrl(); 
		if (StringUtils.isNotBlank(imgUrl)) { 
			// The "(i)" marker is what pushDataDetail and pushLog_hisDetail later strip and report
			// as imgUrlYn "Y". For example, "img.png" with imgUrlYn "Y" is stored as "(i)img.png".
			if (!"N".equalsIgnoreCase(pushData.getImgUrlYn())) {
				imgUrl = new StringBuilder("(i)").append(imgUrl).toString(); 
			}
		} 
		pushData.setImgUrl(imgUrl); 
		
		// Additional PUSH data
		pushData.setPushMsg(processUserAddedData(pushData.getPushMsg(), request)); 
		
		resultPushData = (PushData) pushService.insertAdmincenterPushData(pushData);
		
		mv.addObject("pushData",resultPushData);
		return mv;
	}

	/**
	 * Encodes user-entered details into the message as "|key=value" segments, the format
	 * splitAdditionalData parses. Each parameter named insUserData_<key> adds its first value
	 * under <key>, in parameter-name order. After those, the parallel arrays insUserDataKey and
	 * insUserDataValue are paired by index, and blank keys are skipped. Example: message "Hi",
	 * insUserData_color=red, keys [size, ""] and values [L, x] give "Hi|color=red|size=L". When no
	 * detail is found, the message is returned as it came.
	 */
	private String processUserAddedData(String pushMsg, HttpServletRequest request) { 
		StringBuilder sb = new StringBuilder(); 
		String[] userAddedKeys = null; 
		String[] userAddedValues = null; 
		
		Enumeration enumer = request.getParameterNames(); 
		while (enumer.hasMoreElements()) { 
			String pname = (String) enumer.nextElement(); 
			
			if (pname.startsWith("insUserData_")) { 
				String value = request.getParameter(pname); 
				String key = pname.substring("insUserData_".length()); 
				sb.append("|").append(key).append("=").append(value); 
			} else if (pname.equals("insUserDataKey")) { 
				userAddedKeys = request.getParameterValues(pname); 
			} else if (pname.equals("insUserDataValue")) { 
				userAddedValues = request.getParameterValues(pname); 
			} 
		} 
		if (userAddedKeys != null && userAddedKeys.length > 0) { 
			for (int i = 0; i < userAddedKeys.length; i++) { 
				if (StringUtils.isBlank(userAddedKeys[i])) continue; 
				
				// StringUtils.defaultString turns a null value into an empty string, which gives
				// "key=" in the message.
				sb.append("|").append(userAddedKeys[i]).append("=").append(StringUtils.defaultString(userAddedValues[i])); 
			} 
		} 
		if (sb.length() > 0) { 
			pushMsg = new StringBuilder(String.valueOf(pushMsg)).append(sb.toString()).toString(); 
		} 
		return pushMsg;
	}

	/***************************************************************************************
	 * pushDataUpdate
	 * URL: /asvc/push/pushDataUpdate.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushDataUpdate.miaps")
	public ModelAndView pushDataUpdate( HttpServletRequest request, HttpServletResponse response
			, PushData pushData ) throws Exception {
		// Updates an existing push data record. When a new image was uploaded, the resource
		// previously linked to this pushId is looked up, and both its file data and its info are
		// deleted before the update is stored. The "(i)" marker is added only when imgUrlYn is not
		// "N" and the URL does not already start with it, so a resubmitted marked URL is not
		// marked twice. The row count becomes a message through MinkUtil.getResultMsg with mode
		// "U".
		logger.debug("\n### {}.pushDataUpdate() Start ###", this.getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");

		String msgTp = pushData.getMsgTp(); 
		if (StringUtils.isBlank(msgTp)) { 
			pushData.setMsgTp("Text");
		}
		
		// A non-null id means a new image was stored. null covers both "no file" and "failed
		// save", and in either case the earlier image is kept.
		Long imgResId = uploadMsgImgFile(request, pushData); 
		
		if (imgResId != null) { // new image file exists. 
			// The lookup comes before updateAdmincenterPushData is called, so it reads the
			// resource id stored for this push before this request changes the record.
			Long privResId = pushService.getResourceIdByPushId(pushData.getPushId()); 
			if (privResId != null) { 
				resourceService.deleteResourceFileData(privResId); 
				resourceService.deleteResourceFileInfo(privResId); 
			} 
		} 
		
		String imgUrl = pushData.getImgUrl(); 
		if (StringUtils.isNotBlank(imgUrl)) { 
			if (!"N".equalsIgnoreCase(pushData.getImgUrlYn()) && !imgUrl.startsWith("(i)")) { 
				imgUrl = new StringBuilder("(i)").append(imgUrl).toString(); 
			} 
		} 
		pushData.setImgUrl(imgUrl); 
		
		if("".equals(MinkUtil.nullToString(pushData.getReservedDt()))){
			pushData.setReservedDt(DateUtil.getStrDateToLong(pushData.getReservedDt()));
		}	
		
		int result = pushService.updateAdmincenterPushData(pushData);

		logger.debug("   result : {}", result);
		mv.addObject("msg", MinkUtil.getResultMsg(result,"U"));
		mv.addObject("pushData", pushData);
		return mv;
	}

	/**
	 * Saves the multipart file field "imgFile" as a resource. When an id comes back, it points
	 * pushData's imgResId and imgUrl at that resource. Returns the new id, or null when there is
	 * no file. Any exception is logged and turned into null, for example a request that is not
	 * multipart (the cast fails) or a session without loginUser. Callers therefore see a failure
	 * the same way as an absent file.
	 */
	private Long uploadMsgImgFile(HttpServletRequest request, PushData pushData) { 
		try { 
			MultipartHttpServletRequest mp = (MultipartHttpServletRequest) request; 
			MultipartFile imgFile = mp.getFile("imgFile"); 
			
			if (imgFile == null) return null; 
			
			String fileNm = imgFile.getOriginalFilename(); 
			
			ResFile resFile = new ResFile(); 
			resFile.setFileNm(fileNm); 
			resFile.setResFile(imgFile.getBytes()); 
			
			User loginUser = (User) request.getSession().getAttribute("loginUser"); 
			resFile.setRegNo(loginUser.getUserNo()); 
			resFile.setRegDt(DateUtil.toDateString(new Date())); 
			
			Long resId = (Long) resourceService.insertResourceFileInfo(resFile); 
			
			if (resId != null) { 
				pushData.setImgResId(resId); 
				pushData.setImgUrl(getImgUrl(resId, fileNm)); 
			} 
			return resId; 
		} catch (Exception e) { 
			logger.error("Can not save image file for push message.", e); 
			return null; 
		} 
	} 

	/**
	 * Builds the download URL for a stored resource. It joins the content provider server, the
	 * servlet context path and the servlet path from MinkConfig, then adds
	 * "?command=resfile&i=<resId>&f=<name>". The file name is URL-encoded with the configured
	 * default encoding, so "a b.png" becomes "a+b.png". If encoding throws, the raw name is used.
	 */
	private String getImgUrl(Long resId, String fileNm) { 
		MinkConfig cfg = MinkConfig.getConfig(); 
		
		try { 
			fileNm = URLEncoder.encode(fileNm, cfg.getDefaultEncoding()); 
		} catch (Exception e) { } 
		
		StringBuilder sb = new StringBuilder(); 
		sb.append(cfg.getContentProviderServer()) 
		.append(cfg.getServletContextPath()) 
		.append(cfg.getServletPath()) 
		.append("?command=resfile") 
		.append("&i=").append(resId) 
		.append("&f=").append(fileNm); 
		
		return sb.toString(); 
	} 
	/***************************************************************************************
	 * pushDataDeleteAll
	 * URL: /asvc/push/pushDataDeleteAll.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushDataDeleteAll.miaps")
	public ModelAndView pushDataDeleteAll( HttpServletRequest request, HttpServletResponse response
			, PushData pushData) throws Exception {
		// Passes the bound PushData, whose pushIds array names the records, to
		// deleteAdmincenterPushData, and returns the row count as a "D" result message.
		// pushDataDelete makes the identical call under another URL.
		logger.debug("\n### {}.pushDataDeleteAll() Start ###", this.getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");

		logger.debug("   PushIds : {}", pushData.getPushIds().length);

		int result = pushService.deleteAdmincenterPushData(pushData);

		mv.addObject("msg",MinkUtil.getResultMsg(result,"D"));
		mv.addObject("pushData", pushData);
		return mv;
	}

	/***************************************************************************************
	 * pushDataDelete
	 * URL: /asvc/push/pushDataDelete.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushDataDelete.miaps")
	public ModelAndView pushDataDelete( HttpServletRequest request, HttpServletResponse response
			, PushData pushData) throws Exception {
		// Same behaviour as pushDataDeleteAll: the bound pushIds go to deleteAdmincenterPushData,
		// and the count becomes a "D" result message.
		logger.debug("\n### {}.pushDataDelete() Start ###", this.getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");

		logger.debug("   PushIds : {}", pushData.getPushIds().length);

		int result = pushService.deleteAdmincenterPushData(pushData);

		mv.addObject("msg",MinkUtil.getResultMsg(result,"D"));
		mv.addObject("pushData", pushData);
		return mv;
	}
	
	/***************************************************************************************
	 * pushTaskListView
	 * URL: /asvc/push/pushTaskListView.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushTaskListView.miaps")
	public ModelAndView pushTaskListView(HttpServletRequest request, HttpServletResponse response
			, PushTask pushTask) throws Exception {

		// Renders the push task list as a page. isPopup "Y" picks the popup JSP, and any other
		// value picks the full page. It runs the same count, page and optional single-task lookup
		// as pushTaskListView2, but passes the search values to the queries as received. A
		// selected task is serialised to a JSON string with the ObjectMapper.
		logger.debug("\n### {}.pushTaskListView() Start ###", this.getClass().getName());

		String isPopup = MinkUtil.nullToString(request.getParameter("isPopup"));
		String taskIdsLoc = MinkUtil.nullToString(request.getParameter("taskIdsLoc"));
		logger.debug("\tisPopup : {}", isPopup);
		
		ModelAndView mv = null;
		if ("Y".equals(isPopup)) {
			mv = new ModelAndView("asvc/push/pushTaskListViewPopup");
		} else {
			mv = new ModelAndView("asvc/push/pushTaskListView");
		}
		
		Map<String,Object>	params = new HashMap<String,Object>();
		
		String pageNum 		= request.getParameter("pageNum");
		String searchPageSize	= request.getParameter("searchPageSize");
		String searchKey 	= request.getParameter("searchKey");
		String searchValue 	= request.getParameter("searchValue");
		
		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		int count = pushService.getSelectAdmincenterPushTaskCount(params);
		params.put("count", count);
		
		logger.debug("   count : {} ", count);
		
		PageUtil.setPageParams(params);
		List<PushTask> 	pushTaskLIst = pushService.searchSelectListAdmincenterPushTask(params);

		logger.debug("   pushTaskLIst size : {} ", pushTaskLIst.size());

		if (pushTask != null && pushTask.getTaskId() != null) {

			logger.debug("   pushId : {} ", pushTask.getTaskId());

			PushTask pushDtl = pushService.getSelectAdmincenterPushTask(pushTask);

			if (pushDtl != null) {
				mv.addObject("pushTask",objectMapper.writeValueAsString(pushDtl));
			}
			logger.debug("   pushTask : {} ", pushDtl);
		}
		
		List<Map<String,String>> packageNms = AppServiceImpl.getPackageNameAppNmList();
			
		// PUSH Task data
		mv.addObject("search", params);
		mv.addObject("pushTaskList", pushTaskLIst);
		mv.addObject("taskIdsLoc", taskIdsLoc);
		mv.addObject("packageNms", packageNms);

		logger.debug("### {}.pushTaskListView() End ###", this.getClass().getName());

		return mv;
	}
	
	/***************************************************************************************
	 * pushTaskDetail
	 * URL: /asvc/push/pushTaskDetail.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushTaskDetail.miaps")
	public ModelAndView pushTaskDetail(HttpServletRequest request, HttpServletResponse response, PushTask pushTask) throws Exception {
		
		// Returns one push task as JSON. When no task is found, the pushTask entry holds null.
		logger.debug("\n### {}.pushTaskDetail() Start ###", this.getClass().getName());
		logger.debug("   PushTaskId : {}", pushTask.getTaskId());
		PushTask pushTaskDtl = pushService.getSelectAdmincenterPushTask(pushTask);
		logger.debug("   pushTaskDtl : {}", pushTaskDtl);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		
		// PUSH PUSH data
		mv.addObject("pushTask", pushTaskDtl);
		logger.debug("### {}.pushTaskDetail() End ###", this.getClass().getName());
		return mv;
	}
	
	/***************************************************************************************
	 * pushTaskInsert - push Task
	 * URL: /asvc/push/pushTaskInsert.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushTaskInsert.miaps")
	public ModelAndView pushTaskInsert(HttpServletRequest request, HttpServletResponse response, PushTask pushTask) throws Exception {
		// Creates a push task and then its push setting row. The setting insert has to come second
		// because it uses the taskId, regNo and regDt of the PushTask returned by
		// insertAdmincenterPushTask, with push_yn fixed to "Y". The paging and search parameters
		// are not used by either insert and are only echoed back under "search".
		logger.debug("\n### {}.pushTaskInsert() Start ###", this.getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");
		Map<String,Object> params = new HashMap<String,Object>();
		
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		PushTask resultPushTask = (PushTask) pushService.insertAdmincenterPushTask(pushTask);
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("task_id",resultPushTask.getTaskId());
		param.put("push_yn", "Y");
		param.put("reg_no", resultPushTask.getRegNo());
		param.put("reg_dt", resultPushTask.getRegDt());
		pushService.insertAdmincenterPushSetting(param);
		
		mv.addObject("pushTask",resultPushTask);
		mv.addObject("search", params);
		return mv;
	}

	/***************************************************************************************
	 * pushTaskUpdate
	 * URL: /asvc/push/pushTaskUpdate.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushTaskUpdate.miaps")
	public ModelAndView pushTaskUpdate( HttpServletRequest request, HttpServletResponse response, PushTask pushTask ) throws Exception {
		// Updates the bound push task. The search parameters play no part in the update and are
		// returned under "search" next to the "U" result message.
		logger.debug("\n### {}.pushTaskUpdate() Start ###", this.getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");
		
		Map<String,Object> params = new HashMap<String,Object>();
		
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
			
		int result = pushService.updateAdmincenterPushTask(pushTask);

		logger.debug("   result : {}", result);
		mv.addObject("msg", MinkUtil.getResultMsg(result,"U"));
		mv.addObject("pushTask", pushTask);
		mv.addObject("search", params);
		return mv;
	}
	
	/***************************************************************************************
	 * pushTaskDelete
	 * URL: /asvc/push/pushTaskDelete.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushTaskDelete.miaps")
	public ModelAndView pushTaskDelete( HttpServletRequest request, HttpServletResponse response
			, PushTask pushTask) throws Exception {
		// Deletes the tasks listed in the bound taskIds. The task goes back under the model key
		// "push" rather than "pushTask".
		logger.debug("\n### {}.pushTaskDelete() Start ###", this.getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");

		logger.debug("   TaskIds : {}", pushTask.getTaskIds().length);

		int result = pushService.deleteAdmincenterPushTask(pushTask);

		mv.addObject("msg",MinkUtil.getResultMsg(result,"D"));
		mv.addObject("push", pushTask);
		return mv;
	}
	
	/***************************************************************************************
	 * pushLogListView
	 * URL: /asvc/push/pushLogListView.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushLogListView.miaps")
	public ModelAndView pushLogListView(HttpServletRequest request, HttpServletResponse response, PushLog pushLog) throws Exception {
		
		// Renders the push log search page. On the first visit, recognised by a null pageNum, no
		// query runs: the default or submitted dates go into search and the list is null.
		// Otherwise the dates are compacted for the count and list queries and then switched back
		// to yyyy-MM-dd before params reach the view, so the form shows the dates the user picked.
		logger.debug("\n### {}.pushLogListView() Start ###", this.getClass().getName());
		ModelAndView mv = new ModelAndView("asvc/push/pushLogListView");
		
		Map<String,Object> params = new HashMap<String,Object>();
		
		String pageNum 			= request.getParameter("pageNum");
		String searchPageSize	= request.getParameter("searchPageSize");
		String searchLastResult = request.getParameter("searchLastResult");
		String searchDeviceRcvYn = request.getParameter("searchDeviceRcvYn");
		String searchAppRcvYn = request.getParameter("searchAppRcvYn");
		String searchKey 		= request.getParameter("searchKey");
		String searchValue	 	= request.getParameter("searchValue");
		
		params.put("pageNum", pageNum);
		params.put("searchPageSize" , searchPageSize);
		params.put("searchLastResult" , searchLastResult);
		params.put("searchDeviceRcvYn" , searchDeviceRcvYn);
		params.put("searchAppRcvYn" , searchAppRcvYn);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		// search period (date, hour, minute)
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");
		
		// If either date is blank, both are replaced, giving a range from five days ago at 00:00
		// to today at 23:59 in the server's default time zone. Any submitted hours and minutes are
		// replaced as well.
		if(StringUtils.isBlank(startDt) || StringUtils.isBlank(endDt)){
			
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DATE, -5);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			startDt = sdf.format(startCal.getTime()); //default date
			startHh = "00";
			startMm = "00";
			
			Calendar endCal = Calendar.getInstance();
			endDt = sdf.format(endCal.getTime());
			endHh = "23";
			endMm = "59";
		}
		
		String startDate = "";
		String endDate = "";
		
		// Builds a yyyyMMddHHmmss bound by removing the dashes and appending hour, minute and "00"
		// seconds, so a date with hour 09 and minute 30 becomes yyyyMMdd093000. The end bound
		// takes "59" seconds so the whole end minute is included.
		if(StringUtils.isNotBlank(startDt)){
			startDate = startDt.replaceAll("-", "")
						+ startHh + startMm + "00";
		}
		
		if(StringUtils.isNotBlank(endDt)){
			endDate = endDt.replaceAll("-", "")
						+ endHh + endMm + "59";
			
		}
		
		if(pageNum == null){
			params.put("startDt", startDt);
			params.put("endDt", endDt);
			mv.addObject("search", params);
	
			mv.addObject("pushLogList", null);
			mv.addObject("msg", null);
			
		}else {
			// The compact bounds are used only for the two queries below, and the display form is
			// put back afterwards.
			params.put("startDt", startDate);
			params.put("endDt", endDate);
			
			int count = pushService.getSelectAdmincenterPushLogCount(params);
			params.put("count", count);
			
			logger.debug("   count : {} ", count);
			PageUtil.setPageParams(params);
			List<PushLog> pushLogLIst = pushService.searchSelectListAdmincenterPushLog(params);

			logger.debug("   pushLogLIst size : {} ", pushLogLIst.size());
			
			params.put("startDt", startDt);
			params.put("endDt", endDt);
			
			mv.addObject("search", params);
			mv.addObject("pushLogList", pushLogLIst);
		}

		// PUSH PUSH data
		mv.addObject("pushType", getPushType());

		logger.debug("### {}.pushLogListView() End ###", this.getClass().getName());

		return mv;
	}
	
	/***************************************************************************************
	 * pushLogDetail - push Log
	 * URL: /asvc/push/pushLogDetail.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushLogDetail.miaps")
	public ModelAndView pushLogDetail(HttpServletRequest request, HttpServletResponse response
			, PushLog pushLog) throws Exception {
		
		// Returns one push log entry, looked up from the bound PushLog, as JSON, with pushTaskNm
		// set for display.
		logger.debug("\n### {}.pushLogDetail() Start ###", this.getClass().getName());
		logger.debug("   PushId : {}", pushLog.getPushId());
		logger.debug("   DeviceId : {}", pushLog.getDeviceId());
		
		PushLog pushLogDtl = pushService.getSelectAdmincenterPushLog(pushLog);
		logger.debug("   pushLogDtl : {}", pushLogDtl);
		// task name shown as "<taskNm>(<taskId>)"
		String taskNm = StringUtils.defaultString(pushLogDtl.getTaskNm());
		// defaultString maps null to "", so a log without a taskId shows only the task name, and
		// one with a taskId but no name shows just "(taskId)".
		String taskId = StringUtils.defaultString(pushLogDtl.getTaskId());
		if (StringUtils.isNotBlank(taskId)) {
			taskNm = new StringBuilder(taskNm).append("(").append(taskId).append(")").toString();
		}
		pushLogDtl.setPushTaskNm(taskNm);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		
		// PUSH PUSH data
		mv.addObject("pushLog", pushLogDtl);
		logger.debug("### {}.pushLogDetail() End ###", this.getClass().getName());
		return mv;
	}
	
	/***************************************************************************************
	 * pushTargetUpdate
	 * URL: /asvc/push/pushTargetUpdate.miaps
	 * 
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushTargetUpdate.miaps")
	public ModelAndView pushTargetUpdate( HttpServletRequest request, HttpServletResponse response, PushTarget pushTarget) throws Exception {
		// Passes the bound PushTarget to updateAdmincenterPushTarget and returns it with a "U"
		// result message. pushInsertAtOnce uses the same service call to attach targets to new
		// push data.
		logger.debug("\n### {}.pushTargetUpdate() Start ###", this.getClass().getName());
		ModelAndView mv = new ModelAndView("jsonReport");
		
		int result = pushService.updateAdmincenterPushTarget(pushTarget);
		
		mv.addObject("msg", MinkUtil.getResultMsg(result,"U"));
		mv.addObject("pushTarget",pushTarget);
		return mv;
	}
	
	
	/***************************************************************************************
	 * pushDataInsertFileInfView
	 * URL: /asvc/push/pushDataInsertFileInfView.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushDataInsertFileInfView.miaps") 
	public ModelAndView pushDataInsertFileInfView( HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Shows the CSV upload form. pushDataInsertFileInf falls back to the same view name when
		// an upload cannot be processed.
		logger.debug("\n### {}.pushDataInsertFileInfView() Start ###", this.getClass().getName());
		ModelAndView mv = new ModelAndView("asvc/push/pushFileInfView");
		logger.debug("\n### {}.pushDataInsertFileInfView() End ###", this.getClass().getName());
		return mv;
	}
	
	
	/***************************************************************************************
	 * pushDataInsertFileInf
	 * URL: /asvc/push/pushDataInsertFileInf.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushDataInsertFileInf.miaps") 
	public ModelAndView pushDataInsertFileInf(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Imports push messages from the CSV uploaded as "apiFile". The first line is skipped.
		// Each later line is split on ',' into pushMsg, reservedDt, taskId, targetTp, targetId and
		// includeSubYn, then validated and saved with pushService.pushDataInsertInf. Every line
		// adds one HTML table row to result, so a line that fails validation or saving is reported
		// while the next lines still run. If the whole file was read without an exception,
		// pushFileInfResultExcel renders the table; otherwise the upload form shows the error.
		logger.debug("\n### {}.pushDataInsertFileInf() Start ###", this.getClass().getName());
		
		String errorMsg = "";
		ModelAndView mv = new ModelAndView("asvc/push/pushFileInfView");	
			
		MultipartHttpServletRequest multi = (MultipartHttpServletRequest) request;
	    MultipartFile apiFile = multi.getFile("apiFile"); 
	    
	    if(apiFile == null || apiFile.isEmpty() ) {
	    	errorMsg = MessageUtil.getMessage("mink.alert.noexist.uploadfile");
	    	logger.debug("Error Msg : {}", errorMsg);
	    	mv.addObject("errorMsg",errorMsg);
	    	return mv;
	    }
	    
	    //get charsetName by Text file.
		String encodingType = MinkUtil.getFileEncoding(apiFile);
		logger.debug(encodingType);
		
	    String result = ""; 
		ByteArrayInputStream bis = null;
		BufferedReader bufferedReader = null;
	    
	    try {
	    	String msg = "";
	    	String line = "";
	    	
	    	bis = new ByteArrayInputStream(apiFile.getBytes());
			bufferedReader = new BufferedReader(new InputStreamReader(bis, encodingType));
	        
			int index = 0;
			while ((line = bufferedReader.readLine()) != null) {
				
				if(index < 1){ //첫번째 라인이 컬럼인 경우에을 대비
					index ++;
					continue;
				}
				
				if(index > 0){
					// The limit -1 keeps trailing empty fields, so "msg,,3,T,10," still yields six
					// fields with an empty includeSubYn. A line with fewer than six fields throws
					// ArrayIndexOutOfBoundsException, which leaves the loop through the outer
					// catch.
					String[] strArr = line.split(",", -1);
					
					PushData pushData = new PushData();
					PushTarget pushTarget = new PushTarget();
					
					msg = "";
					
					//0 pushMsg , 1 resrvedUp , 2 taskId, 3 targetTp, 4 targetId, 5 includeSubYn
					pushData.setMsgTp("Text");
					pushData.setPushMsg(strArr[0]);
					// reservedDt is stored as written in the CSV; no format check happens here.
					pushData.setReservedDt(strArr[1]);
					pushData.setTaskId(MinkUtil.nullToLong(strArr[2]));
					pushTarget.setTargetTp(strArr[3]);
					pushTarget.setTargetId(strArr[4]);
					pushTarget.setIncludeSubYn(strArr[5]);
					
					// Each failed check overwrites msg, so when several fail only the last one's
					// message is shown, but any failure leaves validation false and the line is
					// not saved.
					boolean validation = true;
										
					if("".equals(MinkUtil.nullToString(pushData.getPushMsg()))){
						msg = MessageUtil.getMessage("mink.alert.noexist.pushmessage");
						logger.debug("Error Msg : {}", msg);
						validation = false;
					}
					
					if("".equals(MinkUtil.nullToString(strArr[2]))){
						msg = MessageUtil.getMessage("mink.alert.noexist.taskid");
						logger.debug("Error Msg : {}", msg);
						validation = false;
					}
					
					boolean hasTargetTp = false;
					
					// targetTp has to equal one entry of MinkTotalConstants.TARGET_TP_LIST
					// exactly, and the comparison is case-sensitive.
					for (String tp : MinkTotalConstants.TARGET_TP_LIST) {
						if (tp.equals(strArr[3])) {
							hasTargetTp = true;
							break;
						}
					}
					
					if (!hasTargetTp) {
						msg = MessageUtil.getMessage("mink.alert.invalid.target");
						logger.debug("Error Msg : {}", msg);
						validation = false;
					}
					
					// The login user is read for every line. Without one the line is not saved,
					// because regNo for both the data and the target comes from it.
					User loginUser = (User)request.getSession().getAttribute("loginUser"); 
					if (loginUser == null) {
						msg = MessageUtil.getMessage("mink.alert.login.noinfo");
						logger.debug("Error Msg : {}", msg);
						validation = false;
					}
					
					Long pushId = null;
					String resultMsg = "Fail";
					
					// Service errors are caught line by line: the row shows "Fail" with the
					// exception's localized message, and processing moves on to the next line.
					try {
						if (validation) {
							pushData.setRegNo(loginUser.getUserNo());
							pushTarget.setRegNo(loginUser.getUserNo());
							pushId = pushService.pushDataInsertInf(pushData, pushTarget);
							resultMsg = "Success";
						}
						
					} catch (Exception e) {
						msg = e.getLocalizedMessage();
					}
					
					// Every CSV field and the message are HTML-escaped before going into the row.
					// resultMsg and pushId are produced by this method.
					result += "<tr>"
							+ "<td>" + StringEscapeUtils.escapeHtml4(strArr[0]) + "</td>"
							+ "<td>" + StringEscapeUtils.escapeHtml4(strArr[1]) + "</td>"
							+ "<td>" + StringEscapeUtils.escapeHtml4(strArr[2]) + "</td>"
							+ "<td>" + StringEscapeUtils.escapeHtml4(strArr[3]) + "</td>"
							+ "<td>" + StringEscapeUtils.escapeHtml4(strArr[4]) + "</td>"
							+ "<td>" + StringEscapeUtils.escapeHtml4(strArr[5]) + "</td>"
							+ "<td>" + resultMsg + "</td>"
							+ "<td>" + MinkUtil.nullToString(pushId) + "</td>"
							+ "<td>" + StringEscapeUtils.escapeHtml4(msg) + "</td>"
						+ "</tr>";
				}
				
				index ++;
			}
			
	    	bufferedReader.close();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	if (bufferedReader != null) bufferedReader.close();
	    	errorMsg = MessageUtil.getMessage("mink.alert.error.fileupload");
	    }

	    
	    // errorMsg stays empty only when nothing reached the outer catch, and that case switches
	    // to the result view. Otherwise the upload form view is kept.
	    if(StringUtils.isBlank(errorMsg)){
	    	 mv = new ModelAndView("asvc/push/pushFileInfResultExcel");
	    }
	     mv.addObject("errorMsg",errorMsg);
	     mv.addObject("result",result);
	    
	    logger.debug("\n### {}.pushDataInsertFileInf() End ###", this.getClass().getName());
		return mv;
	}
	
	
	/***************************************************************************************
	 * pushInfTestView
	 * URL: /asvc/push/pushInfTestView.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushInfTestView.miaps") 
	public ModelAndView pushInfTestView( HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		logger.debug("\n### {}.pushInfTestView() Start ###", this.getClass().getName());
		
		ModelAndView mv = new ModelAndView("asvc/push/pushInfTest");
		
		logger.debug("\n### {}.pushInfTestView() End ###", this.getClass().getName());
		
		return mv;
	}
	
	
	/***************************************************************************************
	 * pushDataInsertInf
	 * URL: /asvc/push/pushDataInsertInf.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushDataInsertInf.miaps") 
	public ModelAndView pushDataInsertInf(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Creates one push message from plain request parameters: the CSV fields plus badgeCnt.
		// The checks run in order (message, then taskId, then targetTp), and the first failure
		// returns bulkuploadView with that error and nothing saved. After saving, errorMsg stays
		// empty unless pushDataInsertInf returns a negative id, which is reported as no user or
		// device for the given target.
		logger.debug("\n### {}.pushDataInsertInf() Start ###", this.getClass().getName());
		
		ModelAndView mv = new ModelAndView("asvc/push/bulkuploadView");
		mv.addObject("showView", false);
		
		String msg = "";
		
		String pushMsg = request.getParameter("pushMsg");
		String reservedDt = request.getParameter("reservedDt");
        String taskId = request.getParameter("taskId");
        String targetTp = request.getParameter("targetTp");
        String targetId = request.getParameter("targetId");
        String includeSubYn = request.getParameter("includeSubYn");
        String strBadgeCnt = request.getParameter("badgeCnt");
        
        // A blank badgeCnt becomes -1 and any negative value is set to -1: "5" stays 5, "-3"
        // becomes -1. A non-numeric value makes Integer.parseInt throw NumberFormatException out
        // of the handler.
        int badgeCnt = Integer.parseInt(StringUtils.defaultIfBlank(strBadgeCnt, "-1"));
        if (badgeCnt < 0) {
        	badgeCnt = -1;
        }
		
		PushData pushData = new PushData();
		PushTarget pushTarget = new PushTarget();
		
		//0 pushMsg , 1 resrvedUp , 2 taskId, 3 targetTp, 4 targetId, 5 includeSubYn
		pushData.setMsgTp("Text");
		pushData.setPushMsg(pushMsg);
		pushData.setReservedDt(reservedDt);
		pushData.setTaskId(MinkUtil.nullToLong(taskId));
		pushData.setBadgeCnt(badgeCnt);
		
		
		pushTarget.setTargetTp(targetTp);
		pushTarget.setTargetId(targetId);
		pushTarget.setIncludeSubYn(includeSubYn);
		
		if("".equals(MinkUtil.nullToString(pushData.getPushMsg()))){
			msg = MessageUtil.getMessage("mink.alert.empty.pushmessage");
			logger.debug("Error Msg : {}", msg);
			
			mv.addObject("errorMsg",msg);
			return mv;
		}
		
		if("".equals(MinkUtil.nullToString(taskId))){
			msg = MessageUtil.getMessage("mink.alert.empty.taskid");
			logger.debug("Error Msg : {}", msg);
			
			mv.addObject("errorMsg",msg);
			return mv;
		}
		
		boolean hasTargetTp = false;
		
		for (String tp : MinkTotalConstants.TARGET_TP_LIST) {
			if (tp.equals(targetTp)) {
				hasTargetTp = true;
				break;
			}
		}
		
		if (!hasTargetTp) {
			msg = MessageUtil.getMessage("mink.alert.invalid.target");
			logger.debug("Error Msg : {}", msg);
			
			mv.addObject("errorMsg",msg);
			return mv;
		}
		
		Long pushId = pushService.pushDataInsertInf(pushData, pushTarget);
		
		logger.debug("\n### {}.pushDataInsertInf() End ###", this.getClass().getName());
		
		// A negative id is reported together with the requested targetTp and targetId; an empty
		// errorMsg marks success.
		mv.addObject("errorMsg", (pushId < 0L) ? "No User(Device) exists. targetTp=" + targetTp + ", targetId=" + targetId : "");
		
		return mv;
	}
	
	/***************************************************************************************
	 * pushSampleDownloadFile
	 * URL: /asvc/push/pushSampleDownloadFile.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushSampleDownloadFile.miaps") 
	public ModelAndView pushSampleDownloadFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Sends a sample upload file that lives inside the web application. A request without
		// loginUser in the session is redirected to the login view. The path parameter is split on
		// '.', its first part must start with "/asvc/PushSample" and its second must be csv or
		// xlsx, so "/asvc/PushSample.csv" passes. The servlet context then maps it to a real path,
		// which is refused when null or when it holds a parent-directory segment. The file goes to
		// the "download" view.
		logger.debug("\n### {}.pushSampleDownloadFile() Start ###", this.getClass().getName());
		
		// Broken Access Control (A01:2021 – Broken Access Control)
		if(request.getSession().getAttribute("loginUser") == null 
				|| "".equals(request.getSession().getAttribute("loginUser"))){
			ModelAndView mv = new ModelAndView("redirect:../common/commonLoginView.miaps?");
			return mv;
		}
		
		// Prevention of Path Traversal
		String[] pathCheck = request.getParameter("path").split("\\.");
		
		if(!pathCheck[0].startsWith("/asvc/PushSample") || (!pathCheck[1].equals("csv") && !pathCheck[1].equals("xlsx"))){
	        ModelAndView mv = new ModelAndView("asvc/common/commonErrorView");
			mv.addObject("exceptionMessage", MessageUtil.getMessage("mink.alert.invaild.path"));
			return mv;
		}
		
		String path = request.getSession().getServletContext().getRealPath(request.getParameter("path"));
		if(path == null || path.contains("/../") || path.contains("../") || path.contains("\\..\\") || path.contains("..\\")){
	        ModelAndView mv = new ModelAndView("asvc/common/commonErrorView");
			mv.addObject("exceptionMessage", MessageUtil.getMessage("mink.alert.invaild.path"));

			return mv;
		}
		
		File file = new File(path);
		
		logger.debug("\n### {}.pushSampleDownloadFile() End ###", this.getClass().getName());
		
		return new ModelAndView("download", "downloadFile", file);
	}
	
	
    /**
     * Bulkupload push data from requested json or xml data
     * @param request HttpServletRequest with JSON Data(URI : /asvc/push/pushBulkupload.miaps) or Multipart Form Data(Has file) (Multipart POST)
     * @param response HttpServletResponse
     * @return HTML PAGE
     * @throws Exception
     */
    @RequestMapping("/asvc/push/pushBulkuploadView.miaps") 
    public ModelAndView pushBulkuploadView(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// A multipart request is forwarded to pushBulkupload so the upload is processed there; any
    	// other request gets the bulk upload form.
    	if (logger.isTraceEnabled()) {
    		logger.trace("PushController.pushBulkuploadView() is called...");
    	}
    	
    	if (MultipartFormData.isMultipartFormData(request)) {
    		return new ModelAndView("forward:/asvc/push/pushBulkupload.miaps");
    	}
    	
    	return new ModelAndView("asvc/push/bulkuploadView");
    }
	
    /**
     * Bulkupload push data from requested json or xml data
     * @param request HttpServletRequest with JSON Data(URI : /asvc/push/pushBulkupload.miaps) or Multipart Form Data(Has file) (Multipart POST)
     * @param response HttpServletResponse
     * @return HTML PAGE
     * @throws Exception
     */
	@RequestMapping("/asvc/push/pushBulkupload.miaps") 
	@SuppressWarnings("deprecation")
	public ModelAndView pushBulkupload(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Accepts bulk push data either as a multipart file named "data" or as a "data" parameter,
		// falling back to the raw request body. Text starting with '[' or '{' goes to
		// saveJsonData, text starting with "<?xml" or "<miaps-push>" goes to saveXmlData, and
		// anything else is reported as invalid. showView=true asks for per-item results on the
		// page. Any exception, including one from the first failing item, is caught here and its
		// message becomes errorMsg.
		if (logger.isTraceEnabled()) {
			logger.trace("PushController.pushBulkupload() is called...");
		}
		
		// -1 stands for an unknown user, and the save methods then leave userNo out of their maps.
		long userNo = -1L;
		
		User loginUser = (User) request.getSession().getAttribute("loginUser");
		if (loginUser != null) {
			// An error from getUserNo is ignored, and userNo stays -1.
			try {
				userNo = loginUser.getUserNo();
			} catch (Exception e) {
				
			}
		}
		
		String strJson = null;
		String errorMsg = null;
		boolean showView = false;
		List<Object> result = new ArrayList<Object>();
		
		ModelAndView mv = new ModelAndView("asvc/push/bulkuploadView");
		
		try {
			if (MultipartFormData.isMultipartFormData(request)) {
				MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
				showView = "true".equalsIgnoreCase(multipartRequest.getParameter("showView"));
				strJson = readPushDataFromMultipart(multipartRequest);
			} else {
				showView = "true".equalsIgnoreCase(request.getParameter("showView"));
				// The form parameter takes priority; the request body is read only when "data" is
				// blank.
				strJson = request.getParameter("data");
				if (StringUtils.isBlank(strJson)) {
					strJson = readPushDataFromStream(request);
				}
			}
			
			if (StringUtils.isBlank(strJson)) {
				mv.addObject("errorMsg", "No requested json data exists.");
				mv.addObject("showView", showView);
				return mv;
			}
			
			if (logger.isInfoEnabled()) {
				logger.info(new StringBuilder("Bulkupload push data: ").append(strJson).toString());
			}
			
			boolean bCorrectFile = true;
			if (isJson(strJson)) {
				saveJsonData(strJson, showView, userNo, result);
			} else if (isXml(strJson)) {
				saveXmlData(strJson, showView, userNo, result);
			} else {
				bCorrectFile = false;
			}
			
			// With showView, errorMsg carries the success or invalid-data message for display.
			// Without it, errorMsg stays null unless an exception occurs.
			if (showView) {
				if (bCorrectFile) {
					errorMsg = MessageUtil.getMessage("mink.alert.success.uploadbulkpush");
				} else {
					errorMsg = MessageUtil.getMessage("mink.alert.invalid.filedata");
				}
			}
		} catch (Exception e) {
			errorMsg = e.getMessage();
			logger.error("Can't save bulk push messages.", e);
		}

		mv.addObject("errorMsg",errorMsg);
		mv.addObject("showView", showView);
		if (showView) {
			// An empty result list is passed to the view as null.
			mv.addObject("results", (result != null && result.size() > 0) ? result : null);
		}
		
		return mv;
	}

	/**
	 * Decides by the first character only and does no trimming, so a body with leading whitespace
	 * is neither JSON nor XML here.
	 */
	private boolean isJson(String str) {
		if (StringUtils.isBlank(str)) return false;
		
		if (!str.startsWith("[") && !str.startsWith("{")) return false;
		
		return true;
	}

	/**
	 * Accepts either an XML declaration or the bare root element as the first characters, with the
	 * same no-trim rule as isJson.
	 */
	private boolean isXml(String str) {
		if (StringUtils.isBlank(str)) return false;
		
		if (!str.startsWith("<?xml") && !str.startsWith("<miaps-push>")) return false;
		
		return true;
	}
	
	/**
	 * Parses the body with json-lib and saves either each element of a top-level array or a single
	 * top-level object through saveJsonPushData. Items are saved one at a time, so when one
	 * throws, earlier items stay saved and later ones are not attempted.
	 */
	@SuppressWarnings("rawtypes")
	private void saveJsonData(String strJson, boolean showView, long userNo, List<Object> result) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("Now saving bulk push data from JSON.");
		}
		
		JSON json = JSONSerializer.toJSON(strJson);
		
		// An empty array or object is refused before anything is saved.
		if (json.isEmpty()) {
			throw new Exception("Requested json data is empty.");
		}
		
		if (json.isArray()) {
			JSONArray jsonArray = (JSONArray) json;
			
			Iterator iter = jsonArray.iterator();
			while (iter.hasNext()) {
				JSONObject o = (JSONObject) iter.next();
				
				// saveJsonPushData returns null unless showView is set, so result collects
				// per-item maps only in that case.
				Object r = saveJsonPushData(o, userNo, showView);
				if (r != null) {
					result.add(r);
				}
			}
			

		} else {
			JSONObject jsonObject = (JSONObject) json;
			
			Object r = saveJsonPushData(jsonObject, userNo, showView);
			if (r != null) {
				result.add(r);
			}
		}
	}

	/**
	 * Maps an XML document into PushItem objects with Commons Digester and saves each through
	 * saveXmlPushData. The expected shape is a miaps-push root holding push-item elements, each
	 * with one push-data and any number of push-task and push-target children, whose element text
	 * fills the matching setters. A document with no push-item is refused with an exception.
	 */
	private void saveXmlData(String strXml, boolean showView, long userNo, List<Object> result) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("Now saving bulk push data from XML.");
		}
		
		// Digester works on a stack of objects. The root rule pushes an ArrayList, each push-item
		// pushes a PushItem, and each child element pushes its element bean. Call-method rules act
		// on the object on top, and set-next rules hand a finished child to its parent when the
		// element closes.
		Digester d = new Digester(); 
	    d.setValidating(false); 
	    // reject DOCTYPE declarations (no external entities)
	    d.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); 
	    // push-item 
	    d.addObjectCreate("miaps-push", ArrayList.class); 
	    d.addObjectCreate("miaps-push/push-item", PushItem.class); 
	    // push-data 
	    d.addObjectCreate("miaps-push/push-item/push-data", PushDataElement.class); 
	    d.addCallMethod("miaps-push/push-item/push-data/push-msg", "setPushMsg", 0); 
	    d.addCallMethod("miaps-push/push-item/push-data/msg-tp"  , "setMsgTp"  , 0); 
	    d.addCallMethod("miaps-push/push-item/push-data/img-url" , "setImgUrl"  , 0); 
	    d.addCallMethod("miaps-push/push-item/push-data/reserved-dt", "setReservedDt", 0); 
	    // badge-cnt text is converted to int. With no badge-cnt element the int field stays 0,
	    // which saveXmlPushData keeps, because only negative values become -1.
	    d.addCallMethod("miaps-push/push-item/push-data/badge-cnt", "setBadgeCnt", 0, new Class<?>[] { int.class }); 
	    d.addSetNext("miaps-push/push-item/push-data", "setPushData"); 
	    // push-task 
	    d.addObjectCreate("miaps-push/push-item/push-task", PushTaskElement.class); 
	    // task-id text is converted through java.lang.Long before setTaskId is called.
	    d.addCallMethod("miaps-push/push-item/push-task/task-id", "setTaskId", 0, new String[] { "java.lang.Long" }); 
	    d.addCallMethod("miaps-push/push-item/push-task/task-param", "setTaskParam", 0); 
	    d.addSetNext("miaps-push/push-item/push-task", "addPushTask"); 
	    // push-target 
	    d.addObjectCreate("miaps-push/push-item/push-target", PushTargetElement.class); 
	    d.addCallMethod("miaps-push/push-item/push-target/target-tp", "setTargetTp", 0); 
	    d.addCallMethod("miaps-push/push-item/push-target/target-id", "setTargetId", 0); 
	    d.addCallMethod("miaps-push/push-item/push-target/include-sub-yn", "setIncludeSubYn", 0); 
	    d.addCallMethod("miaps-push/push-item/push-target/target-param", "setTargetParam", 0); 
	    d.addSetNext("miaps-push/push-item/push-target", "addPushTarget"); 
	    // Each completed PushItem is passed to the root ArrayList's add method, so the list that
	    // d.parse returns holds one entry per push-item.
	    d.addSetNext("miaps-push/push-item", "add"); 
	    
	    InputStream in = null; 
	    ArrayList<?> listPush = null; 
	    
	    // strXml.getBytes() with no argument encodes the string in the platform default charset
	    // before the parser reads it.
	    try { 
	    	in = new ByteArrayInputStream(strXml.getBytes()); 
	    	// The cast relies on the root rule having created an ArrayList, which Digester returns
	    	// as the root object.
	    	listPush = (ArrayList<?>) d.parse(in); 
	    } finally { 
	    	if (in != null) in.close(); 
	    } 
	    
	    if (listPush != null && listPush.size() > 0) { 
	    	for (Object p : listPush) { 
	    		// Every element of the root list is a PushItem, because push-item is the only
	    		// pattern that adds to it.
	    		Object r = saveXmlPushData((PushItem) p, userNo, showView); 
	    		if (r != null)
	    			result.add(r); 
	    	} 
	    } else { 
	    	throw new Exception("Requested xml data has no push items."); 
	    }
	}

	/**
	 * Reads the multipart file "data" into a string, decoded with the charset picked by
	 * MinkUtil.getFileEncoding. An empty file gives null, which pushBulkupload reports as no data.
	 */
	private String readPushDataFromMultipart(MultipartHttpServletRequest request) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("PushController.readPushDataFromMultipart() is called...");
		}
		
		String json = null;
		
		MultipartFile data = request.getFile("data");
		
		//get charsetName by Text file.
		String encodingType = MinkUtil.getFileEncoding(data);
		logger.debug(encodingType);
		
		if (!data.isEmpty()) {
			json = new String(data.getBytes(), encodingType);
		}
		
		return json;
	}

	/**
	 * Copies the raw request body into memory in 4096-byte chunks and decodes it with the
	 * configured default encoding. Both streams are closed in finally, and a failure to close is
	 * only logged.
	 */
	private String readPushDataFromStream(HttpServletRequest request) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("PushController.readPushDataFromStream() is called...");
		}
		
		String json = null;
		
		BufferedInputStream in = null;
		ByteArrayOutputStream out = null;
		int read = 0;
		byte[] b = new byte[4096];

		try {
			in = new BufferedInputStream(request.getInputStream());
			out = new ByteArrayOutputStream();

			while ((read = in.read(b)) > 0) {
				out.write(b, 0, read);
			}
			
			json = new String(out.toByteArray(), MinkConfig.getConfig().getDefaultEncoding());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					logger.error("Can't close BufferedInputStream.", e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					logger.error("Can't close ByteArrayOutputStream.", e);
				}
			}
		}
		
		return json;
	}
	

	/**
	 * Turns one JSON item of the form {pushData:{pushMsg, reservedDt, msgTp, imgUrl},
	 * pushTask:[{taskId, taskParam}], pushTarget:[{targetTp, targetId, includeSubYn,
	 * targetParam}]} into row maps stored under a new pushId by one insertPushDataByMap call. A
	 * missing pushData or a blank pushMsg throws before the try, so it fails even with showView.
	 * Inside the try, showView returns the error in resultMsg and lets later items run; without
	 * showView the exception is rethrown. Unlike saveXmlPushData, no badgeCnt is stored.
	 */
	private Object saveJsonPushData(JSONObject o, long userNo, boolean showView) throws Exception {
		JSONObject pushData = (JSONObject) o.get("pushData");
		JSONArray pushTasks = (JSONArray) o.get("pushTask");
		JSONArray pushTargets = (JSONArray) o.get("pushTarget");
		
		if (pushData == null) {
			throw new Exception("'pushData' is not exist.");
		}
		
		String pushMsg = pushData.getString("pushMsg");
		String reservedDt = pushData.getString("reservedDt");
		String msgTp = pushData.getString("msgTp");
		String imgUrl = pushData.getString("imgUrl");
		
		if (StringUtils.isBlank(pushMsg)) {
			throw new Exception("'pushMsg' is not set.");
		}
		
		Map<String,Object> pushDataMap = new HashMap<String,Object>();
		List<Map<String,Object>> pushTaskList = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> pushTargetList = new ArrayList<Map<String,Object>>();
		Map<String,Object> pushDataStMap = new HashMap<String,Object>();
		
		String resultMsg = null;
		
		try {
			// The id is drawn before any map is built, so the data, task, target and status maps
			// all share it.
			long pushId = pushService.newPushId();
			long currTime = System.currentTimeMillis();
			String dataSt = "N";
			String currentDt = DateUtil.toDateString(new Date(currTime));
		
			pushDataMap.put("pushId", pushId);
			pushDataMap.put("pushMsg", pushMsg);
			pushDataMap.put("msgTp", msgTp);
			pushDataMap.put("imgUrl", imgUrl);
			pushDataMap.put("reservedDt", reservedDt);
			pushDataMap.put("dataSt", dataSt);
			pushDataMap.put("currTime", currTime);
			// userNo is added only when a login user was found; -1 leaves the key out.
			if (userNo >= 0) pushDataMap.put("userNo", userNo);
			pushDataMap.put("currentDt", currentDt);
		
			int taskSize = (pushTasks == null) ? 0 : pushTasks.size();
			JSONObject pushTask = null;
			int taskId = -1;
			String taskParam = null;
		
			for (int i = 0; i < taskSize; i++) {
				pushTask = (JSONObject) pushTasks.get(i);
				// getInt needs a numeric taskId. The JSON path keeps taskId as an int, while the
				// XML path uses a long.
				taskId = pushTask.getInt("taskId");
				taskParam = pushTask.getString("taskParam");
				
				Map<String,Object> pushTaskMap = new HashMap<String,Object>();
				pushTaskMap.put("pushId", pushId);
				pushTaskMap.put("taskId", taskId);
				pushTaskMap.put("taskParam", taskParam);
				pushTaskList.add(pushTaskMap);
			}
		
			int targetSize = (pushTargets == null) ? 0 : pushTargets.size();
			JSONObject pushTarget = null;
			String targetTp = null;
			String targetId = null;
			String includeSubYn = null;
			String targetParam = null;
		
			for (int i = 0; i < targetSize; i++) {
				pushTarget = pushTargets.getJSONObject(i);
				targetTp = pushTarget.getString("targetTp");
				targetId = pushTarget.getString("targetId");
				includeSubYn = pushTarget.getString("includeSubYn");
				targetParam = pushTarget.getString("targetParam");
				
				Map<String,Object> pushTargetMap = new HashMap<String,Object>();
				pushTargetMap.put("pushId", pushId);
				pushTargetMap.put("targetTp", targetTp);
				pushTargetMap.put("targetId", targetId);
				pushTargetMap.put("includeSubYn", includeSubYn);
				pushTargetMap.put("targetParam", targetParam);
				if (userNo >= 0) pushTargetMap.put("userNo", userNo);
				pushTargetMap.put("currentDt", currentDt);
				pushTargetList.add(pushTargetMap);
			}
		
			// The status map carries dataSt "T" for the same pushId and currTime, while the data
			// row was built with "N". Both are passed to insertPushDataByMap in the same call.
			dataSt = "T";
			currentDt = DateUtil.getTodayTime2();

			pushDataStMap.put("pushId", pushId);
			pushDataStMap.put("currTime", currTime);
			pushDataStMap.put("dataSt", dataSt);
			
			pushService.insertPushDataByMap(pushDataMap, pushTaskList, pushTargetList, pushDataStMap);
			resultMsg = "saved";
		} catch (Exception e) {
			resultMsg = e.getMessage();
			logger.error(new StringBuilder("Can not save push message - ").append(pushMsg).toString(), e);
			if (!showView) throw e;
		}
		
		// With showView the built maps and the outcome are returned for the result table, even
		// when saving failed; without it nothing is returned.
		if (showView) {
			HashMap<String,Object> savedData = new HashMap<String,Object>();
			savedData.put("pushDataMap", pushDataMap);
			savedData.put("pushTaskList", pushTaskList);
			savedData.put("pushTargetList", pushTargetList);
			savedData.put("pushDataStMap", pushDataStMap);
			savedData.put("resultMsg", resultMsg);
			
			return savedData;
		} else {
			return null;
		}
	}

	/**
	 * Same mapping as saveJsonPushData, for a PushItem built by Digester or by pushQuickInsert,
	 * with badgeCnt added to the data row. A null task or target list counts as empty, so an item
	 * without targets is saved with an empty target list. Errors are handled as on the JSON path:
	 * a missing pushData or a blank pushMsg always throws, and service errors are returned in
	 * resultMsg with showView and rethrown without it.
	 */
	private Object saveXmlPushData(PushItem o, long userNo, boolean showView) throws Exception {
		PushDataElement pushData = o.getPushData();
		List<PushTaskElement> pushTasks = o.getPushTasks();
		List<PushTargetElement> pushTargets = o.getPushTargets();
		
		if (pushData == null) { 
			throw new Exception("'pushData' is not exist."); 
		} 
		String pushMsg = pushData.getPushMsg(); 
		String msgTp   = pushData.getMsgTp(); 
		String imgUrl  = pushData.getImgUrl(); 
		String reservedDt = pushData.getReservedDt(); 
		int badgeCnt = pushData.getBadgeCnt(); 

		if (StringUtils.isBlank(pushMsg)) { 
			throw new Exception("'pushMsg' is not set."); 
		} 
		Map<String,Object> pushDataMap = new HashMap<String,Object>(); 
		List<Map<String,Object>> pushTaskList = new ArrayList<Map<String,Object>>(); 
		List<Map<String,Object>> pushTargetList = new ArrayList<Map<String,Object>>(); 
		Map<String,Object> pushDataStMap = new HashMap<String,Object>(); 
		
		String resultMsg = null; 
		try { 
			long pushId = pushService.newPushId(); 
			long currTime = System.currentTimeMillis(); 
			String dataSt = "N"; 
			String currentDt = DateUtil.toDateString(new Date(currTime)); 
			
			pushDataMap.put("pushId", pushId); 
			pushDataMap.put("pushMsg", pushMsg); 
			pushDataMap.put("msgTp", msgTp); 
			pushDataMap.put("imgUrl", imgUrl); 
			pushDataMap.put("reservedDt", reservedDt); 
			pushDataMap.put("dataSt", dataSt); 
			pushDataMap.put("currTime", currTime); 
			if (userNo >= 0) pushDataMap.put("userNo", userNo); 
			pushDataMap.put("currentDt", currentDt); 
			// Any negative badge count is set to -1; 0 and positive values pass through unchanged.
			if (badgeCnt < 0) badgeCnt = -1; 
			pushDataMap.put("badgeCnt", badgeCnt); 
			
			int taskSize = (pushTasks == null) ? 0 : pushTasks.size(); 
			PushTaskElement pushTask = null; 
			long taskId = -1L; 
			String taskParam = null; 
			
			for (int i = 0; i < taskSize; i++) { 
				pushTask = pushTasks.get(i); 
				// taskId is a primitive long, so a push-task without a task-id element gives 0.
				taskId = pushTask.getTaskId(); 
				taskParam = pushTask.getTaskParam(); 
				
				Map<String,Object> pushTaskMap = new HashMap<String,Object>(); 
				pushTaskMap.put("pushId", pushId); 
				pushTaskMap.put("taskId", taskId); 
				pushTaskMap.put("taskParam", taskParam); 
				pushTaskList.add(pushTaskMap); 
			} 
			
			int targetSize = (pushTargets == null) ? 0 : pushTargets.size(); 
			PushTargetElement pushTarget = null; 
			String targetTp = null; 
			String targetId = null; 
			String includeSubYn = null; 
			String targetParam = null; 
			
			for (int i = 0; i < targetSize; i++) { 
				pushTarget = pushTargets.get(i); 
				targetTp = pushTarget.getTargetTp(); 
				targetId = pushTarget.getTargetId(); 
				includeSubYn = pushTarget.getIncludeSubYn(); 
				targetParam = pushTarget.getTargetParam(); 
				
				Map<String,Object> pushTargetMap = new HashMap<String,Object>(); 
				pushTargetMap.put("pushId", pushId); 
				pushTargetMap.put("targetTp", targetTp); 
				pushTargetMap.put("targetId", targetId); 
				pushTargetMap.put("includeSubYn", includeSubYn); 
				pushTargetMap.put("targetParam", targetParam); 
				if (userNo >= 0) pushTargetMap.put("userNo", userNo); 
				pushTargetMap.put("currentDt", currentDt); 
				pushTargetList.add(pushTargetMap); 
			} 
			dataSt = "T"; 
			currentDt = DateUtil.getTodayTime2(); 
			pushDataStMap.put("pushId", pushId); 
			pushDataStMap.put("currTime", currTime); 
			pushDataStMap.put("dataSt", dataSt); 
			
			pushService.insertPushDataByMap(pushDataMap, pushTaskList, pushTargetList, pushDataStMap); 
			resultMsg = "saved"; 
		} catch (Exception e) { 
			resultMsg = e.getMessage(); 
			logger.error(new StringBuilder("Can not save push message - ").append(pushMsg).toString(), e); 
			if (!showView) throw e; 
		} 
		if (showView) { 
			HashMap<String,Object> savedData = new HashMap<String,Object>(); 
			savedData.put("pushDataMap", pushDataMap); 
			savedData.put("pushTaskList", pushTaskList); 
			savedData.put("pushTargetList", pushTargetList); 
			savedData.put("pushDataStMap", pushDataStMap); 
			savedData.put("resultMsg", resultMsg); 
			
			return savedData; 
		} else { 
			return null; 
		} 
	}

	/**
	 * request push message by Simple Parameters (URI : /asvc/push/pushQuickInsert.miaps)
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return HTML PAGE(asvc/push/bulkuploadView)
	 * @throws Exception
	 */
	@RequestMapping("/asvc/push/pushQuickInsert.miaps")
	public ModelAndView pushQuickInsert(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Creates one push message from simple parameters: push-msg, msg-tp (default "Text"),
		// img-url, reserved-dt, badge-cnt, push-task as comma-separated task ids, and push-target
		// as comma-separated "tp|id|includeSubYn" items. It builds a PushItem and saves it through
		// saveXmlPushData without showView, so any save error is rethrown and reported as
		// errorMsg.
		if (logger.isTraceEnabled()) {
			logger.trace("PushController.pushQuickInsert() is called...");
		}
		
		long userNo = -1L;
		
		User loginUser = (User) request.getSession().getAttribute("loginUser");
		if (loginUser != null) {
			try {
				userNo = loginUser.getUserNo();
			} catch (Exception e) {
				
			}
		}
		
        String pushMsg    = request.getParameter("push-msg");
        String msgTp      = request.getParameter("msg-tp");
        String imgUrl     = request.getParameter("img-url");
        String reservedDt = request.getParameter("reserved-dt");
        String strTask    = request.getParameter("push-task");
        String strTarget  = request.getParameter("push-target");
        String strBadgeCnt = request.getParameter("badge-cnt");
        
        if (msgTp == null || "".equals(msgTp)) {
        	msgTp = "Text";
        }
        
        if (logger.isDebugEnabled()) {
        	logger.debug("pushQuickInsert params: push-msg={}, msg-tp={}, img-url={}, reserved-dt={}, push-task={}, push-target={}, badge-cnt={}"
        			, new Object[] { pushMsg, msgTp, imgUrl, reservedDt, strTask, strTarget, strBadgeCnt });
        }
        
        String errorMsg = null;
        
        try {
        	PushItem pushItem = new PushItem();
        	
        	PushDataElement pushData = new PushDataElement();
        	pushData.setPushMsg(pushMsg);
        	pushData.setMsgTp(msgTp);
        	pushData.setImgUrl(imgUrl);
        	pushData.setReservedDt(reservedDt);
        	// A non-numeric badge-cnt throws here and is caught by the outer catch, so nothing is
        	// saved.
        	pushData.setBadgeCnt(Integer.parseInt(StringUtils.defaultIfBlank(strBadgeCnt, "-1")));
        	
        	pushItem.setPushData(pushData);
        	
        	try {
        		PushTaskElement pushTask = null;
        		
        		if (StringUtils.isNotBlank(strTask)) {
        			
        			// "3, 7" gives tasks 3 and 7, each id trimmed. A non-numeric id is logged and
        			// ends the loop, but the tasks parsed before it are kept and the message is
        			// still saved.
        			String[] tasks = strTask.split(",");
        			for (String t : tasks) {
        				pushTask = new PushTaskElement();
        				pushTask.setTaskId(Long.parseLong(t.trim()));
        				pushItem.addPushTask(pushTask);
        			}
        		}
        	} catch (Exception e) {
        		logger.error(new StringBuilder("Can not parse push-task from pushQuickInsert. push-task=")
						.append(strTask).toString(), e);
        	}
        	
        	boolean targetForAll = false;
        	
        	try {
        		PushTargetElement pushTarget = null;
        		
        		if (StringUtils.isNotBlank(strTarget)) {
        			String[] targets = strTarget.split(",");
        			for (String t : targets) {
        				// Each target item is trimmed and split on '|' into type, id and
        				// includeSubYn, and any missing trailing part stays null: "T|10|Y,T2|abc"
        				// gives (T, 10, Y) and (T2, abc, null).
        				String[] targetItem = t.trim().split("\\|");
        				
        				pushTarget = new PushTargetElement();
        				if (targetItem.length > 0) {
        					pushTarget.setTargetTp(targetItem[0]);
        				}
        				if (targetItem.length > 1) {
        					pushTarget.setTargetId(targetItem[1]);
        				}
        				if (targetItem.length > 2) {
        					pushTarget.setIncludeSubYn(targetItem[2]);
        				}
        				
        				pushItem.addPushTarget(pushTarget);
        			}
        		} else {
        			// A blank push-target sets targetForAll, which skips the check below and saves
        			// the item without target rows.
        			targetForAll = true;
        		}
        	} catch (Exception e) {
        		logger.error(new StringBuilder("Can not parse push-target from pushQuickInsert. push-target=")
						.append(strTarget).toString(), e);
        	}
        	
        	if (!targetForAll) {
        		if (pushItem.getPushTargets().size() == 0) {
        			logger.info("pushQuickInsert failed. Please check the push-target parameter. push-msg={}, reserved-dt={}, push-task={}, push-target={}"
        					, new Object[] { pushMsg, reservedDt, strTask, strTarget });
        			
        			ModelAndView mv = new ModelAndView("asvc/push/bulkuploadView");
        			mv.addObject("errorMsg", "Please check the push-target parameter. Please confirm the matching of the Devices and user.");
        			mv.addObject("showView", false);
        			return mv;
        		}
        	}
        	
        	// With showView false, saveXmlPushData rethrows service errors and returns null, so
        	// reaching the next line means the save went through.
        	saveXmlPushData(pushItem, userNo, false);

        	if (logger.isInfoEnabled()) {
	        	logger.info("pushQuickInsert finished. push-msg={}, reserved-dt={}, push-task={}, push-target={}"
	        			, new Object[] { pushMsg, reservedDt, strTask, strTarget });
        	}
        } catch (Exception e) {
        	errorMsg = e.getMessage();
        	logger.error("Can't save quick-insert-push messages.", e);
        }
        
        ModelAndView mv = new ModelAndView("asvc/push/bulkuploadView");
		mv.addObject("errorMsg",errorMsg);
		mv.addObject("showView", false);
		
        return mv;
	}

	/**
	 * One push message as assembled by Digester in saveXmlData or by pushQuickInsert: its data
	 * element plus its task and target elements. The add methods create their list on first use,
	 * so getPushTasks and getPushTargets return null until something is added, and saveXmlPushData
	 * treats null as empty.
	 */
	public static class PushItem implements Serializable { 
		private static final long serialVersionUID = -4630701983329821176L; 
		
		private PushDataElement pushData;
		private List<PushTaskElement> pushTasks;
		private List<PushTargetElement> pushTargets; 
		
		public PushDataElement getPushData() { 
			return pushData; 
		} 
		public void setPushData(PushDataElement pushData) { 
			this.pushData = pushData; 
		} 
		
		public List<PushTaskElement> getPushTasks() { 
			return pushTasks; 
		} 
		public void setPushTasks(List<PushTaskElement> pushTasks) { 
			this.pushTasks = pushTasks; 
		} 
		public void addPushTask(PushTaskElement pushTask) { 
			if (pushTasks == null) pushTasks = new ArrayList<PushTaskElement>(); 
			pushTasks.add(pushTask); 
		} 
		
		public List<PushTargetElement> getPushTargets() { 
			return pushTargets; 
		} 
		public void setPushTargets(List<PushTargetElement> pushTargets) { 
			this.pushTargets = pushTargets; 
		} 
		public void addPushTarget(PushTargetElement pushTarget) { 
			if (pushTargets == null) pushTargets = new ArrayList<PushTargetElement>(); 
			pushTargets.add(pushTarget); 
		} 
		 
	} 

	/**
	 * Holds the text values of a push-data element. badgeCnt is a primitive int that stays 0 when
	 * no value is set.
	 */
	public static class PushDataElement implements Serializable { 
		private static final long serialVersionUID = 1839290898429187878L; 
		
		private String pushMsg; 
		private String msgTp; 
		private String imgUrl; 
		private String reservedDt; 
		
		private int badgeCnt; 
		
		
		public String getPushMsg() { return pushMsg; } 
		public void setPushMsg(String pushMsg) { this.pushMsg = pushMsg; } 
		
		public String getMsgTp() { return msgTp; } 
		public void setMsgTp(String msgTp) { this.msgTp = msgTp; } 
		 
		public String getImgUrl() { return imgUrl; } 
		public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; } 
		 
		public String getReservedDt() { return reservedDt; } 
		public void setReservedDt(String reservedDt) { this.reservedDt = reservedDt; } 
		 
		
		public int getBadgeCnt() { return badgeCnt; } 
		public void setBadgeCnt(int badgeCnt) { this.badgeCnt = badgeCnt; } 

	} 

	/**
	 * Holds one push-task entry: taskId, which is 0 unless set, and an optional taskParam string.
	 */
	public static class PushTaskElement implements Serializable { 
		private static final long serialVersionUID = -8993168623688946626L; 
		
		private long taskId; 
		private String taskParam; 
		
		public long getTaskId() { return taskId; } 
		public void setTaskId(long taskId) { this.taskId = taskId; } 
		
		public String getTaskParam() { return taskParam; } 
		public void setTaskParam(String taskParam) { this.taskParam = taskParam; } 

	} 

	/**
	 * Holds one push-target entry as plain strings, all null unless set. pushQuickInsert fills
	 * only the first three.
	 */
	public static class PushTargetElement implements Serializable { 
		private static final long serialVersionUID = -8734387757768031577L; 
		
		private String targetTp; 
		private String targetId; 
		private String includeSubYn; 
		private String targetParam; 
		
		public String getTargetTp() { return targetTp; } 
		public void setTargetTp(String targetTp) { this.targetTp = targetTp; } 
		
		public String getTargetId() { return targetId; } 
		public void setTargetId(String targetId) { this.targetId = targetId; } 
		
		public String getIncludeSubYn() { return includeSubYn; } 
		public void setIncludeSubYn(String includeSubYn) { this.includeSubYn = includeSubYn; } 
		
		public String getTargetParam() { return targetParam; } 
		public void setTargetParam(String targetParam) { this.targetParam = targetParam; } 

	}
	
	/***************************************************************************************
	 * pushLogListDownload
	 * URL: /asvc/push/pushLogListDownload.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushLogListDownload.miaps")
	public void pushLogListDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Streams the push log search result as a CSV attachment. It applies the same date-range
		// defaults as pushLogListView, writes all matching rows to a temporary file in pages of
		// 5000, sends that file and deletes it. The file is placed under
		// miaps.temp.download.file.path, or under MINK_HOME/DownloadTempFiles when that setting is
		// absent or "[default]", and named with the current time in milliseconds.
		logger.debug("\n### {}.pushLogListDownload() Start ###", this.getClass().getName());
		new ModelAndView("asvc/push/pushLogListView");
		
		Map<String,Object> params = new HashMap<String,Object>();
		
		String pageNum 			= request.getParameter("pageNum");
		String searchPageSize	= request.getParameter("searchPageSize");
		String searchLastResult = request.getParameter("searchLastResult");
		String searchDeviceRcvYn = request.getParameter("searchDeviceRcvYn");
		String searchAppRcvYn = request.getParameter("searchAppRcvYn");
		String searchKey 		= request.getParameter("searchKey");
		String searchValue	 	= request.getParameter("searchValue");
		
		params.put("pageNum", pageNum);
		params.put("searchPageSize" , searchPageSize);
		params.put("searchLastResult" , searchLastResult);
		params.put("searchDeviceRcvYn" , searchDeviceRcvYn);
		params.put("searchAppRcvYn" , searchAppRcvYn);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		// search period (date, hour, minute)
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");
		
		if(StringUtils.isBlank(startDt) || StringUtils.isBlank(endDt)){
			
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DATE, -5);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			startDt = sdf.format(startCal.getTime()); //default date
			startHh = "00";
			startMm = "00";
			
			Calendar endCal = Calendar.getInstance();
			endDt = sdf.format(endCal.getTime());
			endHh = "23";
			endMm = "59";
		}
		
		String startDate = "";
		String endDate = "";
		
		if(StringUtils.isNotBlank(startDt)) {
			startDate = startDt.replaceAll("-", "")
						+ startHh + startMm + "00";
		}
		
		if(StringUtils.isNotBlank(endDt)) {
			endDate = endDt.replaceAll("-", "")
						+ endHh + endMm + "59";
			
		}

		// Unlike pushLogListView, the compact bounds are set unconditionally, so the download runs
		// its queries even without pageNum.
		params.put("startDt", startDate);
		params.put("endDt", endDate);
		
		String millisd = String.valueOf(System.currentTimeMillis());
	
		String fileDir = MinkConfig.getConfig().get("miaps.temp.download.file.path");
		if (fileDir == null || "[default]".equals(fileDir))
			fileDir = new StringBuilder(String.valueOf(MinkContextParam.MINK_HOME)).append(File.separator).
				append("DownloadTempFiles").toString();
		
		String fileName = new StringBuilder("MiAPS_Push_User_").append(millisd).
			append("_List.csv").toString();
		
		String filePath = new StringBuilder(fileDir).append(File.separator).
			append(fileName).toString();
		
		File file = null;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
	    
		// startRow and endRow are set directly for each page. With 12000 rows the pages are
		// 1-5000, 5001-10000 and 10001-15000, and the loop stops once startR reaches 15001.
		int searchCount	= 5000;
		int startR 		= 1;
		int endR		= 5000;
		
		int totalCnt = pushService.getSelectAdmincenterPushLogCount(params);
		
	    List<PushLog> pushLogLIst = null;
	    
	    logger.debug("   pushLogList size : {} ", totalCnt);
	    
	    try {
			
			File dir = new File(fileDir);
			if (!dir.exists()) {
				// mkdir creates only the last directory level, so the parent of fileDir must
				// already exist.
				dir.mkdir();
			}
			
			file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			
			// Any file with the same name was deleted just before, so opening in append mode
			// starts from an empty file.
			fos = new FileOutputStream(file, true);
			// The CSV is written in the MS949 charset rather than the configured default encoding.
			osw = new OutputStreamWriter(fos, "MS949");
			bw = new BufferedWriter(osw);
			
			StringBuffer sbd = new StringBuffer();
			// The two header lines wait in sbd and are written together with the first page. With
			// zero matching rows the loop never runs, and the downloaded file is empty.
			sbd.append(MessageUtil.getMessage("mink.text.searchcondition") + " : "
						+ MessageUtil.getMessage("mink.text.date") + "("+ startDt + " ~ " + endDt + ")"
						+ " - " + MessageUtil.getMessage("mink.text.classification") + "("+ searchKey + ")"
						+ " - " + MessageUtil.getMessage("mink.text.inputdata") + "("+ searchValue + ")\n");
			sbd.append(MessageUtil.getMessage("mink.alert.result.push") + "\n");

			startR = 1;
			
			// write the log in pages of 5000 rows
			while (startR <= totalCnt) {
				params.put("startRow", startR);
				params.put("endRow", endR);
				
				pushLogLIst = pushService.searchSelectListAdmincenterPushLog(params);
				
				for(PushLog tmpLog : pushLogLIst) {
					
					sbd.append(MinkUtil.nullToString(tmpLog.getPushId())).append(",");
					sbd.append(MinkUtil.nullToString(tmpLog.getLastSendDt())).append(",");
					// Each row holds pushId, lastSendDt, user name, user id, deviceId, and success
					// or fail with the raw lastResult in parentheses. A row without a user name
					// shows "Guest" followed by an empty id field, which keeps the column count.
					if(StringUtils.isBlank(tmpLog.getUserNm())) {
						sbd.append("Guest,,");
					} else {
						sbd.append(MinkUtil.nullToString(tmpLog.getUserNm())).append(",");
						sbd.append(MinkUtil.nullToString(tmpLog.getUserId())).append(",");
					}
					sbd.append(MinkUtil.nullToString(tmpLog.getDeviceId())).append(",");
					// Only a lastResult of exactly "200" counts as success; any other value,
					// including blank, is written as fail.
					if(StringUtils.isNotBlank(tmpLog.getLastResult()) && "200".equals(tmpLog.getLastResult())) {
						
						sbd.append(MessageUtil.getMessage("mink.text.success") + "(");
					} else {
						
						sbd.append(MessageUtil.getMessage("mink.text.fail") + "(");
					}
					sbd.append(MinkUtil.nullToString(tmpLog.getLastResult())).append(")\n");
				}
				
				bw.write(sbd.toString());
				// sbd is replaced after every page, so at most one page of text is held in memory.
				sbd = new StringBuffer();
				
				startR += 5000;
				endR += 5000;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			 
			if (bw != null) {
				bw.close();
				bw = null;
			}
			if (osw != null) {
				osw.close();
				osw = null;
			}
			if (fos != null) {
				fos.close();
				fos = null;
			}
		}
	      
		File downFile = new File(filePath);
		
		FileInputStream fis = null;
		OutputStream	os	= null;

		try {
			
			fis = new FileInputStream(downFile);
			// Sent as a generic binary attachment under the generated file name. Errors while
			// sending are logged, not rethrown.
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment;filename=\"" + fileName + "\"");
			response.setContentLength((int) downFile.length());
			
			os = response.getOutputStream();
			
            byte[]	outputByte	= new byte[ 4096 ];
			
			int	r	= 0;
			while ((r = fis.read(outputByte)) != -1) {
				os.write(outputByte, 0, r);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			logger.error(new StringBuilder("Can't send [pushLogList] file - ").append(fileName).toString(), e);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(new StringBuilder("Can't send [pushLogList] file - ").append(fileName).toString(), e);
		} finally {
			if (os != null) {
				os.flush();
				os.close();
			}
			if (fis != null) {
				fis.close();
			}
			// The temporary file is deleted in finally, whether or not sending succeeded.
			downFile.delete();
		}
		
		logger.debug("### {}.pushLogListDownload() End ###", this.getClass().getName());
		
		return ;
	}
	
	/**
	 * Reports "PREMIUM" only when the license held in MinkContextParam.MIAPS_LICENSE has pushType
	 * exactly "premium". A missing license or any other value gives "BASIC". Views receive the
	 * result as pushType.
	 */
	private String getPushType() { 
		Object obj = MinkContextParam.MIAPS_LICENSE; 
		
		MiapsLicense ml = null; 
		
		if (obj != null) ml = (MiapsLicense) obj; 
		
		String pushType = "BASIC"; 
		if (ml != null && "premium".equals(ml.getPushType())) { 
			pushType = "PREMIUM"; 
		} 
		return pushType; 
	}
	
	/***************************************************************************************
	 * pushRegView - push register
	 * URL: /asvc/push/pushRegView.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushRegView.miaps")
	public ModelAndView pushRegView(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Renders the push registration page with the license push type and the user-group search
		// settings from UserController.setParamsSearchUserGroupInfo.
		logger.debug("\n### {}.pushRegView() Start ###", this.getClass().getName());
		
		Map<String,Object>	params = new HashMap<String,Object>();
		
		UserController.setParamsSearchUserGroupInfo(request, params);
		
		ModelAndView mv = new ModelAndView("asvc/push/pushRegView");
		
		// PUSH PUSH data
		mv.addObject("pushType", getPushType());
		mv.addObject("search", params);
		
		logger.debug("### {}.pushRegView() End ###", this.getClass().getName());
				
		return mv;
	}
	
	/***************************************************************************************
	 * pushInsertAtOnce - push register
	 * URL: /asvc/push/pushInsertAtOnce.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushInsertAtOnce.miaps")
	public ModelAndView pushInsertAtOnce(HttpServletRequest request, HttpServletResponse response, PushDataTarget pdt) throws Exception {
		// Creates push data and its targets in one request from the combined PushDataTarget form.
		// The data fields are copied into a temporary PushData, the optional image is uploaded and
		// marked with "(i)" unless imgUrlYn is "N", resendYn is set to "N", and the record is
		// inserted. The targets are then written with updateAdmincenterPushTarget using the new
		// pushId and regDt, which is why the data insert must come first.
		logger.debug("\n### {}.pushInsertAtOnce() Start ###", this.getClass().getName());
		
		ModelAndView mv = new ModelAndView("jsonReport");

		logger.debug("\tpushData : {}", pdt.toString());
		
		String msgTp = pdt.getMsgTp(); 
		if (StringUtils.isBlank(msgTp)) {
			pdt.setMsgTp("Text");
		}
		
		PushData tmpPushData = new PushData();
		tmpPushData.setTaskIds(pdt.getTaskIds());
		tmpPushData.setMsgTp(pdt.getMsgTp());
		tmpPushData.setPushMsg(pdt.getPushMsg());
		tmpPushData.setReservedDt(pdt.getReservedDt());
		tmpPushData.setRegNo(pdt.getRegNo());
		tmpPushData.setBadgeCnt(pdt.getBadgeCnt()); 
		
		uploadMsgImgFile(request, tmpPushData); 
		
		String imgUrl = tmpPushData.getImgUrl(); 
		if (StringUtils.isNotBlank(imgUrl)) { 
			if (!"N".equalsIgnoreCase(pdt.getImgUrlYn())) {
				imgUrl = new StringBuilder("(i)").append(imgUrl).toString(); 
			}
		} 
		tmpPushData.setImgUrl(imgUrl); 
		tmpPushData.setResendYn("N");
		
		// The stored image id and the URL, including its marker, are copied back to pdt so the
		// response shows what was saved.
		pdt.setImgResId(tmpPushData.getImgResId()); 
		pdt.setImgUrl(tmpPushData.getImgUrl());
		
		PushData resultPushData = (PushData) pushService.insertAdmincenterPushData(tmpPushData);
		
		PushTarget tmpPushTarget = new PushTarget();
		tmpPushTarget.setPushId(resultPushData.getPushId());
		tmpPushTarget.setTargetIds(pdt.getTargetIds());
		tmpPushTarget.setTargetTps(pdt.getTargetTps());
		tmpPushTarget.setIncludeSubYns(pdt.getIncludeSubYns());
		tmpPushTarget.setRegDt(resultPushData.getRegDt());
		tmpPushTarget.setRegNo(pdt.getRegNo());
		
		pushService.updateAdmincenterPushTarget(tmpPushTarget);
		
		pdt.setPushId(resultPushData.getPushId());
		pdt.setRegDt(resultPushData.getRegDt());
		
		mv.addObject("pushDataTarget", pdt);
		
		logger.debug("### {}.pushInsertAtOnce() End ###", this.getClass().getName());

		return mv;
	}
	
	/** **********************************************************************
	 * push log status count
	 * URL: /asvc/push/pushLogStats.miaps
	 * 
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 * 
	 ************************************************************************/
	@RequestMapping("/asvc/push/pushLogStats.miaps")
	public ModelAndView pushLogStats(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Returns four push log counts as JSON strings, using the same filters and date-range
		// defaults as pushLogListView. A null or empty pageNum returns "0" for each count without
		// running a query.
		logger.debug("\n### {}.pushLogStats() Start ###", this.getClass().getName());
		
		Map<String,Object> params = new HashMap<String,Object>();
		
		String pageNum 			= request.getParameter("pageNum");
		String searchPageSize	= request.getParameter("searchPageSize");
		String searchLastResult = request.getParameter("searchLastResult");
		String searchDeviceRcvYn = request.getParameter("searchDeviceRcvYn");
		String searchAppRcvYn = request.getParameter("searchAppRcvYn");
		String searchKey 		= request.getParameter("searchKey");
		String searchValue	 	= request.getParameter("searchValue");
		
		params.put("pageNum", pageNum);
		params.put("searchPageSize" , searchPageSize);
		params.put("searchLastResult" , searchLastResult);
		params.put("searchDeviceRcvYn" , searchDeviceRcvYn);
		params.put("searchAppRcvYn" , searchAppRcvYn);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		
		// search period (date, hour, minute)
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");
		
		if(StringUtils.isBlank(startDt) || StringUtils.isBlank(endDt)){
			
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DATE, -5);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			startDt = sdf.format(startCal.getTime()); //default date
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
			startDate = startDt.replaceAll("-", "")
						+ startHh + startMm + "00";
		}
		
		if(StringUtils.isNotBlank(endDt)){
			endDate = endDt.replaceAll("-", "")
						+ endHh + endMm + "59";
			
		}
		
		params.put("startDt", startDate);
		params.put("endDt", endDate);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		if(pageNum == null || "".equals(pageNum)){
			
			mv.addObject("pushIdCnt", "0");
			mv.addObject("deviceIdCnt", "0");
			mv.addObject("lastResult200Cnt", "0");
			mv.addObject("lastResultNot200Cnt", "0");

		}else {

			List<CaseInsensitiveMap<String,Object>> pushLogStatsList = pushService.searchSelectListAdmincenterPushLogStats(params);

			logger.debug("   pushLogStatsList size : {} ", pushLogStatsList.size());

			// These defaults remain when the query does not return exactly four rows.
			String pushIdCnt = "0";
			String deviceIdCnt = "0";
			String lastResult200Cnt = "0";
			String lastResultNot200Cnt = "0";
	
			// rows: push count, device count, result 200 count, result not 200 count
			if(pushLogStatsList.size() == 4) {

				CaseInsensitiveMap<String,Object> pushIdCntMap = pushLogStatsList.get(0);
				CaseInsensitiveMap<String,Object> deviceIdCntMap = pushLogStatsList.get(1);
				CaseInsensitiveMap<String,Object> lastResult200CntMap = pushLogStatsList.get(2);
				CaseInsensitiveMap<String,Object> lastResultNot200CntMap = pushLogStatsList.get(3);

				// The map looks up keys case-insensitively, so a column named CNT or cnt both
				// match. String.valueOf(null) gives "null", which leaves the default "0" in place.
				String cnt0 = String.valueOf(pushIdCntMap.get("cnt"));
				if(!"null".equalsIgnoreCase(cnt0)) {
					pushIdCnt = cnt0;
				}
				String cnt1 = String.valueOf(deviceIdCntMap.get("cnt"));
				if(!"null".equalsIgnoreCase(cnt1)) {
					deviceIdCnt = cnt1;
				}
				String cnt2 = String.valueOf(lastResult200CntMap.get("cnt"));
				if(!"null".equalsIgnoreCase(cnt2)) {
					lastResult200Cnt = cnt2;
				}
				String cnt3 = String.valueOf(lastResultNot200CntMap.get("cnt"));
				if(!"null".equalsIgnoreCase(cnt3)) {
					lastResultNot200Cnt = cnt3;
				}
			}
						
			mv.addObject("pushIdCnt", pushIdCnt);
			mv.addObject("deviceIdCnt", deviceIdCnt);
			mv.addObject("lastResult200Cnt", lastResult200Cnt);
			mv.addObject("lastResultNot200Cnt", lastResultNot200Cnt);
		}

		logger.debug("### {}.pushLogStats() End ###", this.getClass().getName());

		return mv;
	}
	
	/***************************************************************************************
	 * pushLog_hisDetail - push data
	 * URL: /asvc/push/pushLog_hisDetail.miaps
	 *    
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ModelAndView
	 * @throws Exception
	 *    
	 */
	@RequestMapping("/asvc/push/pushLog_hisDetail.miaps")
	public ModelAndView pushLog_hisDetail(HttpServletRequest request, HttpServletResponse response
			, PushData pushData) throws Exception {
		// Loads a push data record from the history table and turns its targets, listed under the
		// keys "UG", "UN", "UD" and "DD", into four HTML row strings. Each string starts as one
		// "no result" row whose colspan matches its table's column count, and it is replaced as
		// soon as its list has an entry. Text values are HTML-escaped before insertion. When no
		// record is found, pushData is null and the four default rows are returned.
		logger.debug("\n### {}.pushLog_hisDetail() Start ###", this.getClass().getName());
		logger.debug("   PushId : {}", pushData.getPushId());

		pushData.set_his("_his");
		PushData pushDataDtl = pushService.getSelectAdmincenterPushData(pushData);
		
		StringBuilder trUG = new StringBuilder(); 
		trUG.append(new StringBuilder("<tr><td colspan=\"3\">").append(MessageUtil.getMessage("mink.text.noexist.result")).append("</td></tr>").toString());
		StringBuilder trUN = new StringBuilder(); 
		trUN.append(new StringBuilder("<tr><td colspan=\"2\">").append(MessageUtil.getMessage("mink.text.noexist.result")).append("</td></tr>").toString());
		StringBuilder trUD = new StringBuilder(); 
		trUD.append(new StringBuilder("<tr><td>").append(MessageUtil.getMessage("mink.text.noexist.result")).append("</td></tr>").toString());
		StringBuilder trDD = new StringBuilder(); 
		trDD.append(new StringBuilder("<tr><td colspan=\"2\">").append(MessageUtil.getMessage("mink.text.noexist.result")).append("</td></tr>").toString());
		
		if (pushDataDtl != null) {
			
			// Same "(i)" marker handling as pushDataDetail: the marker is stripped and reported as
			// imgUrlYn "Y".
			String imgUrl = pushDataDtl.getImgUrl();
			String imgUrlYn = "";
			if (StringUtils.isNotBlank(imgUrl)) {
				if (imgUrl.startsWith("(i)")) {
					imgUrl = imgUrl.substring(3);
					imgUrlYn = "Y";
				} else {
					imgUrlYn = "N";
				}
			}
			pushDataDtl.setImgUrl(imgUrl);
			pushDataDtl.setImgUrlYn(imgUrlYn);
			
			Map<String,Object> map = pushDataDtl.getPushTargetList();
				List<PushTarget> pushTargetListUG = (List<PushTarget>) map.get("UG");
				List<PushTarget> pushTargetListUN = (List<PushTarget>) map.get("UN");
				List<PushTarget> pushTargetListUD = (List<PushTarget>) map.get("UD");
				List<PushTarget> pushTargetListDD = (List<PushTarget>) map.get("DD");
				
				// Group-User - "<유저그룹명>"
				
				int i = 0;
				for(PushTarget UG : pushTargetListUG) {
					// The first entry discards the default "no result" row, and later entries
					// append to the new builder.
					if(i == 0){
						trUG = new StringBuilder(); 
					}
					String grpNm = UG.getGrpNm();
					String targetId = UG.getTargetId();
					String includeSubYn = UG.getIncludeSubYn();
					
					trUG.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(grpNm))
					.append("</td>")
					.append("<td>").append(StringEscapeUtils.escapeHtml4(targetId))
					.append("</td>")
					.append("<td>").append(StringEscapeUtils.escapeHtml4(includeSubYn))
					.append("</td>")
					.append("</tr>");
					i ++;
				}
				
				
				// User - "<유저명>(“<유저ID>”)"
				
				i = 0;
				for(PushTarget UN : pushTargetListUN) {
					
					if(i == 0){
						trUN = new StringBuilder(); 
					}
					
					String userNm = UN.getUserNm();
					String userId = UN.getUserId();
					String targetId = UN.getTargetId();
					// A user is shown as name(id) when a name exists and as the id alone
					// otherwise; name Alpha with id a1 gives "Alpha(a1)".
					String userNmInfo = userId;
					
					if(StringUtils.isNotBlank(userNm)){
						userNmInfo = userNm + "("+userId+")";
					}
					
					trUN.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(userNmInfo))
					.append("</td>")
					.append("<td>").append(StringEscapeUtils.escapeHtml4(targetId))
					.append("</td>")
					.append("</tr>");
					i ++;
				}
				
				// Device - UUID
				
				i = 0;
				for(PushTarget UD : pushTargetListUD) {
					
					if(i == 0){
						trUD = new StringBuilder(); 
					}
					
					String targetId = UD.getTargetId();
					
					trUD.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(targetId))
					.append("</td>")
					.append("</tr>");
					i ++;
				}
				
				// Device-Device - "<유저명>(“<유저ID>”)"
				
				i = 0; 
				for(PushTarget DD : pushTargetListDD) {
					
					if(i == 0){
						trDD = new StringBuilder(); 
					}
					
					String userNm = DD.getUserNm();
					String userId = DD.getUserId();
					String targetId = DD.getTargetId();
					// Same name(id) rule as the "UN" rows.
					String userNmInfo = userId;
					
					if(StringUtils.isNotBlank(userNm)){
						userNmInfo = userNm + "("+userId+")";
					}
					
					trDD.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(userNmInfo))
					.append("</td>")
					.append("<td>").append(StringEscapeUtils.escapeHtml4(targetId))
					.append("</td>")
					.append("</tr>");
					
					i ++;
				}
		}
		
		// The row strings are returned as finished HTML for the page to insert.
		ModelAndView mv = new ModelAndView("jsonReport"); 
		mv.addObject("pushData", pushDataDtl); 
		mv.addObject("trUG", trUG.toString()); 
		mv.addObject("trUN", trUN.toString()); 
		mv.addObject("trUD", trUD.toString()); 
		mv.addObject("trDD", trDD.toString()); 
		
		logger.debug("### {}.pushLog_hisDetail() End ###", this.getClass().getName());
		return mv;
	}
}
