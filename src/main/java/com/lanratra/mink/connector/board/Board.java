/*
 * Serves bulletin-board requests as delimited text: a paged list, an offset-based "more" list, a
 * single post's detail and a count of posts from the last N days. Each public method reads string
 * parameters and builds a query map. It then fetches the BoardMgr bean from the application
 * context on every call and writes rows with '\b' between fields and '\f' after each row. Most
 * responses go through writeResult, which puts an errorMsg/count/totalCnt header before an
 * optional named table; listBoardMore instead returns the bare column row plus data rows. Failures
 * are logged and turned into error responses rather than thrown.
 */
package com.lanratra.mink.connector.board;

import com.lanratra.mink.asvc.controller.BoardController;
import com.lanratra.mink.asvc.dto.BoardData;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.dao.BoardMgr;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Board implements MinkTotalConstants {

	private Logger log = LoggerFactory.getLogger(Board.class);

	/**
	 * Builds the response envelope: a row of field names, then a row of values, then the table
	 * only when both name and body are non-blank. For example, writeResult(null, null, "x", -1,
	 * -1) yields "errorMsg\bcount\btotalCnt\f" followed by "x\b-1\b-1\f", and a null errorMsg
	 * becomes an empty field.
	 */
	private String writeResult(String tableNm, CharSequence result, String errorMsg, int count, int totalCnt) {
		StringBuilder sb = new StringBuilder();
		sb.append("errorMsg").append('\b');
		sb.append("count").append('\b');
		sb.append("totalCnt").append('\f');
		sb.append(StringUtils.defaultString(errorMsg)).append('\b');
		sb.append(count).append('\b');
		sb.append(totalCnt).append('\f');
		// The "{{{+name+}}}" line marks where the table starts, so a blank name or body drops the
		// table entirely; this is how error responses carry only the header.
		if (StringUtils.isNotBlank(tableNm) && StringUtils.isNotBlank(result)) {
			sb.append("{{{+").append(tableNm).append("+}}}").append('\f');
			sb.append(result);
		}
		return sb.toString();
	}

	/**
	 * Rewrites params[key] as a canonical integer string, replacing null, non-numeric or
	 * out-of-range values with defaultValue. For example, "007" becomes "7", and "abc" with
	 * default 10 becomes "10". The caller's map is changed in place.
	 */
	private void checkInteger(Map<String, String> params, String key, int defaultValue) {
		int i = 0;
		String str = params.get(key);
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
			i = defaultValue;
		}
		params.put(key, Integer.toString(i));
	}

	private void checkSearchRange(Map<String, String> params) {
		// These defaults give rows 1 to 10 when the client sends no valid range.
		checkInteger(params, "startRow", 1);
		checkInteger(params, "endRow", 10);
	}
	
	/**
	 * <pre>
	 * 게시판 목록을 조회 한다.
	 * @param params - 게시판 정보
	 * 	- startRow
	 * 	- endRow
	 *  - boardId : 게시판 아이디
	 * @return
	 * </pre>
	 */
	public String listBoard(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Board.listBoard is called.");
		}

		try {
			// Must run before the Integer.valueOf calls below; without it a missing startRow or
			// endRow would throw, and the request would end in the error response.
			checkSearchRange(params);
			// 검색 널처리
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("boardId", MinkUtil.nullToInt(params.get("boardId")));
			// 패키지명
			p.put("packagenm", params.get("packagenm"));
			// 앱구분
			p.put("gubun", params.get("gubun"));
			// 오늘 여부
			p.put("todayYn", params.get("todayYn"));
			// 오늘 날짜
			p.put("todayDt", DateUtil.format()); 
			
			// 페이징 처리.
			p.put("startRow", Integer.valueOf(params.get("startRow")));
			p.put("endRow", Integer.valueOf(params.get("endRow")));
			
			// The manager is fetched from the application context on each call rather than held in
			// a field.
			BoardMgr boardMgr = ApplicationContextUtil.getBean("server.boardMgr", BoardMgr.class);
			// Count and list share the same map p, so total uses the same filters. It becomes
			// totalCnt, while the number of rows returned becomes count.
			int total = boardMgr.selectBoardDataCount(p);
			List<BoardData> boardList = boardMgr.selectBoardDataList(p);
			// bMore is false, so an empty page is reported as "Data does not exist." with count
			// -1.
			return listBoardResult(params, total, boardList, "BoardList", false, 0);
		} catch (Exception e) {
			log.error("Can't run listBoard process.", e);
			// Errors report the exception message with count and totalCnt both set to -1.
			return writeResult(null, null, e.getMessage(), -1, -1);
		}
	}
	
	public String listBoardMore(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Board.listBoard is called.");
		}

		// pos is the number of rows already shown and partial is the page size, so rows pos+1 to
		// pos+partial are requested; for pos 20 and partial 10 that is rows 21 to 30.
		try {
			int compRow = 0;

			// 검색 널처리
			int pos = MinkUtil.nullToInt(params.get("pos"));
			int partial = MinkUtil.nullToInt(params.get("partial"));
			// compRow keeps the requested page size so listBoardResult can tell whether the page
			// came back full.
			compRow = partial;

			Map<String, Object> p = new HashMap<String, Object>();
			p.put("boardId", MinkUtil.nullToInt(params.get("boardId")));
			// 패키지명
			p.put("packagenm", params.get("packagenm"));
			// 앱구분
			p.put("gubun", params.get("gubun"));
			// 오늘 여부
			p.put("todayYn", params.get("todayYn"));
			// 오늘 날짜
			p.put("todayDt", DateUtil.format()); 

			// 페이징 처리.
			p.put("startRow", pos+1);
			p.put("endRow", pos+partial);
			

			BoardMgr boardMgr = ApplicationContextUtil.getBean("server.boardMgr", BoardMgr.class);
			int total = boardMgr.selectBoardDataCount(p);
			List<BoardData> boardList = boardMgr.selectBoardDataList(p);
			// No rows and a failure both return just the column row, so the client sees an empty
			// table rather than an error header.
			if(boardList == null || boardList.size() == 0){
				return getBoardColumn().toString();
			}else{
				return listBoardResult(params, total, boardList, "BoardList", true, compRow);
			}
		} catch (Exception e) {
			log.error("Can't run listBoard process.", e);
			return getBoardColumn().toString();
		}
	}
	
	/**
	 * Column-name row for list responses. Its fourteen names and their order must match the fields
	 * appended for each row in listBoardResult, with '\f' closing the row.
	 */
	private StringBuffer getBoardColumn(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("contentNo").append('\b');
		sb.append("boardId").append('\b');
		sb.append("subject").append('\b');
		sb.append("startDt").append('\b');
		sb.append("endDt").append('\b');
		sb.append("readCnt").append('\b');
		sb.append("deleteYn").append('\b');
		sb.append("separationCd").append('\b');
		sb.append("separationNm").append('\b');
		sb.append("regNo").append('\b');
		sb.append("regNm").append('\b');
		sb.append("regDt").append('\b');
		sb.append("updNo").append('\b');
		sb.append("updDt").append('\f');
		
		return sb;
	}
	
	private String listBoardResult(Map<String, String> params, int total, List<BoardData> boardList, String tableNm, boolean bMore, int compRow) throws Exception {
		// Only the non-"more" path turns an empty list into an error; listBoardMore handles its
		// empty case before calling here.
		if((!bMore) && (boardList == null || boardList.size() == 0)){
			return writeResult(null, null, "Data does not exist.", -1, -1);
		}else{
			StringBuffer sb = new StringBuffer();
			int idx = 0;
			
			sb.append(getBoardColumn());
			
			int listSize = 0;
			BoardData b = null;
			listSize = boardList.size();
			// idx is declared outside the loop so that afterwards it equals the number of rows
			// written, which the "more" test uses.
			for (idx = 0; idx < listSize; ++idx) {
				b = boardList.get(idx);
				sb.append(MinkUtil.nullToString(b.getContentNo())).append('\b');
				sb.append(MinkUtil.nullToString(b.getBoardId())).append('\b');
				sb.append(StringUtils.defaultString(b.getSubject())).append('\b');
				sb.append(StringUtils.defaultString(b.getStartDt())).append('\b');
				sb.append(StringUtils.defaultString(b.getEndDt())).append('\b');
				sb.append(MinkUtil.nullToString(b.getReadCnt())).append('\b');
				sb.append(StringUtils.defaultString(b.getDeleteYn())).append('\b');
				sb.append(StringUtils.defaultString(b.getSeparationCd())).append('\b');
				sb.append(StringUtils.defaultString(b.getSeparationNm())).append('\b');
				sb.append(MinkUtil.nullToString(b.getRegNo())).append('\b');
				sb.append(StringUtils.defaultString(b.getRegNm())).append('\b');
				sb.append(StringUtils.defaultString(b.getRegDt())).append('\b');
				sb.append(MinkUtil.nullToString(b.getUpdNo())).append('\b');
				sb.append(StringUtils.defaultString(b.getUpdDt())).append('\f');
			}
	
			if(bMore){
				// A full page means more rows may follow. With partial 10, ten rows append "---
				// More ---" and seven rows do not; a partial of 0 always appends it.
				if(idx>=compRow){
					sb.append("--- More ---");
				}
				return sb.toString();
			}else{
				// count is the number of rows on this page, and totalCnt is the full match count
				// from the count query.
				return writeResult(tableNm, sb, null, boardList.size(), total);
			}
		}
	}

/**
	 * <pre>
	 * 게시판 상세 보기
	 * @param params - 게시판정보
	 * 	-> contentNo 
	 * @return
	 * </pre>
	 */
	public String detailBoard(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Board.detailBoard is called.");
		}

		// 조회.
		try {
			// Looks up one post by contentNo and returns it as a one-row "BoardDetail" table, with
			// count and totalCnt fixed at 1.
			BoardMgr boardMgr = ApplicationContextUtil.getBean("server.boardMgr", BoardMgr.class);
			Long contentNo = MinkUtil.nullToLong(params.get("contentNo"));
			String isFixedScale = params.get("isFixedScale");
			// A blank isFixedScale defaults to "true"; it is used only in the generated
			// contentsUrl.
			if ( StringUtils.isBlank(isFixedScale)) {
				isFixedScale = "true";
			}
			BoardData b = boardMgr.selectBoardData(contentNo);
			if (b == null) {
				// A missing post gives the error header with -1 counts, the same shape as the list
				// error.
				return writeResult(null, null, "Data does not exist.", -1, -1);
			} else {
				StringBuilder sb = new StringBuilder();
				// The detail header has sixteen columns, adding contents and contentsUrl. It names
				// the read count read_cnt, where the list header uses readCnt.
				sb.append("contentNo").append('\b');
				sb.append("boardId").append('\b');
				sb.append("subject").append('\b');
				sb.append("contents").append('\b');
				sb.append("contentsUrl").append('\b');
				sb.append("startDt").append('\b');
				sb.append("endDt").append('\b');
				sb.append("read_cnt").append('\b');
				sb.append("deleteYn").append('\b');
				sb.append("separationCd").append('\b');
				sb.append("separationNm").append('\b');
				sb.append("regNo").append('\b');
				sb.append("regNm").append('\b');
				sb.append("regDt").append('\b');
				sb.append("updNo").append('\b');
				sb.append("updDt").append('\f');

				sb.append(MinkUtil.nullToString(b.getContentNo())).append('\b');
				sb.append(MinkUtil.nullToString(b.getBoardId())).append('\b');
				sb.append(StringUtils.defaultString(b.getSubject())).append('\b');
				sb.append(StringUtils.defaultString(b.getContents())).append('\b');
				// contentsUrl joins the file base URL and the detail page path, carrying contentNo
				// and the resolved isFixedScale flag.
				String contentsUrl = BoardController.getFileUrl(null)+"/app/appBoardDetail.miaps?contentNo="+b.getContentNo()+"&isFixedScale="+isFixedScale;
				sb.append(contentsUrl).append('\b');
				sb.append(StringUtils.defaultString(b.getStartDt())).append('\b');
				sb.append(StringUtils.defaultString(b.getEndDt())).append('\b');
				sb.append(MinkUtil.nullToString(b.getReadCnt())).append('\b');
				sb.append(StringUtils.defaultString(b.getDeleteYn())).append('\b');
				sb.append(StringUtils.defaultString(b.getSeparationCd())).append('\b');
				sb.append(StringUtils.defaultString(b.getSeparationNm())).append('\b');
				sb.append(MinkUtil.nullToString(b.getRegNo())).append('\b');
				sb.append(StringUtils.defaultString(b.getRegNm())).append('\b');
				sb.append(StringUtils.defaultString(b.getRegDt())).append('\b');
				sb.append(MinkUtil.nullToString(b.getUpdNo())).append('\b');
				sb.append(StringUtils.defaultString(b.getUpdDt())).append('\f');
				
				return writeResult("BoardDetail", sb, null, 1, 1);
			}
		} catch (Exception e) {
			log.error("Can't run detailBoard process.", e);
			return writeResult(null, null, e.getMessage(), -1, -1);
		}
	}
	
	/**
	 * <pre>
	 * 최근 N일간의 신규 게시글 수 
	 *  
	 * @param params - dayCnt : 조회 일수 
	 * @return
	 * </pre>
	 */
	public String newBoardCount(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Board.newBoardCount is called.");
		}
		
		String dayStr = params.get("dayCnt");
		// dayCnt is required; a missing or empty value returns a message asking for the number of
		// days.
		if (dayStr == null || StringUtils.isEmpty(dayStr) ) {
				return writeResult(null, null, "검색 일수를 입력 해 주세요.", -1, -1);
		} else if ("0".equals(dayStr)) {
			return writeResult(null, null, "검색 일수는 0보다 큰 수를 입력 해 주세요.", -1, -1);
		} else {
			try {
				int day = MinkUtil.nullToInt(dayStr);
				Calendar cal = Calendar.getInstance();
				
				// endDate is formatted before cal.add because add changes cal in place. For dayCnt
				// 7, the range runs from seven days ago with suffix "000000" to today with suffix
				// "999999".
				String endDate = DateUtil.format(cal.getTime(), "yyyyMMdd") + "999999" ;
				cal.add(Calendar.DATE, -day);
				String startDate = DateUtil.format(cal.getTime(), "yyyyMMdd") + "000000" ;
				Map<String, Object> p = new HashMap<String, Object>() ;
				p.put("boardId", MinkUtil.nullToInt(params.get("boardId")));
				// newCnt "Y" and the startDt/endDt range go to the same count query the list uses,
				// along with the usual list filters.
				p.put("newCnt", "Y");
				p.put("startDt", startDate);
				p.put("endDt", endDate);
				// 패키지명
				p.put("packagenm", params.get("packagenm"));
				// 앱구분
				p.put("gubun", params.get("gubun"));
				// 오늘 여부
				p.put("todayYn", params.get("todayYn"));
				// 오늘 날짜
				p.put("todayDt", DateUtil.format());
				
				
				
				BoardMgr boardMgr = ApplicationContextUtil.getBean("server.boardMgr", BoardMgr.class);
				int newBoardCnt = boardMgr.selectBoardDataCount(p) ;
				
				StringBuilder sb = new StringBuilder();
				// The payload is a one-column table with a single row holding the count.
				sb.append("newBoardCnt").append('\f');
				sb.append(MinkUtil.nullToString(newBoardCnt)).append('\f');
				
				return writeResult("newBoardCnt", sb, null, 1, 1);
				
			} catch (Exception e) {
				log.error("Can't run newBoardCount process.", e);
				return writeResult(null, null, e.getMessage(), -1, -1);
			}
		}
	}
}
