/*
 * Runs the application-management service: it passes app, version, evaluation, category and
 * download calls to AppDao, takes new keys from CommonDao, stamps registration or update times,
 * and reformats the date strings in DAO results. When the configured file table is "version_file",
 * version binaries are stored as numbered chunk records: insertAppFile writes them and
 * getSelectAdmincenterVersionFile joins them back. It also builds iOS install plist XML:
 * getAppPlistContents and getSubAppPlistContents produce item dicts through makePlistDictContents
 * and getIOSinstallIconPlistXml, and makePlist wraps them in the plist envelope. A static copy of
 * the DAO lets the static package/app-name list work outside an instance, and the download-count
 * statistics use that list.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.AppDao;
import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.MenuAppDao;
import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.Category;
import com.lanratra.mink.asvc.dto.Download;
import com.lanratra.mink.asvc.dto.Evaluation;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.Version;
import com.lanratra.mink.asvc.service.AppService;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.commons.web.RequestWrapper;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 어플리케이션 정보 관리 구현 클래스
 */
@Service("admincenter.appService")
public class AppServiceImpl extends EgovAbstractServiceImpl implements AppService {
	/**
	 * Main data access for every query here; the container fills it by bean name.
	 */
	@Resource(name = "admincenter.appDao")
	private AppDao appDao;

	/**
	 * Supplies the primary keys for new app, download, evaluation and category rows through
	 * getPrimaryKey with a table name.
	 */
	@Resource(name = "admincenter.commonDao")
	private CommonDao commonDao;

	@Resource(name = "admincenter.menuAppDao")
	private MenuAppDao menuAppDao;

	/**
	 * Static copy of the DAO, set by the autowired setter below, so that the static
	 * getPackageNameAppNmList can query; it stays null until the container has called that setter.
	 */
	private static AppDao appDaoStatic ;
	
	@Autowired
	public void setAppDaoStatic(AppDao appDao) {
		AppServiceImpl.appDaoStatic = appDao;
	}
	
	public AppDao getAppDao() {
		return appDao;
	}

	public void setAppDao(AppDao appDao) {
		this.appDao = appDao;
	}

	public CommonDao getCommonDao() {
		return commonDao;
	}

	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	public MenuAppDao getMenuAppDao() {
		return menuAppDao;
	}

	public void setMenuAppDao(MenuAppDao menuAppDao) {
		this.menuAppDao = menuAppDao;
	}

	/**
	 * App목록
	 */
	@Override
	public List<App> searchSelectListAdmincenterApp(Map<String, Object> map)
			throws DataAccessException {
		// Each row's regDt and updDt are replaced in place with the strings from
		// MinkUtil.getListToDateTimeString, so callers get display-formatted dates, not raw DAO
		// values.
		List<App> appList = appDao.searchSelectListAdmincenterApp(map);
		for (App app : appList){
			app.setRegDt( MinkUtil.getListToDateTimeString(app.getRegDt()));
			app.setUpdDt( MinkUtil.getListToDateTimeString(app.getUpdDt()));
		}
		return appList;
	}

	@Override
	public int selectAppDownloadStatisticsCount(Map<String, Object> params)
			throws DataAccessException {
		return appDao.selectAppDownloadStatisticsCount(params);
	}

	@Override
	public List<App> selectAppDownloadStatistics(Map<String, Object> params)
			throws DataAccessException {
		return appDao.selectAppDownloadStatistics(params);
	}

	@Override
	public int getSelectAdmincenterAppCount(Map<String, Object> map)
			throws DataAccessException {
		return appDao.getSelectAdmincenterAppCount(map);
	}

	@Override
	public App getSelectAdmincenterApp(App app) throws Exception {
		// The DAO must find a row: the result is dereferenced straight away, so a missing app ends
		// in a NullPointerException rather than a null return.
		App resultApp =  appDao.getSelectAdmincenterApp(app);

		resultApp.setRegDt( MinkUtil.getListToDateTimeString(resultApp.getRegDt()));
		resultApp.setUpdDt( MinkUtil.getListToDateTimeString(resultApp.getUpdDt()));

		return resultApp;
	}

	@Override
	public Object insertAdmincenterApp(App inputObj) throws Exception {
		// The key is fetched before the insert so the caller gets back the same object with appId
		// and regDt filled in.
		inputObj.setAppId(commonDao.getPrimaryKey("miaps_app"));
		inputObj.setRegDt(DateUtil.toDateString(new Date()));

		appDao.insertAdmincenterApp(inputObj);

		return inputObj;
	}

	@Override
	public int updateAdmincenterApp(App inputObj) throws DataAccessException {
		// updDt is set before the DAO update so the new timestamp is written with the row.
		inputObj.setUpdDt(DateUtil.toDateString(new Date()));
		int result=appDao.updateAdmincenterApp(inputObj);

		//앱패키지명이 바뀌었다면
		if ( ! (inputObj.getPrePackageNm().equals(inputObj.getPackageNm()))){
			Menu param=new Menu();
			param.setPrePackageNm(inputObj.getPrePackageNm());
			param.setPackageNm(inputObj.getPackageNm());
			//해당 패키지가 등록된 메뉴정보를 새로운 패키지명으로 변경한다.
			this.updateAdmincenterMenuAppPackageNm(param);
		}

		return result;
	}

	@Override
	public int deleteAdmincenterApp(App app) throws DataAccessException {
		// The delete call receives the object with updDt set to the current time.
		app.setUpdDt(DateUtil.toDateString(new Date()));
		return appDao.deleteAdmincenterApp(app);
	}

	@Override
	public List<Version> searchSelectListAdmincenterVersion(Map<String, Object> map)
			throws DataAccessException {
		List<Version> versionList = appDao.searchSelectListAdmincenterVersion(map) ;
		for (Version v : versionList ){
			// Version dates use getListToDateTimeString2, a different formatter from the one used
			// for apps, categories and evaluations.
			v.setRegDt( MinkUtil.getListToDateTimeString2(v.getRegDt()));
			v.setUpdDt( MinkUtil.getListToDateTimeString2(v.getUpdDt()));
		}

		return versionList;
	}

	@Override
	public int getSelectAdmincenterVersionCount(Map<String, Object> map) throws DataAccessException {
		return appDao.getSelectAdmincenterVersionCount(map);
	}

	@Override
	public Version getSelectAdmincenterVersion(Version inputObj) throws DataAccessException {

		// Unlike the app lookup, a missing version returns null, and date reformatting is skipped.
		Version resultVersion=  appDao.getSelectAdmincenterVersion(inputObj);

		if ( resultVersion != null ) {
			resultVersion.setRegDt(MinkUtil.getListToDateTimeString2(resultVersion.getRegDt()));
			resultVersion.setUpdDt(MinkUtil.getListToDateTimeString2(resultVersion.getUpdDt()));
		}

		return resultVersion;
	}

	@Override
	public Object insertAdmincenterVersion(Version inputObj) throws Exception {

		// The value returned by getSelectAdmincenterVersionMaxNum is used directly as the new
		// version's number.
		int maxNum = appDao.getSelectAdmincenterVersionMaxNum(inputObj);
		inputObj.setVersionNo(maxNum);
		inputObj.setRegDt(DateUtil.toDateString(new Date()));

		// With "version_file" (any case) the binary is pulled off the version row and stored as
		// chunk records after the row exists; with any other value or no setting, the bytes go in
		// with the version row itself.
		String appFileTable = MinkConfig.getConfig().get("miaps.app.file.table");
		if (appFileTable != null && "version_file".equalsIgnoreCase(appFileTable)){
			byte[] appFile= inputObj.getAppFile();
			// The field is cleared so the version insert does not carry the bytes; insertAppFile
			// then reuses the same object for each chunk record.
			inputObj.setAppFile(null);
			appDao.insertAdmincenterVersion(inputObj);

			if ( appFile != null ){
				insertAppFile(inputObj,appFile);
			}
		} else {
			appDao.insertAdmincenterVersion(inputObj);
		}
		return inputObj;
	}

	@Override
	public int updateAdmincenterVersion(Version inputObj) throws Exception {
		// In chunked mode the version row is updated without its bytes; stored chunks are replaced
		// only when a non-empty file arrives, so an update with a null or empty file leaves the
		// existing binary in place.
		inputObj.setUpdDt(DateUtil.toDateString(new Date()));
		String appFileTable = MinkConfig.getConfig().get("miaps.app.file.table");
		if (appFileTable != null && "version_file".equalsIgnoreCase(appFileTable)){
			byte[] appFile=inputObj.getAppFile();
			inputObj.setAppFile(null);
			int resVal = appDao.updateAdmincenterVersion(inputObj);
			if ( appFile != null  && appFile.length > 0){
				// Old chunks are deleted before the new ones are written, so sequence numbers
				// restart at 1 and no stale chunk is left for the join to append.
				appDao.deleteAdmincenterVersionFile(inputObj);
				// regDt is reset so the new chunk records carry the current time.
				inputObj.setRegDt(DateUtil.toDateString(new Date()));
				insertAppFile(inputObj,appFile);
			}

			// The result is the row count from the version update; chunk writes do not change it.
			return resVal;
		} else {
			return appDao.updateAdmincenterVersion(inputObj);
		}
	}

	@Override
	public int deleteAdmincenterVersion(Version inputObj) throws DataAccessException {
		inputObj.setUpdDt(DateUtil.toDateString(new Date()));
		return appDao.deleteAdmincenterVersion(inputObj);
	}

	@Override
	public Object insertAdmincenterAppDownload(Download inputObj) throws DataAccessException {
		// Like the other inserts, the key and download time are assigned here and the filled
		// object is returned.
		inputObj.setDownId(commonDao.getPrimaryKey("miaps_app_download"));
		inputObj.setDownDt(DateUtil.toDateString(new Date()));
		appDao.insertAdmincenterAppDownload(inputObj);
		return inputObj;
	}

	@Override
	public List<Evaluation> searchSelectListAdmincenterEvaluation(Map<String, Object> map)
			throws DataAccessException {
		List<Evaluation> evaluationList = appDao.searchSelectListAdmincenterEvaluation(map);
		
		for (Evaluation eval : evaluationList){
			eval.setEvalDt( MinkUtil.getListToDateTimeString(eval.getEvalDt()));
		}
		
		return evaluationList;
	}

	@Override
	public int getSelectAdmincenterEvaluationCount(Map<String, Object> map) throws DataAccessException {
		return appDao.getSelectAdmincenterEvaluationCount(map);
	}

	@Override
	public Evaluation getSelectAdmincenterEvaluation(Evaluation eval) throws DataAccessException {
		// A null result is returned as is; only a found evaluation gets its evalDt reformatted.
		Evaluation resultEvaluation = appDao.getSelectAdmincenterEvaluation(eval);
		if ( resultEvaluation != null ) {
			resultEvaluation.setEvalDt( MinkUtil.getListToDateTimeString(resultEvaluation.getEvalDt()));
		}
		return resultEvaluation;
	}

	@Override
	public Object insertAdmincenterEvaluation(Evaluation eval) throws DataAccessException {
		eval.setEvalId(commonDao.getPrimaryKey("miaps_app_evaluation"));
		eval.setEvalDt(DateUtil.toDateString(new Date()));
		// 평가 상세 내용에 대해서 XSS 처리를 해준다.
		eval.setEvalDesc( RequestWrapper.stripXSS(eval.getEvalDesc()) );

		appDao.insertAdmincenterEvaluation(eval);
		return eval;
	}

	@Override
	public App getSelectAdmincenterAppClient(App app) throws Exception {
		// Loads the app for client display; the row must exist, because its dates are reformatted
		// without a null check.
		App resultApp = appDao.getSelectAdmincenterApp(app);

		resultApp.setRegDt( MinkUtil.getListToDateTimeString(resultApp.getRegDt()));
		resultApp.setUpdDt( MinkUtil.getListToDateTimeString(resultApp.getUpdDt()));
		
		String smallIconUrl = "";
		String bigIconUrl = "";
		// 작은 아이콘 업데이트
		smallIconUrl = resultApp.getSmallIconNm();
		// A stored icon name is replaced by a relative image URL built from the app id, for
		// example appId 7 gives appImage.miaps?appId=7&filenm=smallIcon; null or empty names stay
		// as they are.
		if (smallIconUrl != null && !"".equals(smallIconUrl)) {
			smallIconUrl = "appImage.miaps?appId="+resultApp.getAppId()+"&filenm=smallIcon";
			resultApp.setSmallIconNm(smallIconUrl);
		}
		// 큰 아이콘 업데이트
		bigIconUrl = resultApp.getBigIconNm();
		if (bigIconUrl != null && !"".equals(bigIconUrl)) {
			bigIconUrl = "appImage.miaps?appId="+resultApp.getAppId()+"&filenm=bigIcon";
			resultApp.setBigIconNm(bigIconUrl);
		}
		
		// The version detail is looked up by the app's current versionNo through this class's own
		// method, so it comes back date-formatted or null.
		Version version = new Version();
		version.setAppId(resultApp.getAppId());
		version.setVersionNo(resultApp.getVersionNo());
		version = getSelectAdmincenterVersion(version);
		
		// 앱의 버전상세정보가 있다면, 버전평가를 가져온다.
		if( version != null){
			Evaluation evaluation = new Evaluation();
			evaluation.setAppId(version.getAppId());
			evaluation.setVersionNo(version.getVersionNo());
			// The evaluation is keyed by app, version and the logged-in user from the request
			// object, so it holds only that user's evaluation, if any.
			evaluation.setUserNo(app.getLoginUserNo());
			
			evaluation = getSelectAdmincenterEvaluation(evaluation);
			version.setEvaluation(evaluation);
		}
		// The version is attached even when null, so clients must expect a missing version.
		resultApp.setVersion(version);
		
		return resultApp;

	}

	/**
	 * 버전정보의 File을 획득한다.<BR>
	 * @param inputObj
	 * @return Version
	 * @throws Exception
	 */
	@Override
	public Version getSelectAdmincenterVersionFile(Version inputObj) throws Exception{
		// Returns the version row, with dates reformatted; in chunked mode its bytes are replaced
		// by the joined chunk records.
		Version resultVersion = appDao.getSelectAdmincenterVersionFile(inputObj);

		if ( resultVersion != null ) {
			resultVersion.setRegDt(MinkUtil.getListToDateTimeString2(resultVersion.getRegDt()));
			resultVersion.setUpdDt(MinkUtil.getListToDateTimeString2(resultVersion.getUpdDt()));
		}

		// A versionNm of "WITHOUT_FILE_CONTENTS" on the input asks for metadata only: chunks are
		// not read, and appFile keeps whatever the DAO returned.
		boolean bWithoutFile = "WITHOUT_FILE_CONTENTS".equals(inputObj.getVersionNm());

		String appFileTable = MinkConfig.getConfig().get("miaps.app.file.table");
		if (appFileTable != null && "version_file".equalsIgnoreCase(appFileTable)
				&& !bWithoutFile
		){
			ByteArrayOutputStream bos = null;
			try {
				if ( resultVersion != null ){
					// The file is cleared before the records are joined; if joining throws, the
					// error is passed on to the caller.
					resultVersion.setAppFile(null);
					// Chunks are sorted with SeqAscCompare before being written out, so the byte
					// order of the joined file follows that comparator; a version with no chunks
					// ends up with an empty array, not null.
					List<Version> appFileList = appDao.getSelectAdmincenterVersionFileSplit(inputObj);
					Collections.sort(appFileList, new SeqAscCompare() );
					bos = new ByteArrayOutputStream();
					for ( Version vInfo : appFileList){
						bos.write(vInfo.getAppFile());
					}
					resultVersion.setAppFile(bos.toByteArray());
				}
			} catch ( Exception e ){
				// The stack trace is printed and the exception rethrown, so the caller still sees
				// the failure; the finally block closes the buffer either way.
				e.printStackTrace();
				throw e;
			} finally {
				if ( bos != null ) {
					bos.close();
				}
			}
		}

		return resultVersion;
	}

	@Override
	public List<Category> searchSelectListAdmincenterCategory(Map<String, Object> map)
			throws DataAccessException {
		List<Category> categoryList = appDao.searchSelectListAdmincenterCategory(map);
		for (Category category : categoryList){
			category.setRegDt( MinkUtil.getListToDateTimeString(category.getRegDt()));
			category.setUpdDt( MinkUtil.getListToDateTimeString(category.getUpdDt()));
		}
		return categoryList;
	}


	@Override
	public int getSelectAdmincenterCategoryCount(Map<String, Object> map)
			throws DataAccessException {
		return appDao.getSelectAdmincenterCategoryCount(map);
	}

	@Override
	public Category getSelectAdmincenterCategory(Category inputObj) throws Exception {
		// A missing category returns null before any date formatting.
		Category resultCategory =  appDao.getSelectAdmincenterCategory(inputObj);
		if (resultCategory == null) {
			return null;
		}
		resultCategory.setRegDt( MinkUtil.getListToDateTimeString(resultCategory.getRegDt()));
		resultCategory.setUpdDt( MinkUtil.getListToDateTimeString(resultCategory.getUpdDt()));

		return resultCategory;

	}

	@Override
	public Object insertAdmincenterCategory(Category inputObj) throws DataAccessException {
		inputObj.setCategId(commonDao.getPrimaryKey("miaps_app_category"));
		inputObj.setRegDt(DateUtil.toDateString(new Date()));

		appDao.insertAdmincenterCategory(inputObj);

		return inputObj;
	}

	@Override
	public int updateAdmincenterCategory(Category inputObj) throws DataAccessException {
		inputObj.setUpdDt(DateUtil.toDateString(new Date()));
		return appDao.updateAdmincenterCategory(inputObj);
	}

	@Override
	public int deleteAdmincenterCategory(Category inputObj) throws DataAccessException {
		inputObj.setUpdDt(DateUtil.toDateString(new Date()));
		return appDao.deleteAdmincenterCategory(inputObj);
	}

	/**
	 * Category Member목록
	 */
	@Override
	public List<Category> searchSelectListAdmincenterCategoryMember(Map<String, Object> map)
			throws DataAccessException {
		// Only regDt is reformatted for member rows; updDt is left as the DAO returned it.
		List<Category> categoryList = appDao.searchSelectListAdmincenterCategoryMember(map);
		for (Category category : categoryList){
			category.setRegDt( MinkUtil.getListToDateTimeString(category.getRegDt()));
		}
		return categoryList;
	}

	@Override
	public int getSelectAdmincenterCategoryMemberCount(Map<String, Object> map)
			throws DataAccessException {
		return appDao.getSelectAdmincenterCategoryMemberCount(map);
	}

	@Override
	public Object insertAdmincenterCategoryMember(Category inputObj) throws DataAccessException {

		// Unlike the other inserts, no key is generated, and the DAO's own return value is passed
		// back instead of the input object.
		inputObj.setRegDt(DateUtil.toDateString(new Date()));
		return appDao.insertAdmincenterCategoryMember(inputObj);
	}

	@Override
	public int updateAdmincenterCategoryMember(Category inputObj) throws DataAccessException {
		return appDao.updateAdmincenterCategoryMember(inputObj);
	}

	@Override
	public int deleteAdmincenterCategoryMember(Category inputObj) throws DataAccessException {
		return appDao.deleteAdmincenterCategoryMember(inputObj);
	}

	@Override
	public int updateAdmincenterMenuAppPackageNm(Menu inputObj)
			throws DataAccessException {
		// Renames the package in menu entries; updateAdmincenterApp calls it when an app's package
		// name changes.
		return appDao.updateAdmincenterMenuAppPackageNm(inputObj);
	}
	
	@Override
	public List<CaseInsensitiveMap<String, String>> selectMainAppList(App inputObj) throws DataAccessException {
		return appDao.selectMainAppList(inputObj);
	}

	/**
	 * Splits a binary into chunk records of "miaps.app.file.split.size" megabytes, read in pieces
	 * of that many kilobytes. With size 2, each record is 2,097,152 bytes and each read is 2048
	 * bytes, so a 5,242,880-byte file becomes records 1 and 2 of 2 MB and record 3 of 1 MB. The
	 * method is synchronized, so chunk writes through this instance do not interleave.
	 */
	private synchronized void insertAppFile(Version inputObj, byte[] appFile) throws Exception{
		// The setting must be present and numeric; Long.parseLong throws on null or on text that
		// is not a number.
		long MINK_FILE_SPLIT_SIZE = Long.parseLong( MinkConfig.getConfig().get("miaps.app.file.split.size") );
		long RECORD_SIZE =MINK_FILE_SPLIT_SIZE * 1024 * 1024;
		int READ_SIZE =  (int) MINK_FILE_SPLIT_SIZE * 1024;

		ByteArrayInputStream bis = null;
		ByteArrayOutputStream bos = null;
		try {
			bis = new ByteArrayInputStream(appFile);
			bos = new ByteArrayOutputStream();
			byte[] readByte = new byte[READ_SIZE];
			int r=0;
			long fileSeq = 0 ;
			long wSize = 0 ;
			// A ByteArrayInputStream returns -1 at the end, so the loop ends with r == -1; an
			// empty array returns -1 on the first read, and no record is written.
			while ( (r = bis.read(readByte, 0, READ_SIZE)) > 0 )  {
				bos.write(readByte, 0, r);
				wSize += r;

				// After each full record the count resets and a new buffer is started, so a record
				// never grows past RECORD_SIZE plus one read.
				if ( wSize >= RECORD_SIZE){
					wSize=0;
					fileSeq++;
					inputObj.setAppFile(bos.toByteArray());
					inputObj.setFileSeq(fileSeq);
					appDao.insertAdmincenterVersionFile(inputObj);

					bos.flush();
					bos.close();
					bos=null;
					System.gc();
					bos = new ByteArrayOutputStream();
				}
			}

			// Writes the remainder as the last record; when the file length is an exact multiple
			// of the record size, wSize is 0 here and no empty record is added.
			if ( r == -1 && wSize > 0 ) {
				fileSeq++;
				inputObj.setAppFile(bos.toByteArray());
				inputObj.setFileSeq(fileSeq);
				appDao.insertAdmincenterVersionFile(inputObj);
			}
		} catch ( Exception e ){
			e.printStackTrace();
			throw e;
		} finally {
			if ( bis != null){
				bis.close();
			}
			if ( bos != null){
				bos.close();
			}
		}

	}
	
	@Override
	public String getSubAppPlistContents(String appRoleYn, Download download, HttpServletRequest request) throws Exception{
		// sub application plist 덧붙이기.
		List<App> subAppList = null;
		// With the app role flag "Y" (any case), sub-apps are filtered by the request's grpId,
		// platformCd and downUserNo through the map overload; otherwise they are looked up by app
		// id alone.
		if("Y".equalsIgnoreCase(appRoleYn)){
			Map<String, Object> subMap = new HashMap<String, Object>();
			String grpId = MinkUtil.nullToString(request.getParameter("grpId"));
			String platformCd =MinkUtil.nullToString(request.getParameter("platformCd"));
			Long downUserNo = MinkUtil.nullToLong(request.getParameter("downUserNo"));
			subMap.put("appId",download.getAppId());
			subMap.put("grpId",grpId);
			subMap.put("platformCd",platformCd);
			subMap.put("downUserNo",downUserNo);
			subAppList = appDao.getSubAppIdMaxNo(subMap);
		}else{
			subAppList = appDao.getSubAppIdMaxNo(download.getAppId());
		}
		// No sub-apps gives an empty string, so the caller can append the result without checking.
		if ( subAppList == null || subAppList.size() == 0 ){
			return "";
		}
		
		StringBuffer pc = new StringBuffer();
		// Each sub-app becomes its own item dict, all using the same download user and device
		// details.
		for ( App app : subAppList) {
			pc.append( makePlistDictContents(app, download, request) );
		}

		return pc.toString();
	}
	
	@Override
	public String getAppPlistContents(Download download, HttpServletRequest request) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("appId", download.getAppId());
		params.put("versionNo",download.getVersionNo());
		
		// Looks up the app at the requested version; an unknown app/version pair gives an empty
		// string rather than an error.
		App app = appDao.getAppPlistInfo(params);
		if ( app == null) {
			return "";
		}
		
		return makePlistDictContents(app, download, request).toString();
	}
	
	@Override
	public String makePlist(String distContents) throws Exception{
		StringBuffer plist = new StringBuffer();
		
		plist.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		plist.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
		plist.append("<plist version=\"1.0\">\n");
		plist.append("<dict><key>items</key><array>\n");
		plist.append(distContents);
		plist.append("</array></dict></plist>");
		
		return plist.toString();
	}

	/**
	 * Builds one plist item dict: an assets array holding the software-package URL and, when
	 * configured, a display-image icon, then metadata with bundle id, version name and title.
	 */
	private StringBuffer makePlistDictContents(App app, Download download, HttpServletRequest  request) throws Exception {
		StringBuffer pc = new StringBuffer();
		
		// Ampersands in the download URL are written as &amp; because the URL sits inside XML
		// string content.
		pc.append("<dict><key>assets</key><array><dict><key>kind</key><string>software-package</string><key>url</key><string>");
		// The download URL is the configured iOS server URL followed by appFileDown.miaps and
		// query values for app, version, user, download user and device; null user and device ids
		// become empty strings.
		pc.append(MinkConfig.getConfig().get("mink.server.url.ios")).append("appFileDown.miaps?appId=");
		pc.append(app.getAppId());
		pc.append("&amp;versionNo=").append(app.getVersionNo());
		pc.append("&amp;userId=").append(StringUtils.defaultString(download.getUserId()));
		pc.append("&amp;downUserNo=").append(MinkUtil.nullToString(download.getDownUserNo()));
		pc.append("&amp;deviceId=").append(StringUtils.defaultString(download.getDeviceId())) ;
		pc.append("&amp;filegubun=appFile</string></dict>");
		pc.append(this.getIOSinstallIconPlistXml(app, request,true));
		
		pc.append("</array><key>metadata</key><dict><key>bundle-identifier</key><string>");
		// The bundle-identifier value is taken from getAndroidPackage on the app record.
		pc.append(app.getAndroidPackage());
		pc.append("</string><key>bundle-version</key><string>");
		pc.append(app.getVersionNm());
		pc.append("</string><key>kind</key><string>software</string><key>title</key><string>");
		// The title is wrapped in CDATA so characters such as < or & in the app name do not break
		// the XML.
		pc.append("<![CDATA[").append(app.getAppNm()).append("]]>");
		pc.append("</string></dict></dict>\n");

		return pc ;
		
	}

	@Override
	public String getIOSinstallIconPlistXml(App app, HttpServletRequest request, boolean bIncludeXml ) throws Exception {
		// With no "miaps.ios.install.icon" setting the result is empty and no icon entry is added;
		// "S" picks the small icon, "B" the big one, and any other value also gives empty.
		String iosIcon = MinkConfig.getConfig().get("miaps.ios.install.icon");
		if ( iosIcon == null){
			return "";
		}

		// Reloads the full app record to read the icon bytes; the lookup must find a row, because
		// the result is dereferenced without a check.
		App appDtl = appDao.getSelectAdmincenterApp(app);
		
		byte[] bytes = null;
		String fileNm = null;

		if ("S".equalsIgnoreCase(iosIcon)){
			bytes = appDtl.getSmallIcon();
			fileNm = appDtl.getSmallIconNm();
		} else if ("B".equalsIgnoreCase(iosIcon))  {
			bytes = appDtl.getBigIcon();
			fileNm = appDtl.getBigIconNm();
		}

		// An icon needs both stored bytes and a file name; if either is missing, no icon entry is
		// produced.
		if (bytes == null || fileNm == null) {
			return "";
		}
		
		PasswordEncryptor encryptor = MinkConfig.getConfig().getPasswordEncryptorObject();
		StringBuffer pc = new StringBuffer();
		// When bIncludeXml is false only the URL is returned, still with its ampersands written as
		// &amp;.
		if (bIncludeXml) {
			pc.append("<dict><key>kind</key><string>display-image</string><key>needs-shine</key><true/><key>url</key><string>");
		}
		// The icon URL is built from the configured iOS server URL plus this web application's
		// context path, so it points at this deployment's /minkSvc endpoint.
		String servletContext = request.getSession().getServletContext().getContextPath();
		String url = MinkConfig.getConfig().get("mink.server.url.ios")+servletContext;
		pc.append(url).append("/minkSvc");
		pc.append("?command=appicon&amp;u=&amp;d=&amp;t=");

		if ("S".equalsIgnoreCase(iosIcon)) {
			// The size flag "s" or "b" is encrypted, then URL-encoded with the configured default
			// encoding so the ciphertext can sit in a query value.
			pc.append( URLEncoder.encode(encryptor.encrypt("s"),MinkConfig.getConfig().getDefaultEncoding()) );
		} else if ("B".equalsIgnoreCase(iosIcon)) {
			pc.append( URLEncoder.encode(encryptor.encrypt("b"),MinkConfig.getConfig().getDefaultEncoding()) );
		}
		// The app id goes into the i parameter the same way, with a null id turned into a string
		// by nullToString before it is encrypted.
		pc.append("&amp;i=").append(URLEncoder.encode((encryptor.encrypt(MinkUtil.nullToString(app.getAppId()))),
				MinkConfig.getConfig().getDefaultEncoding()));
		if (bIncludeXml) {
			pc.append("</string></dict>");
		}
		
		return pc.toString();
	}

	@Override
	public List<CaseInsensitiveMap<String, Object>> getSameAppPackageNameCount(App app) throws DataAccessException {
		return appDao.getSameAppPackageNameCount(app);
	}

	/**
	 * 패키지명으로 등록된 앱들의 공개 여부를 일괄 업데이트
	 */
	@Override
	public int updateAppPublicYnByPackageNm(App app) throws DataAccessException {
		return appDao.updateAppPublicYnByPackageNm(app);
	}

	@Override
	public List<HashMap<String, Object>> searchSelectAdminCenterAppUpdateUserNo(String userId) throws DataAccessException {
		return appDao.searchSelectAdminCenterAppUpdateUserNo(userId);
	}

	@Override
	public List<HashMap<String, Object>> searchSelectAdminCenterAppUpdateUserNoByGroup(Map<String, Object> params)
			throws DataAccessException {
		return appDao.searchSelectAdminCenterAppUpdateUserNoByGroup(params);
	}

	@Override
	public List<App> searchSelectListAppcenterApp(Map<String, Object> params) throws DataAccessException {
		// Dates are reformatted; when updDt formats to an empty string, regDt is copied in so the
		// list always shows a last-change date.
		List<App> appList =appDao.searchSelectListAppcenterApp(params);
		for (App app : appList) {
			app.setRegDt( MinkUtil.getListToDateTimeString(app.getRegDt()));
			app.setUpdDt( MinkUtil.getListToDateTimeString(app.getUpdDt()));
			if( "".equals(app.getUpdDt()) ){
				app.setUpdDt(app.getRegDt());
			}
		}
		return appList;
	}

	@Override
	public int getSelectAppcenterAppCount(Map<String, Object> params) throws DataAccessException {
		return appDao.getSelectAppcenterAppCount(params);
	}

	@Override
	public int searchSelectListAppcenterCategoryMemberCount(Map<String, Object> params) throws DataAccessException {
		return appDao.searchSelectListAppcenterCategoryMemberCount(params);
	}

	@Override
	public List<Category> searchSelectListAppcenterCategoryMember(Map<String, Object> params)
			throws DataAccessException {
		return appDao.searchSelectListAppcenterCategoryMember(params);
	}

	@Override
	public int getSelectAppcenterCategoryMemberCount(Map<String, Object> params) throws DataAccessException {
		return appDao.getSelectAppcenterCategoryMemberCount(params);
	}
	
	/**
	 * <pre>
	 * packagenm,app명 리스트를 만든다. 
	 * app명은 [xN] (패키지명) 형태로 표시 뒤에 (패키지명)은 화면에서 보여줄때는 안됨.  
	 * </pre>
	 */
	public static List<Map<String, String>> getPackageNameAppNmList() {
		// Builds one entry per row, with a display label made from app name, count and package
		// name: appnm "Mail", cnt 2 and packagenm "com.x.mail" give "Mail[x2] (com.x.mail)". Null
		// columns become the text "null" through String.valueOf.
		List<Map<String, String>> result =new ArrayList<Map<String, String>>();
		
		try {
			// Uses the static DAO, so this works only after the container has run setAppDaoStatic.
			List<CaseInsensitiveMap<String, Object>> list = appDaoStatic.getPackageNameAppNmList();
			
			for (CaseInsensitiveMap<String, Object> a : list) {
				String packageNm= String.valueOf(a.get("packagenm"));
				String appNm= String.valueOf(a.get("appnm"));
				String cnt= String.valueOf(a.get("cnt"));
				appNm=appNm+"[x"+cnt+"] ("+packageNm+")" ;
				Map<String, String> map = new HashMap<String, String>();
				map.put("packageNm", packageNm);
				map.put("appNm", appNm);
				result.add(map);
			}
			return result;
		} catch ( Exception e) {
			// Exceptions are printed and swallowed, so callers get the entries collected before
			// the failure, possibly none, and never an exception.
			e.printStackTrace();
		}
		return result ;
	}

	@Override
	public int selectAppDownloadDetailCount(Map<String, Object> params)	throws DataAccessException {
		return appDao.selectAppDownloadDetailCount(params);
	}

	@Override
	public List<CaseInsensitiveMap<String, Object>> selectAppDownloadDetailList(Map<String, Object> params) throws DataAccessException {
		List<CaseInsensitiveMap<String, Object>> appDownDetailList = appDao.selectAppDownloadDetailList(params);
		for ( CaseInsensitiveMap<String, Object> down : appDownDetailList ){
			// Because the map is case-insensitive, this put replaces the DOWN_DT value whatever
			// case the column name came back in; the value must be a String, or the cast throws.
			down.put("DOWN_DT", MinkUtil.getListToDateTimeString2((String)down.get("DOWN_DT")));
		}

		return appDownDetailList;
	}

	@Override
	public List<App> selectAppDownloadCountStatistics() throws Exception {
		List<App> appDownList = new ArrayList<App>();
		
		// 내려받은(중복이 없는) packagenm 리스트를 가져온다.
		List<App> downList = appDao.selectAppDownloadCountStatistics();
		// 현재 nms에 등록된 packagenm,appnm 리스트를 가져온다.
		List<Map<String, String>>  appList = AppServiceImpl.getPackageNameAppNmList();
		
		for (Map<String, String> a : appList) {
			String appNm = a.get("appNm");
			String packageNm = a.get("packageNm");
			String downloadCnt ="";
			for (App d : downList) {
				// packageNm comes from String.valueOf and is never null, so equals is safe to call
				// here; the scan is linear, costing about registered × downloaded comparisons.
				if ( packageNm.equals(d.getPackageNm())){
					downloadCnt= d.getDownloadCnt();
					break;
				}
			}
			
			if (StringUtils.isNotBlank(downloadCnt)) {
				App app = new App();
				app.setAppNm(appNm);
				app.setPackageNm(packageNm);
				app.setDownloadCnt(downloadCnt);
				appDownList.add(app);
			}
		}
		
		return appDownList;
	}

	@Override
	public int updateAdmincenterAppMainappYn(Map<String, Object> map) {
		return appDao.updateAdmincenterAppMainappYn(map);
	}

	@Override
	public List<App> selectAdminCenterAppDependencyList(App app) {
		return appDao.selectAdminCenterAppDependencyList(app);
	}

	@Override
	public List<App> selectSubAppList(Map<String, Object> map, boolean bAppRole) {
		// Sub-apps are fetched with the role flag passed to the DAO, and their icon names are
		// rewritten to image URLs the same way as in getSelectAdmincenterAppClient.
		List<App> resultApp = appDao.selectSubAppList(map, bAppRole);

		String smallIconUrl = "";
		String bigIconUrl = "";

		for(int i=0; i<resultApp.size(); i++){
			App tmpSubApp = resultApp.get(i);

			//선행앱 아이콘 수정
			// 작은 아이콘 업데이트
			smallIconUrl = tmpSubApp.getSmallIconNm();
			if (smallIconUrl != null && !"".equals(smallIconUrl)) {
				smallIconUrl = "appImage.miaps?appId="+tmpSubApp.getAppId()+"&filenm=smallIcon";
				// tmpSubApp is the same object as resultApp.get(i), so the setter changes the list
				// element in place.
				resultApp.get(i).setSmallIconNm(smallIconUrl);
			}
			// 큰 아이콘 업데이트
			bigIconUrl = tmpSubApp.getBigIconNm();
			if (bigIconUrl != null && !"".equals(bigIconUrl)) {
				bigIconUrl = "appImage.miaps?appId="+tmpSubApp.getAppId()+"&filenm=bigIcon";
				resultApp.get(i).setBigIconNm(bigIconUrl);
			}
		}

		return  resultApp;
	}

	@Override
	public boolean isExistPaltformPackage(App inputObj) throws DataAccessException {
		boolean bRes = false;

		// A platform package counts as existing when the DAO returns at least one row; null or an
		// empty list means false.
		List<HashMap<String, Object>> pkList = appDao.getDevicePackageNameList(inputObj);
		if ( pkList != null && pkList.size() > 0 ){
			bRes = true;
		}

		return bRes;
	}

	@Override
	public boolean isChangedPlatformPackage(App app) throws DataAccessException {
		boolean isChanged = false;

		// Null and empty values are treated alike, so a null package or platform on one side and
		// an empty one on the other is not a change.
		String paramPackageNm = StringUtils.defaultString(app.getPackageNm(), "");
		String paramPlatformCd = StringUtils.defaultString(app.getPlatformCd(), "");

		// The stored app must exist, since its fields are read without a null check.
		App dbApp =  appDao.getAppPackageNmPlatformCd(app);

		String dbPackageNm = StringUtils.defaultString(dbApp.getPackageNm(), "");
		String dbPlatformCd = StringUtils.defaultString(dbApp.getPlatformCd(), "");

		// A change in either the package name or the platform code counts as changed.
		isChanged = !paramPackageNm.equals(dbPackageNm) || !paramPlatformCd.equals(dbPlatformCd);

		return isChanged;
	}
}
