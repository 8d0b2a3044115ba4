package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.Menu;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * Mirrors MenuAdminService, but some arguments differ. The top-level and max-order lookups take a
 * Menu here, where the admin versions take nothing or a parent number String.
 */
public interface MenuAppService {
	
	/**
	 * Takes a Menu argument; check which of its fields the implementation reads before passing a
	 * partly filled one.
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppAll(Menu menu) throws DataAccessException ;
	
	
	/**
	 * Returns the whole navigation as one String.
	 */
	public String getAdmincenterMenuAppNavigation(Menu menu) throws DataAccessException ;
	
	
	public Menu getSelectAdmincenterMenuApp(Menu menu) throws DataAccessException ;
	
	
	/**
	 * Returns Object, so the static type says nothing about the result; cast it only after
	 * checking the implementation.
	 */
	public Object insertAdmincenterMenuApp( Menu menu ) throws DataAccessException ;
	
	/**
	 * 메뉴 update
	 */
	public int updateAdmincenterMenuApp( Menu menu ) throws DataAccessException ;
	
	/**
	 * 메뉴 delete
	 */
	public int deleteAdmincenterMenuApp( Menu menu ) throws DataAccessException ;
	
	/**
	 * 메뉴 delete_selected & all_child
	 */
	public int deleteAdmincenterMenuAppContainAllChild( Menu menu ) throws DataAccessException ;
	
	
	/**
	 * insert 할때 필요한 메뉴 ID 생성
	 */
	public String getSelectAdmincenterMenuAppId() throws DataAccessException;
	
	
	/**
	 * 메뉴 트리 조회(최상위 메뉴)
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppTop( Menu menu ) throws DataAccessException;
	
	
	/**
	 * 메뉴 트리 조회(하위 메뉴)
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppChild( String parentNo ) throws DataAccessException ;
	
	
	/**
	 * 검색어로 메뉴이름 검색
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppName( Menu menu ) throws DataAccessException ;
	
	
	/**
	 * 메뉴 이동(drag&drop) -> 이동할 메뉴 update
	 */
	public int updateAdmincenterMenuAppMove( Menu menu ) throws DataAccessException ;
	
	
	/**
	 * 메뉴 이동(drag&drop) -> OrderSeq update
	 */
	public int updateAdmincenterMenuAppOrderSeq( Menu menu ) throws DataAccessException ;
	
	
	/**
	 * 메뉴 이동(drag&drop) -> 이동할 메뉴 하위 UpGrpId update
	 */
	public int updateAdmincenterMenuAppUpGrpId(Menu menu) throws DataAccessException ;
	
	
	
	/**
	 * 메뉴 목록 조회 : 사용자에 게 선택된 메뉴 및 상위, 하위 메뉴
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppSelected( String menuId, String packageNm ) throws DataAccessException ;
	
	/**
	 * 사용자에게 선택된 메뉴들의 직접 부모의 형제들 존재 여부
	 */
	public List<String> searchSelectListAdmincenterMenuAppDirectParentSibling( Map<String, Object> map ) throws DataAccessException ;
	
	
	/**
	 * 사용자 권한관리 선택 메뉴의 데이터
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppAllBySelected( Map<String, Object> map ) throws DataAccessException ;
	
	
	/**
	 * 선택된 메뉴의 직계 부모 메뉴 찾기
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppFindDirectParents( Menu menu ) throws DataAccessException ;
	
	
	/**
	 * 부모가 있는 선택된 메뉴의 자식메뉴와 자신 찾기
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppContainParentFindChildren( Menu menu ) throws DataAccessException ;
	
	
	/**
	 * 선택된 메뉴의 위/아래 메뉴 찾기
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppUpDownOrder( Menu menu ) throws DataAccessException ;
	
	
	/**
	 * 메뉴 추가 할 때 OrderSeq 최대값+1 조회
	 */
	public String getSelectAdmincenterMenuAppChildMaxOrderPlus1(Menu menu) throws DataAccessException;
	
	
}
