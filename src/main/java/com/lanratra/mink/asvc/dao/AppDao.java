package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.Category;
import com.lanratra.mink.asvc.dto.Download;
import com.lanratra.mink.asvc.dto.Evaluation;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.Version;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;

/**
 * <pre>
 * com.lanratra.mink.asvc.dao
 *    |_ AppDao.java 
 * 
 * 기업관리자 : 앱 Dao interface
 * </pre>
 *
 */
public interface AppDao
{

    /**
     * 메인앱목록
     * 
     * @param app
     * @return
     * @throws DataAccessException
     */
    public List<CaseInsensitiveMap<String, String>> selectMainAppList(App app) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 현재 접속자가 추가적으로 보유한 앱 목록
     * @param searchMap
     * @return
     */
    public List<App> searchSelectListAdmincenterApp(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 하위 조직 앱 제외하고 앱목록 가져오기
     * @param searchMap
     * @return
     */
    public List<App> searchSelectListAppcenterApp(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 사용앱다운로드 통계 목록 Count
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public int selectAppDownloadStatisticsCount(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 사용앱다운로드 통계 목록
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<App> selectAppDownloadStatistics(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 사용앱다운로드 상세내역 Count
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public int selectAppDownloadDetailCount(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 사용앱다운로드 상세내역 상세 목록
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<CaseInsensitiveMap<String, Object>> selectAppDownloadDetailList(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 현재 접속자가 추가적으로 보유한 앱 숫자 세기
     * @param searchMap
     * @return
     */
    public int getSelectAdmincenterAppCount(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 사용자 앱목록 전체 카운트
     * @param searchMap
     * @return
     */
    public int getSelectAppcenterAppCount(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 메인앱 목록
     * @param app
     * @return
     */
    public List<HashMap<String, String>> getSelectMainAppList(App app) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 앱추가변경 팝업창 데이타 가져오기
     * @param app
     * @return
     */
    public App getSelectAdmincenterApp(App app) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 앱추가 팝업창 앱추가하기
     * @param app
     * @return
     */
    public Object insertAdmincenterApp(App app) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 앱변경 팝업창 앱 내용 변경
     * @param app
     * @return
     */
    public int updateAdmincenterApp(App app) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 앱삭제 팝업창 앱 삭제
     * @param app
     * @return
     */
    public int deleteAdmincenterApp(App app) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 버전추가변경 팝업창 버전 전체 목록
     * @param searchMap
     * @return
     */
    public List<Version> searchSelectListAdmincenterVersion(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 버전 리스트 개수 추출
     * @param searchMap
     * @return
     */
    public int getSelectAdmincenterVersionCount(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 버전추가변경 팝업창 버전 데이타 가져오기
     * @param version
     * @return
     */
    public Version getSelectAdmincenterVersion(Version version) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 버전추가 팝업창 버전 추가하기
     * @param version
     * @return
     */
    public Object insertAdmincenterVersion(Version version) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 버전변경 팝업창 버전 변경
     * @param version
     * @return
     */
    public int updateAdmincenterVersion(Version version) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 삭제 팝업창 버전 삭제
     * @param version
     * @return
     */
    public int deleteAdmincenterVersion(Version version) throws DataAccessException;

    /**
     * 버전 테이블에서 해당패키지의 최대 버전을 가져오는 쿼리
     * @param version
     * @return int
     **/
    public int getSelectAdmincenterVersionMaxNum(Version version) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 버전파일 앱다운로드 행 추가시키기
     * @param download
     * @return
     */
    public Object insertAdmincenterAppDownload(Download download) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 평가 팝업창 앱 평가 전체사용자 목록
     * @param searchMap
     * @return
     */
    public List<Evaluation> searchSelectListAdmincenterEvaluation(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 평가 팝업창 앱 평가 전체사용자 개수 세기
     * @param searchMap
     * @return int
     */
    public int getSelectAdmincenterEvaluationCount(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 평가 팝업창 평가 추가하기
     * @param evaluation
     * @return
     */
    public Object insertAdmincenterEvaluation(Evaluation evaluation) throws DataAccessException;

    /**
     * 기업관리자 > 앱관리 > 평가 팝업창 평가 추가시 평가가 안되어서 평가하도록 설정된 정보를 가져오기 no == 0 또는 no !=0 조건 판단을 위하여
     * @param evaluation
     * @return
     */
    public Evaluation getSelectAdmincenterEvaluation(Evaluation evaluation) throws DataAccessException;

    /**
     * 사용자 > 기업앱 버전 추가할때에 버전 파일 정보 보이기
     * @param version
     * @return
     */
    public Version getSelectAdmincenterVersionFile(Version version) throws DataAccessException;

    /**
     * 앱번들 파일 디바이스 배포시 디바이스 플랫폼별로 길이가 다를 경우 최대길이의 파일번호 추출
     * @param version
     * @return
     * @throws DataAccessException
     */
    public List<Version> getSelectAdmincenterVersionFileSplit(Version version) throws DataAccessException;

    /**
     * 기업관리자 > 분류관리 > 전체분류 팝업창 전체 분류 테이블 가져오기
     * @param searchMap
     * @return
     */
    public List<Category> searchSelectListAdmincenterCategory(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 분류 리스트 count 가져오기
     * @param searchMap
     * @return
     */
    public int getSelectAdmincenterCategoryCount(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 분류관리 > 전체분류 추가 팝업창 특정 분류 가져오기
     * @param category
     * @return
     */
    public Category getSelectAdmincenterCategory(Category category) throws DataAccessException;

    /**
     * 기업관리자 > 분류관리 > 전체분류 추가 팝업창 추가하기
     * @param category
     * @return
     */
    public Object insertAdmincenterCategory(Category category) throws DataAccessException;

    /**
     * 기업관리자 > 분류관리 > 전체분류 변경 팝업창 변경하기
     * @param category
     * @return
     */
    public int updateAdmincenterCategory(Category category) throws DataAccessException;

    /**
     * 기업관리자 > 분류관리 > 전체분류 삭제 팝업창 삭제하기
     * @param category
     * @return
     */
    public int deleteAdmincenterCategory(Category category) throws DataAccessException;

    /**
     * 기업관리자 > 분류관리 > 분류권한 팝업창 분류설정 테이블 가져오기
     * @param searchMap
     * @return
     */
    public List<Category> searchSelectListAdmincenterCategoryMember(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 분류 설정 개수
     * 
     * @param searchMap
     * @return
     */
    public int searchSelectListAppcenterCategoryMemberCount(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 사용자 분류관리 테이블 조회
     * 
     * @param searchMap
     * @return
     */
    public List<Category> searchSelectListAppcenterCategoryMember(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 분류관리 > 분류권한 팝업창 분류설정 레코드 개수 가져오기
     * @param searchMap
     * @return
     */
    public int getSelectAdmincenterCategoryMemberCount(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 사용자 분류관리 테이블 갯수
     * 
     * @param searchMap
     * @return
     */
    public int getSelectAppcenterCategoryMemberCount(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 분류관리 > 분류권한 등록하기
     * @param category
     * @return
     */
    public Object insertAdmincenterCategoryMember(Category category) throws DataAccessException;

    /**
     * 기업관리자 > 분류관리 > 분류권한 변경하기
     * @param category
     * @return
     */
    public int updateAdmincenterCategoryMember(Category category) throws DataAccessException;

    /**
     * 기업관리자 > 분류관리 > 분류권한 삭제하기
     * @param category
     * @return
     */
    public int deleteAdmincenterCategoryMember(Category category) throws DataAccessException;
    /**
     * Takes a Menu, not an App, although it sits in the app DAO, so the package name to write must
     * be set on the Menu object before the call.
     */
    public int updateAdmincenterMenuAppPackageNm(Menu menu) throws DataAccessException;
    /**
     * Version file rows are read through getSelectAdmincenterVersionFile and
     * getSelectAdmincenterVersionFileSplit above. This insert and the delete below take the same
     * Version type as those reads.
     */
    public Object insertAdmincenterVersionFile( Version version) throws DataAccessException;
    /**
     * Returns Object, not the int that deleteAdmincenterVersion and the other deletes return, so
     * this signature gives callers no affected-row count to check.
     */
    public Object deleteAdmincenterVersionFile( Version version) throws DataAccessException;

    /**
     * 사용자가 추가된 하위그룹을 제외하고 앱리스트를 추출하기 위하여 앱 그룹테이블에서 조건에 맞는 max groupid를 추출하여 리턴한다.
     * 
     * @param appId
     * @return
     */
    public List<App> getSubAppIdMaxNo(Long appId) throws Exception;

    /**
     * Overloads the Long form above. A bare null matches both Long and Map, so
     * getSubAppIdMaxNo(null) does not compile; cast the argument. Like the Long form it declares
     * plain Exception, so callers must catch or rethrow a checked exception.
     */
    public List<App> getSubAppIdMaxNo(Map<String, Object> searchMap) throws Exception;
    /**
     * Keyed by app id, while searchSelectAdminCenterAppUpdateUserNo below is keyed by user
     * id. Each row comes back as a map of strings. It declares plain Exception rather than
     * DataAccessException.
     */
    public List<HashMap<String, String>> getDeviceOfAppUpdatePush(Long appId) throws Exception;

    /**
     * Returns one map rather than a list for the push task of an app update push. Declares plain
     * Exception, unlike most methods here.
     */
    public HashMap<String, Object> getPushTaskOfAppUpdatePush(Map<String, Object> paramMap) throws Exception;

    /**
     * Returns a single App looked up from a parameter map. Because it declares plain Exception,
     * callers need a checked-exception handler that the DataAccessException methods do not
     * require.
     */
    public App getAppPlistInfo(Map<String, Object> paramMap) throws Exception;

    /**
     * IPD에서 특정 app package가 존재하는 지 확인
     *
     * @param app
     * @return
     */
    public List<CaseInsensitiveMap<String, Object>> getSameAppPackageNameCount(App app) throws DataAccessException;

    /**
     * Matched by package name rather than by app key. getAppPackageNmPlatformCd below pairs a
     * package name with a platform, so a package name alone may cover more than one app row.
     */
    public int updateAppPublicYnByPackageNm(App app) throws DataAccessException;

    /**
     * 최신 버전에 대한 사용자 정보 및 푸시대상 디바이스 정보 조회
     * */
    public List<HashMap<String, Object>> searchSelectAdminCenterAppUpdateUserNo(String userId) throws DataAccessException;
    /**
     * Group-scoped form of the method above. It takes a parameter map instead of a bare user
     * id and returns rows in the same shape.
     */
    public List<HashMap<String, Object>> searchSelectAdminCenterAppUpdateUserNoByGroup(Map<String, Object> paramMap) throws DataAccessException;

    /**
     * This method and the ones down to updateAdmincenterAppMainappYn declare no throws clause.
     * DataAccessException is unchecked, so a database failure can still surface here without any
     * compile-time hint.
     */
    public List<HashMap<String, Object>> getPackageNameList(String packageNm);
    /**
     * Has no filter argument, so it returns the whole list. Rows are CaseInsensitiveMap, so column
     * keys can be read without matching their case.
     */
    public List<CaseInsensitiveMap<String, Object>> getPackageNameAppNmList();
    /**
     * Takes no search map, unlike selectAppDownloadStatistics, so it has no paging or filter and
     * no matching count method.
     */
    public List<App> selectAppDownloadCountStatistics();
    /**
     * Map-based update with no throws clause. The signature does not fix the keys it expects, so
     * the keys must match what the implementation reads.
     */
    public int updateAppDownloadForDownUserNo(Map<String, Object> voParam);
    /**
     * Sets the main-app flag from a map rather than from an App. Like the method above, it has no
     * throws clause.
     */
    public int updateAdmincenterAppMainappYn(Map<String, Object> updateParam);
    
    /**
     * 번들 앱 기본 팩키지 선택 대상을 조회 한다.
     * @param app
     * @return
     */
    public List<App> selectAdminCenterAppDependencyList(App app);
    
    /**
     * Root App 의 번들 앱 목록을 조회한다.
     * @param paramMap
     * @param bAppRole
     * @return
     */
    public List<App> selectSubAppList(Map<String, Object> paramMap, boolean bAppRole);
    
    /**
     * 앱 변경된 디바이스 리스트를 반환
     * @param app
     * @return
     */
    public List<HashMap<String, Object>> getDevicePackageNameList(App app);

    /**
     * 플랫폼과 PackageNm으로 App 가져오기 
     * @param app
     * @return
     */
    public App getAppPackageNmPlatformCd(App app);
}//end of interface
