/*
 * Runs the admin-center board service: boards and board posts are listed, counted, read, inserted,
 * updated and deleted through BoardDao. Timestamp strings are reformatted by MinkUtil after reads
 * and stamped from the current time by DateUtil before writes. New rows get keys from
 * CommonDao.getPrimaryKey, keyed by table name. When a post is inserted with a non-negative task
 * id, setBoardPushData first writes a push message, its task and its recipients through PushDao,
 * and the resulting push id is stored on the post. boardReSendPushData runs that same push step
 * again.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.AppDao;
import com.lanratra.mink.asvc.dao.AppRoleDao;
import com.lanratra.mink.asvc.dao.BoardDao;
import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.MenuRoleAdminDao;
import com.lanratra.mink.asvc.dao.PushDao;
import com.lanratra.mink.asvc.dto.AppRole;
import com.lanratra.mink.asvc.dto.Board;
import com.lanratra.mink.asvc.dto.BoardData;
import com.lanratra.mink.asvc.service.BoardService;
import com.lanratra.mink.asvc.service.MenuAdminService;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.commons.util.MinkUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Service("admincenter.boardService")
public class BoardServiceImpl extends EgovAbstractServiceImpl implements BoardService {
	
	@Resource(name = "admincenter.boardDao")
	private BoardDao boardDao;
	
	@Resource(name = "admincenter.commonDao")
	private CommonDao commonDao;
	
	@Resource(name = "admincenter.pushDao")
	private PushDao pushDao;
	
	@Resource(name = "admincenter.appDao")
	private AppDao appDao;
	
	@Resource(name = "admincenter.menuRoleAdminDao")
	private MenuRoleAdminDao menuRoleAdminDao;
	
	@Resource(name = "admincenter.menuAdminService")
	private MenuAdminService menuAdminService;
	
	@Resource(name = "admincenter.appRoleDao")
	private AppRoleDao appRoleDao;
	
	
	public BoardDao getBoardDao() {
		return boardDao;
	}

	public void setBoardDao(BoardDao boardDao) {
		this.boardDao = boardDao;
	}
	
	public CommonDao getCommonDao() {
		return commonDao;
	}

	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	public MenuRoleAdminDao getMenuRoleAdminDao() {
		return menuRoleAdminDao;
	}

	public void setMenuRoleAdminDao(MenuRoleAdminDao menuRoleAdminDao) {
		this.menuRoleAdminDao = menuRoleAdminDao;
	}

	public MenuAdminService getMenuAdminService() {
		return menuAdminService;
	}

	public void setMenuAdminService(MenuAdminService menuAdminService) {
		this.menuAdminService = menuAdminService;
	}

	public PushDao getPushDao() {
		return pushDao;
	}

	public void setPushDao(PushDao pushDao) {
		this.pushDao = pushDao;
	}
	
	public AppDao getAppDao() {
		return appDao;
	}

	public void setAppDao(AppDao appDao) {
		this.appDao = appDao;
	}
	
	public AppRoleDao getAppRoleDao() {
		return appRoleDao;
	}

	public void setAppRoleDao(AppRoleDao appRoleDao) {
		this.appRoleDao = appRoleDao;
	}

	@Override
	public List<Board> searchSelectListAdmincenterBoard(Map<String, Object> params) throws DataAccessException {
		
		// The same list the DAO returned is handed back, after each row's regDt and updDt are
		// rewritten in place to display form.
		List<Board> boardList = boardDao.searchSelectListAdmincenterBoard(params);
		
		for(Board board : boardList) {
			board.setRegDt(MinkUtil.getListToDateTimeString(board.getRegDt()));
			board.setUpdDt(MinkUtil.getListToDateTimeString(board.getUpdDt()));
		}
		
		return boardList;
	}

	@Override
	public int getSelectAdmincenterBoardCount(Map<String, Object> params) throws DataAccessException {
		return boardDao.getSelectAdmincenterBoardCount(params);
	}

	@Override
	public Board getSelectAdmincenterBoard(Board board) throws DataAccessException {
		Board resultBoard = boardDao.getSelectAdmincenterBoard(board);
		// A miss returns null before the date formatting, which would otherwise call getters on a
		// null result.
		if (resultBoard == null) {
			return null;
		}
		resultBoard.setRegDt(MinkUtil.getListToDateTimeString(resultBoard.getRegDt()));
		resultBoard.setUpdDt(MinkUtil.getListToDateTimeString(resultBoard.getUpdDt()));
		
		return resultBoard;
	}

	@Override
	public Object insertAdmincenterBoard(Board board) throws DataAccessException {
		// 고유번호 생성
    	board.setBoardId(commonDao.getPrimaryKey("miaps_board"));
    	// The key is fetched before the insert, so the caller finds it in the returned object.
    	// regDt is set here from the current time, replacing any value the caller passed.
    	board.setRegDt(DateUtil.toDateString(new Date()));
		boardDao.insertAdmincenterBoard(board);
		return board;
	}

	@Override
	public int updateAdmincenterBoard(Board board) throws DataAccessException {
		board.setUpdDt(DateUtil.toDateString(new Date()));
		
		return boardDao.updateAdmincenterBoard(board);
	}

	@Override
	public int deleteAdmincenterBoard(Board board) throws DataAccessException {
		// Deletion also stamps updDt before delegating, so the DAO receives the time of the delete
		// along with the key.
		board.setUpdDt(DateUtil.toDateString(new Date()));
		return boardDao.deleteAdmincenterBoard(board);
	}

	@Override
	public List<Board> searchSelectListAdmincenterBoardMenu(Map<String, Object> params) throws DataAccessException {
		return boardDao.searchSelectListAdmincenterBoardMenu(params);
	}

	@Override
	public List<BoardData> searchSelectListAdmincenterBoardData(Map<String, Object> params) throws DataAccessException {
		// Unlike the single-post read, the list also reformats startDt and endDt for every row.
		List<BoardData> boardDataList = boardDao.searchSelectListAdmincenterBoardData(params);
		
		for(BoardData boardData : boardDataList) {
			boardData.setStartDt(MinkUtil.getListToDateTimeString(boardData.getStartDt()));
			boardData.setEndDt(MinkUtil.getListToDateTimeString(boardData.getEndDt()));
			boardData.setRegDt(MinkUtil.getListToDateTimeString(boardData.getRegDt()));
			boardData.setUpdDt(MinkUtil.getListToDateTimeString(boardData.getUpdDt()));
		}
		
		return boardDataList;
	}

	@Override
	public int getSelectAdmincenterBoardDataCount(Map<String, Object> params) throws DataAccessException {
		return boardDao.getSelectAdmincenterBoardDataCount(params);
	}

	@Override
	public BoardData getSelectAdmincenterBoardData(BoardData boardData) throws DataAccessException {
		BoardData resultBoardData = boardDao.getSelectAdmincenterBoardData(boardData);
		if (resultBoardData == null) {
			return null;
		}
		// Only regDt and updDt are reformatted here; startDt and endDt are returned as the DAO
		// gave them.
		resultBoardData.setRegDt(MinkUtil.getListToDateTimeString(resultBoardData.getRegDt()));
		resultBoardData.setUpdDt(MinkUtil.getListToDateTimeString(resultBoardData.getUpdDt()));
		
		return resultBoardData;
	}

	@Override
	public Object insertAdmincenterBoardData(BoardData boardData) throws DataAccessException {
		// 고유번호 생성
		boardData.setContentNo(commonDao.getPrimaryKey("miaps_board_data"));
		boardData.setRegDt(DateUtil.toDateString(new Date()));
		
		// PUSH TABLE 설정(miaps_push_data 에 등록해야 함)
		if (boardData.getTaskIds() != null && boardData.getTaskIds() >= 0) {
			// A null taskIds skips the push step entirely, while 0 counts as set. When no
			// recipients are found, setBoardPushData returns -1, and that value is stored as the
			// post's pushId.
			long pushId = setBoardPushData(boardData);
			boardData.setPushId(pushId);
		}
		
		// The post row is written after the push step, so it carries the new pushId.
		boardDao.insertAdmincenterBoardData(boardData);
		
		return boardData;
		
	}

	@Override
	public int updateAdmincenterBoardData(BoardData boardData) throws DataAccessException {
		boardData.setUpdDt(DateUtil.toDateString(new Date()));
		
		return boardDao.updateAdmincenterBoardData(boardData);
	}
	
	@Override
	public int updateAdmincenterBoardDataReadCnt(BoardData boardData) throws DataAccessException {
		return boardDao.updateAdmincenterBoardDataReadCnt(boardData);
	}

	@Override
	public int deleteAdmincenterBoardData(BoardData boardData) throws DataAccessException {
		boardData.setUpdDt(DateUtil.toDateString(new Date()));
		return boardDao.deleteAdmincenterBoardData(boardData);
	}

	@Override
	public String getPackageNames(String packageNm) {

		List<HashMap<String, Object>> appNmList = null;
		StringBuffer sbfApp = new StringBuffer();
		HashMap<String, Object> tmpMapApp = null;
	
		appNmList = appDao.getPackageNameList(packageNm);
		// For example, names Alpha and Beta give "Alpha, Beta". A null or empty list gives null
		// rather than an empty string.
		if (appNmList != null && appNmList.size() > 0) {
			for (int idx = 0 ; idx < appNmList.size(); idx++) {
				// The separator goes before every entry except the first, so there is no trailing
				// comma.
				if (idx > 0) {
					sbfApp.append(", ");
				}
				tmpMapApp = appNmList.get(idx);
				// A row without APPNM appends the text "null", since StringBuffer.append(Object)
				// converts null that way.
				sbfApp.append(tmpMapApp.get("APPNM"));
			}
			return sbfApp.toString();
		}

		return null;

	}
	
	
	/**
	 * Builds one push message, one task row and one recipient row per target, and writes them in
	 * that order through PushDao. Returns the new push id, or -1 without writing anything when
	 * neither recipient source yields entries.
	 */
	private long setBoardPushData(BoardData boardData) {

		// Recipients come first from the app roles of the post's package. Device ids from
		// selectPublicAppPushList are fetched only when no roles exist.
		List<AppRole> targetList = appRoleDao.selectAdmincenterAppRoleListByPackageNm(boardData.getPackageNm());
		List<String> deviceList = null;

		if (targetList == null || targetList.size() == 0) {
			deviceList = boardDao.selectPublicAppPushList(boardData);
		}
		// With neither roles nor devices, -1 is returned before a push key is drawn, so no key is
		// consumed and no push rows are written.
		if ((targetList == null || targetList.size() == 0) && (deviceList == null || deviceList.size() == 0)) return -1;

		
		Map<String, Object> pushDataMap = new HashMap<String, Object>();
		List<Map<String, Object>> pushTaskList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> pushTargetList = new ArrayList<Map<String, Object>>();
		Map<String, Object> pushDataStMap = new HashMap<String, Object>();
		Map<String, Object> pushTaskMap = null;
		Map<String, Object> pushTargetMap = null;
		
		
		// Every row built below shares this one id.
		long pushId = commonDao.getPrimaryKey("miaps_push_data");

		pushTaskMap = new HashMap<String, Object>();
		// A single task row is built from taskIds, even though a list holds it.
		pushTaskMap.put("taskId", boardData.getTaskIds());
		pushTaskMap.put("pushId", pushId);
		pushTaskList.add(pushTaskMap);

		
		// One clock reading feeds both the numeric currTime and the formatted currentDt, so the
		// data, target and status rows agree on the time.
		long currTime = System.currentTimeMillis();
		String currentDt = DateUtil.toDateString(new java.util.Date(currTime));
		
		pushDataMap.put("pushId", pushId);
		pushDataMap.put("pushMsg", boardData.getPushMsg());
		pushDataMap.put("msgTp", "Text");
		pushDataMap.put("reservedDt", "");
		pushDataMap.put("dataSt", "N");
		pushDataMap.put("currTime", currTime);
		pushDataMap.put("userNo", boardData.getRegNo());
		pushDataMap.put("currentDt", currentDt);
				
		// Roles take precedence. The device branch is reached only when the role list is empty.
		if (targetList != null && targetList.size() > 0) {
			for (AppRole tmpAppRole : targetList) {
				
				// Roles of type RG are skipped. If every role is RG, the push data and task are
				// still written with no target rows.
				if ("RG".equalsIgnoreCase(tmpAppRole.getRoleTp())) continue;
				
				pushTargetMap = new HashMap<String, Object>();
				pushTargetMap.put("pushId", pushId);
				pushTargetMap.put("targetTp", tmpAppRole.getRoleTp());
				pushTargetMap.put("targetId", tmpAppRole.getRoleId());
				// A missing includeSubYn is stored as N.
				pushTargetMap.put("includeSubYn", tmpAppRole.getIncludeSubYn()==null?"N":tmpAppRole.getIncludeSubYn());
				pushTargetMap.put("targetParam", null);
				pushTargetMap.put("userNo", boardData.getRegNo());
				pushTargetMap.put("currentDt", currentDt);
				pushTargetList.add(pushTargetMap);
			}
		} else {
			if (deviceList != null && deviceList.size() > 0) {
				for (String tmpDevice : deviceList) {
					pushTargetMap = new HashMap<String, Object>();
					pushTargetMap.put("pushId", pushId);
					// Device recipients use target type DD, with the device id as targetId and
					// includeSubYn fixed to N.
					pushTargetMap.put("targetTp", "DD");
					pushTargetMap.put("targetId", tmpDevice);
					pushTargetMap.put("includeSubYn", "N");
					pushTargetMap.put("targetParam", null);
					pushTargetMap.put("userNo", boardData.getRegNo());
					pushTargetMap.put("currentDt", currentDt);
					pushTargetList.add(pushTargetMap);
				}
			}
		}

		currentDt = DateUtil.getTodayTime2();
		// The status map moves the push from the N state set on the data row to T, using the same
		// currTime.
		pushDataStMap.put("pushId", pushId);
		pushDataStMap.put("currTime", currTime);
		pushDataStMap.put("dataSt", "T");

		
		// The data row goes in first, then the task and targets that reference its pushId. The
		// status update at the end runs only after every child row is inserted.
		pushDao.insertPushDataMap(pushDataMap);
		
		for (Map<String, Object> tmpPushTaskMap : pushTaskList) {
			pushDao.insertPushTaskMap(tmpPushTaskMap);			
		}
		
		for(Map<String, Object> pushTargetMap2 : pushTargetList) {
			pushDao.insertPushTargetMap(pushTargetMap2);
		}
		
		pushDao.updatePushDataStMap(pushDataStMap);

		return pushId;
	}
	
	@Override
	public int boardReSendPushData(BoardData boardData) throws DataAccessException {
	
		// Each resend creates a fresh push with a newly drawn id rather than reusing the post's
		// stored pushId. The long id is narrowed to int, so -1 still signals that no recipients
		// were found.
		return (int) setBoardPushData(boardData);
		
	}

}
