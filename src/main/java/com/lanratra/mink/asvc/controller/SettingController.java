/*
 * Serves the admin settings pages and their AJAX calls: paged list screens and create, read,
 * update and delete handlers for code groups and code details, a view and cleanup of the temporary
 * download directory, and the push type of the loaded license. The list handlers copy pageNum,
 * searchKey and searchValue into one map. They ask SettingService for a count, store it in the
 * map, pass the map through PageUtil.setPageParams and then run the list query with it. The same
 * map goes back to the page as "search". The two temp-file handlers work out the directory from
 * configuration in the same way, so they always look at the same place.
 */
package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.CodeDetail;
import com.lanratra.mink.asvc.dto.CodeGroup;
import com.lanratra.mink.asvc.service.SettingService;
import com.lanratra.mink.asvc.util.PageUtil;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.license4.MiapsLicense;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 *
 * Setting 설정에 대한 컨트롤러
 *
 */
@Controller
public class SettingController extends MultiActionController{
	
	/**
	 * Built from getClass(), so a subclass logs under its own name rather than under
	 * SettingController.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Injected by bean name. Every code-group and code-detail handler below hands its work to this
	 * service and only turns the result into model entries.
	 */
	@Resource(name = "admincenter.settingService")
	private SettingService settingService;
	@Resource(name = "admincenter.objectMapper")
	private ObjectMapper objectMapper;

	public SettingService getSettingService() {
		return settingService;
	}

	public void setSettingService(SettingService settingService) {
		this.settingService = settingService;
	}

	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}
	
	/**
	 * Returns only the settings page view name. No model data is added, so the page must load what
	 * it needs itself.
	 */
	@RequestMapping("/asvc/setting/settingView.miaps")
	public ModelAndView settingView(HttpServletRequest request, HttpServletResponse response) throws Exception{
		logger.debug("\n### {}.settingView() Start ###", this.getClass().getName());
		
		ModelAndView mv = new ModelAndView("asvc/setting/settingView");
		
		logger.debug("### {}.settingView() End ###", this.getClass().getName());				
		return mv;
	}

	/**
	 * 코드그룹 리스트 화면
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeGroupListView.miaps")
	public ModelAndView settingCodeGroupListView(HttpServletRequest request, HttpServletResponse response) throws Exception{
		logger.debug("\n### {}.settingCodeGroupListView() Start ###", this.getClass().getName());
		
		ModelAndView mv = new ModelAndView("asvc/setting/settingCodeView");
		
		// Request parameters go in unchanged, so a missing parameter is stored as null. The map
		// doubles as query input and as the search state echoed back to the page.
		Map<String, Object> params = new HashMap<String, Object>();
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);

		// The total is fetched and put in the map before PageUtil.setPageParams runs, so that call
		// sees "count". The list query then gets whatever paging values it added.
		int count = settingService.selectCodeGroupListCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);

		PageUtil.setPageParams(params);
		List<CodeGroup> cdGrpList = settingService.selectCodeGroupList(params);
		// The null check only guards the debug log. A null list is still placed in the model as
		// is.
		if(cdGrpList != null){
			logger.debug("   cdGrpList size : {} ", cdGrpList.size());
		}
		//코드상세 등록 시 코드그룹 항목 박스
		List<CodeGroup> cdGrpSelBox = settingService.selectCodeGroupListUseSelectBox();
		
		// The select-box list is fetched with no paging or search, so the dropdown always offers
		// every group it returns, whatever page is shown.
		mv.addObject("cdGrpSelBox", cdGrpSelBox);
		// The returned map holds the raw search fields, the count and any paging keys, so the view
		// can redraw both the search form and the pager.
		mv.addObject("search", params);
		mv.addObject("cdGrpList", cdGrpList);
		
		logger.debug("### {}.settingCodeGroupListView() End ###", this.getClass().getName());
		return mv;
	}
	
	/**
	 * 코드그룹 상세내용 리턴
	 * @param request
	 * @param response
	 * @param codeGrp
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeGroup.miaps")
	public ModelAndView settingCodeGroup(HttpServletRequest request, HttpServletResponse response, CodeGroup codeGrp) throws Exception{
		logger.debug("\n### {}.settingCodeGroupDetail() Start ###", this.getClass().getName());
		
		logger.debug("   cdGrpId : {}", codeGrp.getCdGrpId());
		// Only cdGrpId from the bound CodeGroup is used as the lookup key. Any other bound fields
		// are ignored.
		CodeGroup codeGroup = settingService.selectCodeGroup(codeGrp.getCdGrpId());
		
		// "jsonReport" is the shared view name for every AJAX handler in this class. Each one
		// differs only in the model entries it adds.
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("codeGroup", codeGroup);
		
		logger.debug("### {}.settingCodeGroupDetail() End ###", this.getClass().getName());
		return mv;
	}
	
	/**
	 * 코드그룹 등록
	 * @param request
	 * @param response
	 * @param codeGroup
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeGroupInsert.miaps")
	public ModelAndView settingCodeGroupInsert(HttpServletRequest request, HttpServletResponse response, CodeGroup codeGroup) throws Exception{
		logger.debug("\n### {}.settingCodeGroupInsert() Start ###", this.getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);

		// Starts at 1 and drops to 0 only when insertCodeGroup throws. The exception is logged by
		// its message only and not rethrown, so the caller still gets a "msg" entry for either
		// outcome.
		int resultCnt = 1;
		try{
			settingService.insertCodeGroup(codeGroup);
		}catch(Exception e){
			logger.error(e.getMessage());
			resultCnt = 0;
		}
		
		ModelAndView mv = new ModelAndView("jsonReport");
		// The second argument tells MinkUtil.getResultMsg which action ran. Inserts pass "C",
		// updates "U" and deletes "D".
		mv.addObject("msg", MinkUtil.getResultMsg(resultCnt, "C"));
		// The same object handed to insertCodeGroup is echoed back, together with the caller's
		// search state, so the client can refresh its list in place.
		mv.addObject("codeGroup", codeGroup);
		mv.addObject("search", params);
		
		logger.debug("### {}.settingCodeGroupInsert() End ###", this.getClass().getName());
		return mv;
	}
	
	/**
	 * 코드그룹 수정
	 * @param request
	 * @param response
	 * @param codeGroup
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeGroupUpdate.miaps")
	public ModelAndView settingCodeGroupUpdate(HttpServletRequest request, HttpServletResponse response, CodeGroup codeGroup) throws Exception{
		logger.debug("\n### {}.settingCodeGroupUpdate() Start ###", this.getClass().getName());
		Map<String, Object> params = new HashMap<String, Object>();

		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		// Unlike the group insert, this call is not wrapped in try/catch, so a service exception
		// leaves the handler. The returned count goes straight into the message lookup.
		int resultCnt = settingService.updateCodeGroup(codeGroup);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(resultCnt, "U"));
		mv.addObject("codeGroup", codeGroup);
		mv.addObject("search", params);
		
		logger.debug("### {}.settingCodeGroupUpdate() End ###", this.getClass().getName());
		return mv;
	}
	
	/**
	 * 코드그룹 삭제
	 * @param request
	 * @param response
	 * @param codeGroup
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeGroupDelete.miaps")
	public ModelAndView settingCodeGroupDelete(HttpServletRequest request, HttpServletResponse response, CodeGroup codeGroup) throws Exception{
		logger.debug("\n### {}.settingCodeGroupDelete() Start ###", this.getClass().getName());
		
		// Calling length assumes getCdGrpIds() returns an array. A null there throws before the
		// delete runs.
		logger.debug("   cdGrpIds : {}", codeGroup.getCdGrpIds().length);
		// The whole bound object, carrying the id array, is passed on. The service's returned
		// count picks the delete message.
		int resultCnt = settingService.deleteCodeGroup(codeGroup);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(resultCnt, "D"));
		
		logger.debug("### {}.settingCodeGroupDelete() End ###", this.getClass().getName());
		return mv;
	}
	
	/**
	 * 코드상세 리스트 화면
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeDetailListView.miaps")
	public ModelAndView settingCodeDetailListView(HttpServletRequest request, HttpServletResponse response) throws Exception{
		logger.debug("\n### {}.settingCodeDetailListView() Start ###", this.getClass().getName());
		
		// Follows the same count, page, then list order as the group list. This screen adds no
		// cdGrpId filter, unlike the JSON variant below.
		ModelAndView mv = new ModelAndView("asvc/setting/settingCodeDetailView");
		Map<String, Object> params = new HashMap<String, Object>();
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);

		int count = settingService.selectCodeDetailListCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		PageUtil.setPageParams(params);
		List<CodeDetail> cdDtlList = settingService.selectCodeDetailList(params);
		if(cdDtlList != null){
			logger.debug("   cdDtlList size : {} ", cdDtlList.size());
		}
		//코드상세 등록 시 코드그룹 항목 박스
		List<CodeGroup> cdGrpSelBox = settingService.selectCodeGroupListUseSelectBox();
		
		mv.addObject("search", params);
		mv.addObject("cdDtlList", cdDtlList);
		mv.addObject("cdGrpSelBox", cdGrpSelBox);
		
		logger.debug("### {}.settingCodeDetailView() End ###", this.getClass().getName());
		return mv;
	}
	/**
	 * 코드상세 리스트 JSON
	 * @param request
	 * @param response
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeDetailListViewJSON.miaps")
	public ModelAndView settingCodeDetailListViewJSON(HttpServletRequest request, HttpServletResponse response) throws Exception{
		logger.debug("\n### {}.settingCodeDetailListView() Start ###", this.getClass().getName());
		
		ModelAndView mv = new ModelAndView("jsonReport");
		Map<String, Object> params = new HashMap<String, Object>();
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		// Adding cdGrpId lets the count and list be narrowed to one group. When the parameter is
		// absent, the map holds null under that key.
		String cdGrpId = request.getParameter("cdGrpId");
		
		params.put("cdGrpId", cdGrpId);
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);

		// The count uses the same map as the list, cdGrpId included, so the pager total matches
		// the filtered rows.
		int count = settingService.selectCodeDetailListCount(params);
		params.put("count", count);
		logger.debug("   count : {} ", count);
		
		PageUtil.setPageParams(params);
		List<CodeDetail> cdDtlList = settingService.selectCodeDetailList(params);
		if(cdDtlList != null){
			logger.debug("   cdDtlList size : {} ", cdDtlList.size());
		}
		//코드상세 등록 시 코드그룹 항목 박스
		List<CodeGroup> cdGrpSelBox = settingService.selectCodeGroupListUseSelectBox();
		
		mv.addObject("search", params);
		mv.addObject("cdDtlList", cdDtlList);
		mv.addObject("cdGrpSelBox", cdGrpSelBox);
		
		logger.debug("### {}.settingCodeDetailView() End ###", this.getClass().getName());
		return mv;
	}
	
	/**
	 * 코드상세 상세내용 리턴
	 * @param request
	 * @param response
	 * @param code
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeDetailContents.miaps")
	public ModelAndView settingCodeDetailContents(HttpServletRequest request, HttpServletResponse response, CodeDetail code) throws Exception{
		logger.debug("\n### {}.settingCodeDetailContents() Start ###", this.getClass().getName());
		
		logger.debug(" codeDetail : {}", code);
		// Here the whole bound CodeDetail is the lookup argument, whereas the group lookup passes
		// only its id.
		CodeDetail codeDetail = settingService.selectCodeDetailContents(code);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("codeDetail", codeDetail);
		
		logger.debug("### {}.settingCodeDetailContents() End ###", this.getClass().getName());
		return mv;
	}
	
	/**
	 * 코드상세 등록
	 * @param request
	 * @param response
	 * @param codeDetail
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeDetailInsert.miaps")
	public ModelAndView settingCodeDetailInsert(HttpServletRequest request, HttpServletResponse response, CodeDetail codeDetail) throws Exception{
		logger.debug("\n### {}.settingCodeDetailInsert() Start ###", this.getClass().getName());
		
		Map<String, Object> params = new HashMap<String, Object>();
		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);

		// insertCodeDetail returns an Object, not a count, and this call has no try/catch, so a
		// thrown exception leaves the handler.
		Object obj = settingService.insertCodeDetail(codeDetail);
		ModelAndView mv = new ModelAndView("jsonReport");
		// A null result maps to 0 and any non-null result to 1. A returned key such as "K1"
		// therefore yields the "C" message for a result of 1.
		mv.addObject("msg", MinkUtil.getResultMsg(obj == null? 0:1, "C"));
		mv.addObject("codeDetail", codeDetail);
		mv.addObject("search", params);
		
		logger.debug("### {}.settingCodeDetailInsert() End ###", this.getClass().getName());
		return mv;
	}
	
	/**
	 * 코드상세 수정
	 * @param request
	 * @param response
	 * @param codeDetail
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeDetailUpdate.miaps")
	public ModelAndView settingCodeDetailUpdate(HttpServletRequest request, HttpServletResponse response, CodeDetail codeDetail) throws Exception{
		logger.debug("\n### {}.settingCodeDetailInsert() Start ###", this.getClass().getName());
		Map<String, Object> params = new HashMap<String, Object>();

		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		// As with groups, the update count is passed to the message lookup without any exception
		// handling here.
		int resultCnt = settingService.updateCodeDetail(codeDetail);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(resultCnt, "U"));
		mv.addObject("codeDetail", codeDetail);
		mv.addObject("search", params);
		
		logger.debug("### {}.settingCodeDetailInsert() End ###", this.getClass().getName());
		return mv;
	}
	
	/**
	 * 코드상세 삭제
	 * @param request
	 * @param response
	 * @param codeDetail
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingCodeDetailDelete.miaps")
	public ModelAndView settingCodeDetailDelete(HttpServletRequest request, HttpServletResponse response, CodeDetail codeDetail) throws Exception{
		logger.debug("\n### {}.settingCodeDetailDelete() Start ###", this.getClass().getName());
		
		// Same rule as the group delete: getCdGrpIds' counterpart here, getCdDtlIds(), must return
		// an array, or the length call throws before the delete runs.
		logger.debug("   cdDtlIds : {}", codeDetail.getCdDtlIds().length);
		int resultCnt = settingService.deleteCodeDetail(codeDetail);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(resultCnt, "D"));
		
		logger.debug("### {}.settingCodeDetailDelete() End ###", this.getClass().getName());
		return mv;
	}
	
	
	
	@RequestMapping("/asvc/setting/settingTempDownloadFilesInfo.miaps")
	public ModelAndView settingTempDownloadFilesInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
		logger.debug("\n### {}.settingTempDownloadFilesInfo() Start ###", this.getClass().getName());
		
		ModelAndView mv = new ModelAndView("jsonReport");
		
		// Resolved the same way in settingDeleteTempDownloadFiles, so the info view and the delete
		// action always refer to one directory.
		String fileDir = MinkConfig.getConfig().get("miaps.temp.download.file.path");
		if(fileDir == null || "[default]".equals(fileDir))   //[default]를 지정할 경우 설치 디렉토리 + "/DownloadTempFiles" 디렉토리로 지정 된다. 
			fileDir = MinkContextParam.MINK_HOME + File.separator + "DownloadTempFiles";
		try{
			// The path goes into the model before any file access, so the client still receives it
			// if a later step fails.
			mv.addObject("tmpFilePath", fileDir);
			File dir = new File(fileDir);
			// A missing directory is created here, so a fresh install reports zero files rather
			// than failing. mkdir creates only the last path element.
			if(!dir.exists()) 
				dir.mkdir();
			// Lists only the top level. Subdirectories appear as entries, and File.length is
			// unspecified for directories.
			File[] files = new File(fileDir).listFiles();
			mv.addObject("tmp_file_cnt", files.length);
			List<String> fileList = new ArrayList<String>();
			long totalSize = 0;
			// Sums sizes in bytes over the listed entries. For example, files of 100 and 250 bytes
			// give a total of 350 and a count of 2.
			for(int i = 0; i < files.length; i++){
				fileList.add(files[i].getName());
				totalSize += files[i].length();				
			}
			mv.addObject("tmp_file_list", fileList);
			mv.addObject("tmp_file_totalsize", totalSize);			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		logger.debug("### {}.settingTempDownloadFilesInfo() End ###", this.getClass().getName());
		return mv;
	}
	
	@RequestMapping("/asvc/setting/settingDeleteTempDownloadFiles.miaps")
	public ModelAndView settingDeleteTempDownloadFiles(HttpServletRequest request, HttpServletResponse response) throws Exception{
		logger.debug("\n### {}.settingDeleteTempDownloadFiles() Start ###", this.getClass().getName());
		
		ModelAndView mv = new ModelAndView("jsonReport");
		
		String fileDir = MinkConfig.getConfig().get("miaps.temp.download.file.path");
		if(fileDir == null || "[default]".equals(fileDir)) //[default]를 지정할 경우 설치 디렉토리 + "/DownloadTempFiles" 디렉토리로 지정 된다. 
			fileDir = MinkContextParam.MINK_HOME + File.separator + "DownloadTempFiles";
		try{
			File dir = new File(fileDir);
			// Unlike the info handler, a missing directory is not created. The reply carries a
			// message with the path in parentheses, and no delete runs.
			if(!dir.exists()){
				mv.addObject("msg",MessageUtil.getMessage("mink.alert.noexist.dir")+"("+fileDir+")");
				return mv;
			}else{
				// Only top-level entries are tried. Files inside subdirectories are never reached.
				File[] files = new File(fileDir).listFiles();
				int deletedCnt = 0;
				for(int i = 0; i < files.length; i++){
					// Only successful deletes are counted. A non-empty subdirectory stays in place,
					// because File.delete removes only files and empty directories.
					if(files[i].delete()) deletedCnt++;
				}
				// The number shown is the count of entries actually deleted. It is
				// put in front of the message text, so 3 entries give "3" followed by the text.
				mv.addObject("msg",deletedCnt+MessageUtil.getMessage("mink.alert.delete.tmpfile"));
			}	
		}catch(Exception e){
			// A failure here is printed and swallowed. The view then goes back without a "msg"
			// entry if the failure came before the message was set.
			e.printStackTrace();
		}
		
		logger.debug("### {}.settingDeleteTempDownloadFiles() End ###", this.getClass().getName());
		return mv;
	}
	
	
	/**
	 * 라이센스의 Push 버전 정보를 알려준다.
	 * 
	 * 
	 * @param request
	 * @param response
	 * 
	 * @return Push 버전 정보 JSON
	 * 
	 * @throws Exception
	 */
	@RequestMapping("/asvc/setting/settingPushLicense.miaps")
	public ModelAndView settingPushLicense(HttpServletRequest request, HttpServletResponse response) throws Exception{
		logger.debug("\n### {}.settingPushLicense() Start ###", this.getClass().getName());
		
		ModelAndView mv = new ModelAndView("jsonReport");
		
		// The license is read from a static context field typed as Object and cast below. A null
		// field leaves ml null and the type at BASIC.
		Object obj = MinkContextParam.MIAPS_LICENSE;
		MiapsLicense ml = null;
		if(obj != null){
			ml = (MiapsLicense) obj;
		}
		String pushType = "BASIC";
		// Only the exact lowercase value "premium" gives PREMIUM. Any other value, such as
		// "Premium" or null, gives BASIC.
		if(ml != null && "premium".equals(ml.getPushType())){
			pushType = "PREMIUM";
		}
		
		mv.addObject("pushType", pushType);
		
		logger.debug("### {}.settingPushLicense() End ###", this.getClass().getName());
		return mv;
	}
	
}
