package com.lanratra.mink.dao.ibatis;

import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.Category;
import com.lanratra.mink.asvc.dto.Evaluation;
import com.lanratra.mink.asvc.dto.Version;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.dao.AppcenterDao;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * @Class Name : AppcenterDaoImpl.java
 * @Description : 앱센터의 앱, 버전, 평가, 카테고리 정보를 조회/저장하는 DAO 클래스. <br>
 *                부모 클래스(MiapsServerAbstractDAO)를 통해 iBatis framework를 이용한다.
 */
@Repository("server.appcenterDao")
public class AppcenterDaoImpl extends MiapsServerAbstractDAO implements AppcenterDao, MinkTotalConstants {

	/**
	 * DB에서 App 개수를 구한다.
	 * 
	 * @param model App 개수 조건절
	 * @return 앱 개수
	 * @exception Exception
	 */
	@Override
	public int getAppCount(Map<String, Object> model) throws Exception {
		// The count statement must return exactly one row. A null result cannot be unboxed to int
		// and would throw NullPointerException.
		return (Integer) select("getSelectAdmincenterAppCount", model);
	}

	/**
	 * DB에서 App 리스트를 구한다.
	 * 
	 * @param model App 리스트 조건절
	 * @return 앱 리스트
	 * @exception Exception
	 */
	@Override
	public List<App> selectAppList(Map<String, Object> model) throws Exception {
		// Rows are cast to App without a type check. When nothing matches, the caller gets an
		// empty list rather than null.
		return (List<App>) list("searchSelectListAdmincenterApp", model);
	}

	/**
	 * DB에서 App 상세 정보를 구한다.
	 * 
	 * @param appVO App 상세 정보 조건절
	 * @return 앱 상세정보
	 * @exception Exception
	 */
	@Override
	public App getAppDetail(App appVO) throws Exception {

		// Returns null when no app matches the conditions set on appVO.
		return (App) select("getSelectAdmincenterApp", appVO);
	}

	/**
	 * DB에서 App 버전 정보를 구한다.
	 * 
	 * @param versionVO App 버전 정보 조건절
	 * @return 앱 버전정보
	 * @exception Exception
	 */
	@Override
	public Version getAppVersion(Version versionVO) throws Exception {

		return (Version) select("getSelectAdmincenterVersion", versionVO);
	}

	/**
	 * DB에서 App 버전 리스트를 구한다.
	 * 
	 * @param model App 버전 리스트 조건절
	 * @return 앱 버전 리스트
	 * @exception Exception
	 */
	@Override
	public List<Version> searchSelectListAdmincenterVersion(Map<String, Object> model) throws Exception {

		return (List<Version>) list("searchSelectListAdmincenterVersion", model);
	}

	/**
	 * DB에서 App 평가/리뷰 정보를 구한다.
	 * 
	 * @param evaluationVO App 평가/리뷰 정보 조건절
	 * @return 앱 평가/리뷰 정보
	 * @exception Exception
	 */
	@Override
	public Evaluation getAppComment(Evaluation evaluationVO) throws Exception {

		return (Evaluation) select("getSelectAdmincenterEvaluation", evaluationVO);
	}

	/**
	 * DB에서 App 아이콘 정보를 구한다.
	 * 
	 * @param appId App 아이콘 정보 조건절
	 * @return 앱 아이콘 정보
	 * @exception Exception
	 */
	@Override
	public App getAppIcon(Long appId) throws Exception {

		// The small, default and big icons are read by three separate statements that all take the
		// same appId key.
		return (App) select("getAppIcon", appId);
	}

	/**
	 * DB에서 작은 크기의 App 아이콘 정보를 구한다.
	 * 
	 * @param appId 작은 크기의 App 아이콘 정보 조건절
	 * @return 작은 크기의 앱 아이콘 정보
	 * @exception Exception
	 */
	@Override
	public App getAppIconSmall(Long appId) throws Exception {

		return (App) select("getAppIconSmall", appId);
	}

	/**
	 * DB에서 큰 크기의 App 아이콘 정보를 구한다.
	 * 
	 * @param appId 큰 크기의 App 아이콘 정보 조건절
	 * @return 큰 크기의 앱 아이콘 정보
	 * @exception Exception
	 */
	@Override
	public App getAppIconBig(Long appId) throws Exception {

		return (App) select("getAppIconBig", appId);
	}

	/**
	 * DB에서 평가 리스트를 구한다.
	 * 
	 * @param model 평가 리스트 조건절
	 * @return 평가 리스트
	 * @exception Exception
	 */
	@Override
	public List<Evaluation> selectCommentList(Map<String, Object> model) throws Exception {
		return (List<Evaluation>) list("searchSelectListAdmincenterEvaluation", model);
	}

	/**
	 * DB에 평가 신규 정보를 저장한다.
	 * 
	 * @param evaluationVO
	 * @exception Exception
	 */
	@Override
	public void addComment(Evaluation evaluationVO) throws Exception {
		insert("insertAdmincenterEvaluation", evaluationVO);
	}

	/**
	 * 새로운 commentId를 구한다.
	 * 
	 * @param dbType
	 * @param dbVersion
	 * @return long형
	 * @exception Exception
	 */
	@Override
	public long getNewCommentId(String dbType, String dbVersion) throws Exception {
		// Every supported branch below assigns this, and an unknown type throws. So 0 is returned
		// only if a statement itself yields 0.
		long newCommentId = 0;

		// The comparison is exact and case-sensitive. A null or differently cased dbType falls
		// through to the exception.
		if ("oracle".equals(dbType)) {
			newCommentId = (Long) this.select("selectCommentIdSeq");
		} else if ("mysql".equals(dbType)) {
			// For mysql the id lives in a counter table. First the existing row is bumped. Zero
			// rows updated means the row is missing, so it is created on first use.
			Integer affectedRowCount = this.update("updateCommentId");
			if (affectedRowCount <= 0) {
				this.insert("insertCommentId");
			}
			// Reads the counter only after the update or insert above, so the returned value
			// reflects that write.
			newCommentId = (Long) this.select("selectCommentId");
		} else if ("mssql".equals(dbType)) {
			// mssql 2012의 경우에는 발번 statement를 사용, 아니면 테이블을 이용
			if ("2012".equals(dbVersion)) {
				newCommentId = (Long) this.select("selectMssqlSequence");
			} else {
				// Without a sequence, a row is inserted to generate the id and then read back.
				this.insert("insertCommentId");
				newCommentId = (Long) this.select("selectCommentId");
				// Only a positive id is deleted. This keeps the generated row from staying in the
				// table, and skips the delete when nothing usable was read.
				if (newCommentId > 0) {
					this.delete("deleteCommentId", newCommentId);
				}
			}
		} else if ("db2".equals(dbType)) {
			// db2 reuses the same sequence statement name as oracle.
			newCommentId = (Long) this.select("selectCommentIdSeq");
		} else {
			// An unsupported or null type is an error instead of silently returning 0.
			throw new Exception("Not supported database type. - " + dbType);
		}

		return newCommentId;
	}

	/**
	 * DB에서 category 개수를 구한다.
	 * 
	 * @param model Category 개수 조건절
	 * @return category개수
	 * @exception Exception
	 */
	@Override
	public int getCategoryCount(Map<String, Object> model) throws Exception {
		// Same rule as the other counts: the statement must return a row, or unboxing to int
		// fails.
		return (Integer) select("getSelectAdmincenterCategoryCount", model);
	}

	/**
	 * DB에서 category 리스트를 구한다.
	 * 
	 * @param model Category 리스트 조건절
	 * @return category 리스트
	 * @exception Exception
	 */
	@Override
	public List<Category> selectCategoryList(Map<String, Object> model) throws Exception {
		return (List<Category>) list("searchSelectListAdmincenterCategory", model);
	}

	/**
	 * DB에서 category 멤버 리스트를 조회한다.
	 * 
	 * @param model
	 * @return category 멤버 리스트
	 * @exception Exception
	 */
	@Override
	public List<Category> selectCategoryMemberList(Map<String, Object> model) throws Exception {
		return (List<Category>) list("searchSelectListAdmincenterCategoryMember", model);
	}

	/**
	 * Category별 앱 개수를 구한다.
	 * 
	 * @param model 앱 리스트 조건절
	 * @return Category별 앱 개수
	 * @exception Exception
	 */
	@Override
	public int getAppCountByCategory(Map<String, Object> model) throws Exception {
		// The count statement must return a row, or unboxing to int throws NullPointerException.
		return (Integer) select("getAppCountByCategory", model);
	}

	/**
	 * DB에서 Category별 앱 리스트를 구한다.
	 * 
	 * @param model 앱 리스트 조건절
	 * @return Category별 앱 리스트
	 * @exception Exception
	 */
	@Override
	public List<App> listAppByCategory(Map<String, Object> model) throws Exception {
		return (List<App>) list("listAppByCategory", model);
	}

	/**
	 * DB에서 App 연관앱 목록 리스트를 구한다.
	 * 
	 * @param model App 연관앱 목록 조건절
	 * @return 연관앱 목록 리스트
	 * @exception Exception
	 */
	@Override
	public List<App> selectSubappList(Map<String, Object> model) throws Exception {
		return (List<App>) list("getSelectListAppByMainapp", model);
	}

	/**
	 * App ID를 조회한다.
	 * 
	 * @param app
	 * @return App ID
	 */
	@Override
	public String getAppId(App app) throws Exception {
		// Returns null when no app matches. The statement must not return more than one row.
		return (String) select("getAppId", app);
	}

	/**
	 * 최신 Version 정보를 디비에서 셀렉트한다.
	 */
	@Override
	public Version getLatestVersionInfo(Map<String, String> map) throws Exception {
		// Every parameter in this map is passed as a String.
		return (Version) select("getLatestVersionInfo", map);
	}

	/**
	 * packageNm가 일치하는 패키지를 디비에서 셀렉트한다.
	 */
	@Override
	public String getAppIdByPackageNm(Map<String, Object> model) throws Exception {
		return (String) select("getAppIdByPackageNm", model);
	}

	/**
	 * versionNm가 일치하는 버전를 디비에서 셀렉트한다.
	 */
	@Override
	public String getVersionNoByVersionNm(Map<String, Object> model) throws Exception {
		return (String) select("getVersionNoByVersionNm", model);
	}
}
