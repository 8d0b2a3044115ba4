package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuRole;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * Data access for per-menu admin role settings. Members are read in four separate lists by target
 * kind (RG, UG, UN, UD), so a full view of one menu needs all four queries. Every method declares
 * Spring's unchecked DataAccessException, so callers are not forced to catch it.
 * deleteAdmincenterMenuRoleAdmin takes a map, so its key names are not checked at compile time.
 */
public interface MenuRoleAdminDao {
    /**************************************************
    * 37. 메뉴별역할설정(관리자)
    **************************************************/
    // 단일 메뉴에 대한 관리자 정보 및 역할 정보 취득
    public MenuRole getSelectAdmincenterMenuRoleAdmin(MenuRole xmenuRole) throws DataAccessException;
    // 메뉴별_역할_관리자 리스트 조회 / 그룹
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminRG(Menu xmenu) throws DataAccessException;
    // 메뉴별_역할_관리자 리스트 조회 / 사용자
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUG(Menu xmenu) throws DataAccessException;
    // 메뉴별_역할_관리자 리스트 조회 / Node
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUN(Menu xmenu) throws DataAccessException;
    // 메뉴별_역할_관리자 리스트 조회 / Device
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUD(Menu xmenu) throws DataAccessException;
    // 개수 조회
    public int getSelectAdmincenterMenuRoleAdminCount(MenuRole xmenuRole) throws DataAccessException;
    // 목록정보 삭제
    public int deleteAdmincenterMenuRoleAdmin(Map<String, Object> map) throws DataAccessException;
    // 생성
    public Object insertAdmincenterMenuRoleAdmin(MenuRole xmenuRole) throws DataAccessException;
    //관리자에 자신보다 상위로 권한을 부여할 경우 - USR_NOCur 정보를 입력한다.
    public Object insertAdmincenterMenuRoleAdminToParentMemberFromChildMember(MenuRole xmenuRole) throws DataAccessException;
    // 하위포함여부 수정
    public int updateAdmincenterMenuRoleAdminIncludeSubYn(MenuRole xmenuRole) throws DataAccessException;
    // 해당 메뉴의 모든 권한 삭제
    public int deleteAdmincenterMenuRoleAdminAll(MenuRole xmenuRole) throws DataAccessException;
    // 삭제된 메뉴의 네튼권한 정보를 삭제한다
    public int deleteAdmincenterMenuRoleAdminDeleteMenuAll(Menu xmenu) throws DataAccessException;
}
