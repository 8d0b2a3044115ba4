package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.RoleGroupMemberDao;
import com.lanratra.mink.asvc.dto.RoleGroup;
import com.lanratra.mink.asvc.dto.RoleGroupMember;
import com.lanratra.mink.asvc.service.RoleGroupMemberService;
import com.lanratra.mink.commons.util.DateUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * Thin wrapper over the role group member DAO. Only the bulk insert has logic of its own.
 */
@Service("admincenter.roleGroupMemberService")
public class RoleGroupMemberServiceImpl extends EgovAbstractServiceImpl implements RoleGroupMemberService {

    @Resource(name = "admincenter.roleGroupMemberDao")
    private RoleGroupMemberDao roleGroupMemberDao;

    /**
     * @return the roleGroupMemberDao
     */
    public RoleGroupMemberDao getRoleGroupMemberDao() {
        return roleGroupMemberDao;
    }

    /**
     * @param roleGroupMemberDao the roleGroupMemberDao to set
     */
    public void setRoleGroupMemberDao(RoleGroupMemberDao roleGroupMemberDao) {
        this.roleGroupMemberDao = roleGroupMemberDao;
    }

    /**
     * 사용자그룹/역할그룹에 함께 붙은 멤버-역할그룹 매핑테이블을 조회한다.<br>
     * 사용자그룹/역할그룹정보는 RoleGroup 객체로 값을 전달하고,멤버-역할그룹 데이터는 리턴받은 Map을 파싱하여 확인할 수 있다.<br>
     * ( Map<String,List<RoleGroupMember>> result; )<br>
     * <br>
     * roleGroupMemberListUG:사용자그룹에 포함된 멤버들<br>
     * roleGroupMemberListUN:포함되지 않은 사용자<br>
     * roleGroupMemberListUD:사용자그룹에 포함된 멤버들 중 사용자가 비활성인 멤버들<br>
     * <br>
     * 사용자 테이블과는 Left Join 연결되는 관계로 사용자테이블에 없는 사용자들에 대한 멤버-역할그룹 매핑정보도 정상 출력
     * 
     * @param roleGroup - roleGrpId,searchMemId값을 담아서 전달한다.
     * @return Map
     */
    @Override
    public Map<String, List<RoleGroupMember>> getMapListAdmincenterRoleGroupMember(RoleGroup roleGroup) throws DataAccessException {

        // The three lists come from three separate queries that all receive the same RoleGroup.
        List<RoleGroupMember> roleGroupMemberListUG, roleGroupMemberListUN, roleGroupMemberListUD;

        roleGroupMemberListUG = this.searchSelectListAdmincenterRoleGroupMemberUG(roleGroup);
        roleGroupMemberListUN = this.searchSelectListAdmincenterRoleGroupMemberUN(roleGroup);
        roleGroupMemberListUD = this.searchSelectListAdmincenterRoleGroupMemberUD(roleGroup);

        // Callers read the lists by these exact key names, so renaming a key breaks them.
        Map<String, List<RoleGroupMember>> result = new HashMap<String, List<RoleGroupMember>>();
        result.put("roleGroupMemberListUG", roleGroupMemberListUG);
        result.put("roleGroupMemberListUN", roleGroupMemberListUN);
        result.put("roleGroupMemberListUD", roleGroupMemberListUD);

        return result;
    }

    /**
     * 사용자그룹에 포함된 사용자들에 대한 역할그룹 매핑테이블을 조회한다.<br>
     * 사용자 테이블과는 Left Join 연결되는 관계로 사용자테이블에 없는 사용자들에 대한 멤버-역할그룹 매핑정보도 정상 출력
     * 
     * @param roleGroup
     * @return
     * @throws DataAccessException
     */
    @Override
    public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUG(RoleGroup roleGroup) throws DataAccessException {
        return roleGroupMemberDao.searchSelectListAdmincenterRoleGroupMemberUG(roleGroup);
    }

    /**
     * 사용자그룹에 포함되지 않은 사용자들에 대한 역할그룹 매핑테이블을 조회한다.<br>
     * 해당 역할그룹의 상위레벨에 연결된 사용자그룹들중 사용자 그룹에 포함되지 않은 사용자들만 추출<br>
     * 사용자 테이블과는 Left Join 연결되는 관계로 사용자테이블에 없는 사용자들에 대한 멤버-역할그룹 매핑정보도 정상 출력
     * 
     * @param roleGroup
     * @return
     * @throws DataAccessException
     */
    @Override
    public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUN(RoleGroup roleGroup) throws DataAccessException {
        return roleGroupMemberDao.searchSelectListAdmincenterRoleGroupMemberUN(roleGroup);
    }

    /**
     * 사용자그룹에 포함된 사용자들 중에서 사용자 테이블에 비활성인(D) 상태인 사용자들에 대한 역할그룹 매핑테이블을 조회한다.
     * 사용자 테이블과는 Left Join 연결되는 관계로 사용자테이블에 없는 사용자들에 대한 멤버-역할그룹 매핑정보도 정상 출력
     * 
     * @param roleGroup
     * @return
     * @throws DataAccessException
     */
    @Override
    public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUD(RoleGroup roleGroup) throws DataAccessException {
        return roleGroupMemberDao.searchSelectListAdmincenterRoleGroupMemberUD(roleGroup);
    }

    /**
     * 조회조건으로 사용자번호+역할그룹아이디를 전달한다.<br>
     * 리턴되는 값이 멤버가 가진 역할그룹의 개수를 의미한다.<br>
     * 멤버당 최소 한개의 역할그룹을 가지고 있는 정책내용을 응용한 것으로 역할그룹 삭제전 멤버가 가진 역할그룹 개수를 확인해야한다. ( 1 = 내가 가지고 있는 1개의 매핑정보가 마지막)
     * 
     * @param roleGroupMember
     * @return
     * @throws DataAccessException
     */
    @Override
    public int getSelectAdmincenterRoleGroupMemberCount(RoleGroupMember roleGroupMember) throws DataAccessException {
        return roleGroupMemberDao.getSelectAdmincenterRoleGroupMemberCount(roleGroupMember);
    }

    /**
     * 역할그룹에 포함될 사용자번호 list를 전달받아 해당 역할그룹-사용자번호 매핑정보를 등록한다.
     * 
     * @param roleGroupMember
     * @return
     * @throws DataAccessException
     */
    @Override
    public Object insertAdmincenterRoleGroupMember(RoleGroupMember roleGroupMember) throws DataAccessException {

        // Set once before the loop, so every mapping inserted by this call shares the same
        // 14-digit yyyyMMddHHmmss timestamp.
        roleGroupMember.setRegDt(DateUtil.format("yyyyMMddHHmmss"));
        // result
        // 성공 = 등록한 사용자 수
        // -1 = 실패
        Integer result = -1;
        boolean isError = false;

        // memIdList must not be null, or the for-each throws NullPointerException. An empty list
        // inserts nothing and reports 0.
        List<String> memIdList = roleGroupMember.getMemIdList(); // method호출시 memId가 담겨있어야한다.
        for (String memId : memIdList) {
            // The same dto is reused for every member. After the loop, memId holds the last id,
            // and that dto is the one returned under "dto".
            roleGroupMember.setMemId(memId);

            // The DAO result must be an Integer or null; any other type makes this cast throw
            // ClassCastException.
            result = (Integer) roleGroupMemberDao.insertAdmincenterRoleGroupMember(roleGroupMember);

            // A non-null return from the DAO insert counts as a failure. The loop does not stop on
            // it, so later members are still inserted.
            if (result != null) {
                isError = true;
            }

        } // end for

        // The individual insert values are discarded. The result is -1 if any insert was flagged,
        // otherwise the list size, e.g. 3 for three ids that all returned null.
        if (isError) {
            result = -1;
        } else {
            result = memIdList.size();
        }

        // Although declared as Object, this always returns a map with "dto" and "result".
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("dto", roleGroupMember);
        resultMap.put("result", result);

        return resultMap;
    }

    /**
     * 역할그룹-멤버 매핑테이블의 includeSubYn값을 수정한다.
     * 
     * @param roleGroupMember
     * @return
     * @throws DataAccessException
     */
    @Override
    public int updateAdmincenterRoleGroupMemberUGIncludeSubYn(RoleGroupMember roleGroupMember) throws DataAccessException {
        return roleGroupMemberDao.updateAdmincenterRoleGroupMemberUGIncludeSubYn(roleGroupMember);
    }

    /**
     * 멤버가 가진 역할그룹-멤버 매핑테이블 정보를 모두 삭제한다.
     * 
     * @param roleGroupMember
     * @return
     * @throws DataAccessException
     */
    @Override
    public int deleteAdmincenterRoleGroupMemberAll(RoleGroupMember roleGroupMember) throws DataAccessException {
        return roleGroupMemberDao.deleteAdmincenterRoleGroupMemberAll(roleGroupMember);
    }

    /**
     * 역할그룹이 삭제되면 그 역할그룹이 가진 멤버ID들을 멤버 테이블에서 삭제한다.
     * 
     * @param roleGroup
     * @return
     * @throws DataAccessException
     */
    @Override
    public int deleteAdmincenterRoleGroupMemberDeleteRoleGroupAll(RoleGroup roleGroup) throws DataAccessException {
        return roleGroupMemberDao.deleteAdmincenterRoleGroupMemberDeleteRoleGroupAll(roleGroup);
    }

}
