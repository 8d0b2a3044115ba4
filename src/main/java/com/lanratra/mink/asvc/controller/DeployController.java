/*
 * Serves the local deploy console's HTTP actions. It authenticates against a remote server,
 * compares the remote file lists with a local directory, pushes or pulls selected files, triggers
 * remote resource updates, fetches the resulting zip and stores deploy settings. The file-moving
 * actions first pass checkLocalCall, which accepts only loopback remote addresses, and most then
 * call accessConfirm for the auth key that DeployService sends with each remote call. Remote
 * requests share one query shape, url?app=<project>&cmd=<auth|getfile>&file=<name>. Results return
 * as a msg or data entry in the jsonReport view or in a deploy JSP view.
 */
package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.Deploy;
import com.lanratra.mink.asvc.service.DeployService;
import com.lanratra.mink.commons.httpclient.MinkPoolableHttpClient;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * 배포를 관리한다. 원격 서버와의 파일 업로드, 다운로드, 파일 비교를 수행하고 디바이스 로그 화면을 제공한다.
 * 
 */
@Controller
public class DeployController extends MultiActionController {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/** objectMapper */
	@Resource(name = "admincenter.objectMapper")
	private ObjectMapper objectMapper;

	/** deployService */
	@Resource(name = "admincenter.deployService")
	private DeployService deployService;

	/** 지정된 로컬 IP만 접근을 허용한다. */
	private String[] ACCESS_IP = { "localhost", "127.0.0.1", "0:0:0:0:0:0:0:1" };

	/**
	 * 사용자의 IP를 확인한다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return boolean
	 */
	private boolean checkLocalCall(HttpServletRequest request, HttpServletResponse response) {
		boolean bArrowDelopy = false;
		// Each header is tried only while the previous value was null, empty or the literal
		// "unknown", and the chain ends at getRemoteAddr(). Each value is written to the debug
		// log.
		String ip = request.getHeader("X-Forwarded-For");
		logger.debug("Header(X-Forwarded-For) : " + ip);
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
			logger.debug("Header(Proxy-Client-IP) : " + ip);
		}

		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
			logger.debug("Header(WL-Proxy-Client-IP) : " + ip);
		}

		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("HTTP_CLIENT_IP");
			logger.debug("Header(HTTP_CLIENT_IP) : " + ip);
		}

		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("HTTP_X_FORWARDED_FOR");
			logger.debug("Header(HTTP_X_FORWARDED_FOR) : " + ip);
		}

		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
			logger.debug("getRemoteAddr() : " + ip);
		}

		for (String arrowIP : ACCESS_IP) {
			if (arrowIP.equals(request.getRemoteAddr())) {
				bArrowDelopy = true;
				break;
			}
		}
		return bArrowDelopy;
	}

	/**
	 * 배포를 위한 사용자 인증을 수행한다. 인증 성공시 획득한 인증키를 반환한다.
	 * 
	 * @param dto
	 *            Deploy
	 * @return Map<String, String>
	 * @throws Exception
	 */
	private Map<String, String> accessConfirm(Deploy dto) throws Exception {
		// The result always carries RES ("ERROR" or "SUCCESS") and MSG. On success MSG is the auth
		// key, which callers pass on to every later remote call in the same request.
		Map<String, String> resMap = new HashMap<String, String>();
		String url = dto.getUrl();
		String projectPath = dto.getProjectPath();
		String id = dto.getAccessId();
		String pw = dto.getAccessPw();

		// All four values must be non-null and non-empty. Otherwise the method returns an error
		// without contacting the remote server.
		if (url == null || "".equals(url) || projectPath == null || "".equals(projectPath) || id == null || "".equals(id) || pw == null || "".equals(pw)) {
			resMap.put("RES", "ERROR");
			resMap.put("MSG", MessageUtil.getMessage("mink.alert.empty.idpw"));
			return resMap;
		}

		// For projectPath "app" this builds "<url>?app=app&cmd=auth&file=", the same query shape
		// later used with cmd=getfile.
		StringBuffer authUrl = new StringBuffer();
		authUrl.append(url);
		authUrl.append("?app=").append(projectPath).append("&cmd=auth&file=");

		try {
			String miapsAuthKey = deployService.authRemoteServer(authUrl.toString(), id, pw);
			// The service signals rejection either by null or by the literal string "ERROR". Any
			// other value is taken as the key.
			if (miapsAuthKey == null || "ERROR".equals(miapsAuthKey)) {
				resMap.put("RES", "ERROR");
				resMap.put("MSG", MessageUtil.getMessage("mink.alert.failed.deployauth"));
				return resMap;
			} else {
				resMap.put("RES", "SUCCESS");
				resMap.put("MSG", miapsAuthKey);
			}
		} catch (Exception e) {
			// An exception from the remote auth call becomes an ERROR result carrying the
			// exception message, so callers only need to check RES.
			e.printStackTrace();
			resMap.put("RES", "ERROR");
			resMap.put("MSG", e.getMessage());
		}
		return resMap;
	}

	/**
	 * 접근정보를 확인한다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param dto
	 *            Deploy
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/deploy/accessConfirmView.miaps")
	public ModelAndView accessConfirmView(HttpServletRequest request, HttpServletResponse response, Deploy dto) throws Exception {

		logger.debug("\n### {}.accessConfirmView() Start ###", this.getClass().getName());

		// This action only reports whether authentication works. The obtained key is not placed in
		// the model.
		ModelAndView mv = new ModelAndView("jsonReport");

		if (!checkLocalCall(request, response)) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.denied.nolocalserver"));
			return mv;
		}

		Map<String, String> resMap = accessConfirm(dto);

		if ("ERROR".equals(resMap.get("RES"))) {
			mv.addObject("msg", resMap.get("MSG"));
		} else {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.succeeded"));
		}

		logger.debug("### {}.accessConfirmView() End ###", this.getClass().getName());

		return mv;
	}

	/**
	 * 원격 서버의 파일목록을 조회하여 로컬 파일목록과 비교 후 업로드할 파일목록을 반환한다. 사용자 콘솔 JSP에서 처리결과를
	 * 사용자에게 보여준다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param dto
	 *            Deploy
	 * @return ModelAndView
	 */
	@RequestMapping(value = "/asvc/deploy/fileDiffView.miaps")
	public ModelAndView fileDiffView(HttpServletRequest request, HttpServletResponse response, Deploy dto) throws Exception {

		logger.debug("\n### {}.fileDiffView() Start ###", this.getClass().getName());

		ModelAndView mv = null;

		// Unlike the JSON actions, a rejected caller here gets the deploy error JSP page.
		if (!checkLocalCall(request, response)) {
			mv = new ModelAndView("asvc/deploy/deployErrorView");
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.denied.nolocalserver"));
			return mv;
		}
		String url = dto.getUrl();
		String projectPath = dto.getProjectPath();
		String localPath = dto.getLocalPath();

		// Without a URL the plain comparison page is returned with no diffList, so the page can be
		// opened before a server is chosen.
		if (url == null || "".equals(url)) {
			mv = new ModelAndView("asvc/deploy/fileDiffView");
			return mv;
		}

		Map<String, String> resMap = accessConfirm(dto);

		if ("ERROR".equals(resMap.get("RES"))) {
			mv = new ModelAndView("jsonReport");
			mv.addObject("msg", resMap.get("MSG"));
			return mv;
		}

		// From here on, every getfile request carries this key.
		String miapsAuthKey = resMap.get("MSG");

		StringBuffer downUrl = null;

		List<Map<String, String>> list = null;
		boolean newCompareMode = true;

		String fdvInf = ""; // filediffview.tmez
		downUrl = new StringBuffer();
		// Only the first path segment is used as the app name. For example, "app/sub" becomes
		// "app" for every download below.
		if (projectPath.contains("/")) {
			projectPath = projectPath.substring(0, projectPath.indexOf("/"));
		}
		downUrl.append(url).append("?app=").append(projectPath).append("&cmd=getfile&file=filediffview.tmez");
		fdvInf = deployService.getRemoteServerFile(downUrl.toString(), miapsAuthKey);
		// An empty filediffview.tmez makes the remote server build it through
		// MakeFileDiffView.jsp, and the file is fetched once more. If that build fails or the file
		// is still empty, the legacy comparison is used.
		if (StringUtils.isEmpty(fdvInf)) {
			// MakeFileDiffView.jsp 실행하여 강제로 생성
			dto.setServletName("/MakeFileDiffView.jsp");
			boolean bSuccess = deployService.manualMakeFileDiffView(dto);
			if (bSuccess) {
				fdvInf = deployService.getRemoteServerFile(downUrl.toString(), miapsAuthKey);
				if (StringUtils.isEmpty(fdvInf)) {
					newCompareMode = false;
				}
			} else {
				newCompareMode = false;
			}
		}
		// The mode is recorded on the service before any compareFiles call in this request.
		deployService.setNewCompareMode(newCompareMode);

		// The new mode compares against filediffview.tmez plus upload.inf. The legacy mode uses
		// resource.inf, or the workgroup inf files, in its place.
		if (newCompareMode) {
			// 최신 비교방식
			// upload.inf 만 읽어옴
			downUrl = new StringBuffer();
			downUrl.append(url).append("?app=").append(projectPath).append("&cmd=getfile&file=upload.inf");
			String uploadInf = deployService.getRemoteServerFile(downUrl.toString(), miapsAuthKey);

			// 로컬 파일목록 조회 후 비교 리스트 반환
			List<String> localFileList = deployService.getLocalServerFileList(localPath);
			list = deployService.compareFiles(localFileList, fdvInf, uploadInf, dto);

		} else {
			// 기존 비교방식
			String updateResourceMode = MinkConfig.getConfig().get("webapp.update.resource.mode", "default");
			if ("default".equalsIgnoreCase(updateResourceMode)) {
				// 서버의 resource.inf 읽어옴
				downUrl = new StringBuffer();
				downUrl.append(url).append("?app=").append(projectPath).append("&cmd=getfile&file=resource.inf");
				String resourceInf = deployService.getRemoteServerFile(downUrl.toString(), miapsAuthKey);

				// 서버의 upload.inf 읽어옴
				downUrl = new StringBuffer();
				downUrl.append(url).append("?app=").append(projectPath).append("&cmd=getfile&file=upload.inf");
				String uploadInf = deployService.getRemoteServerFile(downUrl.toString(), miapsAuthKey);

				// 로컬 파일목록 조회 후 비교 리스트 반환
				List<String> localFileList = deployService.getLocalServerFileList(localPath);
				list = deployService.compareFiles(localFileList, resourceInf, uploadInf, dto);
			} else if ("workgroup".equalsIgnoreCase(updateResourceMode)) {

				// 워크그룹 설정 읽어옴
				Map<String, String> wgMap = getUpdateResourceProperties();
				if (wgMap == null) {
					final String msg = "miaps.hybrid.res.workgroup.properties is not exists.";
					logger.error(msg);
					mv = new ModelAndView("jsonReport");
					mv.addObject("msg", msg);
					return mv;
				}
				// 서버의 upload.inf 읽어옴
				downUrl = new StringBuffer();
				downUrl.append(url).append("?app=").append(projectPath).append("&cmd=getfile&file=upload.inf");
				String uploadInf = deployService.getRemoteServerFile(downUrl.toString(), miapsAuthKey);

				// 로컬 파일목록 조회
				List<String> localFileList = deployService.getLocalServerFileList(localPath);

				// 워크그룹별 inf 읽어서 합침 (첫 파일 이후는 헤더 제외)
				String wgHead = wgMap.get("wg_head");
				// Each comma-separated body entry is appended to wg_head to form a file name. For
				// example, wg_head "wg_" and wg_body "a,b" fetch wg_a.inf and then wg_b.inf.
				String[] wgBody = wgMap.get("wg_body").split(",");
				String wgName = "";
				int wgLength = wgBody.length;
				String wgInf = null;
				for (int i = 0; i < wgLength; i++) {
					wgName = wgHead + wgBody[i];
					downUrl = new StringBuffer();
					downUrl.append(url).append("?app=").append(projectPath).append("&cmd=getfile&file=").append(wgName).append(".inf");
					String _tmpInf = deployService.getRemoteServerFile(downUrl.toString(), miapsAuthKey);
					// The first workgroup file is kept whole. Each later one is appended from the
					// offset given by getFirstIndexCRLF, which drops its header line, so the
					// merged text has a single header.
					if (wgInf == null) {
						wgInf = _tmpInf;
					} else {
						int idxFileEnd = getFirstIndexCRLF(_tmpInf);
						wgInf += _tmpInf.substring(idxFileEnd);
					}
				}

				downUrl = new StringBuffer();
				downUrl.append(url).append("?app=").append(projectPath).append("&cmd=getfile&file=resource.inf");
				String _tmpInf = deployService.getRemoteServerFile(downUrl.toString(), miapsAuthKey);

				// resource.inf is appended last, with its header stripped the same way as the
				// workgroup files.
				int idxFileEnd = getFirstIndexCRLF(_tmpInf);

				wgInf += _tmpInf.substring(idxFileEnd);

				list = deployService.compareFiles(localFileList, wgInf, uploadInf, dto);
			}
		}

		String json = dto.getJson();

		// The dto's json flag chooses between raw JSON output and the rendered comparison page.
		// Both receive the same diffList.
		if ("true".equals(json)) {
			mv = new ModelAndView("jsonReport");
		} else {
			mv = new ModelAndView("asvc/deploy/fileDiffView");
		}
		mv.addObject("diffList", list);

		logger.debug("### {}.fileDiffView() End ###", this.getClass().getName());

		return mv;
	}

	/**
	 * File Diff 정보에서 선택된 파일을 원격 서버로 업로드한다. 사용자 콘솔 JSP에서 처리결과를 사용자에게 보여준다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param dto
	 *            Deploy
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/deploy/fileUploadView.miaps")
	public ModelAndView fileUploadView(HttpServletRequest request, HttpServletResponse response, Deploy dto) throws Exception {

		logger.debug("\n### {}.fileUploadView() Start ###", this.getClass().getName());

		ModelAndView mv = new ModelAndView("jsonReport");

		if (!checkLocalCall(request, response)) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.denied.nolocalserver"));
			return mv;
		}

		logger.debug("chkFiles:" + dto.getChkFiles().toString());
		// 업로드할 서버의 개수
		int serverCnt = 0;

		try {
			// A missing or non-numeric server count stops the upload before any server is
			// contacted.
			serverCnt = Integer.parseInt(dto.getServerCnt());
		} catch (NumberFormatException e) {
			logger.error(e.getMessage());
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.noexist.servervalue"));
			return mv;
		}

		// tmpDto is the same object as dto, so setting the URL at i == 1 overwrites dto's URL for
		// the second pass.
		Deploy tmpDto = dto;
		String projectPath = "";

		// Holds the upload result per server by index. The messages below treat 0 as success and a
		// negative value as failure.
		int[] resStr = new int[2];
		// 서버 개수 만큼 반복
		for (int i = 0; i < serverCnt; i++) {

			// 업로드할 서버 주소
			if (i == 1) {
				tmpDto.setUrl(dto.getUrl2());
			}
			projectPath = tmpDto.getProjectPath();

			// The check runs per server, so with two servers a missing second URL is reported as
			// server (2) after server 1 has already been uploaded.
			if (tmpDto.getUrl() == null || "".equals(tmpDto.getUrl()) || projectPath == null || "".equals(projectPath)) {
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.server") + "(" + (i + 1) + ") : " + MessageUtil.getMessage("mink.alert.nopath.check.serverurl"));
				return mv;
			}

			// Each server is authenticated separately, because a key obtained from one server is
			// only sent to that same server.
			Map<String, String> resMap = accessConfirm(tmpDto);

			if ("ERROR".equals(resMap.get("RES"))) {
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.server") + "(" + (i + 1) + ") : " + resMap.get("MSG"));
				return mv;
			}
			String miapsAuthKey = resMap.get("MSG");

			int res = deployService.fileUpload(tmpDto, miapsAuthKey);
			resStr[i] = res;
		}

		// With serverCnt 2 and results {0, -1}, the message reports server 1 succeeded and server
		// 2 failed. A serverCnt of 0 adds no message.
		if (serverCnt == 1) {
			if (resStr[0] == 0) {
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.complete"));
			} else {
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.failed.upload.check.serverlog"));
			}
		} else if (serverCnt == 2) {
			if (resStr[0] == 0 && resStr[1] == 0) {
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.success.upload.servers.both"));
			} else if (resStr[0] == 0 && resStr[1] < 0) {
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.success.server1.failed.server2"));
			} else if (resStr[0] < 0 && resStr[1] == 0) {
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.success.server2.failed.server1"));
			} else if (resStr[0] < 0 && resStr[1] < 0) {
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.upload.to.failed.servers.both"));
			}
		}

		logger.debug("### {}.fileUploadView() End ###", this.getClass().getName());

		return mv;
	}

	/**
	 * 선택된 파일을 원격 서버에서 다운로드한다. 사용자 콘솔 JSP에서 처리결과를 사용자에게 보여준다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param dto
	 *            Deploy
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/deploy/fileDownloadView.miaps")
	public ModelAndView fileDownloadView(HttpServletRequest request, HttpServletResponse response, Deploy dto) throws Exception {

		logger.debug("\n### {}.fileDownloadView() Start ###", this.getClass().getName());

		ModelAndView mv = new ModelAndView("jsonReport");

		if (!checkLocalCall(request, response)) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.denied.nolocalserver"));
			return mv;
		}

		logger.debug("chkFiles:" + dto.getChkFiles().toString());

		String url = dto.getUrl();
		String projectPath = dto.getProjectPath();

		if (url == null || "".equals(url) || projectPath == null || "".equals(projectPath)) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.nopath.check.serverurl"));
			return mv;
		}

		Map<String, String> resMap = accessConfirm(dto);

		if ("ERROR".equals(resMap.get("RES"))) {
			mv.addObject("msg", resMap.get("MSG"));
			return mv;
		}

		String miapsAuthKey = resMap.get("MSG");

		// The result is read as an HTTP-like status. 200 and 0 both count as success, -2 means the
		// file does not exist, and any other value is shown as an error code.
		int res = deployService.fileDownload(dto, miapsAuthKey);

		if (res != HttpServletResponse.SC_OK && res != 0) {
			if (res == -2) {
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.noexist.file"));
			} else {
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.error.code") + "\r\ncode : " + res);
			}
		} else {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.succeeded"));
		}

		logger.debug("### {}.fileDownloadView() End ###", this.getClass().getName());

		return mv;
	}

	/**
	 * 원격 서버에 Resource 업데이트를 요청한다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param dto
	 *            Deploy
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/deploy/manualResourceUpdateView.miaps")
	public ModelAndView manualResourceUpdateView(HttpServletRequest request, HttpServletResponse response, Deploy dto) throws Exception {

		logger.debug("\n### {}.manualResourceUpdateView() Start ###", this.getClass().getName());

		ModelAndView mv = new ModelAndView("jsonReport");

		if (!checkLocalCall(request, response)) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.denied.nolocalserver"));
			return mv;
		}

		String url = dto.getUrl();
		String projectPath = dto.getProjectPath();

		if (url == null || "".equals(url) || projectPath == null || "".equals(projectPath)) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.failed.resourceupdate"));
			return mv;
		}

		// This action obtains no auth key. The dto, including whatever servletName it carries,
		// goes directly to the service.
		boolean bSuccess = deployService.manualResourceUpdate(dto);

		if (bSuccess) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.succeeded"));
		} else {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.failed.resourceupdate"));
		}

		logger.debug("### {}.manualResourceUpdateView() End ###", this.getClass().getName());

		return mv;
	}

	/**
	 * 파일비교를 위해 로컬 서버와 원격 서버의 파일을 읽어서 반환한다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param dto
	 *            Deploy
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/deploy/fileContentsDiff.miaps")
	public ModelAndView fileContentsDiff(HttpServletRequest request, HttpServletResponse response, Deploy dto) throws Exception {

		logger.debug("\n### {}.fileContentsDiff() Start ###", this.getClass().getName());

		ModelAndView mv = new ModelAndView("jsonReport");

		if (!checkLocalCall(request, response)) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.denied.nolocalserver"));
			return mv;
		}

		String url = dto.getUrl();
		String projectPath = dto.getProjectPath();

		if (url == null || "".equals(url) || projectPath == null || "".equals(projectPath)) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.check.serverurl"));
			return mv;
		}

		Map<String, String> resMap = accessConfirm(dto);

		if ("ERROR".equals(resMap.get("RES"))) {
			mv.addObject("msg", resMap.get("MSG"));
			return mv;
		}

		String miapsAuthKey = resMap.get("MSG");

		String fileNm = dto.getFileNm();
		String dirNm = dto.getDirNm();

		StringBuffer downUrl = new StringBuffer();
		// projectPath에 '/'가 있으면 application.json 및 bundleId json 파일은 상위 경로에서 조회
		boolean bUseSlash = false;
		List<CaseInsensitiveMap<String, Object>> bundleIdList = null;
		String[] tmpProjectPathArray = null;
		// A slash in projectPath marks a sub-project. Only then is the bundle-id list loaded,
		// because it is consulted only in that case.
		if (projectPath != null && projectPath.contains("/")) {
			tmpProjectPathArray = projectPath.split("/");
			bUseSlash = true;
			bundleIdList = deployService.getBundleIdAllList();
		}
		String tmpProjectPath = projectPath;
		// application.json and bundle-id JSON files are read from the parent app. For example, for
		// "app/v2" they are fetched with app=app, while other files use app=app/v2.
		if (bUseSlash && ("application.json".equalsIgnoreCase(fileNm) || deployService.isBundleIdJson(bundleIdList, fileNm))) {
			tmpProjectPath = tmpProjectPathArray[0];
		}

		// get remote file - start
		downUrl.append(url).append("?app=").append(tmpProjectPath).append("&cmd=getfile&file=");
		// A null dirNm requests the file at the project root. Otherwise the request path is
		// dirNm/fileNm.
		if (dirNm != null) {
			downUrl.append(dirNm).append("/").append(fileNm);
		} else {
			downUrl.append(fileNm);
		}

		String remoteFileContents = deployService.getRemoteServerFile(downUrl.toString(), miapsAuthKey);
		// get remote file - end

		// get local file - start
		String localProjectPath = dto.getLocalPath();
		// The local path mirrors the remote one under localPath. For example, localPath "/w",
		// dirNm "js" and fileNm "a.js" give "/w/js/a.js".
		String localFileContents = deployService.getLocalServerFile(localProjectPath + "/" + (dirNm != null ? dirNm + "/" : "") + fileNm);
		// get local file - end

		mv.addObject("local", localFileContents);
		mv.addObject("remote", remoteFileContents);

		logger.debug("### {}.fileContentsDiff() End ###", this.getClass().getName());

		return mv;
	}

	/**
	 * 전체 리스트를 가져온다.
	 *
	 * @param request
	 *            HttpServletRequest 객체
	 * @param response
	 *            HttpServletResponse 객체
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/deploy/deployList.miaps")
	public ModelAndView deployList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.debug("\n### {}.getDeployList() Start ###", this.getClass().getName());

		Map<String, Object> params = new HashMap<String, Object>();
		// pageNum is passed to the service exactly as received, so it may be null.
		String pageNum = request.getParameter("pageNum");

		params.put("pageNum", pageNum);
		List<CaseInsensitiveMap<String, Object>> deployList = new ArrayList<CaseInsensitiveMap<String, Object>>();
		deployList = deployService.getDeployList(params);

		logger.debug("   List size : {} ", deployList.size());

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("deployList", deployList);

		logger.debug("### {}.getDeployList() End ###", this.getClass().getName());
		return mv;
	}

	/**
	 * 배포 설정을 추가한다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ModelAndView
	 */
	@RequestMapping(value = "/asvc/deploy/insDeployConfig.miaps")
	public ModelAndView insDeployConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.debug("\n### {}.deviceTargetUrlInsert() Start ###", this.getClass().getName());
		Map<String, Object> params = new HashMap<String, Object>();

		// Form fields are copied to upper-case keys that the service reads. The service's int
		// result is returned unchanged as "result".
		String DEPLOY_NM = request.getParameter("setting-name");
		String ACCESS_ID = request.getParameter("setting-accessid");
		String ACCESS_PW = request.getParameter("setting-accesspw");
		String SERVER_CNT = request.getParameter("setting-server-cnt");
		String URL = request.getParameter("setting-address");
		String URL2 = request.getParameter("setting-address2");
		String PROJECT_PATH = request.getParameter("setting-projectpath");
		String LOCAL_PATH = request.getParameter("setting-localpath");
		String UPD_USERNM = request.getParameter("setting-username");

		params.put("DEPLOY_NM", DEPLOY_NM);
		params.put("ACCESS_ID", ACCESS_ID);
		params.put("ACCESS_PW", ACCESS_PW);
		params.put("SERVER_CNT", SERVER_CNT);
		params.put("URL", URL);
		params.put("URL2", URL2);
		params.put("PROJECT_PATH", PROJECT_PATH);
		params.put("LOCAL_PATH", LOCAL_PATH);
		params.put("UPD_USERNM", UPD_USERNM);

		ModelAndView mv = new ModelAndView("jsonReport");

		int result = deployService.insDeployConfig(params);
		mv.addObject("result", result);

		return mv;
	}

	/**
	 * 배포 설정을 수정한다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ModelAndView
	 */
	@RequestMapping(value = "/asvc/deploy/updDeployConfig.miaps")
	public ModelAndView updDeployConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.debug("\n### {}.deviceTargetUrlUpdate() Start ###", this.getClass().getName());

		Map<String, Object> params = new HashMap<String, Object>();
		// The update uses the same fields as the insert, plus setting-deployid to identify the
		// record.
		String DEPLOY_ID = request.getParameter("setting-deployid");
		String DEPLOY_NM = request.getParameter("setting-name");
		String ACCESS_ID = request.getParameter("setting-accessid");
		String ACCESS_PW = request.getParameter("setting-accesspw");
		String SERVER_CNT = request.getParameter("setting-server-cnt");
		String URL = request.getParameter("setting-address");
		String URL2 = request.getParameter("setting-address2");
		String PROJECT_PATH = request.getParameter("setting-projectpath");
		String LOCAL_PATH = request.getParameter("setting-localpath");
		String UPD_USERNM = request.getParameter("setting-username");

		params.put("DEPLOY_ID", DEPLOY_ID);
		params.put("DEPLOY_NM", DEPLOY_NM);
		params.put("ACCESS_ID", ACCESS_ID);
		params.put("ACCESS_PW", ACCESS_PW);
		params.put("SERVER_CNT", SERVER_CNT);
		params.put("URL", URL);
		params.put("URL2", URL2);
		params.put("PROJECT_PATH", PROJECT_PATH);
		params.put("LOCAL_PATH", LOCAL_PATH);
		params.put("UPD_USERNM", UPD_USERNM);

		ModelAndView mv = new ModelAndView("jsonReport");

		int result = deployService.updDeployConfig(params);
		mv.addObject("result", result);

		return mv;
	}

	/**
	 * 배포 설정을 삭제한다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ModelAndView
	 */
	@RequestMapping(value = "/asvc/deploy/delDeployConfig.miaps")
	public ModelAndView delDeployConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.debug("\n### {}.deviceTargetUrlDelete() Start ###", this.getClass().getName());
		Map<String, Object> params = new HashMap<String, Object>();

		// Only the deploy id is sent. The service's int result is returned as "result".
		String DEPLOY_ID = request.getParameter("config-info-deployid");

		params.put("DEPLOY_ID", DEPLOY_ID);

		int result = deployService.delDeployConfig(params);
		logger.debug("   result : {}", result);

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("result", result);

		return mv;
	}

	/**
	 * 원격 서버에서 리소스 업데이트를 수행하여 생성한 miapsresource.zip을 다운로드 받아서 지정된 로컬 폴더에 저장한다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param dto
	 *            Deploy
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/deploy/resourceDownloadZip.miaps")
	public ModelAndView resourceDownloadZip(HttpServletRequest request, HttpServletResponse response, Deploy dto) throws Exception {

		logger.debug("\n### {}.resourceDownloadZip() Start ###", this.getClass().getName());

		String url = dto.getUrl();
		String projectPath = dto.getProjectPath();
		String localPath = dto.getLocalPath();
		ModelAndView mv = null;

		if (!checkLocalCall(request, response)) {
			mv = new ModelAndView("jsonReport");
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.denied.nolocalserver"));
			return mv;
		}

		if (url == null || "".equals(url) || projectPath == null || "".equals(projectPath)) {
			mv = new ModelAndView("jsonReport");
			mv.addObject("msg", "url or projectPath is empty.");
			return mv;
		}

		// The remote server must first build miapsresource.zip through UpdateResourceZip.jsp. The
		// download starts only if that request succeeds.
		dto.setServletName("/UpdateResourceZip.jsp");
		boolean bSuccess = deployService.manualResourceUpdate(dto);
		if (!bSuccess) {
			mv = new ModelAndView("jsonReport");
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.failed.resourceupdate.beforedownload"));
			return mv;
		}

		// start download zip
		String dirSeparationMode = MinkConfig.getConfig().get("webapp.distributor.dir.separation.mode.yn", "N");
		// In separation mode projectPath is expected to contain "_dist", and the text from its
		// last occurrence is cut off. For example, "shop_dist" becomes "shop".
		if ("Y".equalsIgnoreCase(dirSeparationMode)) {
			// projectPath String 작업
			projectPath = projectPath.substring(0, projectPath.lastIndexOf("_dist"));
		}

		mv = new ModelAndView("jsonReport");

		// Authentication uses the dto's original projectPath, while the download URL below uses
		// the trimmed one.
		Map<String, String> resMap = accessConfirm(dto);

		if ("ERROR".equals(resMap.get("RES"))) {
			mv.addObject("msg", resMap.get("MSG"));
			return mv;
		}

		String miapsAuthKey = resMap.get("MSG");

		StringBuffer tmpUrl = new StringBuffer();

		tmpUrl.append(dto.getUrl()).append("?app=").append(projectPath).append("&cmd=getfile&file=").append("miapsresource.zip");

		MinkPoolableHttpClient hc = null;
		int code = 0;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			// The HTTP client is released in the finally block whether the request succeeds, fails
			// or throws.
			hc = new MinkPoolableHttpClient(tmpUrl.toString(), "GET", null, "UTF-8", true);
			hc.addHeader("MiAPS-Auth-Key", miapsAuthKey);

			// Any status other than 200 returns at once with the code. Nothing is written to disk
			// in that case.
			code = hc.execute();
			if (code != HttpServletResponse.SC_OK) {
				if (logger.isDebugEnabled())
					logger.debug(new StringBuilder("GetHttpClient response(code=").append(code).append(").\n").toString());
				mv.addObject("msg", MessageUtil.getMessage("mink.alert.error.code") + "\r\ncode : " + code);
				return mv;
			}

			// The whole body is held in memory and then written as localPath/miapsresource.zip,
			// replacing any existing file of that name.
			byte[] resByte = hc.getResponseBody();

			// 파일을 저장할 경로 생성
			StringBuffer dnFilePath = new StringBuffer(localPath);
			dnFilePath.append(File.separator).append("miapsresource.zip");

			fos = new FileOutputStream(dnFilePath.toString());
			bos = new BufferedOutputStream(fos);
			bos.write(resByte);
			bos.flush();

		} catch (Exception e) {
			// A failure in the request, the write or the stream setup is reduced to code -1, which
			// the result check below reports as an error code.
			logger.error(e.getMessage());
			code = -1;

		} finally {
			// Each resource is closed separately and close errors are ignored, so a failed release
			// does not hide the download result.
			if (hc != null) {
				try {
					hc.release();
				} catch (Exception e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		// 200 means the file was written. A code of 0 is also reported as success.
		if (code != HttpServletResponse.SC_OK && code != 0) {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.error.code") + "\r\ncode : " + code);
		} else {
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.succeeded"));
		}

		// end download zip

		return mv;
	}

	/**
	 * miapsresource.zip 다운로드 (사용자PC에서 직접 다운로드)
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param dto
	 *            Deploy
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/deploy/resourceDownloadZipInSettingView.miaps")
	public ModelAndView resourceDownloadZipInSettingView(HttpServletRequest request, HttpServletResponse response, Deploy dto) throws Exception {

		logger.debug("\n### {}.resourceDownloadZipInSettingView() Start ###", this.getClass().getName());

		String projectPath = dto.getProjectPath();

		// The same "_dist" trimming as in resourceDownloadZip applies here, so both actions point
		// at the same app folder.
		String dirSeparationMode = MinkConfig.getConfig().get("webapp.distributor.dir.separation.mode.yn", "N");
		if ("Y".equalsIgnoreCase(dirSeparationMode)) {
			// projectPath String 작업
			projectPath = projectPath.substring(0, projectPath.lastIndexOf("_dist"));
		}

		// The zip is served from <context root>/webapp/<projectPath>/miapsresource.zip.
		StringBuffer downFilePath = new StringBuffer(request.getSession().getServletContext().getRealPath("/"));

		downFilePath.append(File.separator).append("webapp").append(File.separator).append(projectPath).append(File.separator).append("miapsresource.zip");

		File file = new File(downFilePath.toString());

		// The File object is handed to the "download" view without checking that the file exists.
		return new ModelAndView("download", "downloadFile", file);
	}

	/**
	 * 디바이스 로그 조회 화면을 반환한다.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping(value = "/asvc/deploy/deviceLogView.miaps")
	public ModelAndView deviceLogView(HttpServletRequest request, HttpServletResponse response) throws Exception {

		logger.debug("\n### {}.deviceLogView() Start ###", this.getClass().getName());

		ModelAndView mv = null;

		// Non-local callers get the deploy error page instead of the log view.
		if (!checkLocalCall(request, response)) {
			mv = new ModelAndView("asvc/deploy/deployErrorView");
			mv.addObject("msg", MessageUtil.getMessage("mink.alert.denied.nolocalserver"));
			return mv;
		}

		mv = new ModelAndView("asvc/deploy/deviceLogView");

		return mv;
	}

	/**
	 * webapp.workgroup.properties 파일에서 워크그룹 설정(wg_head, wg_body, wg_size)을 읽는다.
	 * 
	 * @return 설정 맵, 실패시 null
	 */
	private Map<String, String> getUpdateResourceProperties() {
		Map<String, String> wgMap = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			// A blank or unset path makes the method return null before any file is opened.
			String propFile = MinkConfig.getConfig().get("webapp.workgroup.properties", null);
			if (StringUtils.isBlank(propFile)) {
				String msg = "No webapp.workgroup.properties file.";
				logger.error(msg);
				return null;
			}

			// Keys whose property is absent from the file are still put in the map, with a null
			// value.
			wgMap = new HashMap<String, String>();
			Properties props = new Properties();
			fis = new FileInputStream(propFile);
			bis = new BufferedInputStream(fis);
			props.load(bis);

			String _wgHead = props.getProperty("wg_head");
			String _wgBody = props.getProperty("wg_body");
			String _wgSize = props.getProperty("wg_size");
			wgMap.put("wg_head", _wgHead);
			wgMap.put("wg_body", _wgBody);
			wgMap.put("wg_size", _wgSize);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The buffered stream and the file stream are closed separately, and close errors are
			// only printed.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return wgMap;
	}

	/**
	 * 첫 줄(또는 _groupend_ 이후 첫 줄)의 끝 다음 위치를 반환한다.
	 * 
	 * @param text
	 *            inf 파일 내용
	 * @return 다음 줄 시작 위치, 비어 있으면 0
	 */
	private int getFirstIndexCRLF(String text) {
		// For blank text the method returns 0, so a caller's substring(0) keeps the whole text.
		if (StringUtils.isBlank(text)) {
			return 0;
		}
		int idxFileEnd = 0;
		int idxFileEndN = text.indexOf('\n');
		int idxFileEndRN = text.indexOf("\r\n");
		int idxGroupEnd = text.indexOf("_groupend_");
		// When the text contains "_groupend_", the line end is searched from that marker, so
		// everything through the group header is skipped rather than just the first line.
		if (idxGroupEnd > -1) {
			idxFileEndN = text.indexOf('\n', idxGroupEnd);
			idxFileEndRN = text.indexOf("\r\n", idxGroupEnd);
		}
		// A CRLF is used when its LF is the first LF found. For example, in "HEAD\r\nA" the LF is
		// at 5 and the CRLF at 4, which gives 6, the start of "A".
		if (idxFileEndRN + 1 == idxFileEndN) {
			idxFileEnd = idxFileEndRN + 2;
		} else {
			// This covers a lone LF: "HEAD\nA" gives 5. With no line break at all, -1 + 1 gives 0.
			idxFileEnd = idxFileEndN + 1;
		}
		return idxFileEnd;
	}
}
