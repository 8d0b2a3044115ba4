package com.lanratra.mink.asvc.util;

import com.lanratra.mink.asvc.dto.GroupID;
import com.lanratra.mink.commons.util.MinkUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 운영관리정보 > 그룹 관리 > 그룹id, GroupID util 
 */
public class GroupIDUtil {
	/**
	 * 운영관리정보 > 그룹관리 > 그룹id 계산
	 * @Method Name  : getGroupID
	 * @param : groupID
	 * @return GroupID
	 */
	public static GroupID getGroupID(GroupID groupID) {
        // Ids use two characters per level. maxLevel must be numeric and at most 5, the length of
        // the ten-zero template.
        int maxLevel = Integer.parseInt(groupID.getMaxLevel());
        String maxGrpId = getSubstringGroupId(GroupID.MAX_GRP_ID, maxLevel+"");
        
        //상위 그룹id와 현재 저장하려고 하는 그룹level 이 같은 그룹 중에 제일 큰 그룹id 뽑아내기 위해 상위그룹 id와 레벨을 처리함  
        if(!"1".equals(groupID.getGrpLevel()) && StringUtils.isNotBlank(groupID.getUpGrpId())){
        	String upGrpId = groupID.getUpGrpId();
            // The parent id is cut to the parent's levels; for example, level 3 under "0102000000"
            // gives "0102". That prefix is set as grpId so the DAO looks for the largest sibling.
            int upGrpLevel = MinkUtil.nullToInt(groupID.getGrpLevel()) - 1;
            String upSubGrpId = getSubstringGroupId(upGrpId, upGrpLevel+"");
        	groupID.setGrpId(upSubGrpId);
        }
        
        // 기존에 등록된 그룹중 최대 그룹id 추출 
        GroupID maxGroupID = groupID.getCommonDao().getSelectAdmincenterGroupIDGrpIdMax(groupID);// 추출 그룹id, 그룹level, ... 등
        // With no existing group, numbering restarts from all zeros at level 1 and orderSeq 0. The
        // result for maxLevel 5 is "0100000000" with orderSeq 1.
        if(maxGroupID == null){
            //등록된 그룹이 없을 때는 0으로 채운 id에서 시작
        	groupID.setGrpId(maxGrpId);
        	groupID.setGrpLevel("1");
        	groupID.setOrderSeq("0");
            maxGroupID = groupID;
        }else{
        	maxGroupID.setGrpLevel(groupID.getGrpLevel());
        	maxGroupID.setTableNm(groupID.getTableNm());
        	maxGroupID.setIdNm(groupID.getIdNm());
        }        
        

        String id = maxGroupID.getGrpId();
        int levelInt = MinkUtil.nullToInt(maxGroupID.getGrpLevel());
        int seqInt = MinkUtil.nullToInt(maxGroupID.getOrderSeq())+1;
        
        String subId = "";
        // Level n owns characters 2n-2 to 2n. For example, max "0102010000" at level 3 takes "01"
        // and returns "0102020000".
        int endIndex = 2 *levelInt;
        int beginIndex = endIndex -2;
        int subIdInt = MinkUtil.nullToInt(id.substring(beginIndex,endIndex)) + 1;

        if(subIdInt < 10) subId = "0"+subIdInt;
        else subId = ""+subIdInt;

        String grpId =  id.substring(0, beginIndex) + subId;
        int idRemainderLength = (2*maxLevel) - grpId.length() ;
        if(idRemainderLength >0){
            for(int i=0;i< idRemainderLength;i++){
                grpId = grpId+"0";
            }
        }

        maxGroupID.setGrpId(grpId);
        maxGroupID.setGrpLevel(""+levelInt);
        maxGroupID.setOrderSeq(""+seqInt);
        return maxGroupID;
    }
	
    public static String getSubstringGroupId(String id, String level){
        // This returns the first 2*level characters. A level longer than half of id throws
        // StringIndexOutOfBoundsException.
        return id.substring(0, 2 * MinkUtil.nullToInt(level));
    }
}
