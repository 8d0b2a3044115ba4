package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuRole;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * Data access for per-menu APP role settings. It mirrors the admin variant except that it has no
 * single-record lookup and no map-based delete. Members are read in four separate lists by target
 * kind (RG, UG, UN, UD). Failures surface as Spring's unchecked DataAccessException.
 */
public interface MenuRoleAppDao {
    /**************************************************
     * 37. 메뉴별역할설정(APP)
     **************************************************/
    // 메뉴별_Role(APP) Group 리스트 조회
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAppRG(Menu xmenu) throws DataAccessException;

    // 메뉴별_Role(APP) 사용자그룹 리스트 조회
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUG(Menu xmenu) throws DataAccessException;

    // 메뉴별_Role(APP) Node 리스트 조회
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUN(Menu xmenu) throws DataAccessException;

    // 메뉴별_Role(APP) Device 리스트 조회
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUD(Menu xmenu) throws DataAccessException;

    // 개수 조회
    public int getSelectAdmincenterMenuRoleAppCount(MenuRole xmenuRole) throws DataAccessException;

    // 메뉴별역할(app) 생성
    public Object insertAdmincenterMenuRoleApp(MenuRole xmenuRole) throws DataAccessException;

    //역할에 자신보다 상위로 권한을 부여할 경우 - USR_NOCur 정보를 입력한다.
    public Object insertAdmincenterMenuRoleAppToParentMemberFromChildMember(MenuRole xmenuRole) throws DataAccessException;

    // 메뉴별역할(app) 하위포함여부 수정
    public int updateAdmincenterMenuRoleAppIncludeSubYn(MenuRole xmenuRole) throws DataAccessException;

    // 해당 메뉴의 모든 권한 삭제
    public int deleteAdmincenterMenuRoleAppAll(MenuRole xmenuRole) throws DataAccessException;

    // 삭제된 메뉴의 네튼권한 정보를 삭제한다
    public int deleteAdmincenterMenuRoleAppDeleteMenuAll(Menu xmenu) throws DataAccessException;
}
