package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.SettingDao;
import com.lanratra.mink.asvc.dto.CodeDetail;
import com.lanratra.mink.asvc.dto.CodeGroup;
import com.lanratra.mink.asvc.service.SettingService;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.commons.util.MinkUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 환경설정 관리서비스 정의 class
 *
 */
@Service("admincenter.settingService")
public class SettingServiceImpl extends EgovAbstractServiceImpl implements SettingService {
	
	/** 환경설정 Setting DAO */
	@Resource(name="admincenter.settingDao")
	SettingDao settingDao;
	

	
	public SettingDao getSettingDao() {
		return settingDao;
	}



	public void setSettingDao(SettingDao settingDao) {
		this.settingDao = settingDao;
	}



	/**
     * 코드 그룹 리스트 개수를 조회한다.
     * @param param 
     * @return int 코드 그룹 리스트 개수
     * @throws DataAccessException
     */	
	@Override
	public int selectCodeGroupListCount(Map<String,Object> param) throws DataAccessException {
		return settingDao.selectCodeGroupListCount(param);
	}


	@Override
	public List<CodeGroup> selectCodeGroupList(Map<String,Object> param) throws DataAccessException {
		
		List<CodeGroup> cgList = settingDao.selectCodeGroupList(param);
		
		// Rewrites regDt and updDt on every returned row in place through MinkUtil, so callers get
		// the converted values rather than the raw ones. An empty list is returned untouched.
		for(CodeGroup cdGrp:cgList){
			cdGrp.setRegDt(MinkUtil.getListToDateTimeString(cdGrp.getRegDt()));
			cdGrp.setUpdDt(MinkUtil.getListToDateTimeString(cdGrp.getUpdDt()));
		}
		return cgList;
	}
    
	@Override
	public CodeGroup selectCodeGroup(String cdGrpId) throws DataAccessException {
		return settingDao.selectCodeGroup(cdGrpId);
	}	
	
	
	@Override
	public Object insertCodeGroup(CodeGroup codeGroup) throws DataAccessException {
		// Only regDt is set here. The DAO result is returned as is, without the null-to-object
		// swap used for code details.
		codeGroup.setRegDt(DateUtil.toDateString(new java.util.Date()));
		return settingDao.insertCodeGroup(codeGroup);
	}
	
    /** 
     * 코드 그룹 정보를 수정한다.
     * @param codeGroup
     * @throws DataAccessException
     */	
	@Override
	public int updateCodeGroup(CodeGroup codeGroup) throws DataAccessException {		
		// The caller's object is changed: updDt is overwritten with the current time before the
		// update.
		codeGroup.setUpdDt(DateUtil.toDateString(new java.util.Date()));
		return settingDao.updateCodeGroup(codeGroup);
	}	
	@Override
	public int deleteCodeGroup(CodeGroup codeGroup) throws DataAccessException {
		// Delete also stamps updDt, so the DAO receives the time of deletion in that field.
		codeGroup.setUpdDt(DateUtil.toDateString(new java.util.Date()));
		return settingDao.deleteCodeGroup(codeGroup);
	}	
	
	
    /** 
     * 코드상세정보 리스트 개수를 조회한다.
     * @param param 
     * @return int 코드상세정보 리스트 개수
     * @throws DataAccessException
     */	     
 	@Override
 	public int selectCodeDetailListCount(Map<String,Object> param) throws DataAccessException {
		return settingDao.selectCodeDetailListCount(param);
	}
 	
 	

 	
 	
	@Override
	public List<CodeDetail> selectCodeDetailList(Map<String,Object> param) throws DataAccessException {
		
		List<CodeDetail> cdList = settingDao.selectCodeDetailList(param);
		
		// Same in-place rewrite of regDt and updDt as for code groups.
		for(CodeDetail cd:cdList){
			cd.setRegDt(MinkUtil.getListToDateTimeString(cd.getRegDt()));
			cd.setUpdDt(MinkUtil.getListToDateTimeString(cd.getUpdDt()));
		}
		
		return cdList;
	}
 	
 	
    /** 
     * 코드상세정보를 조회한다.
     * @param codeDetail
     * @return CodeDetail
     * @throws DataAccessException
     */	
 	@Override
 	public CodeDetail selectCodeDetailContents(CodeDetail codeDetail) throws DataAccessException {
		return settingDao.selectCodeDetailContents(codeDetail);
	}
    
	
    /** 
     * 코드상세정보를 저장한다.
     * @param codeDetail
     * @throws DataAccessException
     */	
	@Override
	public Object insertCodeDetail(CodeDetail codeDetail) throws DataAccessException {
		codeDetail.setRegDt(DateUtil.toDateString(new java.util.Date()));
		Object result = settingDao.insertCodeDetail(codeDetail);
		// A null from the DAO counts as a successful insert, and the input object, now carrying
		// its new regDt, is returned instead. Any non-null result is passed through unchanged.
		if(result == null){
			// 정상처리된 경우 null 을 리턴하기 때문에 사용하기 편하게 하기 위해서 변경한다. 
			return codeDetail;
		}
		
		return result;
	}
	
	

    /** 
     * 코드상세정보를 수정한다.
     * @param codeDetail
     * @throws DataAccessException
     */	
	@Override
	public int updateCodeDetail(CodeDetail codeDetail) throws DataAccessException {
		// updDt is always overwritten, so any value sent by the caller is not kept.
		codeDetail.setUpdDt(DateUtil.toDateString(new java.util.Date()));
		return settingDao.updateCodeDetail(codeDetail);
	}	
	
    /** 
     * 코드상세정보를 삭제한다.
     * @param codeDetail
     * @throws DataAccessException
     */	 
	@Override
	public int deleteCodeDetail(CodeDetail codeDetail) throws DataAccessException {
		codeDetail.setUpdDt(DateUtil.toDateString(new java.util.Date()));
		return settingDao.deleteCodeDetail(codeDetail);
	}	
	

    /** 
     * SELECT box 용으로 사용되는 코드 유형 리스트를 조회한다.
     * @return List<CodeGroup> 
     * @throws DataAccessException
     */	
	@Override
	public List<CodeGroup> selectCodeGroupListUseSelectBox() throws DataAccessException {
		return settingDao.selectCodeGroupListUseSelectBox();
	}	
	
	
    /** 
     * 해당 코드그룹에 속한 코드상세 리스트를 조회한다.
     * @param cdGrpId
     * @return List<CodeDetail> 
     * @throws DataAccessException
     */	
	@Override
	public List<CodeDetail> selectCodeDetailListIncludedInCodeGroup(String cdGrpId) throws DataAccessException {
		return settingDao.selectCodeDetailListIncludedInCodeGroup(cdGrpId);
	}	

	
}
