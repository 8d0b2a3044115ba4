package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuUrl;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * <pre>
 * com.lanratra.mink.asvc.dao
 *    |_ MenuAdminDao.java 
 * 
 * 기업관리자 : 메뉴 Dao interface
 * </pre>
 *
 */
public interface MenuAdminDao
{

    /**
     * 로그인 사용자가 접근할 수 있는 메뉴List
     * @param searchMap
     * @return
     */
    public List<Menu> selectListAdmincenterMenuAdminLoginUserMenu(Map<String, Object> searchMap) throws DataAccessException;
    /**
     * Has the same parameter and return types as selectListAdmincenterMenuAdminLoginUserMenu
     * above. Swapping a call from one to the other still compiles without warning, so choose
     * between the two by name deliberately.
     */
    public List<Menu> selectListAdmincenterMenuAdminLoginUserMenu2(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 접근 가능 메뉴 검사 SQL
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<Menu> selectListAdmincenterMenuAdminFunctionCheck(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 로그인 사용자가 접근할 수 있는 메뉴List(특정 레벨 이하 조건 적용)
     * @param menuId
     * @return
     * @throws DataAccessException
     */
    public List<Menu> selectListAdmincenterMenuAdminByLevel(String menuId) throws DataAccessException;

    /**
     * 기업관리자 > 메뉴레벨추가하기 팝업창 전체목록 가져오기
     * @param menuParam
     * @return
     */
    public List<Menu> searchSelectListAdmincenterMenuAdminAll(Menu menuParam) throws DataAccessException;

    /**
     * 기업관리자 > 메뉴레벨추가하기 팝업창 메뉴추가 또는 변경일 경우는 해당 메뉴정보 가져옮
     * @param menuParam
     * @return
     */
    public Menu getSelectAdmincenterMenuAdmin(Menu menuParam) throws DataAccessException;

    /**
     * 기업관리자 > 메뉴레벨추가하기 팝업창
     * @param menuParam
     * @return
     */
    public Object insertAdmincenterMenuAdmin(Menu menuParam) throws DataAccessException;

    /**
     * 기업관리자 > 메뉴레벨변경하기 팝업창
     * @param menuParam
     * @return
     */
    public int updateAdmincenterMenuAdmin(Menu menuParam) throws DataAccessException;

    /**
     * 기업관리자 > 메뉴레벨복수삭제 팝업창(해당메뉴의 하위메뉴와 포함된 모든메뉴삭제)
     * @param menuParam
     * @return
     */
     public int deleteAdmincenterMenuAdminContainAllChild(Menu menuParam) throws DataAccessException;

    /**
     * 주소를 참조하여서 해당 메뉴를 삭제하기 위해서 메뉴 아이디를 얻어오는 함수
     * @param menuParam
     * @return
     */
    public Menu getSelectAdmincenterMenuAdminByMenuRrl(Menu menuParam) throws DataAccessException;

    /**
     * 기업관리자 > 관리자메뉴 전체 메뉴에서 id만 전부 가져오는 함수
     * @return
     * @throws DataAccessException
     */
    public String getSelectAdmincenterMenuAdminId() throws DataAccessException;

    /**
     * ADMINCENTER > 메뉴레벨복수삭제 top레벨 추가하기 팝업창 레벨 목록 가져오기
     * @return
     */
    public List<Menu> searchSelectListAdmincenterMenuAdminTop() throws DataAccessException;

    /**
     * ADMINCENTER > 메뉴레벨복수삭제 top레벨 추가하기 팝업창 레벨 목록 가져오기
     * @param menuGroupId
     * @return
     */
    public List<Menu> searchSelectListAdmincenterMenuAdminChild(String menuGroupId) throws DataAccessException;
    
    /**
     * 기업관리자 > 메뉴레벨추가하기 팝업창 name 수정하는 함수
     * @param menuParam
     * @return
     */
    public List<Menu> searchSelectListAdmincenterMenuAdminName(Menu menuParam) throws DataAccessException;

    /**
     * orderseq를 얻기 위해서 같은 레벨(형제레벨)의 최대 grpid를 추출해온다.
     * @param menuParam
     * @return
     */
    public int updateAdmincenterMenuAdminOrderSeq(Menu menuParam) throws DataAccessException;

    /**
     * orderseq를 얻기 위해서 현재 소속 부모그룹의 오더seq 를 추출해온다.
     * @param menuParam
     * @return
     */
    public int updateAdmincenterMenuAdminUpGrpId(Menu menuParam) throws DataAccessException;

    /**
     * orderseq를 얻기 위해서 현재 부모의 orderseq list로부터 새로운 orderseq를 만들기 위해 orderseq를 추출한다.
     * @param searchMap
     * @return
     */
    public List<String> searchSelectListAdmincenterMenuAdminDirectParentSibling(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 선택된 아이디를 가지는 메뉴 레벨 그룹은 제외하고 그 아래 계층만을 가져오기
     * @param searchMap
     * @return
     */
    public List<Menu> searchSelectListAdmincenterMenuAdminAllBySelected(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 부모의 orderseq를 추출하기 위해서 현재 속한 그룹의 orderseq를 추출해오기
     * @param menuParam
     * @return
     */
    public List<Menu> searchSelectListAdmincenterMenuAdminFindDirectParents(Menu menuParam) throws DataAccessException;

    /**
     * 해당 메뉴의 자식 레벨 리스트 추출해오기
     * @param menuParam
     * @return list
     */
    public List<Menu> searchSelectListAdmincenterMenuAdminContainParentFindChildren(Menu menuParam) throws DataAccessException;
    
    /**
     * 해당 메뉴가 위로 이동될 것인지 아래로 이동해는 것인지에 따라서 보다크거나(up) 보다작은(down) 메뉴 level을 추출하기 위함
     * @param menuParam
     * @return list
     */
    public List<Menu> searchSelectListAdmincenterMenuAdminUpDownOrder(Menu menuParam) throws DataAccessException;

    /**
     * 선택된 해당 레벨의 자식의 order 값들중에서 가장 큰 값을 추출하기
     * @param MenuId
     * @return
     */
    public String getSelectAdmincenterMenuAdminChildMaxOrderPlus1(String MenuId) throws DataAccessException;
    
    /**
     * menuId 기준으로 menuF_tbm 테이블정보를 가져오는 함수다.
     * @param menuId
     * @return
     */
    public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminFunction(String menuId) throws DataAccessException;
    
    /**
     * 적용 버튼 누를 시 권한 레벨에 대한 모든 데이터 삭제 후 새로 추가
     * @param searchMap
     */
    public void updateAdmincenterMenuAdminFunction(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * insert/update 전 delete  
     * @param searchMap
     */
    public void deleteAdmincenterMenuAdminFunction(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * Returns a boxed Long. Assigning the result straight to a long unboxes it and throws
     * NullPointerException if null comes back, so check for null first. It takes the same kind of
     * search map as the function delete and update methods around it.
     */
    public Long getSelectAdmincenterMenuAdminFunctionSeq(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * rolekey, menuId, seqNo 로 history 생성
     * @param searchMap
     * @throws DataAccessException
     */
    public void insertAdmincenterMenuAdminRoleHistory(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 메뉴권한 변경 후 세션 추가시 이력 변경 하는 sql
     * @param searchMap
     * @throws DataAccessException
     */
    public void updateAdmincenterMenuAdminRoleHistory(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 메뉴 기능 전체 목록
     * @return
     * @throws DataAccessException
     */
    public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminFuntion()  throws DataAccessException;    
   
    /**
     * 메뉴권한 히스토리 리스트 
     * @param searchMap
     * @return
     */
    public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminRoleHistory(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 메뉴권한변경 매핑을 위해서 url 가져오는 sql
     * @return
     * @throws DataAccessException
     */
    public List<MenuUrl> selectMenuUrlList() throws DataAccessException;    

    /**
     * 메뉴권한변경 이후 특정 접속 ID 의 이전 내역 삭제
     * @param paramMap
     * @return
     * @throws DataAccessException 
     */
    public int deleteAdmincenterMenuAdminRoleHistory(Map<String, Object> paramMap) throws DataAccessException;

    /**
     * 관리자가 변경한 metaJsp list
     * @return
     * @throws DataAccessException
     */
    public List<String> selectListAdmincenterAdminMenuId() throws DataAccessException;

}//end of interface
