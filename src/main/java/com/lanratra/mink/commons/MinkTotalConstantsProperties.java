package com.lanratra.mink.commons;

import com.lanratra.mink.commons.util.MessageUtil;

/**
 * The MessageUtil-backed fields are set once, when the interface is initialized, and keep those
 * values afterwards. CORPORATION_NAME, ID and PASSWORD are compile-time constants and are inlined.
 */
public interface MinkTotalConstantsProperties {
	/** 그룹 역할 명칭 상수 정의 */
	/** 슈퍼 관리자 */
	String SUPER_ADMIN_ROLE_NAME = MessageUtil.getMessage("mink.web.text.permission.superadmin");
	/** 하위 관리자 */
	String SUB_ADMIN_ROLE_NAME = MessageUtil.getMessage("mink.web.text.permission.groupadmin");
	/** 일반 사용자 */
	String COMM_USER_ROLE_NAME = MessageUtil.getMessage("mink.web.text.permission.regularuser");
	
	String SUB_GROUP_CONTAIN_TEXT = MessageUtil.getMessage("mink.text.include.under");
	
	/** 미분류 그룹 명칭 */
	String UNCLASSIFIED_GROUP_NAME = MessageUtil.getMessage("mink.web.not.in.group");
	
	/** 조직 명칭 */
	String CORPORATION_NAME = MinkTotalConstants.ROOT_NM;
	
	/** AD 동기화 항목 ID */
	String ID = "sAMAccountType";
	
	/** AD 동기화 항목 PASSWORD */
	String PASSWORD = "pwdLastSet";
}
