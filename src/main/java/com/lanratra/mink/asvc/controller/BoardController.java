/*
 * Serves the admin pages for boards and their posts, and the image uploads of the embedded editor.
 * Each handler copies the request's paging and search parameters into a map and calls
 * BoardService, and SettingService for code lists. It then returns either a JSP view or the
 * "jsonReport" view, with the results as model entries. The JSP list views get board or post
 * detail as JSON strings built by the injected ObjectMapper, while the jsonReport handlers put
 * plain objects in the model. The two image handlers pick file, NAS folder or database storage
 * from miaps.res.save.type and build the image URL through getFileUrl.
 */
package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.Board;
import com.lanratra.mink.asvc.dto.BoardData;
import com.lanratra.mink.asvc.dto.CodeDetail;
import com.lanratra.mink.asvc.dto.CodeGroup;
import com.lanratra.mink.asvc.dto.ResFile;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.service.AppService;
import com.lanratra.mink.asvc.service.BoardService;
import com.lanratra.mink.asvc.service.PushService;
import com.lanratra.mink.asvc.service.ResourceService;
import com.lanratra.mink.asvc.service.SettingService;
import com.lanratra.mink.asvc.service.impl.AppServiceImpl;
import com.lanratra.mink.asvc.util.PageUtil;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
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

@Controller
public class BoardController extends MultiActionController {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Resource(name = "admincenter.boardService")
	private BoardService boardService;

	@Resource(name = "admincenter.pushService")
	private PushService pushService;

	@Resource(name = "admincenter.settingService")
	private SettingService settingService;
	
	@Resource(name = "admincenter.resourceService")
	private ResourceService resourceService;

	@Resource(name = "admincenter.objectMapper")
	private ObjectMapper objectMapper;

	@Resource(name = "admincenter.appService")
	private AppService appService;
	
	/**
	 * Web path of the folder that boardImageInsert writes to under the web root
	 * (se2/upload_images) for the "file" save type; it must stay in step with that directory name.
	 */
	private static String DEFAULT_UPLOAD_PATH = "/se2/upload_images/";
	/**
	 * Web path matching the se2/multiupload_images folder that boardImageInsertHtml5 writes to for
	 * the "file" save type.
	 */
	private static String MULTI_UPLOAD_PATH = "/se2/multiupload_images/";
	/**
	 * Link prefix for images stored in the database: the resource id follows "i=", then "&f=" and
	 * the file name are appended, and getFileUrl supplies the server part in front.
	 */
	private static String RES_SERVLET_PATH = "/minkSvc?command=resfile&i=";
	
	@RequestMapping("/asvc/board/boardListView.miaps")
	public ModelAndView boardListView(HttpServletRequest request,
			HttpServletResponse response, Board board) throws Exception {
		logger.debug("\n### {}.boardListView() Start ###", this.getClass()
				.getName());

		ModelAndView mv = new ModelAndView("asvc/board/boardListView");

		// Check and response to search parameter
		Map<String, Object> params = new HashMap<String, Object>();

		// Request values are put into the map as raw strings and may be null; nothing is parsed or
		// defaulted here.
		String pageNum = request.getParameter("pageNum");
		String searchPageSize = request.getParameter("searchPageSize");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");

		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);

		// Code groups for the page's select box; they do not depend on the search parameters.
		List<CodeGroup> codeGroupList = getBoardCodeGroupList();

		// The count goes into the map before PageUtil.setPageParams receives it, and the list
		// query below runs on that same map, so this query has to come first.
		int count = boardService.getSelectAdmincenterBoardCount(params);
		params.put("count", count);

		logger.debug("   count : {} ", count);

		PageUtil.setPageParams(params);

		// Get & response to board root list
		List<Board> boardLIst = boardService
				.searchSelectListAdmincenterBoard(params);
		logger.debug("   boardLIst size : {} ", boardLIst.size());

		logger.debug(" \t default board id : {}", MinkTotalConstants.DEFAULT_BOARD_ID);
		// 기본구분(BOARD_ID:0)이 존재하지 않을 경우 무시 
		for (Board b : boardLIst) {
			if (b.getBoardId().equals(MinkTotalConstants.DEFAULT_BOARD_ID)) {
				b.setDefaultBoard("Y");
			}
		}

		// A boardId bound from the request opens that board on the page; its detail is added as a
		// JSON string, not an object, and is left out when the lookup returns null.
		if (board != null && board.getBoardId() != null) {
			logger.debug("   boardId : {} ", board.getBoardId());
			// Get & response to board
			Board boardDtl = boardService.getSelectAdmincenterBoard(board);
			if (boardDtl != null) {
				mv.addObject("board", objectMapper.writeValueAsString(boardDtl));
			}
			logger.debug("   board : {} ", boardDtl);
		}

		// The map now also holds the count and whatever paging values setPageParams added, and it
		// goes back to the view as "search".
		mv.addObject("search", params);

		mv.addObject("codeGroupList", codeGroupList);
		mv.addObject("boardList", boardLIst);

		logger.debug("### {}.boardListView() End ###", this.getClass()
				.getName());
		return mv;
	}

	@RequestMapping("/asvc/board/boardDetail.miaps")
	public ModelAndView boardDetail(HttpServletRequest request,
			HttpServletResponse response, Board board) throws Exception {
		logger.debug("\n### {}.boardDetail() Start ###", this.getClass()
				.getName());

		// Expects an existing boardId: the looked-up board is used without a null check, and the
		// default-board flag is set the same way as in boardListView.
		logger.debug("   BoardId : {}", board.getBoardId());

		// Get & response to board
		Board boardDtl = boardService.getSelectAdmincenterBoard(board);
		logger.debug("   boardDtl : {}", boardDtl);
		logger.debug(" \t default board id : {}", MinkTotalConstants.DEFAULT_BOARD_ID );
		if( boardDtl.getBoardId().equals( MinkTotalConstants.DEFAULT_BOARD_ID ) ) {
			boardDtl.setDefaultBoard("Y");
		}

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("board", boardDtl);

		logger.debug("### {}.boardDetail() End ###", this.getClass().getName());
		return mv;
	}

	@RequestMapping("/asvc/board/boardInsert.miaps")
	public ModelAndView boardInsert(HttpServletRequest request,
			HttpServletResponse response, Board board) throws Exception {
		logger.debug("\n### {}.boardInsert() Start ###", this.getClass()
				.getName());

		// Check and response to search parameter
		Map<String, Object> params = new HashMap<String, Object>();

		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");

		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);

		ModelAndView mv = new ModelAndView("jsonReport");

		// Insert & board and Get board seq id
		Board resultBoard = (Board) boardService
				.insertAdmincenterBoard(board);

		// The service's result is cast to Board and returned as the stored board.
		mv.addObject("board", resultBoard);
		mv.addObject("search", params);

		return mv;
	}

	@RequestMapping("/asvc/board/boardUpdate.miaps")
	public ModelAndView boardUpdate(HttpServletRequest request,
			HttpServletResponse response, Board board) throws Exception {
		logger.debug("\n### {}.boardUpdate() Start ###", this.getClass()
				.getName());

		// Check and response to search parameter
		Map<String, Object> params = new HashMap<String, Object>();

		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");

		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);

		ModelAndView mv = new ModelAndView("jsonReport");

		// Update & Board
		int result = boardService.updateAdmincenterBoard(board);
		logger.debug("   result : {}", result);

		// MinkUtil.getResultMsg turns the affected-row count and the operation code "U" into the
		// message; the submitted board, not a reloaded one, is echoed.
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		mv.addObject("board", board);
		mv.addObject("search", params);

		return mv;
	}

	@RequestMapping("/asvc/board/boardDelete.miaps")
	public ModelAndView boardDelete(HttpServletRequest request,
			HttpServletResponse response, Board board) throws Exception {
		logger.debug("\n### {}.boardDelete() Start ###", this.getClass()
				.getName());

		// getBoardIds() must be non-null here; only the array's length is logged, and the whole
		// board object goes to the service.
		logger.debug("   boardIds : {}", board.getBoardIds().length);

		// Delete & Board
		int result = boardService.deleteAdmincenterBoard(board);
		logger.debug("   result : {}", result);

		ModelAndView mv = new ModelAndView("jsonReport");

		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));

		return mv;
	}

	@RequestMapping("/asvc/board/boardMenuListView.miaps")
	public ModelAndView boardMenuListView(HttpServletRequest request,
			HttpServletResponse response, Board board) throws Exception {
		logger.debug("\n### {}.boardMenuListView() Start ###",
				this.getClass().getName());

		// The parameter map stays empty, so the menu query runs with no search or paging values.
		ModelAndView mv = new ModelAndView("jsonReport");

		// Check and response to search parameter
		Map<String, Object> params = new HashMap<String, Object>();

		// Get & response to board menu list
		List<Board> boardMenuLIst = boardService
				.searchSelectListAdmincenterBoardMenu(params);
		logger.debug("   boardMenuLIst size : {} ", boardMenuLIst.size());

		mv.addObject("boardMenuLIst", boardMenuLIst);

		logger.debug("### {}.boardMenuListView() End ###",
				this.getClass().getName());
		return mv;
	}

	@RequestMapping("/asvc/board/boardDataListView.miaps")
	public ModelAndView boardDataListView(HttpServletRequest request,
			HttpServletResponse response, BoardData boardData) throws Exception {
		logger.debug("\n### {}.boardDataListView() Start ###", this.getClass()
				.getName());

		ModelAndView mv = new ModelAndView("asvc/board/boardDataListView");

		// Check and response to search parameter
		Map<String, Object> params = new HashMap<String, Object>();

		String pageNum = request.getParameter("pageNum");
		String searchPageSize = request.getParameter("searchPageSize");
		String searchApp = request.getParameter("searchApp");
		String searchSeparator = request.getParameter("searchSeparator");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		String boardId = request.getParameter("boardId");

		params.put("pageNum", pageNum);
		params.put("searchPageSize", searchPageSize);
		params.put("searchApp", searchApp);
		params.put("searchSeparator", searchSeparator);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		// boardId is converted with MinkUtil.nullToLong for the query map and the board lookup,
		// while the other search values stay raw strings.
		params.put("boardId", MinkUtil.nullToLong(boardId));
		// The app list comes from a static method on AppServiceImpl, not from the injected
		// appService.
		params.put("packageNmList", AppServiceImpl.getPackageNameAppNmList());

		logger.debug("   boardId : {}", boardId);
		// Get & response to board(to get separator code group ID)
		Board board = new Board();
		board.setBoardId(MinkUtil.nullToLong(boardId));
		board = boardService.getSelectAdmincenterBoard(board);
		mv.addObject("board", board);

		logger.debug("   board : {} ", board);
		params.put("boardSeparateList",
				getBoardSeparatorCodeList(board.getCdGrpId()));

		// Same order as in boardListView: count, then PageUtil.setPageParams, then the page query
		// on the same map.
		int count = boardService.getSelectAdmincenterBoardDataCount(params);
		params.put("count", count);

		logger.debug("   count : {} ", count);

		PageUtil.setPageParams(params);

		// Get & response to board data list
		List<BoardData> boardDataLIst = boardService
				.searchSelectListAdmincenterBoardData(params);
		logger.debug("   boardDataLIst size : {} ", boardDataLIst.size());

		// A bound contentNo opens that post on the page as a JSON string; nothing is added when
		// the lookup returns null.
		if (boardData != null && boardData.getContentNo() != null) {
			// Get & BoardData
			BoardData boardDataDtl = boardService
					.getSelectAdmincenterBoardData(boardData);
			logger.debug("   boardDataDtl : {} ", boardDataDtl);

			if (boardDataDtl != null) {
				 mv.addObject("boardData",
				 objectMapper.writeValueAsString(boardDataDtl));
			}
		}

		mv.addObject("search", params);
		mv.addObject("boardDataList", boardDataLIst);

		logger.debug("### {}.boardDataListView() End ###", this.getClass()
				.getName());
		return mv;
	}

	@RequestMapping("/asvc/board/boardDataDetail.miaps")
	public ModelAndView boardDataDetail(HttpServletRequest request,
			HttpServletResponse response, BoardData boardData) throws Exception {
		logger.debug("\n### {}.boardDataDetail() Start ###", this.getClass()
				.getName());

		// Returns the single post for contentNo as a plain object for the jsonReport view.
		logger.debug("   BoardContentNo : {}", boardData.getContentNo());

		// Get & BoardData
		BoardData boardDataDtl = boardService
				.getSelectAdmincenterBoardData(boardData);
		logger.debug("   BoardData : {}", boardDataDtl);

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("boardData", boardDataDtl);

		logger.debug("### {}.boardDataDetail() End ###", this.getClass()
				.getName());
		return mv;
	}

	@RequestMapping("/asvc/board/boardDataInsert.miaps")
	public ModelAndView boardDataInsert(HttpServletRequest request,
			HttpServletResponse response, BoardData boardData) throws Exception {
		logger.debug("\n### {}.boardInsert() Start ###", this.getClass()
				.getName());

		// Check and response to search parameter
		Map<String, Object> params = new HashMap<String, Object>();

		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		String boardId = request.getParameter("boardId");

		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		// Unlike boardDataListView, boardId is echoed here as the raw request string.
		params.put("boardId", boardId);

		logger.debug("   boardId : {}", boardId);

		// set start datetime and end datetime
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");

		// Dashes are stripped and, when fewer than 14 characters remain, hour, minute and "00"
		// seconds are appended: an 8-digit yyyyMMdd day with startHh "09" and startMm "30" becomes
		// yyyyMMdd093000, 14 digits. A value of 14 or more characters is kept as sent, and a
		// missing hour or minute parameter is appended as the text "null" by string concatenation.
		if (StringUtils.isNotBlank(startDt)) {
			String startDate = startDt.replaceAll("-", "");
			if (startDate.length() < 14) {
				startDate = startDate + startHh + startMm + "00";
			}
			boardData.setStartDt(startDate);
		}

		// The end time gets "59" seconds so it covers its whole minute: endHh "18" and endMm "00"
		// after an 8-digit day give yyyyMMdd180059.
		if (StringUtils.isNotBlank(endDt)) {
			String endDate = endDt.replaceAll("-", "");
			if (endDate.length() < 14) {
				endDate = endDate + endHh + endMm + "59";
			}
			boardData.setEndDt(endDate);
		}

		ModelAndView mv = new ModelAndView("jsonReport");

		// Insert board data and get the stored result
		BoardData resultBoardData = (BoardData) boardService
				.insertAdmincenterBoardData(boardData);

		// The service's result is cast to BoardData; its pushId is checked below.
		mv.addObject("boardData", resultBoardData);
		mv.addObject("search", params);

		// When taskIds is set to zero or more but the stored result has no push id or -1, the
		// response adds NO_USER_TO_SEND_PUSH; the post is still saved and returned.
		if ((boardData.getTaskIds() != null && boardData.getTaskIds() >= 0L)
				&& (resultBoardData.getPushId() == null || resultBoardData
						.getPushId().longValue() == -1L)) {
			mv.addObject("msg", "NO_USER_TO_SEND_PUSH");
		}
		logger.debug("### {}.boardDataInsert() End ###", this.getClass()
				.getName());
		return mv;
	}

	@RequestMapping("/asvc/board/boardDataUpdate.miaps")
	public ModelAndView boardDataUpdate(HttpServletRequest request,
			HttpServletResponse response, BoardData boardData) throws Exception {
		logger.debug("\n### {}.boardDataUpdate() Start ###", this.getClass()
				.getName());

		// Check and response to search parameter
		Map<String, Object> params = new HashMap<String, Object>();

		String pageNum = request.getParameter("pageNum");
		String searchKey = request.getParameter("searchKey");
		String searchValue = request.getParameter("searchValue");
		String boardId = request.getParameter("boardId");

		params.put("pageNum", pageNum);
		params.put("searchKey", searchKey);
		params.put("searchValue", searchValue);
		params.put("boardId", boardId);

		logger.debug("   boardId : {}", boardId);

		// set start datetime and end datetime
		String startDt = request.getParameter("startDt");
		String startHh = request.getParameter("startHh");
		String startMm = request.getParameter("startMm");
		String endDt = request.getParameter("endDt");
		String endHh = request.getParameter("endHh");
		String endMm = request.getParameter("endMm");

		// Same date-time assembly as boardDataInsert; both must produce the same 14-digit
		// startDt/endDt form.
		if (StringUtils.isNotBlank(startDt)) {
			String startDate = startDt.replaceAll("-", "");
			if (startDate.length() < 14) {
				startDate = startDate + startHh + startMm + "00";
			}
			boardData.setStartDt(startDate);
		}

		if (StringUtils.isNotBlank(endDt)) {
			String endDate = endDt.replaceAll("-", "");
			if (endDate.length() < 14) {
				endDate = endDate + endHh + endMm + "59";
			}
			boardData.setEndDt(endDate);
		}

		ModelAndView mv = new ModelAndView("jsonReport");

		// Update & BoardData
		int result = boardService.updateAdmincenterBoardData(boardData);
		logger.debug("   result : {}", result);

		// Operation code "U" with the affected-row count; the submitted boardData is echoed, not
		// reloaded.
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		mv.addObject("boardData", boardData);
		mv.addObject("search", params);
		logger.debug("### {}.boardDataUpdate() End ###", this.getClass()
				.getName());
		return mv;
	}

	@RequestMapping("/asvc/board/boardDataDelete.miaps")
	public ModelAndView boardDataDelete(HttpServletRequest request,
			HttpServletResponse response, BoardData boardData) throws Exception {
		logger.debug("\n### {}.boardDataDelete() Start ###", this.getClass()
				.getName());

		ModelAndView mv = new ModelAndView("jsonReport");

		logger.debug("   BoardId : {}", boardData.getBoardId());

		// Delete & BoardData
		int result = boardService.deleteAdmincenterBoardData(boardData);

		// Operation code "D" with the affected-row count from the service.
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));
		// The submitted boardData is echoed under the key "board", not "boardData".
		mv.addObject("board", boardData);
		logger.debug("### {}.boardDataDelete() End ###", this.getClass()
				.getName());
		return mv;
	}

	@RequestMapping("/asvc/board/boardGetPackageNames.miaps")
	public ModelAndView boardGetPackageNames(HttpServletRequest request,
			HttpServletResponse response, BoardData boardData) throws Exception {
		logger.debug("\n### {}.boardGetPackageNames() Start ###",
				this.getClass().getName());

		ModelAndView mv = new ModelAndView("jsonReport");

		logger.debug("   PackageNm : {}", boardData.getPackageNm());

		// Get App Name From PackageName
		String appNms = boardService.getPackageNames(boardData.getPackageNm());
		mv.addObject("appNms", appNms);

		logger.debug("### {}.boardGetPackageNames() End ###", this.getClass()
				.getName());
		return mv;
	}

	@RequestMapping("/asvc/board/boardReSendPushData.miaps")
	public ModelAndView boardReSendPushData(HttpServletRequest request,
			HttpServletResponse response, BoardData boardData) throws Exception {
		logger.debug("\n### {}.boardReSendPushData() Start ###", this
				.getClass().getName());

		ModelAndView mv = new ModelAndView("jsonReport");

		logger.debug("   PushId : {}", boardData.getPushId());

		// Resend Push to User
		int result = boardService.boardReSendPushData(boardData);

		// Operation code "C" with the service's result count.
		mv.addObject("msg", MinkUtil.getResultMsg(result, "C"));
		logger.debug("### {}.boardReSendPushData() End ###", this.getClass()
				.getName());
		return mv;
	}

	/**
	 * Board Image Upload
	 * 
	 * Returns a redirect to the editor callback with the upload result appended.
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/asvc/board/boardImageInsert.miaps")
	public String boardImageInsert(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		logger.debug("\n### {}.boardImageInsert() Start ###", this.getClass()
				.getName());
		
		// The cast needs a multipart request; a plain request throws ClassCastException here,
		// before the try block, so no redirect is produced.
		MultipartHttpServletRequest multi = (MultipartHttpServletRequest) request;
		MultipartFile fileData = multi.getFile("Filedata");
		
		// The editor's callback URL is kept only if isLocalCallbackUrl accepts it; otherwise it
		// becomes empty and the redirect goes to a path starting with "?callback_func=" relative
		// to this request.
		String return1 = request.getParameter("callback");
		if (!isLocalCallbackUrl(request, return1)) {
			return1 = "";
		}
		String callbackFunc = request.getParameter("callback_func");
		// callback_func is URL-encoded so characters such as & in it cannot start further redirect
		// parameters; a missing value gives an empty one.
		String return2 = "?callback_func="
				+ (callbackFunc == null ? "" : URLEncoder.encode(callbackFunc, "UTF-8"));
		StringBuffer return3 = new StringBuffer();
		String name = "";

		try {
			if (fileData != null && (fileData.getOriginalFilename() != null)
					&& !(fileData.getOriginalFilename().equals(""))) {
				// Drops any directory part up to the last platform path separator, keeping just
				// the file name.
				name = fileData.getOriginalFilename().substring(
						fileData.getOriginalFilename().lastIndexOf(
								File.separator) + 1);

				// The extension is the text after the last dot, lower-cased; with no dot the whole
				// name is compared. Unless it matches one of the four allowed types, errstr
				// carries the name and nothing is stored.
				String filename_ext = name
						.substring(name.lastIndexOf(".") + 1);
				filename_ext = filename_ext.toLowerCase();

				String[] allow_file = { "jpg", "png", "bmp", "gif" };
				int cnt = 0;
				for (int i = 0; i < allow_file.length; i++) {
					if (filename_ext.equals(allow_file[i])) {
						cnt++;
					}
				}

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// This 14-digit timestamp starts the stored file name and is also the registration
				// time in the database branch.
				String today = formatter.format(new Date());

				if (cnt == 0) {
					return3.append("&errstr=").append(name);

				} else {
					// save image
					String saveType = MinkConfig.getConfig().get("miaps.res.save.type", "file");
					if( saveType == null || "file".equalsIgnoreCase(saveType) || "nas".equalsIgnoreCase(saveType) ) {
						String dftFilePath = null;
						String filePath = null;
						String shareDir = null;
						
						File file = null;
						// "file" stores under se2/upload_images below the web root; "nas" stores
						// under the folder named by miaps.res.share.dir, also resolved below the
						// web root.
						if ("file".equalsIgnoreCase(saveType)) {
							dftFilePath = request.getSession()
									.getServletContext().getRealPath("/");
							filePath = dftFilePath + "se2" + File.separator
									+ "upload_images" + File.separator;
						} else
						if ("nas".equalsIgnoreCase(saveType)) {
							dftFilePath = request.getSession()
									.getServletContext().getRealPath("/");
							shareDir = MinkConfig.getConfig().get("miaps.res.share.dir");
							filePath = dftFilePath + shareDir + File.separator;
						}
						
						file = new File(filePath);
						// Missing folders are created; if the folder still cannot be written,
						// transferTo throws and the catch replaces the result with errstr=error.
						if (!file.exists()) {
							file.mkdirs();
						}
	
						String realFileNm = "";
						// Stored name = 14-digit timestamp + 36-character UUID + original
						// extension with its dot, so "photo.png" is saved as a 54-character name;
						// the original name is kept only in sFileName.
						realFileNm = today
								+ UUID.randomUUID().toString()
								+ name.substring(name.lastIndexOf("."));
						String rlFileNm = filePath + realFileNm;
	
						fileData.transferTo(new File(rlFileNm));
	
						// Editor result parameters: a new-line flag, the encoded original name and
						// a URL whose path matches the folder the file was written to.
						return3.append("&bNewLine=true");
						return3.append("&sFileName=").append(URLEncoder.encode(name, "UTF-8"));
						if ("file".equalsIgnoreCase(saveType)) {
							return3.append("&sFileURL=").append(getFileUrl(request))
									.append(DEFAULT_UPLOAD_PATH).append(realFileNm);
						} else
						if ("nas".equalsIgnoreCase(saveType)) {
							return3.append("&sFileURL=").append(getFileUrl(request))
									.append("/").append(shareDir).append("/")
									.append(realFileNm);
						}
					} else
					if( saveType == null || "db".equalsIgnoreCase(saveType) ) {
						// save on DB
						ResFile resFile = new ResFile();
						resFile.setFileNm(name);
						resFile.setResFile(fileData.getBytes());
		
						// A logged-in user must be in the session under "loginUser"; their user
						// number is recorded as the registrant.
						User loginUser = (User)request.getSession().getAttribute("loginUser");
						resFile.setRegNo(loginUser.getUserNo());
						resFile.setRegDt(today);
		
						// The database key of the stored image becomes the "i" value of the
						// resource link.
						Long resId = (Long) resourceService.insertResourceFileInfo(resFile);
		
						return3.append("&bNewLine=true");
						return3.append("&sFileName=").append(URLEncoder.encode(name, "UTF-8"));
						
						StringBuffer tmpUrl = new StringBuffer();
						tmpUrl.append(getFileUrl(request));
						tmpUrl.append(RES_SERVLET_PATH).append(resId).append("&f=").append(name);
						// The whole link is encoded because RES_SERVLET_PATH carries its own ? and
						// &, which would otherwise be read as extra parameters of the redirect.
						return3.append("&sFileURL=").append(URLEncoder.encode(tmpUrl.toString(), "UTF-8"));
					}
				}
			} else {
				return3.append("&errstr=").append("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure drops the parameters gathered so far, so the editor receives only
			// errstr=error.
			return3.setLength(0);
			return3.append("&errstr=").append("error");
		}

		logger.debug("### {}.boardImageInsert() End ###", this.getClass()
				.getName());
		// Redirect target = validated callback (or empty) + encoded callback_func + the result or
		// error parameters.
		return "redirect:" + return1 + return2 + return3.toString();
	}

	/**
	 * SE2 상위 호환... html5 올리기
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping("/asvc/board/boardImageInsertHtml5.miaps")
	public void boardImageInsertHtml5(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		logger.debug("\n### {}.boardImageInsertHtml5() Start ###",
				this.getClass().getName());

		InputStream is = null;
		DataInputStream dis = null;
		OutputStream os = null;

		try {
			StringBuffer sFileInfo = new StringBuffer();
			// The image name comes from the file-name header and the request body is the raw
			// image; a missing header makes substring throw, and the catch then answers 500 if
			// nothing has been sent.
			String filename = request.getHeader("file-name");

			String filename_ext = filename
					.substring(filename.lastIndexOf(".") + 1);
			filename_ext = filename_ext.toLowerCase();

			String[] allow_file = { "jpg", "png", "bmp", "gif" };
			int cnt = 0;
			for (int i = 0; i < allow_file.length; i++) {
				if (filename_ext.equals(allow_file[i])) {
					cnt++;
				}
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String today = formatter.format(new Date());

			// A disallowed extension gets a plain-text "NOTALLOW_" reply with the name appended,
			// before the body is read or anything is stored.
			if (cnt == 0) {
				response.setContentType("text/plain");
				response.setHeader("X-Content-Type-Options", "nosniff");
				PrintWriter print = response.getWriter();
				print.print("NOTALLOW_" + filename);
				print.flush();
				print.close();
				return;
			} else {

				String saveType = MinkConfig.getConfig().get("miaps.res.save.type", "file");
				if (logger.isDebugEnabled()) {
					logger.debug("-- res.save.Type: " + saveType);
				}
				
				if( saveType == null || "file".equalsIgnoreCase(saveType) || "nas".equalsIgnoreCase(saveType) ) {
					String dftFilePath = null;
					String filePath = null;
					String shareDir = null;
					
					File file = null;
					if ("file".equalsIgnoreCase(saveType)) {
						dftFilePath = request.getSession()
								.getServletContext().getRealPath("/");
						// Same layout as boardImageInsert, except that "file" uses
						// se2/multiupload_images, matching MULTI_UPLOAD_PATH.
						filePath = dftFilePath + "se2" + File.separator
								+ "multiupload_images" + File.separator;
					} else
					if ("nas".equalsIgnoreCase(saveType)) {
						dftFilePath = request.getSession()
								.getServletContext().getRealPath("/");
						shareDir = MinkConfig.getConfig().get("miaps.res.share.dir");
						filePath = dftFilePath + shareDir + File.separator;
					}
					if (logger.isDebugEnabled()) {
						logger.debug("-- filePath: " + filePath);
					}
					
					file = new File(filePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					
					String realFileNm = "";
					// Stored name is built as in boardImageInsert: timestamp, UUID, then the
					// extension with its dot.
					realFileNm = today + UUID.randomUUID().toString()
							+ filename.substring(filename.lastIndexOf("."));
					String rlFileNm = filePath + realFileNm;
					
					is = request.getInputStream();
					os = new FileOutputStream(rlFileNm);
					
					// Copies the body to the file in 4096-byte chunks until read returns -1.
					int numRead;
					byte b[] = new byte[4096];
					while ((numRead = is.read(b, 0, b.length)) != -1) {
						os.write(b, 0, numRead);
					}
					if (is != null) {
						is.close();
					}
					os.flush();
					os.close();
					sFileInfo.append("&bNewLine=true");
					sFileInfo.append("&sFileName=").append(filename);
					if ("file".equalsIgnoreCase(saveType)) {
						sFileInfo.append("&sFileURL=").append(getFileUrl(request)).append(MULTI_UPLOAD_PATH).append(realFileNm);
					} else
					if ("nas".equalsIgnoreCase(saveType)) {
						sFileInfo.append("&sFileURL=").append(getFileUrl(request)).append("/").append(shareDir).append("/").append(realFileNm);
					}
					if (logger.isDebugEnabled()) {
						logger.debug("-- show image url: " + sFileInfo.toString());
					}
					
					// The reply is the same &-separated parameter string that boardImageInsert
					// puts in its redirect, sent as plain text with nosniff so the browser does
					// not reinterpret it.
					response.setContentType("text/plain");
					response.setHeader("X-Content-Type-Options", "nosniff");
					PrintWriter print = response.getWriter();
					print.print(sFileInfo.toString());
					print.flush();
					print.close();
				} else
				if( saveType == null || "db".equalsIgnoreCase(saveType)) {
					is = request.getInputStream();
					dis = new DataInputStream(is);
					
					// The whole body is read into memory before the database insert.
					byte b[] = IOUtils.toByteArray(dis);
					
					if (is != null) {
						dis.close();
						is.close();
					}
					
					// save on DB
					ResFile resFile = new ResFile();
					resFile.setFileNm(filename);
					resFile.setResFile(b);
	
					User loginUser = (User)request.getSession().getAttribute("loginUser");
					// Unlike boardImageInsert, no session user is allowed here and is recorded as
					// registrant 0.
					if( loginUser == null ) {				
						resFile.setRegNo(0L);
					} else {
						resFile.setRegNo(loginUser.getUserNo());
					}
					resFile.setRegDt(today);
	
					Long resId = (Long) resourceService.insertResourceFileInfo(resFile);
	
					sFileInfo.append("&bNewLine=true");
					sFileInfo.append("&sFileName=").append(filename);
					
					StringBuffer tmpUrl = new StringBuffer();
					tmpUrl.append(getFileUrl(request));
					tmpUrl.append(RES_SERVLET_PATH).append(resId).append("&f=").append(filename);
					// Encoded for the same reason as in boardImageInsert: the resource link has
					// its own ? and &.
					sFileInfo.append("&sFileURL=").append(URLEncoder.encode(tmpUrl.toString(), "UTF-8"));				
					if (logger.isDebugEnabled()) {
						logger.debug("-- show image url: " + sFileInfo.toString());
					}
					
					response.setContentType("text/plain");
					response.setHeader("X-Content-Type-Options", "nosniff");
					PrintWriter print = response.getWriter();
					print.print(sFileInfo.toString());
					print.flush();
					print.close();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Streams are closed on failure; a 500 is sent only if the response is not yet
			// committed, since a committed response cannot change its status.
			if (dis != null) {
				dis.close();
			}
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.flush();
				os.close();
			}
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		logger.debug("### {}.boardImageInsertHtml5() End ###", this.getClass()
				.getName());
	}
	
	/**
	 * get MIAPS Image URL
	 * 
	 * @param request
	 * @return
	 */
	public static String getFileUrl(HttpServletRequest request) {
		// Builds the base URL from mink.server.url, adding the servlet context path unless the
		// configured URL already contains it.
		StringBuffer tmpUrl = new StringBuffer();

		String contextPath = null;
		if (request != null) {
			contextPath = request.getSession().getServletContext()
					.getContextPath();
		}

		String miapsServerUrl = MinkConfig.getConfig().get("mink.server.url");

		// Removes one trailing slash; the setting must be a non-empty string, or substring throws.
		String lastText = miapsServerUrl.substring(
				miapsServerUrl.length() - 1, miapsServerUrl.length());
		if ("/".equals(lastText)) {
			miapsServerUrl = miapsServerUrl.substring(0,
					miapsServerUrl.length() - 1);
		}

		// A configured URL ending in "/app/" with context path "/app" is trimmed to end in "/app",
		// contains "/app" past index 0 and is used alone; with a root context "" lastIndexOf
		// returns the URL's length, so the URL is also used alone.
		int pos = StringUtils.lastIndexOf(miapsServerUrl, contextPath);
		// Without a request there is no context path, so pos is forced to 1 and the configured URL
		// is returned alone.
		if (request == null) {
			pos = 1;
		}
		if (pos > 0) {
			tmpUrl.append(miapsServerUrl);
		} else {
			tmpUrl.append(miapsServerUrl).append(contextPath);
		}
		return tmpUrl.toString();

	}

	/**
	 * Checks that the editor callback URL points to this server.
	 * 
	 * @param request
	 * @param callback
	 * @return
	 */
	private static boolean isLocalCallbackUrl(HttpServletRequest request, String callback) {
		// A blank callback or one containing a backslash is refused before parsing.
		if (StringUtils.isBlank(callback) || callback.indexOf('\\') >= 0) {
			return false;
		}
		try {
			URI uri = new URI(callback.trim());
			if (!uri.isAbsolute()) {
				// Relative callbacks pass only when they have no authority and do not start with
				// "//", so they stay on this server.
				return uri.getRawAuthority() == null && !callback.trim().startsWith("//");
			}
			String scheme = uri.getScheme();
			String host = uri.getHost();
			// Absolute callbacks must be http or https and have a host.
			if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
				return false;
			}
			// The host must match the request's server name or, failing that, the host of
			// mink.server.url; a setting without a host gives null and never matches.
			if (host.equalsIgnoreCase(request.getServerName())) {
				return true;
			}
			String serverUrl = MinkConfig.getConfig().get("mink.server.url");
			return serverUrl != null && host.equalsIgnoreCase(new URI(serverUrl.trim()).getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Get Separator CodeGroup CodeList
	 * 
	 * @param cdGrpId
	 * @return
	 */
	private List<CodeDetail> getBoardSeparatorCodeList(String cdGrpId) {
		// Code details of the group given by the board's cdGrpId; boardDataListView places them in
		// the query map as boardSeparateList.
		return settingService.selectCodeDetailListIncludedInCodeGroup(cdGrpId);
	}

	/**
	 * Get Board CodeGroup List
	 * 
	 * @return
	 */
	private List<CodeGroup> getBoardCodeGroupList() {
		// Code groups offered in the board page's select box.
		return settingService.selectCodeGroupListUseSelectBox();
	}

	/**
	 * Accessors for the injected services and the ObjectMapper; the setters replace the instances
	 * the handlers use.
	 */
	public BoardService getBoardService() {
		return boardService;
	}

	public void setBoardService(BoardService boardService) {
		this.boardService = boardService;
	}

	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	public PushService getPushService() {
		return pushService;
	}

	public void setPushService(PushService pushService) {
		this.pushService = pushService;
	}

	public SettingService getSettingService() {
		return settingService;
	}

	public void setSettingService(SettingService settingService) {
		this.settingService = settingService;
	}

	public ResourceService getResourceService() {
		return resourceService;
	}

	public void setResourceService(ResourceService resourceService) {
		this.resourceService = resourceService;
	}

}
