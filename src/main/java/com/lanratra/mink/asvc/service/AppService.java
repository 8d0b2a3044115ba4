package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.Category;
import com.lanratra.mink.asvc.dto.Download;
import com.lanratra.mink.asvc.dto.Evaluation;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.Version;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;

/**
 * Most search and count methods take a loose Map<String, Object>. Which keys they read is
 * therefore fixed by the implementation, not by these signatures. Insert methods return Object, so
 * callers must cast the result. Methods that declare Exception instead of DataAccessException make
 * callers handle every checked exception. Examples are getSelectAdmincenterApp,
 * insertAdmincenterApp, insertAdmincenterVersion, updateAdmincenterVersion,
 * getSelectAdmincenterVersionFile, getSelectAdmincenterCategory, the plist methods and
 * selectAppDownloadCountStatistics. selectAdminCenterAppDependencyList and selectSubAppList
 * declare no checked exception at all. Several list methods return CaseInsensitiveMap rows, so
 * callers may read a column under any letter case.
 */
public interface AppService {
	/**
	 * admincenterApp > 메인 어플리케이션 목록 조회
	 * @param app
	 * @return List<CaseInsensitiveMap<String, String>>
	 * @throws DataAccessException
	 */
	public List<CaseInsensitiveMap<String, String>> selectMainAppList(App app) throws DataAccessException;
    
    /**
     * admincenterApp > 어플리케이션 검색 조회
     * @param Map<String, Object>
     * @return List<App>
     * @throws DataAccessException
     */
    public List<App> searchSelectListAdmincenterApp(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterApp > 어플리케이션 검색 조회
     * @param Map<String, Object>
     * @return List<App>
     * @throws DataAccessException
     */
    public List<App> searchSelectListAppcenterApp(Map<String, Object> paramMap) throws DataAccessException;
    
    
    /**
     * admincenterApp > 어플리케이션 다운로드 총계 조회
     * @param Map<String, Object>
     * @return int
     * @throws DataAccessException
     */
    public int selectAppDownloadStatisticsCount(Map<String, Object> param) throws DataAccessException;
    
    /**
     * admincenterApp > 어플리케이션 다운로드 통계 조회
     * @param Map<String, Object>
     * @return List<App>
     * @throws DataAccessException
     */
    public List<App> selectAppDownloadStatistics(Map<String, Object> param) throws DataAccessException;
    
    /**
     * admincenterApp > 어플리케이션 다운로드 상세 총계 조회
     * @param Map<String, Object>
     * @return int
     * @throws DataAccessException
     */
    public int selectAppDownloadDetailCount(Map<String, Object> param) throws DataAccessException;
    
    /**
     * admincenterApp > 어플리케이션 다운로드 상세 목록 조회
     * @param Map<String, Object>
     * @return List<CaseInsensitiveMap<String, Object>>
     * @throws DataAccessException
     */
    public List<CaseInsensitiveMap<String, Object>> selectAppDownloadDetailList(Map<String, Object> param) throws DataAccessException;
    
    /**
     * admincenterApp > 어플리케이션 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAdmincenterAppCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincentApp > 앱스토어 어플리케이션 총계 조회
     * @param Map 
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAppcenterAppCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterApp > 어플리케이션 정보 조회
     * @param app
     * @return App
     * @throws Exception
     */
    public App getSelectAdmincenterApp(App app) throws Exception;
    
    /**
     * admincenterApp > 어플리케이션 등록
     * @param app
     * @return Object
     * @throws Exception
     */
    public Object insertAdmincenterApp(App app) throws Exception;
	
    /**
	 * admincenterApp > 어플리케이션 수정
	 * @param app
	 * @return int
	 * @throws DataAccessException
	 */
    public int updateAdmincenterApp(App app) throws DataAccessException;
	
    /**
	 * admincenterApp > 어플리케이션 삭제
	 * @param app
	 * @return int
	 * @throws DataAccessException
	 */
    public int deleteAdmincenterApp(App app) throws DataAccessException;
	
    /**
	 * admincenterApp > 버전 정보 검색 조회
	 * @param Map<String, Object>
	 * @return List<Version>
	 * @throws DataAccessException
	 */
    public List<Version> searchSelectListAdmincenterVersion(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
	 * admincenterApp > 버전정보 총계 조회
	 * @param paramMap
	 * @return int
	 * @throws DataAccessException
	 */
    public int getSelectAdmincenterVersionCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
	 * admincenterApp > 버전 정보
	 * @param version
	 * @return Version
	 * @throws DataAccessException
	 */
    public Version getSelectAdmincenterVersion(Version version) throws DataAccessException;
    
    /**
     * admincenterApp > 버전 정보 등록
     * @param Version
     * @return Object
     * @throws Exception
     */
    public Object insertAdmincenterVersion(Version version)  throws Exception;
    /**
     * admincenterApp > 버전 정보 수정
     * @param Version
     * @return int
     * @throws Exception
     */
    public int updateAdmincenterVersion(Version version) throws Exception;
    
    /**
     * admincenterApp > 버전 정보 삭제
     * @param Version
     * @return int
     * @throws DataAccessException
     */
    public int deleteAdmincenterVersion(Version version) throws DataAccessException;
    
    /**
     * admincenterAppDownload > 어플리케이션 다운로드 
     * @param download
     * @return Object
     * @throws DataAccessException
     */
    public Object insertAdmincenterAppDownload(Download download) throws DataAccessException;
    
    /**
	 * admincenterApp > 평가정보 검색 조회
	 * @param Map<String, Object>
	 * @return List<Evaluation>
	 * @throws DataAccessException
	 */
    public List<Evaluation> searchSelectListAdmincenterEvaluation(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
	 * admincenterApp > 평가정보 총계 조회
	 * @param Map<String, Object>
	 * @return int
	 * @throws DataAccessException
	 */
    public int getSelectAdmincenterEvaluationCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
	 * admincenterApp > 평가정보
	 * @param Evaluation
	 * @return Evaluation
	 * @throws DataAccessException
	 */
    public Evaluation getSelectAdmincenterEvaluation(Evaluation evaluation) throws DataAccessException;
    
    /**
     * admincenterApp > 평가정보 등록
     * @param Evaluation
     * @return Object
     * @throws DataAccessException
     */
    public Object insertAdmincenterEvaluation(Evaluation evaluation) throws DataAccessException;
    
    /**
     * admincenterVersionFile > 버전 정보 Appfile 조회
     * @param Version
     * @return Version
     * @throws Exception
     */
    public Version getSelectAdmincenterVersionFile(Version version) throws Exception;
    
    /**
     * admincenterAppClietnCertYn > 클라이언트 인증 여부 조회
     * @param app
     * @return App
     * @throws Exception
     */
    public App getSelectAdmincenterAppClient(App app) throws Exception;
    
    /**
	 * admincenterCategory > 카테코리 검색 조회
	 * @param Map<String, Object>
	 * @return List<Category>
	 * @throws DataAccessException
	 */
    public List<Category> searchSelectListAdmincenterCategory(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
	 * admincenterCategory > 카테코리 총계 조회
	 * @param paramMap
	 * @return int
	 * @throws DataAccessException
	 */
    public int getSelectAdmincenterCategoryCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
	 * admincenterCategory > 카테고리 정보
	 * @param Category
	 * @return Category
	 * @throws Exception
	 */
    public Category getSelectAdmincenterCategory(Category category) throws Exception;
    
    /**
     * admincenterApp > 카테고리 등록
     * @param Category
     * @return Object
     * @throws DataAccessException
     */
    public Object insertAdmincenterCategory(Category category) throws DataAccessException;
	
    /**
	 * admincenterApp > 카테고리 수정
	 * @param Category
	 * @return int
	 * @throws DataAccessException
	 */
    public int updateAdmincenterCategory(Category category) throws DataAccessException;
	
    /**
	 * admincenterApp > 카테고리 삭제
	 * @param Category
	 * @return int
	 * @throws DataAccessException
	 */
    public int deleteAdmincenterCategory(Category category) throws DataAccessException;
    
    /**
     * admincenterCategoryMember > 카테코리멤버 검색 조회
     * @param paramMap
     * @return List<Category>
     * @throws DataAccessException
     */
    public List<Category> searchSelectListAdmincenterCategoryMember(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterCategoryMember > 카테코리멤버 검색 조회
     * @param paramMap
     * @return List<Category>
     * @throws DataAccessException
     */
    public List<Category> searchSelectListAppcenterCategoryMember(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * AppcenterCategoryMember > 카테코리 멤버 검색 카운트
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int searchSelectListAppcenterCategoryMemberCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterCategoryMember > 카테코리멤버 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAdmincenterCategoryMemberCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * appcenterCategoryMember > 카테코리멤버 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAppcenterCategoryMemberCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterCategoryMember > 카테고리멤버정보 등록
     * @param category
     * @return Object
     * @throws DataAccessException
     */
    public Object insertAdmincenterCategoryMember(Category category) throws DataAccessException;
    
    /**
     * admincenterCategoryMember > 카테고리멤버정보 수정
     * @param category
     * @return int
     * @throws DataAccessException
     */
    public int updateAdmincenterCategoryMember(Category category) throws DataAccessException;
    
    /**
     * admincenterCategoryMember > 카테고리멤버정보 삭제
     * @param category
     * @return int
     * @throws DataAccessException
     */
    public int deleteAdmincenterCategoryMember(Category category) throws DataAccessException;
    
    
    /**
     * 	admincenterMenu > 메뉴에서 어플리케이션 패키지 명 변경 시 수정
     * @param menu
     * @return int
     * @throws DataAccessException
     */
    public int updateAdmincenterMenuAppPackageNm(Menu menu) throws DataAccessException;
    
    /**
     * admincenterApp > 서브 앱 plist contents 생성
     * @param appRoleYn
     * @param download
     * @param request
     * @return String
     * @throws Exception
     */
    public String getSubAppPlistContents(String appRoleYn, Download download, HttpServletRequest request) throws Exception;
    
    /**
     * admincenterApp > 앱 plist contents 전달
     * @param download
     * @param request
     * @return String
     * @throws Exception
     */
	public String getAppPlistContents(Download download, HttpServletRequest request) throws Exception;
	
	/**
     * admincenterApp > plist 파일 압축 및 복호화
     * @param contents
     * @return String
     * @throws Exception
     */
	public String makePlist(String contents) throws Exception;
    
    /**
     * admincenterApp > 동일 패키지 명 어플리케이션 갯수 확인
     * @param app
     * @return List
     * @throws DataAccessException
     */
	public List<CaseInsensitiveMap<String, Object>> getSameAppPackageNameCount(App app) throws DataAccessException;

	/**
	 * admincenterApp > 동일 패키지 명 어플리케이션 공개여부 변경
	 * @param app
	 * @return
	 * @throws DataAccessException
	 */
	public int updateAppPublicYnByPackageNm(App app) throws DataAccessException;

	/**
	 * admincenterApp > 어플리케이션 업데이트 권한 사용자 리스트
	 * @param userId
	 * @return
	 * @throws DataAccessException
	 */
	public List<HashMap<String, Object>> searchSelectAdminCenterAppUpdateUserNo(String userId) throws DataAccessException;
	
	/**
	 * admincenterApp > 어플리케이션 업데이트 권한 사용자 리스트
	 * @param paramMap
	 * @return List<HashMap<String, Object>>
	 * @throws DataAccessException
	 */
	public List<HashMap<String, Object>> searchSelectAdminCenterAppUpdateUserNoByGroup(Map<String, Object> paramMap) throws DataAccessException;

	/**
	 * admincenterApp > 앱 설치 아이콘 plist xml 생성
	 * @param app
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public String getIOSinstallIconPlistXml(App app, HttpServletRequest request, boolean bIncludeXml) throws Exception;

	/**
	 * admincenterApp > 어플리케이션 다운로드 통계
	 * @return
	 * @throws Exception
	 */
	public List<App> selectAppDownloadCountStatistics() throws Exception;
	
	/**
	 * Takes a raw parameter map and returns an int result. Unlike most methods in this interface,
	 * it declares no checked exception.
	 */
	public int updateAdmincenterAppMainappYn(Map<String, Object> paramMap);

	/**
	 * admincenterApp > 어플리케이션 연관 앱 리스트(링크)
	 * @param app
	 * @return
	 */
	public List<App> selectAdminCenterAppDependencyList(App app);

	/**
	 * admincenterApp > 링크 메인 앱 서브 앱 리스트 추출
	 * @param paramMap
	 * @return
	 */
	public List<App> selectSubAppList(Map<String, Object> paramMap, boolean bAppRole);

	/**
	 * admincenterApp > 게시판에서 설정한 플랫폼 별 패키지 명 이 설치 되어 있는지 확인
	 * @param app
	 * @return
	 * @throws DataAccessException
	 */
	public boolean isExistPaltformPackage(App app) throws DataAccessException;

	/**
	 * admincenterApp > 게시판에서 설정한 플랫폼 별 패키지 명이 변경되다거나 추가되었는지 확인
	 * @param app
	 * @return
	 * @throws DataAccessException
	 */
	public boolean isChangedPlatformPackage(App app) throws DataAccessException;
}
