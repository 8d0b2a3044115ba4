package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.RoleGroupDao;
import com.lanratra.mink.asvc.dao.RoleGroupMemberDao;
import com.lanratra.mink.asvc.dto.RoleGroup;
import com.lanratra.mink.asvc.service.RoleGroupService;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MinkUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * Role group tree service. New ids are padded to 8 characters, "0" is the parent id of top-level
 * groups, and siblings are ordered by orderSeq within one upRoleGrpId.
 */
@Service("admincenter.roleGroupService")
public class RoleGroupServiceImpl extends EgovAbstractServiceImpl implements RoleGroupService {

    @Resource(name = "admincenter.roleGroupDao")
    private RoleGroupDao roleGroupDao;

    @Resource(name = "admincenter.roleGroupMemberDao")
    private RoleGroupMemberDao roleGroupMemberDao;

    @Resource(name = "admincenter.commonDao")
    private CommonDao commonDao;

    /**
     * @return roleGroupDao
     */
    public RoleGroupDao getRoleGroupDao() {
        return roleGroupDao;
    }

    /**
     * @param roleGroupDao
     */
    public void setRoleGroupDao(RoleGroupDao roleGroupDao) {
        this.roleGroupDao = roleGroupDao;
    }

    /**
     * @return roleGroupMemberDao
     */
    public RoleGroupMemberDao getRoleGroupMemberDao() {
        return roleGroupMemberDao;
    }

    /**
     * @param roleGroupMemberDao
     */
    public void setRoleGroupMemberDao(RoleGroupMemberDao roleGroupMemberDao) {
        this.roleGroupMemberDao = roleGroupMemberDao;
    }

    /**
     * @return commonDao
     */
    public CommonDao getCommonDao() {
        return commonDao;
    }

    /**
     * @param commonDao
     */
    public void setCommonDao(CommonDao commonDao) {
        this.commonDao = commonDao;
    }

    /**
     * 역할그룹 테이블의 가장 큰 키(roleGrpId) 값을 조회한다.<br>
     * 
     * @return String roleGrpId
     */
    @Override
    public String getSelectAdmincenterRoleGroupId() throws DataAccessException {
        return roleGroupDao.getSelectAdmincenterRoleGroupId();
    }

    /**
     * 역할그룹 전체 조회<br>
     * 회사정보 제외<br>
     * 
     * @return List&lt;RoleGroup &gt;
     */
    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupAll() throws DataAccessException {

        return roleGroupDao.searchSelectListAdmincenterRoleGroupAll();
    }

    /**
     * 최상위 역할그룹들 조회<br>
     * 수행시 upRoleGrpId값은 0을 전달한다.<br>
     * 
     * @return List&lt;RoleGroup &gt;
     */
    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupTop() throws DataAccessException {

        return roleGroupDao.searchSelectListAdmincenterRoleGroupTop();
    }

    /**
     * 하위 역할그룹들 조회<br>
     * 수행시 상위그룹의rolGrpId값을 전달한다.<br>
     * 
     * @param roleGrpId
     * @return List&lt;RoleGroup &gt;
     */
    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupChild(String roleGrpId) throws DataAccessException {
        List<RoleGroup> result = roleGroupDao.searchSelectListAdmincenterRoleGroupChild(roleGrpId);

        // Each child gets its navigation path, which costs one parent query per child. A null or
        // empty list is returned unchanged.
        if (result != null && result.size() > 0) {
            for (RoleGroup dto : result) {
                String grpNavigation = this.getAdmincenterRoleGroupNavigation(dto);
                dto.setGrpNavigation(grpNavigation);
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * 트리 펼침을 하면 트리의 최 하단에 있는 아이템의 roleGrpId가 넘어온다.<br>
     * 현재 선택된 아이템을 기준으로 부모자식 아이템을 재귀적으로 조회한다. <br>
     * 수행시 선택된역할그룹(roleGrpId)값을 전달한다.<br>
     * 
     * @param roleGrpId
     * @return List&lt;RoleGroup &gt;
     */
    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupSelected(String roleGrpId) throws DataAccessException {

        RoleGroup roleGroup = new RoleGroup();
        roleGroup.setRoleGrpId(roleGrpId); // 역할그룹아이디 세팅

        // rolGrpId의 가장 상위 부모그룹 추출
        List<RoleGroup> directParentList = this.searchSelectListAdmincenterRoleGroupFindDirectParents(roleGroup);

        // The two lists are filled in step, so index i in each refers to the same parent row, in
        // the order the DAO returned.
        List<String> directParentIdList = new ArrayList<String>();
        List<String> directParentUpIdList = new ArrayList<String>();
        for (RoleGroup dto : directParentList) {
            directParentIdList.add(dto.getRoleGrpId());
            directParentUpIdList.add(dto.getUpRoleGrpId());
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("roleGrpId", roleGrpId);
        params.put("directParentIdList", directParentIdList);
        params.put("directParentUpIdList", directParentUpIdList);
        /*
         * 위의 부모자식들에 대한 형제 추출 : upRoleGrpId에 해당하는 형제들 들을 추출 수행시 각 upRoleGrpId값을 parameter로 전달한다.<br> 최상위의 형제 추출을 위해
         * 는 upRoleGrpId에 "0"을 전달한다. 형제들은 부모자식정보나 하위자식 정보 모두 추출된다.
         */
        List<String> siblingIdList = this.searchSelectListAdmincenterRoleGroupDirectParentSibling(params);

        // siblingIdList is added only after the sibling query has run. That query sees three keys;
        // the final query sees all four.
        params.put("siblingIdList", siblingIdList);
        /*
         * 최종 조회 query 수행 ( 위에서 추출된 부모자식+형제들에 대한 정보 추출 )
         */
        List<RoleGroup> roleGroupList = this.searchSelectListAdmincenterRoleGroupAllBySelected(params);

        return roleGroupList;
    }

    @Override
    public List<String> searchSelectListAdmincenterRoleGroupDirectParentSibling(Map<String, Object> params) throws DataAccessException {
        return roleGroupDao.searchSelectListAdmincenterRoleGroupDirectParentSibling(params);
    }

    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupAllBySelected(Map<String, Object> params) throws DataAccessException {
        return roleGroupDao.searchSelectListAdmincenterRoleGroupAllBySelected(params);
    }

    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupFindDirectParents(RoleGroup roleGroup) throws DataAccessException {
        return roleGroupDao.searchSelectListAdmincenterRoleGroupFindDirectParents(roleGroup);
    }

    /**
     * 역할그룹이름에 대한 조회<br>
     * 수행시 roleGrpNm값에 검색조건 값을 전달한다.<br>
     * 
     * @param roleGroup - roleGrpNm=이름;
     * @return List&lt;RoleGroup &gt;
     */
    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupName(RoleGroup roleGroup) throws DataAccessException {
        return roleGroupDao.searchSelectListAdmincenterRoleGroupName(roleGroup);
    }

    /**
     * 역할그룹아이디에 대한 조회를 한다. <br>
     * 이때 하위 역할그룹이 있다면 함께 조회된다. <br>
     * 수행시 roleGrpId값에 검색조건 값을 전달한다. <br>
     * 
     * @param roleGroup - roleGrpId
     * @return List&lt;RoleGroup &gt;
     */
    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupContainParentFindChildren(RoleGroup roleGroup) throws DataAccessException {
        return roleGroupDao.searchSelectListAdmincenterRoleGroupContainParentFindChildren(roleGroup);
    }

    /**
     * 역할그룹 프리뷰 화면의 navigation 출력을 위한 메소드<br>
     * root > AAAA > BBBB 형태의 경로를 output으로 출력<br>
     * 역할그룹아이디가 없으면 빈 문자열을 리턴<br>
     * 
     * @param roleGroup
     * @return String
     * @throws DataAccessException
     */
    @Override
    public String getAdmincenterRoleGroupNavigation(RoleGroup roleGroup) throws DataAccessException {
        // A non-blank id gives "root" followed by " > name" for each direct parent in query order,
        // e.g. parents A and B give "root > A > B". A blank id gives "" rather than "root".
        StringBuffer grpNavigation = new StringBuffer();
        grpNavigation.append("root");

        if (StringUtils.isNotBlank(roleGroup.getRoleGrpId())) {
            List<RoleGroup> directParents = this.searchSelectListAdmincenterRoleGroupFindDirectParents(roleGroup);

            for (RoleGroup dto : directParents) {
                grpNavigation.append(" > ");
                grpNavigation.append(dto.getRoleGrpNm());
            }
        } else {
            grpNavigation = new StringBuffer();
        }

        return grpNavigation.toString();
    }

    /**
     * 역할그룹 미리보기 출력을 위한 1개의 역할그룹 정보 추출
     * 
     * @param roleGroup
     * @return RoleGroup
     */
    @Override
    public RoleGroup getSelectAdmincenterRoleGroup(RoleGroup roleGroup) throws DataAccessException {
        RoleGroup result = roleGroupDao.getSelectAdmincenterRoleGroup(roleGroup);
        if (result != null) {
            // The navigation path is added only when a row was found; null is returned as is.
            result.setGrpNavigation(this.getAdmincenterRoleGroupNavigation(result));
        }
        return result;
    }

    /**
     * 특정 upRoleGrpId 안에 orderSeq의 MAX값을 출력 ( +1을 하여 리턴한다. )
     * 
     * @param upRoleGrpId
     * @return String orderSeq
     */
    @Override
    public String getSelectAdmincenterRoleGroupChildMaxOrderPlus1(String upRoleGrpId) throws DataAccessException {
        return roleGroupDao.getSelectAdmincenterRoleGroupChildMaxOrderPlus1(upRoleGrpId);
    }

    /**
     * 입력된 역할그룹과 순서를 맞바꿀 위 혹은 아래 순서의 역할그룹 조회
     * 
     * @param roleGroup
     * @return List&lt;roleGroup&gt;
     */
    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupUpDownOrder(RoleGroup roleGroup) throws DataAccessException {
        return roleGroupDao.searchSelectListAdmincenterRoleGroupUpDownOrder(roleGroup);
    }

    /**
     * 역할그룹 새롭게 등록<br>
     * 
     * 역할그룹아이디 추출<br>
     * 
     * 1. 최대값+1 2. upRoleGrpId==null 이면 상위는 0 로 세팅 3. 등록 일자 세팅
     * 
     * @param roleGroup
     * @return Map&lt;String,Object&gt; <br>
     *         - dto : roleGroup<br>
     *         - result : 1 등록처리, -1 오류
     */
    @Override
    public Object insertAdmincenterRoleGroup(RoleGroup roleGroup) throws DataAccessException {

        // 등록 키로 사용되는 역할역할아이디
        String roleGrpId = this.getSelectAdmincenterRoleGroupId();

        // 위에서 추출된 역할역할아이디 데이터를 확인하여 세부정리
        if (StringUtils.isBlank(roleGrpId)) {
            // A blank value from the id query means no group exists yet, so numbering starts at
            // "00000001".
            roleGrpId = "00000001";
        } else if (roleGrpId.length() < 8) {
            // 문자열크기가 8자리가 되지 않으면 0으로 채워준다.
            if (roleGrpId.length() == 1) {
                // Left-pads to 8 characters, e.g. "42" becomes "00000042". Values of 8 or more
                // characters are kept as they are, and apart from padding the DAO value is used
                // unchanged.
                roleGrpId = new StringBuilder("0000000").append(roleGrpId).toString();
            } else if (roleGrpId.length() == 2) {
                roleGrpId = new StringBuilder("000000").append(roleGrpId).toString();
            } else if (roleGrpId.length() == 3) {
                roleGrpId = new StringBuilder("00000").append(roleGrpId).toString();
            } else if (roleGrpId.length() == 4) {
                roleGrpId = new StringBuilder("0000").append(roleGrpId).toString();
            } else if (roleGrpId.length() == 5) {
                roleGrpId = new StringBuilder("000").append(roleGrpId).toString();
            } else if (roleGrpId.length() == 6) {
                roleGrpId = new StringBuilder("00").append(roleGrpId).toString();
            } else if (roleGrpId.length() == 7) {
                roleGrpId = new StringBuilder("0").append(roleGrpId).toString();
            }

        }

        /*
         * upRoleGrpId 최상위 root라면 0으로 해당 하위 역할그룹들 조회
         */
        String upRoleGrpId = roleGroup.getUpRoleGrpId();
        // A blank parent means top level. "0" is both the key for the sibling order lookup and the
        // value stored in upRoleGrpId.
        if (StringUtils.isBlank(upRoleGrpId)) {
            upRoleGrpId = "0";
        }
        String orderSeq = this.getSelectAdmincenterRoleGroupChildMaxOrderPlus1(upRoleGrpId);
        // A blank value means there are no siblings under this parent yet, so the new group takes
        // position 1.
        if (StringUtils.isBlank(orderSeq)) {
            orderSeq = "1";
        }

        roleGroup.setRoleGrpId(roleGrpId);
        roleGroup.setUpRoleGrpId(upRoleGrpId);
        roleGroup.setOrderSeq(MinkUtil.nullToInt(orderSeq));
        // Dates are stored as 14-digit yyyyMMddHHmmss strings.
        roleGroup.setRegDt(DateUtil.format("yyyyMMddHHmmss"));

        // A null return from the DAO insert counts as success and becomes 1; any non-null value
        // becomes -1.
        Integer result = (Integer) roleGroupDao.insertAdmincenterRoleGroup(roleGroup);

        /*
         * result 리턴
         */
        if (result == null) {
            result = 1;
        } else {
            result = -1;
        }

        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("dto", roleGroup);
        resultMap.put("result", result);

        return resultMap;
    }

    /**
     * 역할그룹 수정<br>
     * 
     * 1.역할그룹명<br>
     * 
     * 2.설명 <br>
     * 
     * @param roleGroup
     * @return int resultCnt-1 처리, 0 오류
     */
    @Override
    public int updateAdmincenterRoleGroup(RoleGroup roleGroup) throws DataAccessException {

        // 수정일시 세팅
        roleGroup.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));

        return roleGroupDao.updateAdmincenterRoleGroup(roleGroup);
    }

    @Override
    public int deleteAdmincenterRoleGroup(RoleGroup roleGroup) throws DataAccessException {

        // Both deletes always run: first the group with all its descendants, then its member
        // mappings. The -1 starting values are always overwritten, so the return is the total rows
        // deleted by both, or 0 when nothing matched.
        int result = -1;
        int result2 = -1;

        // 역할그룹삭제
        result = this.deleteAdmincenterRoleGroupContainAllChild(roleGroup);

        //해당하는 upRoleGrpId가 같아야하는 역할그룹멤버매핑테이블의 데이터 삭제
        result2 = roleGroupMemberDao.deleteAdmincenterRoleGroupMemberDeleteRoleGroupAll(roleGroup);

        result += result2;

        return result;
    }

    /**
     * 선택된 역할그룹의 모든 하위그룹들도 포함하여 삭제<br>
     * 
     * @param roleGroup
     * @return
     */
    @Override
    public int deleteAdmincenterRoleGroupContainAllChild(RoleGroup roleGroup) throws DataAccessException {
        return roleGroupDao.deleteAdmincenterRoleGroupContainAllChild(roleGroup);
    }

    /**
     * 역할그룹 이동 : 상/하 순서 변경<br>
     * 
     * Up/Down순서변경<br>
     * upRoleGrpId값에 따라 각 orderSeq값을 가진 role_group id값을 서로 맞바꾼다.<br>
     * 실질적으로 상/하이며,좌/우의 자매관계를 변경한다.<br>
     * 상위그룹이 변경되면 여기에 해당하지 않는다.<br>
     * 
     * @param roleGroup
     * @return int 두 역할그룹 변경 결과의 합, 교환할 역할그룹이 없으면 -1
     */
    @Override
    public int updateAdmincenterRoleGroupMove(RoleGroup roleGroup) throws DataAccessException {

        // 처리결과를 담기위한 변수
        int result = -1;

        List<RoleGroup> roleGroups = null;

        // 서로 변경할 orderSeq값과 roleGrpId값
        RoleGroup changeGroup = null;
        Integer orderSeq = null;

        /*
         * 입력된 역할그룹과 위 혹은 아래 역할그룹이 서로 자매관계면서 위 혹은 아래 순서 역할그룹 정보가 가지고 있는 orderSeq, roleGrpId를 찾아서 changeGroup에 담는다.(orderSeq값변경시 쓰임)
         */
        roleGroups = this.searchSelectListAdmincenterRoleGroupUpDownOrder(roleGroup);

        // When no neighbor is found, nothing is updated and -1 is returned.
        if (roleGroups != null && roleGroups.size() > 0) {
            // 순서를 맞바꿀 역할그룹 할당
            changeGroup = roleGroups.get(0);

            // The neighbor's orderSeq is saved before it is overwritten so the two values can be
            // swapped, e.g. 3 and 2 become 2 and 3.
            orderSeq = changeGroup.getOrderSeq();

            changeGroup.setOrderSeq(roleGroup.getOrderSeq());
            roleGroup.setOrderSeq(orderSeq);

            roleGroup.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
            changeGroup.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));

            // The neighbor row records the same updater as the group being moved.
            changeGroup.setUpdNo(roleGroup.getUpdNo());

            /*
             * orderSeq 변경 입력된 역할그룹과 위 혹은 아래 역할그룹이 가지고 있는 orderSeq의 서로 교환
             */
            result = this.updateAdmincenterRoleGroupOrderSeq(roleGroup);
            // The result is the sum of both updates: 2 when each updates one row.
            result += this.updateAdmincenterRoleGroupOrderSeq(changeGroup);
        }

        return result;
    }

    /**
     * 이동할 역할그룹 orderSeq 변경
     * 
     * @param roleGroup <br>
     *            - roleGrpId : 이동할 역할그룹<br>
     *            - upRorRoleGrpId : 선택된 대상 역할그룹 아이디<br>
     *            - orderSeq: 선택된 대상 orderSeq값<br>
     *            - updNo: 변경자 번호<br>
     *            - updDt: 변경일시<br>
     * @return result<br>
     *         - 1:성공<br>
     *         - 0:오류
     */
    @Override
    public int updateAdmincenterRoleGroupOrderSeq(RoleGroup roleGroup) throws DataAccessException {

        return roleGroupDao.updateAdmincenterRoleGroupOrderSeq(roleGroup);
    }

    /**
     * 특정 역할그룹의 상위 역할그룹 변경<br>
     * orderSeq 도 변경<br>
     * 
     * @param roleGroup
     * @return int 변경된 역할그룹의 개수-1
     */
    @Override
    public int updateAdmincenterRoleGroupUpGrpId(RoleGroup roleGroup) throws DataAccessException {

        // 수정일시 세팅
        roleGroup.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));

        // 변경할 상위 역할그룹의 최대 orderSeq+1 값
        String orderSeq = this.getSelectAdmincenterRoleGroupChildMaxOrderPlus1(roleGroup.getUpRoleGrpId());
        // The moved group goes to the end of the new parent's children. A blank value means that
        // parent has no children yet, so the group starts at 1.
        if (StringUtils.isBlank(orderSeq)) {
            orderSeq = "1";
        }
        roleGroup.setOrderSeq(MinkUtil.nullToInt(orderSeq));
        return roleGroupDao.updateAdmincenterRoleGroupUpGrpId(roleGroup);
    }

    /**
     * inputString 파라메터에 콤마로 연결된 문자열을 인식하여 각각의 roleGrpId 값을 조회<br>
     * 
     * @param params
     * @return 입력된 input 문자열에 따른 역할그룹아이디 추출 리스트
     */
    @Override
    public List<CaseInsensitiveMap<String, Object>> getRoleGrpIdList(Map<String, Object> params) throws DataAccessException {
        return roleGroupDao.getRoleGrpIdList(params);
    }

}
