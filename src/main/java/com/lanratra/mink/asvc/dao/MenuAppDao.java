package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.Menu;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * <pre>
 * com.lanratra.mink.asvc.dao
 *    |_ MenuAppDao.java 
 * 
 * 기업관리자 : 메뉴 Dao interface
 * </pre>
 *
 */
public interface MenuAppDao
{
    
	/**
	 * 메뉴레벨설정 초기 화면 - 전체 레벨목록 가져오기(단순 표시용)
	 * @param menu
	 * @return
	 * @throws DataAccessException
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppAll(Menu menu) throws DataAccessException;
	
	/**
	 * 기업관리자 > 메뉴레벨설정 > 메뉴추가 - 메뉴추가 또는 변경화면에서 추가일 경우는 초기화면에 띄울 메뉴정보 가져올 함수
	 * @param menu
	 * @return
	 * @throws DataAccessException
	 */
	public Menu getSelectAdmincenterMenuApp(Menu menu) throws DataAccessException;
	
	/**
	 * 기업관리자 > 메뉴레벨설정 > 메뉴추가
	 * @param menu
	 * @return
	 * @throws DataAccessException
	 */
	public Object insertAdmincenterMenuApp(Menu menu) throws DataAccessException;
	
	/**
	 * 기업관리자 > 메뉴레벨설정 > 메뉴변경
	 * @param menu
	 * @return
	 * @throws DataAccessException
	 */
	public int updateAdmincenterMenuApp(Menu menu) throws DataAccessException;
	
	/**
	 * 기업관리자 > 메뉴레벨설정 > 메인메뉴삭제 - 해당 메뉴의 하위 그룹 및 포함된 서브 메뉴도 전부 삭제
	 * @param menu
	 * @return
	 * @throws DataAccessException
	 */
	public int deleteAdmincenterMenuAppContainAllChild(Menu menu) throws DataAccessException;
	
	/**
	 * 기업관리자 > 메뉴레벨설정 > 메인메뉴 메뉴id추출
	 * @return
	 * @throws DataAccessException
	 */
	public String getSelectAdmincenterMenuAppId() throws DataAccessException;
	
	/**
	 * top레벨 메뉴 목록 가져오기
	 * @param menuAppParam
	 * @return
	 * @throws DataAccessException
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppTop(Menu menuAppParam) throws DataAccessException;
	
	/**
	 * top레벨이 아닌 tree레벨 가져와 리스트로 뿌려줌
	 * @param menuGroupId
	 * @return
	 * @throws DataAccessException
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppChild(String menuGroupId) throws DataAccessException;
	
	/**
	 * 기업관리자 > 메뉴레벨설정 > 메인메뉴 name 수정 - 메뉴목록을 list로 뿌려주기 위해
	 * @param menuAppParam
	 * @return
	 * @throws DataAccessException
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppName(Menu menuAppParam) throws DataAccessException;

	/**
	 * orderseq를 얻기 위해서 같은 레벨(형제레벨)의 최대 grpid를 추출해온다.
	 * @param menu
	 * @return
	 */
	public int updateAdmincenterMenuAppOrderSeq(Menu menu) throws DataAccessException;
	
	/**
	 * orderseq를 얻기 위해서 현재 소속 부모그룹의 오더seq 를 추출해온다.
	 * @param menu
	 * @return
	 */
	public int updateAdmincenterMenuAppUpGrpId(Menu menu) throws DataAccessException;
	
	/**
	 * orderseq를 얻기 위해서 현재 부모의 orderseq list로부터 새로운 orderseq를 만들기 위해 orderseq를 추출한다.
	 * @param searchMap
	 * @return
	 */
	public List<String> searchSelectListAdmincenterMenuAppDirectParentSibling(Map<String, Object> searchMap) throws DataAccessException;
	
	/**
	 * 선택된 아이디를 가지는 메뉴 레벨 그룹은 제외하고 그 아래 계층만을 가져오기
	 * @param searchMap
	 * @return
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppAllBySelected(Map<String, Object> searchMap) throws DataAccessException;
	
	/**
	 * 부모의 orderseq를 추출하기 위해서 현재 속한 그룹의 orderseq를 추출해오기
	 * @param menuAppParam
	 * @return
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppFindDirectParents(Menu menuAppParam) throws DataAccessException;
	
	/**
	 * 해당 메뉴의 자식 레벨 리스트 추출해오기
	 * @param menuAppParam
	 * @return list
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppContainParentFindChildren(Menu menuAppParam) throws DataAccessException;

	/**
	 * 해당 메뉴가 위로 이동될 것인지 아래로 이동해는 것인지에 따라서 보다크거나(up) 보다작은(down) 메뉴 level을 추출하기 위함
	 * @param menuAppParam
	 * @return list
	 */
	public List<Menu> searchSelectListAdmincenterMenuAppUpDownOrder(Menu menuAppParam) throws DataAccessException;

	/**
	 * 선택된 해당 레벨의 자식의 order 값들중에서 가장 큰 값을 추출하기
	 * @param menuAppParam
	 * @return
	 */
	public String getSelectAdmincenterMenuAppChildMaxOrderPlus1(Menu menuAppParam) throws DataAccessException;
	
}//end of interface
