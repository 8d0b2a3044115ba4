package com.lanratra.mink.dao;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Service over DistributionDao. Map keys here are snake_case, unlike the other managers, and must
 * match the mapped statements.
 */
@Service("server.distributionMgr")
public class DistributionMgr extends EgovAbstractServiceImpl {

	@Resource(name = "server.distributionDao")
	private DistributionDao distributionDao = null;

	public DistributionDao getDistributionDao() {
		return distributionDao;
	}

	public void setDistributionDao(DistributionDao distributionDao) {
		this.distributionDao = distributionDao;
	}

	/**
	 * 파일배포 목록을 가져오는 함수
	 *
	 * @param filePath
	 *            - 파일배포 대상 파일 경로
	 * @return - 결과리스트
	 * @throws Exception
	 */
	public List<Map<String, Object>> selectDistributionFiles(String filePath) throws Exception {

		return distributionDao.selectDistributionFiles(filePath);
	}

	/**
	 * 파일배포 결과를 db에 저장하는 함수
	 *
	 * @param filePath
	 *            - 파일 경로
	 * @param appNm
	 *            - 파일배포 대상 App명의 패키지명
	 * @param folderNm
	 *            - 해당 파일이 저장되어있는 폴더명
	 * @param upFolderNm
	 *            - 상위 폴더명
	 * @param fileNm
	 *            - 파일명
	 * @param fileDt
	 *            - 해당 파일의 업데이트 날짜
	 * @param fileSize
	 *            - 파일 크기
	 * @param partCnt
	 *            - partial file의 수
	 * @param updDt
	 *            - 파일을 update시킨 날짜시간(historical)
	 * @param userNm
	 *            - 파일을 Update시킨 사용자명(historical)
	 *
	 * @throws Exception
	 */
	public void insertDistributionFiles(String filePath, String appNm, String folderNm, String upFolderNm,
			String fileNm, String fileDt, long fileSize, int partCnt, String updDt, String userNm) throws Exception {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("file_path", filePath);
		params.put("app_nm", appNm);
		params.put("folder_nm", folderNm);
		params.put("up_folder_nm", upFolderNm);
		params.put("file_nm", fileNm);
		params.put("file_dt", fileDt);
		params.put("file_size", fileSize);
		params.put("part_cnt", partCnt);
		// Null updDt or userNm is stored as an empty string. The other values, nulls included, are
		// passed as given.
		params.put("upd_dt", StringUtils.defaultString(updDt));
		params.put("user_nm", StringUtils.defaultString(userNm));
		distributionDao.insertDistributionFiles(params);
	}

	/**
	 * 파일배포 결과를 db에 update하는 함수
	 *
	 * @param filePath
	 *            - 파일 경로
	 * @param appNm
	 *            - 파일배포 대상 App명의 패키지명
	 * @param folderNm
	 *            - 해당 파일이 저장되어있는 폴더명
	 * @param upFolderNm
	 *            - 상위 폴더명
	 * @param fileNm
	 *            - 파일명
	 * @param fileDt
	 *            - 해당 파일의 업데이트 날짜
	 * @param fileSize
	 *            - 파일 크기
	 * @param partCnt
	 *            - partial file의 수
	 * @param updDt
	 *            - 파일을 update시킨 날짜시간(historical)
	 * @param userNm
	 *            - 파일을 Update시킨 사용자명(historical)
	 *
	 * @throws Exception
	 */
	public int updateDistributionFiles(String filePath, String appNm, String folderNm, String upFolderNm,
			String fileNm, String fileDt, long fileSize, int partCnt, String updDt, String userNm) throws Exception {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("file_path", filePath);
		params.put("app_nm", appNm);
		params.put("folder_nm", folderNm);
		params.put("up_folder_nm", upFolderNm);
		params.put("file_nm", fileNm);
		params.put("file_dt", fileDt);
		params.put("file_size", fileSize);
		params.put("part_cnt", partCnt);
		// Null updDt or userNm becomes an empty string here as well. The returned count is 0 when
		// no record matches.
		params.put("upd_dt", StringUtils.defaultString(updDt));
		params.put("user_nm", StringUtils.defaultString(userNm));

		return distributionDao.updateDistributionFiles(params);
	}

	/**
	 * 파일배포 정보를 삭제하는 함수
	 *
	 * @param filePath
	 *            - 배포 대상 파일 경로
	 * @return - 삭제된 건수
	 * @throws Exception
	 */
	public int deleteDistributionFiles(String filePath) throws Exception {

		return distributionDao.deleteDistributionFiles(filePath);

	}

	/**
	 * 파일부분 뷰 정보를 삭제하는 함수
	 *
	 * @param filePath
	 *            - 배포 대상 파일 경로
	 * @return - 삭제된 건수
	 * @throws Exception
	 */
	public int deleteDistributionFilePart(String filePath) throws Exception {

		return distributionDao.deleteDistributionFilePart(filePath);

	}

	/**
	 * 파일부분 뷰 정보를 디비에게 등록하는 함수
	 *
	 * @param filePath
	 *            - 배포 대상 파일 경로
	 * @param fileSeq
	 *            - 부분 파일의 시퀀스
	 * @param fileContents
	 *            - 부분 파일의 컨텐츠
	 * @param length
	 *            - 컨텐츠 중 유효한 바이트 수
	 * @throws Exception
	 */
	public void insertDistributionFilePart(String filePath, int fileSeq, byte[] fileContents, int length)
			throws Exception {

		// The buffer may be a reused read buffer holding stale bytes past length. For example, an
		// 8192-byte buffer with 300 bytes read stores only 300. A length at or above the array
		// size stores the array untouched; a negative length makes copyOf throw.
		if (length < fileContents.length) {
			fileContents = Arrays.copyOf(fileContents, length);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("file_path", filePath);
		params.put("file_seq", fileSeq);
		params.put("file_contents", fileContents);
		distributionDao.insertDistributionFilePart(params);
	}

	/**
	 * 파일부분 뷰 정보를 얻는함수
	 *
	 * @param filePath
	 *            - 배포 대상 파일 경로
	 * @return - 결과리스트
	 * @throws Exception
	 */
	public List<Map<String, Object>> selectDistributionFilePart(String filePath) throws Exception {

		return distributionDao.selectDistributionFilePart(filePath);
	}
}
