package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.Deploy;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public interface DeployService {
	/**
	 * Credentials arrive as plain Strings, and the result is a String rather than a boolean. Its
	 * meaning is set by the implementation.
	 */
	public String authRemoteServer(String url, String id, String pw) throws Exception;
	
	public List<String> getLocalServerFileList(String serverPath) throws Exception;
	public String getRemoteServerFile(String url, String authkey) throws Exception;
	/**
	 * Each result entry is a String-to-String map. The local list is compared with the remote file
	 * listing (remoteFiles); uploadInf supplies the upload user and date.
	 */
	public List<Map<String, String>> compareFiles(List<String> localFileList, String remoteFiles, String uploadInf, Deploy deploy) throws Exception;
	
	public int fileUpload(Deploy deploy, String authkey) throws Exception;
	public int fileDownload(Deploy deploy, String authkey) throws Exception;
	public int fileDownloadAll(String downloadPath, Deploy deploy, String authkey) throws Exception;
	
	public String getLocalServerFile(String filePath) throws Exception;
	
	public List<CaseInsensitiveMap<String, Object>> getDeployList(Map<String, Object> paramObj) throws Exception;
	/**
	 * The three config methods take raw maps and declare no checked exception, unlike the file
	 * methods above, which all declare Exception.
	 */
	public int insDeployConfig(Map<String, Object> paramObj);
	public int updDeployConfig(Map<String, Object> paramObj);
	public int delDeployConfig(Map<String, Object> paramObj);
	
	/**
	 * localServerDeploy > 수동 회사 업무앱 내 리소스 업데이트
	 * @param deploy
	 * @return
	 */
	public boolean manualResourceUpdate(Deploy deploy) throws Exception;
	
	/**
	 * localServerDeploy > zip파일 생성 내부 명령어 수행	
	 * @param path
	 * @param toPath
	 * @param fileName
	 * @return
	 */
	public int createZipFile(String path, String toPath, String fileName);

	/**
	 * localServerDeploy > Json 파일 내부 업데이트를 원하는 bundleId 검색	
	 * @param bundleIdAllList
	 * @param fileNm
	 * @return
	 */
	public boolean isBundleIdJson(List<CaseInsensitiveMap<String, Object>> bundleIdAllList, String fileNm);

	/**
	 * localServerDeploy > 내부 회사 업무앱 bundle id 목록 json형태로 reading	
	 * @return
	 */
	public List<CaseInsensitiveMap<String, Object>> getBundleIdAllList() throws Exception;

	/**
	 * localServerDeploy > 수동 컴페어 윈도우 오픈
	 * @param deploy
	 * @return
	 */
	public boolean manualMakeFileDiffView(Deploy deploy) throws Exception;

	/**
	 * localServerDeploy > 업데이트 설정값 적용(최신 비교기능 사용 여부)
	 * @param useNewCompareMode
	 */
	public void setNewCompareMode(boolean useNewCompareMode) throws Exception;
}
