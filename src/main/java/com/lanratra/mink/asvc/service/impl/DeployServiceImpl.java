/*
 * Syncs a local web-app directory with a remote distribution server over HTTP, and keeps deploy
 * settings in the database through the DAOs. getLocalServerFileList turns local files into
 * "name|dir|timestamp|size" lines, and StringToListArray parses the remote resource.inf listing
 * into path/datetime/size maps. compareFiles matches the two sides and builds result maps with
 * makeResultMap, which adds upload history taken from upload.inf. fileUpload posts the chosen
 * files, then calls the server's resource-refresh and diff-view pages in that order, merges
 * upload.inf locally and posts it back. fileDownload and fileDownloadAll fetch files, restore
 * their timestamps and refuse paths that leave the target directory. The mutable newCompareMode
 * flag is instance state read by compareFiles.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.DeployDao;
import com.lanratra.mink.asvc.dto.Deploy;
import com.lanratra.mink.asvc.service.DeployService;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.commons.encryption.RC4Encryptor;
import com.lanratra.mink.commons.httpclient.MinkPoolableHttpClient;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 
 * <pre>
 * 1. 개요 : Deploy 서비스
 * </pre>
 */
@Service("admincenter.deployService")
public class DeployServiceImpl extends EgovAbstractServiceImpl implements  DeployService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    @Resource(name="admincenter.deployDao")
    private DeployDao deployDao;

    @Resource(name="admincenter.commonDao")
    private CommonDao commonDao;      
    
    /**
     * Charset for the HTTP client, the fallback when a response names no charset, upload.inf
     * bytes, local file decoding and the URL-encoded multipart file name.
     */
    private String DEFAULT_ENC = "UTF-8";
    
    /**
     * Server-side bookkeeping files; comparisons and listings skip them at the top level only, not
     * inside subdirectories.
     */
    private String HYBRID_RES_FILE = "resource.inf";
    private String HYBRID_UPLOAD_FILE = "upload.inf";

    /**
     * Lower-cased JVM OS name; makeResultMap uses "\r\n" when it contains "win" and "\n" otherwise
     * to find the end of an upload.inf line.
     */
    private String OS = System.getProperty("os.name").toLowerCase();

    /* 로컬과 서버의 디렉토리 분리 프로퍼티 */
    private String dirSeparationMode = MinkConfig.getConfig().get("webapp.distributor.dir.separation.mode.yn", "N");

    
    
    //번들아이디 ${번들아이디}.json을 대표로 아이콘 파일명을 제외하고 업로드
    private String APPLICATION_JSON = "application.json";

    // Deploy 강화. 신버전 compare.
    private boolean newCompareMode = false;
    
    /**
     * When true, compareFiles checks file size before doing a byte-by-byte content check.
     */
    public boolean isNewCompareMode() {
		return newCompareMode;
	}

	/**
	 * Plain instance field with no synchronisation, so a value set here is seen by every later
	 * compareFiles call on this same instance.
	 */
	@Override
	public void setNewCompareMode(boolean newCompareMode) {
		this.newCompareMode = newCompareMode;
	}

	/* (non-Javadoc)
  	 * @see com.lanratra.mink.asvc.service.DeployService#getLocalServerFileList(java.lang.String)
  	 */
    @Override
	public List<String> getLocalServerFileList(String baseDir) throws Exception {
    	// The scanner is given no include patterns, so getIncludedFiles yields the scanned files
    	// as paths relative to baseDir, with platform separators.
    	DirectoryScanner ds = new DirectoryScanner();    	
        // Same pattern the remote listing uses for datetimes, so compareFiles can compare the two
        // timestamp strings with equals.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");

        ds.setBasedir(baseDir);

        ds.scan();

        logger.debug("FILES:");        
        
        String[] files = ds.getIncludedFiles();
        List<String> fileList = new ArrayList<String>();
        
        for (int i = 0; i < files.length; i++) {
            // upload.inf, resource.inf 파일은 목록에서 제외
            if ("upload.inf".equals(files[i]) || "resource.inf".equals(files[i])) {
                // Only exact relative names are matched, so only the top-level bookkeeping files
                // are dropped; a nested "sub/upload.inf" has a separator in its path and stays
                // listed.
                continue;
            }
            
            // Rebuilds the absolute file from the base and the relative path to read its length
            // and modification time.
            File tmpFile = new File(baseDir + File.separator + files[i]);            

            // 파일 사이즈 체크
            long fileSize = tmpFile.length();
            
            logger.debug(files[i]+ ": " + fileSize  + " bytes" +", -"+tmpFile.lastModified() + ", " +
                    sdf.format(tmpFile.lastModified()));
            
            StringBuffer tmpStr = new StringBuffer();
            
            String tmpFileNm = "";
            String tmpDirNm = "";
            // Splits at the last separator; a top-level file keeps an empty dir. On Windows
            // "js\lib\a.js" gives name "a.js" and dir "js\lib", which the next steps turn into
            // "js/lib".
            if(files[i].lastIndexOf(File.separator) < 0) {
            	tmpFileNm = files[i];
            } else {            
            	tmpFileNm = files[i].substring(files[i].lastIndexOf(File.separator)+1);
                tmpDirNm = files[i].substring(0, files[i].lastIndexOf(File.separator));
                // Forward slashes are needed so the dir matches the remote listing and the URLs
                // built from it.
                tmpDirNm = tmpDirNm.replace("\\", "/");
            }
            // Example line: "a.js|js/lib|<yyyy.MM.dd.HH.mm.ss>|1024", the local record format that
            // compareFiles splits on "|".
            tmpStr.append(tmpFileNm).append("|")
                .append(tmpDirNm).append("|")
                .append(sdf.format(tmpFile.lastModified())).append("|")
                .append(fileSize);
            fileList.add(tmpStr.toString());
        }
        
        return fileList;
    }
    
    /* (non-Javadoc)
  	 * @see com.lanratra.mink.asvc.service.DeployService#getRemoteServerFile(java.lang.String, java.lang.String)
  	 */
    @Override
	public String getRemoteServerFile(String url, String authkey) throws Exception {
        // Stays -1 in the log when execute never completes.
        int code = -1;
               
        String charSet = null;
        String result = null;
        
        MinkPoolableHttpClient hc = null;

        try {
            // GET with the auth key as a header; the body is decoded with the response charset, or
            // UTF-8 when none is given.
            hc = new MinkPoolableHttpClient(url, "GET", null, DEFAULT_ENC, true);
            
        	// set auth-key header
            hc.addHeader("MiAPS-Auth-Key", authkey);

            code = hc.execute();
            
            // 응답 charset 사용, 없으면 기본 인코딩
            charSet = hc.getResponseCharSet();
            if (charSet == null) {
            	charSet = DEFAULT_ENC;
            }
            
            byte[] res = hc.getResponseBody();
            result = new String(res, charSet);

            // A non-200 status is thrown into the catch below, which only logs, so the error body
            // is still returned; callers detect failure with checkErrorResult (blank text or an
            // HTML page).
            if (code != 200) {
                logger.info("GetHttpClient response(code=" + code + ").\n" + result);
                throw new Exception("Invalid response, code=" + code);
            }
        } catch (Exception e) {
            // Every exception is swallowed here; result is null when the failure came before the
            // body was decoded.
            logger.error(e.getMessage());
        } finally {
            if (logger.isInfoEnabled())
                logger.info("GetHttpClient request/response:\n\turl={}\n\tresponse code={}\n\tresponse string={}", url, code, result);

            // Released in finally so the pooled connection is returned on both the success and the
            // failure paths.
            if (hc != null) {
            	hc.release();
            }
        }

        return result;
    }
    
    /* (non-Javadoc)
  	 * @see com.lanratra.mink.asvc.service.DeployService#authRemoteServer(java.lang.String, java.lang.String, java.lang.String)
  	 */
    @Override
	public String authRemoteServer(String url, String id, String pw) throws Exception {
        int code = -1;
               
        String charSet = null;
        String result = null;
        String miapsAuthKey = null;
        
        MinkPoolableHttpClient hc = null;
    
        try {
            // Id and password are joined with a backspace character, RC4-encrypted with
            // RC4Encryptor and sent in the client-key header; the next header names the encoding
            // so the server can reverse it.
            String idpw = id + "\b" + pw;
            
            idpw = RC4Encryptor.encrypt(idpw);
            
            hc = new MinkPoolableHttpClient(url, "GET", null, DEFAULT_ENC, true);
            
        	// set client-key header
            hc.addHeader("MiAPS-Client-Key", idpw);
            hc.addHeader("MiAPS-Encoding-Type", "rc4");
           
            
            code = hc.execute();
            
            // 응답 charset 사용, 없으면 기본 인코딩
            charSet = hc.getResponseCharSet();
            if (charSet == null) {
            	charSet = DEFAULT_ENC;
            }
            
            byte[] res = hc.getResponseBody();
            result = new String(res, charSet);
            
            // The auth key comes back in a response header, not in the body.
            Map<String, String> mapHeader = hc.getHeaders();
            miapsAuthKey = mapHeader.get("MiAPS-Auth-Key");
            
            if (code != 200) {
                logger.info("GetHttpClient response(code=" + code + ").\n" + result);
                throw new Exception("Invalid response, code=" + code);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            if (logger.isInfoEnabled())
                logger.info("GetHttpClient request/response:\n\turl={}\n\tresponse code={}\n\tresponse string={}", url, code, result);

            if (hc != null) {
            	hc.release();
            }
        }

        // The header value is null when the request failed or the header was absent, and
        // checkErrorResult treats null as an error, so callers get the literal "ERROR" in those
        // cases and also when the value looks like an HTML page.
        if(!checkErrorResult(miapsAuthKey)) {
        	return miapsAuthKey;
        } else {
        	return "ERROR";
        }
    }
    
    /**
     * 로컬 서버의 파일과 원격 서버에서 읽어들인 파일을 비교함.
     * 
     * @param localPath
     * @param remotePath
     * @param dto
     * @return
     * @throws IOException
     */
    private boolean readAndCompare(String localPath, String remotePath, Deploy dto) throws IOException {
        // Stays true unless a differing byte or an IOException is found.
        boolean result = true;
        InputStream isLocal = null;
        InputStream isRemote = null;

        int byteLocal = -1, byteRemote = -1;

        try {
        	
        	// remotePath is a listing key such as "a.js|app/js|"; split drops trailing empty
        	// strings, so "a.js||" yields just "a.js" and "a.js|app/js|" yields "app/js/a.js".
        	String[] tmpRm = remotePath.split("\\|"); // file|dirNm    	
            // localPath arrives as "dir/name"; top-level files have an empty dir and so start with
            // "/", which is stripped before the local root is prepended ("/index.html" becomes
            // root + "/index.html").
            String realLocalPath = dto.getLocalPath() + "/" + ((localPath.startsWith("/")) ? localPath.substring(1) : localPath);    
            String realRemotePath = tmpRm.length > 1 ? tmpRm[1] + "/" + tmpRm[0]:tmpRm[0];
        	
            // Precondition: the deploy URL contains "/webdistributor"; everything before it is the
            // server base the web-app files are served under.
            String defUrl = dto.getUrl().substring(0,dto.getUrl().indexOf("/webdistributor"));
                        
            StringBuffer remoteUrl = new StringBuffer();
            
            String tmpProjectPath = null;
            // For "parent/child" project paths the remote folder is the second segment
            // ("shop/mobile" gives "mobile"); otherwise the whole path is used.
            if(dto.getProjectPath() != null && dto.getProjectPath().contains("/")) {
            	tmpProjectPath = dto.getProjectPath().split("/")[1];
            }else {
            	tmpProjectPath = dto.getProjectPath();
            }
            
            // Remote file URL is base/webapp/<project>[_dist]/<remote path>, where the suffix
            // follows the directory-separation setting.
            remoteUrl.append(defUrl).append("/webapp/").append(tmpProjectPath);
            /* 리모트 서버의 디렉토리 분리 옵션인 경우 */
    		if(dirSeparationMode.equalsIgnoreCase("Y")) {
    			remoteUrl.append("_dist");
    		}
        	remoteUrl.append("/").append(realRemotePath);
        	
        	URL url = new URL(remoteUrl.toString());
        	
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0");
            conn.setRequestProperty("Content-Type", "text/html; charset=utf-8");

            isRemote = new BufferedInputStream(url.openConnection().getInputStream());
            // Local bytes are read from the file under the deploy's local root.
            isLocal = new BufferedInputStream(new FileInputStream(new File(realLocalPath)));

            // The non-short-circuit | makes both streams advance on every pass. If local has 3
            // bytes and remote 4, the fourth pass gives -1 against a real byte, which marks a
            // mismatch; the loop ends normally only when both reach -1 together.
            while ((byteLocal = isLocal.read()) != -1 | (byteRemote = isRemote.read()) != -1) {
                if (byteLocal != byteRemote) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("파일 내용이 서로 다릅니다. (" + realRemotePath + ")");
                    }
                    result = false;
                    break;
                }
            }
        } catch (IOException e) {
            // A read or connect failure counts as "different", so the file ends up in the result
            // list.
            e.printStackTrace();
            result = false;
        } finally {
            // Both streams are closed here whatever happened above.
            try {
                if (isLocal != null) isLocal.close();
                if (isRemote != null) isRemote.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    
    /* (non-Javadoc)
  	 * @see com.lanratra.mink.asvc.service.DeployService#compareFiles(java.util.List, java.lang.String, java.lang.String, com.lanratra.mink.asvc.dto.Deploy)
  	 */
    @Override
    public List<Map<String, String>> compareFiles(List<String> localFileList,
            String remoteFiles,
            String uploadInf,
            Deploy deployDto) throws Exception {
        
        // local list
        int localFileLen = (localFileList).size();
        int idx = 0;
        String fileNmDirStr = "";
        List<Map<String, String>> resList = new ArrayList<Map<String, String>>();
        // True when the project path has a "/", meaning remote dirs carry the child segment as a
        // prefix that local dirs lack.
        boolean bUseSlash = false;
        
        List<CaseInsensitiveMap<String,Object>> bundleIdList = null;        
        
        String[] tmpProjectPath = null;
        // Bundle ids are loaded only in slash mode, the only place isBundleIdJson is called in
        // this method.
        if(deployDto.getProjectPath() != null && deployDto.getProjectPath().contains("/")) {
        	tmpProjectPath = deployDto.getProjectPath().split("/");
        	bUseSlash = true;
        	bundleIdList = deployDao.getBundleIdAllList();
        }
        
        // Parsed remote listing of path/datetime/size maps; with a pre-1.0 versioned header it is
        // empty, so every local file is reported as local-only.
        List<Map<String, String>> tmpFileList = StringToListArray(remoteFiles);
        
        // Each local line must have four fields: name, dir, timestamp, size.
        for (int i = 0; i < localFileLen; i++) {
            // format: filename|localdirname|yyyy.MM.dd.HH.mm.ss|size
            String[] lcFileInfo = (localFileList).get(i).split("\\|");
            
            // A line is kept unless it is a top-level upload.inf or resource.inf.
            if (!"".equals(lcFileInfo[1]) ||
                    ((!HYBRID_UPLOAD_FILE.equals(lcFileInfo[0])) && // 최상위 디렉토리의 upload.inf 파일은 無視
                    (!HYBRID_RES_FILE.equals(lcFileInfo[0])))) {    // 최상위 디렉토리의 resource.inf 파일은 無視
                
                // Builds the remote-style key "name|dir|". With project "shop/mobile": "js/a.js"
                // gives "a.js|mobile/js|", a top-level "index.html" gives "index.html|mobile|",
                // while application.json and "<bundle id>.json" give "application.json||" because
                // they sit at the parent root.
                if(bUseSlash) {
                	if (StringUtils.isBlank(lcFileInfo[1])) {
                    		//application.json, 번들아이디 json은 최상위 경로로 비교
                    		if(APPLICATION_JSON.equalsIgnoreCase(lcFileInfo[0]) || isBundleIdJson(bundleIdList, lcFileInfo[0])) {                    			
                    			fileNmDirStr = lcFileInfo[0] + "||";
                    		} else {
                    			fileNmDirStr = lcFileInfo[0] + "|"+tmpProjectPath[1]+"|";
                    		}
                    } else {
                    	fileNmDirStr = lcFileInfo[0] + "|"+tmpProjectPath[1]+"/"+lcFileInfo[1]+"|";
                    }
                } else {
                	fileNmDirStr = lcFileInfo[0] + "|" + lcFileInfo[1] + "|";
                }
                
                Map<String, String> map = new HashMap<String, String>();
                // The search starts at position i, assuming both lists run in roughly the same
                // order, and wraps around.
                if ((idx = matchIndexOf(tmpFileList, fileNmDirStr, i)) > -1) {
                    Map<String, String> tmpMap = tmpFileList.get(idx);
                    String rtFileDT = tmpMap.get("datetime").trim();
                    // Size exists only in maps from versioned listings; otherwise it is "", which
                    // in new compare mode skips the content check.
                    String rtFileSize = tmpMap.containsKey("size") ? tmpMap.get("size").trim() : "";
                    
                    if (logger.isDebugEnabled()) {
                        logger.debug("File:" + lcFileInfo[0] + ", Dir:" +lcFileInfo[1]+
                                ", Time:(local=" + lcFileInfo[2] + ", remote="+rtFileDT+
                                "), size:(local=" + lcFileInfo[3] + ", remote="+rtFileSize+")");
                    }
                    // Equal timestamp strings mean "unchanged" and nothing is added. When they
                    // differ, new mode compares content only if the remote size is known and
                    // equal, and otherwise reports at once; old mode always compares content.
                    if (!(lcFileInfo[2].equals(rtFileDT))) {
                        // 날짜가 다르면 파일 내용까지 비교한다.
                    	if(isNewCompareMode()) {
                    		//신버전에서는 파일 타임체크후 파일 사이즈도 비교.     				
        					if(!rtFileSize.equals("") && lcFileInfo[3].equals(rtFileSize)) {
        						//파일사이즈까지 같으면 내용도 비교
        						if (!readAndCompare(lcFileInfo[1] + "/" + lcFileInfo[0], tmpMap.get("path"), deployDto)) {
                                    makeResultMap(map, lcFileInfo, lcFileInfo[3], lcFileInfo[2], rtFileDT, uploadInf, deployDto.getProjectPath());
                                    resList.add(map);
                                }
        					//파일 사이즈가 다른경우.
        					} else {
        						// Reached when sizes differ or the remote size is unknown; no
        						// content check is done.
        						makeResultMap(map, lcFileInfo, lcFileInfo[3], lcFileInfo[2], rtFileDT, uploadInf, deployDto.getProjectPath());
        	                    resList.add(map);
        					}
        					
        				} else {	
        				
	                        if (!readAndCompare(lcFileInfo[1] + "/" + lcFileInfo[0], tmpMap.get("path"), deployDto)) {
	                            makeResultMap(map, lcFileInfo, lcFileInfo[3], lcFileInfo[2], rtFileDT, uploadInf, deployDto.getProjectPath());
	                            resList.add(map);
	                        }
                    	}
                    }
                } else {
                    // Key not found remotely: the file is reported with an empty remote date.
                    if (logger.isDebugEnabled()) {
                        logger.debug("File:" + lcFileInfo[0] + ", Dir:" +lcFileInfo[1]+ " --- " + MessageUtil.getMessage("mink.text.exist.onlylocalfile"));
                    }
                    // deleted or not exists
                    makeResultMap(map, lcFileInfo, lcFileInfo[3], lcFileInfo[2], null, uploadInf, deployDto.getProjectPath());
                    resList.add(map);
                }
            }
        }
        
        // 로컬 리스트에 없는 파일이 원격지에 있을 경우에는 [upload update] 비교 목록에 추가
        if(!checkErrorResult(remoteFiles)) {
        		// Second pass adds files present only remotely; r starts at 1 because the first
        		// line is the listing header.
        		String[] rFileList = StringToArray(remoteFiles);
	            int remoteFileListSize = rFileList.length;
	            
	            for (int r = 1; r < remoteFileListSize; r++) {	  
	            	
                    // format=> filename|localdirname|yyyy.mm.dd_hh:MM:ss
	            	//첫 줄(버전 정보)은 건너뜀.
	            	String[] rFileInfo = rFileList[r].split("\\|");
	            	
	            	// Lines without "|", such as blank lines, are skipped.
	            	if(rFileInfo == null || rFileInfo.length == 1){
	            		logger.info("rFileInfo is Null or Size 0");
	            		continue;
	            	}
	  
	            	// Top-level bookkeeping files are skipped, matching the first pass.
	            	if ("".equals(rFileInfo[1]) &&
                            (HYBRID_UPLOAD_FILE.equals(rFileInfo[0]) || // upload.inf 파일 無視
                             HYBRID_RES_FILE.equals(rFileInfo[0]))) {   // resource.inf 파일 無視
                        continue;
                    }

                    boolean bEqual = false;
                    
                    String tmpFolderNm = null;
                    
                    // Linear scan of the local list using the same folder mapping as the first
                    // pass, but case-insensitive, unlike the exact key match above; cost is remote
                    // lines times local lines.
                    for (int l = 0; l < localFileLen; l++) {
                    	String[] lcFileInfo = (localFileList).get(l).split("\\|");
                    	
                    	
                    	if(bUseSlash) {
                    		if (StringUtils.isBlank(lcFileInfo[1])) {
                        		//application.json, 번들아이디 json은 최상위 경로로 비교
                        		if(APPLICATION_JSON.equalsIgnoreCase(lcFileInfo[0]) || isBundleIdJson(bundleIdList, lcFileInfo[0])) {
                        			tmpFolderNm = "";
                        		} else {
                        			tmpFolderNm = tmpProjectPath[1];
                        		}
                        	} else {
                        		tmpFolderNm = tmpProjectPath[1]+"/"+lcFileInfo[1];
                        	}
                    	} else {
                    		tmpFolderNm = lcFileInfo[1];
                    	}	
                        if (rFileInfo[0].equalsIgnoreCase(lcFileInfo[0]) &&
                        	rFileInfo[1].equalsIgnoreCase(tmpFolderNm)) {
                            bEqual = true;
                            break;
                        }
                    }
                    
                    if (bEqual) {
                        continue;
                    }
                    
                    Map<String, String> map = new HashMap<String, String>();
                    // Remote-only entry: size and local date are null and field 2 is the remote
                    // datetime; makeResultMap strips the child-segment prefix from its dir.
                    makeResultMap(map, rFileInfo, null, null, rFileInfo[2], uploadInf, deployDto.getProjectPath());
                    resList.add(map);
	            }
        }
        return resList;
    } 
	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.DeployService#fileUpload(com.lanratra.mink.asvc.dto.Deploy, java.lang.String)
		 */
	@Override
    public int fileUpload(Deploy dto, String authkey) throws Exception {
        
        int res = 0;
        
    	// Every file is posted to "?cmd=putfile" with app and dt parameters added per file.
    	String strUrl = dto.getUrl() + "?cmd=putfile";
        String localProjectDir = dto.getLocalPath();
        List<CaseInsensitiveMap<String,Object>> bundleIdList = null;
        String tmpProjectPath = dto.getProjectPath();
        // For "parent/child" paths the parent is used for application.json, bundle-id json files
        // and upload.inf. Without "/", bundleIdList stays null, so isBundleIdJson returns false
        // and the whole path is used.
        if(tmpProjectPath.contains("/")) {
        	tmpProjectPath = tmpProjectPath.substring(0, tmpProjectPath.indexOf("/"));
        	bundleIdList = deployDao.getBundleIdAllList();
        }
        
        // One boundary from the current time in hex serves every multipart request in this call.
        String boundary = Long.toHexString(System.currentTimeMillis());
        
        try {
        	
        	// Entries are "dir^name^dt..."; e.g. "js^a.js^<dt>" uploads root/js/a.js to
        	// "&app=shop/mobile/js&dt=<dt>".
        	String[] fileList = dto.getChkFiles();
    		
    		for (String fileNm : fileList) {
    			
    			String[] tmpStr = fileNm.split("\\^");
    			StringBuffer tmpUrl = new StringBuffer();
    			tmpUrl.append(strUrl);
    			
    			if("".equals(tmpStr[0])) { // tmpStr[0] == 디렉토리명
        			
        			fileNm = localProjectDir+File.separator+tmpStr[1];
        			//application.json, 번들아이디 json은 상위 프로젝트 경로로 업로드
        			if(APPLICATION_JSON.equalsIgnoreCase(tmpStr[1]) || isBundleIdJson(bundleIdList, tmpStr[1])) {
        				// Top-level application.json and bundle-id json files go to the parent
        				// project.
        				tmpUrl.append("&app=").append(tmpProjectPath);  
            		} else{
            			tmpUrl.append("&app=").append(dto.getProjectPath());  
            			            			
            		}
        			
        		} else {
        			fileNm = localProjectDir+File.separator+tmpStr[0].replace("/", File.separator)+File.separator+tmpStr[1];
        			tmpUrl.append("&app=").append(dto.getProjectPath()).append("/").append(tmpStr[0]);
        		}
    			tmpUrl.append("&dt=").append(tmpStr[2]);
	           	
    	
            	// A failure only flags res, so the remaining files are still attempted; the flag
            	// stops everything before the server-side steps.
            	if (upload(tmpUrl.toString(), fileNm, authkey, boundary, DEFAULT_ENC) < 0) {
            		res = -1;
            	}
            	
    		}
    		
    		// The order after a successful upload is: refresh resource.inf on the server, build
    		// the diff view, merge upload.inf locally, then post it. makeUploadInf's fallback
    		// reads the refreshed resource.inf.
    		if (res < 0) {
    			logger.error("file upload failed - " + strUrl);
    			return -1;
    		}
    		
    		//UpdateResource.jsp 호출
    		if (!manualResourceUpdate(dto)) {
                logger.error(MessageUtil.getMessage("mink.alert.error.updateresourcejsp") + "\n" 
                		+ MessageUtil.getMessage("mink.alert.error.check.serverlog"));	// UpdateResource.jsp 호출 실패(check server log)
                return -1;
            }
    		
    		//MakeFileDiffView.jsp 호출 (the caller's servlet name comes back for its next server)
    		String servletName = dto.getServletName();
    		// The servlet name is forced to the diff page for this call and restored right after,
    		// so the caller's value survives for later use.
    		dto.setServletName("/MakeFileDiffView.jsp");
    		boolean fileDiffViewMade = manualMakeFileDiffView(dto);
    		dto.setServletName(servletName);
    		if (!fileDiffViewMade) {
                logger.error(MessageUtil.getMessage("mink.alert.error.makefilediffviewjsp") + "\n" 
                		+ MessageUtil.getMessage("mink.alert.error.check.serverlog"));	// MakeFileDiffView.jsp 호출 실패(check server log)
                return -1;
            }
    		
    		//upload.inf생성
    		if (!makeUploadInf(dto, authkey, fileList)) {
    			return -1;
    		}
    		
        	StringBuffer upUrl = new StringBuffer();
            // upload.inf is posted to the parent project path.
            upUrl.append(dto.getUrl()).append("?cmd=putfile").append("&app=").append(tmpProjectPath);


            // makeUploadInf has just written this local file.
            String fileNm = localProjectDir+File.separator+HYBRID_UPLOAD_FILE;
            res = upload(upUrl.toString(), fileNm, authkey, boundary, DEFAULT_ENC);

            if (res < 0) {
            	logger.error(MessageUtil.getMessage("mink.text.error.upload.uploadinf.onlocal")); //upload.inf파일 전송중 오류임(로컬에 업로드 파일로 생성했음)
            	res = -1;
            }
        } catch (MalformedURLException e) {
            logger.error("the url address is incorrect :" + e.getMessage());
            res = -1;
        } catch (IOException e) {
            logger.error("It can't connect to the web page :" + e.getMessage());
            res = -1;
        }
        return res;
    }
    
    /* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.DeployService#fileDownload(com.lanratra.mink.asvc.dto.Deploy, java.lang.String)
	 */
    @Override
    public int fileDownload(Deploy dto, String authkey) throws Exception {
        String downloadPath = dto.getLocalPath();        
        
        StringBuffer url = new StringBuffer();
        // Per-file URL is "...?app=<project>&cmd=getfile&file=" plus "dir/name", or just the name
        // for top-level files.
        url.append(dto.getUrl()).append("?app=").append(dto.getProjectPath()).append("&cmd=getfile&file=");
        
        // Holds the last status or writeFile result; the method returns the last file's writeFile
        // code (0 or -1), and 0 for an empty list.
        int code = 0;
   
        String[] fileList = dto.getChkFiles();
        for (String fileNm : fileList) {
        	 // 서버에서 내려받을 파일
            MinkPoolableHttpClient hc = null;
            
            try {
            	String[] tmpStr = fileNm.split("\\^");
                // Entries need exactly four caret fields (dir^name^created^modified); otherwise -2
                // is returned at once, leaving any earlier files written.
                if (tmpStr.length != 4) {
                    // 잘못된 형식의 데이터가 입력되었음(디렉토리명^파일명^파일생성일^파일날짜)
                    code = -2;
                    
                    return code;
                }
                
                String targetPath = "".equals(tmpStr[0])
                        ? downloadPath + File.separator + tmpStr[1]
                        : downloadPath + File.separator + tmpStr[0] + File.separator + tmpStr[1];
                // Canonical-path containment: a dir or name with ".." that resolves outside the
                // download root returns -2 before any request is made.
                if (!isWithinDir(downloadPath, targetPath)) {
                    logger.error("invalid file path - " + targetPath);
                    code = -2;
                    
                    return code;
                }
                
                StringBuffer tmpUrl = new StringBuffer();
                tmpUrl.append(url);
                
	            if("".equals(tmpStr[0])) {
	            	tmpUrl.append(tmpStr[1]);
	            } else {
	            	tmpUrl.append(tmpStr[0]).append("/").append(tmpStr[1]);
	            }
                
                hc = new MinkPoolableHttpClient(tmpUrl.toString(), "GET", null, DEFAULT_ENC, true);
                
            	// set auth-key header
                hc.addHeader("MiAPS-Auth-Key", authkey);
                code = hc.execute();

                // A non-200 status is returned as is; finally still releases the client.
                if (code != 200) {
                    logger.debug("GetHttpClient response(code=" + code + ").\n");
                    return code;
                }
                
                byte[] res = hc.getResponseBody();

                StringBuffer dnFilePath = new StringBuffer(downloadPath);
                // Missing subdirectories are created; a failed mkdirs is only logged, and the
                // write that follows then reports -1.
                if(!"".equals(tmpStr[0])) {
                	dnFilePath = dnFilePath.append(File.separator).append(tmpStr[0]);
                	File tmpFile = new File(dnFilePath.toString());
                    if(!tmpFile.exists()) {
                    	if(!tmpFile.mkdirs()) {
                    			logger.warn(MessageUtil.getMessage("mink.text.already.dir.failed.make") + " - " + dnFilePath);
                    	}
                    }
                }
                dnFilePath = dnFilePath.append(File.separator).append(tmpStr[1]);
                
                code = writeFile(res, dnFilePath.toString());
                
                // 다운로드한 파일의 기존 날짜 속성을 현재날짜가 아닌 업로드 파일날짜로 변경해 줌.
                File dnFile = new File(dnFilePath.toString());
                if (logger.isDebugEnabled()) {
                    logger.debug("+-- dnFile created time:" + dnFile.lastModified());
                }
                // The fourth field is parsed as yyyyMMddHHmmss; a parse failure gives 0, which
                // sets the file's time to the epoch.
                long remoteFileTime = dateToMill(tmpStr[3]);
                dnFile.setLastModified(remoteFileTime);
                if (logger.isDebugEnabled()) {
                    logger.debug("+-- dnFile modified time:" + dnFile.lastModified());
                }
        
            } catch (Exception e) {
                // Any exception ends the whole download with -1.
                logger.error(e.getMessage());
                code = -1;
                
                return code;
            } finally {
                // http client 해제
                if (hc != null)
                    try {                       
                        // Released once per file, because a new client is made on each pass.
                        hc.release();
                    } catch (Exception e) {
                    }
            }
        }
       
        return code;
    }
 /**
     * 배포 설정 목록 조회.
     * 
     * @param params
     * @return List<CaseInsensitiveMap<String, Object>> 배포 설정 목록 Map리스트
     */
    @Override
    public List<CaseInsensitiveMap<String,Object>> getDeployList(Map<String, Object> params) throws DataAccessException {
        return deployDao.getDeployList(params);
    }
    
    /**
     * 배포 설정 목록 추가.
     * 
     * @param params
     * @return int 결과 Count.
     */
    @Override
    public int insDeployConfig(Map<String, Object> params) {
        // MIAPS_DEPLOY Key 생성.
        params.put("DEPLOY_ID", commonDao.getPrimaryKey("MIAPS_DEPLOY"));
        
        // 등록일자 생성.
        params.put("REG_DT", DateUtil.toDateString(new Date()));
        
        // 배포 설정 등록.
        int result = deployDao.insDeployConfig(params);
        
        // params is changed in place, so the generated DEPLOY_ID and REG_DT stay in the caller's
        // map.
        return result;
    }
    
    /**
     * 배포 설정 수정 수행
     * 
     * @param params
     * @return int 결과 Count.
     */
    @Override
    public int updDeployConfig(Map<String, Object> params) {
        // 수정일자 생성.
        params.put("UPD_DT", DateUtil.toDateString(new Date()));
        
        // 배포 설정 정보 수정.
        int result = deployDao.updDeployConfig(params);
        
        // UPD_DT is added to the caller's map before the DAO update.
        return result;
    }

    /**
     * 배포 설정 삭제
     * 
     * @param params
     * @return int 결과 Count.
     */
    @Override
    public int delDeployConfig(Map<String, Object> params) {
        // 배포 설정 삭제.
        int result = deployDao.delDeployConfig(params);
        
        return result;
    }

    /** 
     * resource.inf 재생성 명령 (UpdateResource.jsp 호출)
     * 
     * @param dto
     * @return 성공여부
     */
    @Override
	public boolean manualResourceUpdate(Deploy dto) throws Exception {
    	
    	boolean bSuccess = false;
    	
    	StringBuffer tmpUrl = new StringBuffer();
    	
    	// Drops the last path segment of the deploy URL to reach the server context that hosts the
    	// web apps.
    	tmpUrl.append(dto.getUrl().substring(0,dto.getUrl().lastIndexOf("/")));
    	
    	// 기본 호출 서블릿(.jsp)명
    	String servletName = "/UpdateResource.jsp";
    	
    	// A servlet name set on the dto overrides the default, and fileUpload passes the dto
    	// through unchanged here.
    	if(dto.getServletName() != null && !dto.getServletName().equals("")) {
    		servletName = dto.getServletName();
    	}
    	
    	String projectPath = dto.getProjectPath();
    	  
    	// Reads the config again on each call; this local shadows the field.
    	String dirSeparationMode = MinkConfig.getConfig().get("webapp.distributor.dir.separation.mode.yn", "N");
    	
    	// remote 서버의 디렉토리 분리 옵션인 경우 "_dist" 접미어 제거
    	if("Y".equalsIgnoreCase(dirSeparationMode) && projectPath.lastIndexOf("_dist") > 0) {
    		projectPath = projectPath.substring(0, projectPath.lastIndexOf("_dist"));
    	}
    	
    	tmpUrl.append("/webapp/").append(projectPath).append(servletName);
		
		URL url = new URL(tmpUrl.toString());
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("GET");
		
		connection.setRequestProperty("deploy-service", "true");
		
		// getResponseCode sends the request; only 200 counts as success.
		int responseCode = connection.getResponseCode();
		
		logger.info("-- resCode:" + responseCode);
		
		if(responseCode == 200) {
			bSuccess = true;
		}
    	
		return bSuccess;
    }

    /**
     * 업로드한 파일 목록으로 로컬에 upload.inf 생성
     * 
     * @param dto
     * @param authkey
     * @param fileList
     * @return 성공여부
     */
	public boolean makeUploadInf(Deploy dto, String authkey, String[] fileList) throws Exception {
    	
    	boolean bSuccess = true;
    	String url = dto.getUrl();
        String localPath = dto.getLocalPath();
        String uploadUser = dto.getUploadUser();
        String projectPath = dto.getProjectPath();
        
        // upload.inf lives under the parent project, so "shop/mobile" gives "shop".
        if(projectPath.contains("/")) {
        	projectPath = projectPath.substring(0, projectPath.indexOf("/"));
        }
        
        String currTimeStr = "";
        
        String uploadInfPath = localPath + File.separator + HYBRID_UPLOAD_FILE;
        
        long currTime = 0L;
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
    	
        StringBuffer downUrl = new StringBuffer();
        
        downUrl.append(url).append("?app=").append(projectPath).append("&cmd=getfile&file=");
        
        // Remote upload.inf is fetched first; blank or HTML text means it does not exist.
        String uploadInf = getRemoteServerFile(downUrl.toString()+HYBRID_UPLOAD_FILE, authkey);
        
        if(!checkErrorResult(uploadInf)) {
        	
        	StringBuffer newUpload = new StringBuffer();
        	StringBuffer equalUpload = new StringBuffer();
        	StringBuffer remainderUpload = new StringBuffer();
        	
        	String[] files = fileList;
        	
        	for( String fileNm : files ) {
        		
        		// "dir^name^..." becomes "name|dir", the key prefix of upload.inf lines
        		// "name|dir|time|user".
        		String[] tmpFileArray = fileNm.split("\\^");
        		String fileNmDirStr = tmpFileArray[1] + "|" + tmpFileArray[0];
        		
        		currTime = System.currentTimeMillis();
        		
        		currTimeStr = sdf.format(new Date(currTime));
        		
            	// Files already mentioned remotely go to equalUpload, new ones to newUpload; both
            	// get the current time and the uploading user.
            	if(uploadInf.indexOf(fileNmDirStr) > -1) {
            			equalUpload.append(fileNmDirStr).append("|").append(currTimeStr).append("|").append(uploadUser).append("\r\n");
            	} else {
            			newUpload.append(fileNmDirStr).append("|").append(currTimeStr).append("|").append(uploadUser).append("\r\n");
            	}
        	}
        	
        	// Remote lines whose key was not just re-uploaded are copied unchanged into
        	// remainderUpload.
        	String[] currUploadInfArray = StringToArray(uploadInf);
        	
        	for(String fileNm : currUploadInfArray ) {
        		
        		String[] tmpFileArray = fileNm.split("\\|");
        		String fileNmDirStr = tmpFileArray[0] + "|" + tmpFileArray[1];
        		
        		// The leading "\r\n" and trailing "|" make the test match a whole key at a line
        		// start, so "a.js|js" does not match "data.js|js|" or "a.js|jsx|".
        		if(("\r\n" + equalUpload).indexOf("\r\n" + fileNmDirStr + "|") < 0) {
        			remainderUpload.append(fileNm).append("\r\n");
            	}
        	}
        	
        	// Final order: new files, then re-uploaded files, then untouched old entries.
        	if(equalUpload.length() > 0) {
        		newUpload.append(equalUpload);
        	}

        	if(remainderUpload.length() > 0) {
        		newUpload.append(remainderUpload);
        	}

        	// Written locally as UTF-8; fileUpload then posts this file to the server.
        	byte[] data = String.valueOf(newUpload).getBytes(DEFAULT_ENC);
        	
        	int resCode = 0;
            // 원격 upload.inf와 병합한 내용으로 로컬 upload.inf를 생성함.
            resCode = writeFile(data, uploadInfPath);
            
            if(resCode < 0) {
            	bSuccess = false;
            	logger.error(MessageUtil.getMessage("mink.text.fail.makefile.uploadinf"));
            }
            
        } else {
        	// 원격서버에 upload.inf 가 없는 경우
        	String resourceInf = getRemoteServerFile(downUrl.toString()+HYBRID_RES_FILE, authkey);
        	// No remote upload.inf: only selected files already named in the server's resource.inf
        	// are recorded; a top-level key "name|" matches a resource line whose dir is empty.
        	StringBuffer newUploadInf = new StringBuffer();
        	
        	if(!checkErrorResult(resourceInf)) {
        		String[] files = fileList;
        		for( String fileNm : files ) {
                	String[] tmpFileArray = fileNm.split("\\^");
                	String fileNmDirStr = tmpFileArray[1] + "|" + tmpFileArray[0];
                	
                	if(resourceInf.indexOf(fileNmDirStr) > -1) {
                    	currTime = System.currentTimeMillis();
                		currTimeStr = sdf.format(new Date(currTime));
                		newUploadInf.append(fileNmDirStr).append("|").append(currTimeStr).append("|").append(uploadUser).append("\r\n");
                    }
                }
        	
        		byte[] data = String.valueOf(newUploadInf).getBytes(DEFAULT_ENC);
        		int resCode = 0;
                // resource에서 존재하는 리스트만 upload.inf를 생성함. (from local)
                resCode = writeFile(data, uploadInfPath);
                
                if(resCode < 0) {
                	bSuccess = false;
                	logger.error(MessageUtil.getMessage("mink.text.fail.makefile.uploadinf"));
                }
        	} else {
        		// With neither file present on the server, no local upload.inf is written and the
        		// upload is reported as failed.
        		bSuccess = false;
        		logger.error(MessageUtil.getMessage("mink.text.noexist.resourceinf.onserver"));	//resource.inf 없음 on server
        	}
        }

    	return bSuccess;
    }

    /**
     * Overwrites the target file; returns 0 on success and -1 on failure. Closing the buffered
     * stream also closes fos, so the second close has no effect.
     */
    private int writeFile(byte[] data, String downloadPath) {
        int code = 0;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(downloadPath);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.flush();
        } catch (IOException e) {
            logger.error(e.getMessage());
            code = -1;
        } catch (ArrayIndexOutOfBoundsException e) {
            logger.error(e.getMessage());
            code = -1;
        } finally {
            if (bos != null) {
                try { bos.close(); } catch (IOException e) { }
            }
            
            if (fos != null) {
                try { fos.close(); } catch (IOException e) { }
            }
        }
        return code;
    }
    
    
    /* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.DeployService#getLocalServerFile(java.lang.String)
	 */
    @Override
	public String getLocalServerFile(String filePath) throws Exception {
        // Returns null when the file is missing or unreadable, after logging; content is always
        // decoded as UTF-8.
        String contents = null;

        InputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            is = new FileInputStream(filePath);
            baos = new ByteArrayOutputStream();

            byte[] buf = new byte[4096];
            int nRead = 0;
            while ((nRead = is.read(buf,0,buf.length)) != -1) {
                baos.write(buf,0,nRead);
            }

            baos.flush();
        	
            //파일읽을때 문제때문에 UTF-8로
            contents = new String(baos.toByteArray(), DEFAULT_ENC);
        } catch (FileNotFoundException e) {
            logger.error(filePath + MessageUtil.getMessage("mink.text.noexist.file"));	//은(는) 존재하지 않는 파일입니다. 확인해 주십시오
        } catch (IOException e) {
            logger.error(filePath + MessageUtil.getMessage("mink.text.noread.file"));	//을(를) 읽을 수 없습니다. 확인해 주십시오.
        } finally {
            if (baos != null) baos.close();
            if (is != null) is.close();
        }
        return contents;
    }


    /**
     * Sends one multipart part named "hybridFile" with the URL-encoded file name, then reads the
     * response to the console. A status of 400 or above makes getInputStream throw, which returns
     * -1; other outcomes return 0.
     */
    private int upload(String urlStr, String fileNm, String authKey, String boundary, String charset) {
        
        int res = 0;
        final String CRLF = "\r\n";
        File fileObj = new File(fileNm);

        URL url = null;
        DataOutputStream dos = null;
        FileInputStream fis = null;
        
    	try {
    		url = new URL(urlStr);

            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    		connection.setDoOutput(true);
    		connection.setUseCaches(false);
    		connection.setRequestMethod("POST");
    		
    		connection.setRequestProperty("MiAPS-Auth-Key", authKey);		
    		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    		
    		dos = new DataOutputStream(connection.getOutputStream());

            dos.writeBytes("--" + boundary + CRLF);
            dos.writeBytes("Content-Disposition: form-data; name=\"hybridFile\"; filename=\""+ URLEncoder.encode(fileObj.getName(), charset) + "\"" + CRLF);
            dos.writeBytes(CRLF);
            
            fis = new FileInputStream(fileObj);

            // available() drives chunk sizes: a 10000-byte file is read as 4096, 4096 and 1808,
            // after which available is 0, read returns 0 and the loop stops. An empty file writes
            // no body bytes.
            int bytesAvailable = fis.available();
            int maxBufferSize = 4096;

            int bufferSize = Math.min(bytesAvailable, maxBufferSize);

            byte[] buffer = new byte[bufferSize];

            int bytesRead = fis.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = fis.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fis.read(buffer, 0, bufferSize);
            }
            
            // CRLF ends the file part, then the closing boundary "--boundary--" ends the form.
            dos.writeBytes(CRLF);
            
            dos.writeBytes("--" + boundary + "--" + CRLF);
            
            fis.close();
            
            // 위 Parameter를 모두 넣었음으로 flush처리 후
            dos.flush();
            
            //서버에서 가져온 데이터를 출력
    		int responseCode = connection.getResponseCode();
    		// getResponseCode sends the buffered request body.
    		logger.info("-- resCode:" + responseCode);
    		InputStream is = connection.getInputStream();
    	    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    		char[] buff = new char[512];
    	    int len = -1;
    	    while((len = br.read(buff)) != -1) {
        			System.out.print(new String(buff, 0, len));
    	    }
    		br.close();
    	    
        } catch (MalformedURLException e) {
            logger.error("the url address is incorrect :" + e.getMessage());
            res = -1;
        } catch (IOException e) {
            logger.error("It can't connect to the web page :" + e.getMessage());
            res = -1;
        } catch (ArrayIndexOutOfBoundsException e) {
        	logger.error(e.getMessage());
        	res = -1;
        } finally {
    		if(fis != null) {
	        	try {
	        		fis.close();
	        	} catch(IOException e) {}
    		}
        	if(dos != null) {
	        	try {
	        		dos.close();
	        	} catch(IOException e) {}
        	}
    	}
        return res;
  }

    /**
     * strDate yyyy.MM.dd.HH.mm.ss --> yyyy-MM-dd HH:mm:ss
     * @param strDate
     * @return
     */
    private String changeDateFormat(String strDate) {
        // Turns "yyyy.MM.dd.HH.mm.ss" into "yyyy-MM-dd HH:mm:ss": the first 10 characters get
        // dashes, the part after index 11 gets colons. Null or any other length is returned
        // unchanged.
        if (strDate != null && 19 == strDate.length()) {
            return strDate.substring(0,10).replace(".","-") + " " + strDate.substring(11).replace(".",":");
        }
        return strDate;
    }

    /**
     * True for null, empty or whitespace-only text, or text containing all three of the lowercase
     * tags <html>, <head> and <body>, the shape of an error page returned in place of a file.
     */
    private boolean checkErrorResult(String resourceInf) {
    	boolean bValue = false;
    	if(StringUtils.isBlank(resourceInf)){
    		bValue = true;
    	} else {
    		if(resourceInf.contains("<html>") && resourceInf.contains("<head>") && resourceInf.contains("<body>")) {
    			bValue = true;
    		}
    	}
    	return bValue;
    }
    
    
    /**
     * startIdx부터 끝까지 검색하고, 없으면 처음부터 startIdx 전까지 검색
     * 
     * @param list
     * @param str
     * @param startIdx
     * @return
     */
    private int matchIndexOf(List<Map<String, String>> list, String str, int startIdx) {
    	
    	// Start is clamped to the size. With 5 items and start 3 the order is 3, 4, 0, 1, 2; only
    	// an exact "path" match counts.
    	int listSize = list.size();
    	if(startIdx > listSize) startIdx = listSize;
    	
    	int i = 0;
    	for(i = startIdx; i < listSize; i++) {
    		if(list.get(i).get("path").equals(str)) return i;    		
    	}
    	
    	for(i = 0; i<startIdx;i++) {
    		if(list.get(i).get("path").equals(str)) return i;    		
    	}
    	return -1;
    }

    /**
     * resource.inf 내용을 path/datetime/size Map 리스트로 변환
     * 
     * @param str
     * @return
     */
    private List<Map<String, String>> StringToListArray(String str) {
     	
    	// Precondition: non-null text; its first line decides the format.
    	if(str==null) return null;
    	
    	String[] _tmpSnippet = null;
    	_tmpSnippet = StringToArray(str);

    	int _tmpSnippetLen = _tmpSnippet.length;
    	List<Map<String, String>> _tmpList = new ArrayList<Map<String, String>>();
    	
    	String resv = _tmpSnippet[0];
    	
    	// Header without "|" means the unversioned format: each line is cut at its last "|", so
    	// "a.js|js|<dt>" gives path "a.js|js|" and that datetime, with no size entry.
    	if(!resv.contains("|")) {
    		for(int i = 1; i < _tmpSnippetLen; i++) {
    			Map<String, String> tmpMap = new LinkedHashMap<String, String>();
    			tmpMap.put("path",_tmpSnippet[i].substring(0, _tmpSnippet[i].lastIndexOf("|")+1));
    			tmpMap.put("datetime", _tmpSnippet[i].substring(_tmpSnippet[i].lastIndexOf("|")+1));
    			_tmpList.add(tmpMap);
    		}
    		return _tmpList;
    	} else {
            // resource.inf 의 첫 행 format: 버전명|xx.xx
            // 레지스트리 파일의 내용 형식: filename|localdirname|yyyy.MM.dd.HH.mm.ss|size

    		String version = resv.substring(resv.indexOf("|")+1).trim();
    		// Header "name|x.y": digits are joined, so "1.0" gives 10 and the sized format, while
    		// "0.9" gives 9 and an empty list. A non-numeric version throws NumberFormatException
    		// to the caller.
    		int versionNum = Integer.parseInt(version.replace(".", ""));

        	if(versionNum >= 10) {
        		for(int i = 1; i < _tmpSnippetLen; i++) {
                    //format=> filename|localdirname|yyyy.mm.dd_hh:MM:ss|size
        			String[] lineArray =  _tmpSnippet[i].split("\\|");
        			// resource.inf 내용에 공백, \r\n이 포함 될 수 있으므로 해당 처리가 추가
        			if(lineArray == null || lineArray.length == 1){
        				logger.info("lineArray is Null or Size 0" + " - "+_tmpSnippet[i]);
                		continue;
                	}
        			Map<String, String> tmpMap = new LinkedHashMap<String, String>();
            		// Path keeps its trailing "|" to match the keys compareFiles builds.
            		tmpMap.put("path", lineArray[0] + "|" + lineArray[1] + "|");
            		tmpMap.put("datetime", lineArray[2]);
            		// Size is trimmed because lines can carry trailing whitespace.
            		tmpMap.put("size", lineArray[3].trim());
            		_tmpList.add(tmpMap);
            	}
            }
    		
            return _tmpList;
    	}
    }
    
    /**
     * 줄 단위로 자름
     * @param str
     * @return
     */
    private String[] StringToArray(String str) {
    	// If any CRLF appears, the text is split on CRLF, otherwise on LF; trailing empty lines
    	// are dropped by split.
    	if(str==null) return null;
    	
    	if(str.contains("\r\n")) {
    		return str.split("\\r\\n");
    	}else {
    		return str.split("\\n");
    	}
    }
    /**
     * 비교 결과 Map 생성
     *
     */
    private void makeResultMap(Map<String, String> map, String[] value, String size, String lcFileDt, String rtFileDT, String uploadInf, String projectPath) {
         	
        // value is a split local line (name, dir, time, size) or remote line (name, dir,
        // datetime); null size and local date together mark a remote-only file.
        map.put("FILENM", value[0]);
        
        if((size != null) || (lcFileDt != null)) {
        	map.put("DIRNM", value[1]);
        } else {
        	// 로컬리스트에 없는 원격지의 파일일 경우 디렉토리 명이 중복 출력되는 버그 처리.
        	if(projectPath != null && projectPath.contains("/")) {
        		String[] tmpProjectPath = projectPath.split("/");
        		// Removes the child segment from a remote-only dir: with "shop/mobile",
        		// "mobile/js" becomes "js" and "mobile" becomes "". The segment is used as a
        		// regular expression.
        		String _tmpDir = value[1].replaceAll(tmpProjectPath[1]+"/", "").replaceAll(tmpProjectPath[1], "");
        		map.put("DIRNM", _tmpDir);
        	} else {
        		map.put("DIRNM", value[1]);
        	}
        }
        
    	if(lcFileDt != null) {
    		map.put("LOCALDT", changeDateFormat(lcFileDt));
    		// COMPDATA values drop the dots, leaving yyyyMMddHHmmss digits that sort correctly as
    		// strings.
    		map.put("COMPDATA_LOCAL", lcFileDt.replace(".",""));
    	} else {
    		map.put("LOCALDT", "");
    		map.put("COMPDATA_LOCAL", "");
    	}
    	
    	if(size != null) {
    		map.put("SIZE", value[3]);
    	} else {
    		map.put("SIZE", "");
    	}
    	
    	if(rtFileDT != null) {
    		map.put("REMOTEDT", changeDateFormat(rtFileDT));
    		map.put("COMPDATA_REMOTE", rtFileDT.replace(".",""));
    	} else {
    		map.put("REMOTEDT", "");
    		map.put("COMPDATA_REMOTE", "");
    	}
    	
		int idx = 0;
		
		StringBuffer fileNmDir = new StringBuffer(value[0]);
        fileNmDir.append("|").append(value[1]);
    	
    	// Looks for a line starting with "name|dir|" in upload.inf; the text after it up to the
    	// line break is "time|user", e.g. "a.js|js|<time>|<user>" gives UPLOADED_DT and
    	// UPLOADED_USER.
    	if((idx = ("\n" + uploadInf).indexOf("\n" + fileNmDir + "|")) > -1) {
    		
    		String osEnterVal = "\n";	// *nix
    		if (OS.indexOf("win") > -1)
    			osEnterVal = "\r\n";
    		int lastLineIdx = uploadInf.indexOf(osEnterVal, idx+fileNmDir.length()+1 );
    		
    		String tmpStr = uploadInf.substring(idx+fileNmDir.length()+1, lastLineIdx);
    		
    		String[] uploadedInfo = tmpStr.split("\\|");
    		map.put("UPLOADED_DT", changeDateFormat(uploadedInfo[0]));
    		map.put("UPLOADED_USER", uploadedInfo[1]);
    	}
    }
    
    /**
     * yyyyMMddHHmmss 형식의 문자열을 밀리초 시간값으로 변환
     * 
     * @param datetime
     * @return
     */
    private long dateToMill(String datetime) {
    	// Returns 0 when parsing fails; the value is read in the JVM's default time zone.
    	long lTime = 0;
    	
    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
    	
    	try {
    		Date date = formatter.parse(datetime);
    		lTime = date.getTime();
    		if (logger.isDebugEnabled()) {
    		    logger.debug("input: " + datetime + ", output: " + lTime);
    		}
    	} catch(ParseException e) {
    		e.printStackTrace();
    	}
    	
    	return lTime;
    }
    
    /* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.DeployService#fileDownloadAll(java.lang.String, com.lanratra.mink.asvc.dto.Deploy, java.lang.String)
	 */
    @Override
    public int fileDownloadAll(String downloadPath, Deploy dto, String authkey) throws Exception {
    	
		// The target directory is created first; a failed mkdirs is only logged.
		File tmpFile = new File(downloadPath);
    	if(!tmpFile.exists()) {
    		if(!tmpFile.mkdirs()) {
    			logger.warn(MessageUtil.getMessage("mink.text.already.dir.failed.make") + " - " + downloadPath);
    		}
    	}
        
        StringBuffer dnTmpUrl = new StringBuffer();
        dnTmpUrl.append(dto.getUrl()).append("?app=").append(dto.getProjectPath());
        String resourceInf = getRemoteServerFile(dnTmpUrl.toString()+"&cmd=getfile&file=resource.inf", authkey);
        
        // 404 when resource.inf is blank or an HTML page, before any file is fetched.
        if(checkErrorResult(resourceInf))
        	return 404;
        
        // Files themselves are fetched with "getfileenc", unlike the getfile used for
        // resource.inf.
        dnTmpUrl.append("&cmd=getfileenc&file=");
    	MinkPoolableHttpClient hc = null;
    	String fileNm = null;
    	String[] fileList = StringToArray(resourceInf);
    	int fileListSize = fileList.length;

    	int code = 0;
    	// Starts at 1 to skip the listing header line.
    	for(int i = 1; i < fileListSize; i++) {
    		fileNm = fileList[i];
    		
            try {
                String[] tmpStr = fileNm.split("\\|");
                // Each line needs "name|dir|datetime" with an optional size; anything else stops
                // with -2.
                if (tmpStr.length != 3 && tmpStr.length != 4) {
                    // 잘못된 형식의 데이터가 입력되었음(파일명|디렉토리명|파일날짜)
                    code = -2;
                    
                    return code;
                }
                // Line breaks and dots are removed so "yyyy.MM.dd.HH.mm.ss" becomes the
                // yyyyMMddHHmmss form dateToMill expects.
                tmpStr[2] = tmpStr[2].replaceAll("(\r\n|\r|\n|\n\r)", "").replace(".", "").trim();
                
                String targetPath = "".equals(tmpStr[1])
                        ? downloadPath + File.separator + tmpStr[0]
                        : downloadPath + File.separator + tmpStr[1] + File.separator + tmpStr[0];
                // Same canonical containment check as fileDownload, applied to names taken from
                // the server listing.
                if (!isWithinDir(downloadPath, targetPath)) {
                    logger.error("invalid file path - " + targetPath);
                    code = -2;
                    
                    return code;
                }
                
                StringBuffer tmpUrl = new StringBuffer();
                tmpUrl.append(dnTmpUrl);
                
                if("".equals(tmpStr[1])) {
                	tmpUrl.append(tmpStr[0]);
                } else {
                	tmpUrl.append(tmpStr[1]).append("/").append(tmpStr[0]);
                }
                
                hc = new MinkPoolableHttpClient(tmpUrl.toString(), "GET", null, DEFAULT_ENC, true);
                
            	// set auth-key header
                hc.addHeader("MiAPS-Auth-Key", authkey);
                code = hc.execute();

                if (code != 200) {
                    logger.debug("GetHttpClient response(code=" + code + ").\n");
                    return code;
                }
                
                byte[] res = hc.getResponseBody();

                StringBuffer dnFilePath = new StringBuffer(downloadPath);
                if(!"".equals(tmpStr[1])) {
                	dnFilePath = dnFilePath.append(File.separator).append(tmpStr[1]);
                	tmpFile = new File(dnFilePath.toString());
                    if(!tmpFile.exists()) {
                    	if(!tmpFile.mkdirs()) {
                    			logger.warn(MessageUtil.getMessage("mink.text.already.dir.failed.make") + " - " + dnFilePath);
                    	}
                    }
                }
                dnFilePath = dnFilePath.append(File.separator).append(tmpStr[0]);
                
                code = writeFile(res, dnFilePath.toString());
                
                // 다운로드한 파일의 기존 날짜 속성을 현재날짜가 아닌 업로드 파일날짜로 변경해 줌.
                File dnFile = new File(dnFilePath.toString());
                if (logger.isDebugEnabled()) {
                    logger.debug("+-- dnFile created time:" + dnFile.lastModified());
                }
                long remoteFileTime = dateToMill(tmpStr[2]);
                dnFile.setLastModified(remoteFileTime);
                if (logger.isDebugEnabled()) {
                    logger.debug("+-- dnFile modified time:" + dnFile.lastModified());
                }
        
            } catch (Exception e) {
                logger.error(e.getMessage());
                code = -1;
                return code;
            } finally {
                // http client 해제
                if (hc != null)
                    try {                       
                        hc.release();
                    } catch (Exception e) {
                    }
            }
    	}
    	// Returns the last file's writeFile result, 0 when every line succeeded.
    	return code;
    }
    
    /**
     * Canonical paths resolve ".." and links. The appended separator stops "/data/app2" from
     * passing for base "/data/app", and the base itself is not accepted either.
     */
    private boolean isWithinDir(String baseDir, String filePath) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(basePrefix);
    }
    
    private int BUF_SIZE = 2048;
    
    /* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.DeployService#createZipFile(java.lang.String, java.lang.String, java.lang.String)
	 */
    @Override
	public int createZipFile(String path, String toPath, String fileName) {
    	// Zips every entry of path into toPath+fileName; no separator is inserted, so toPath must
    	// end with one. Returns 0, -1 on I/O failure, or -2 when path cannot be read and written.
    	File dir = new File(path);
    	String[] list = dir.list();
    	
    	int resCode = 0;
    	
    	if(dir.canRead()&&dir.canWrite()){
    		int len = list.length;
    		
    		String _path;
    		// Ensures the trailing separator before child names are appended.
    		if(path.lastIndexOf(File.separator)!=path.length()-1) {
    			_path=(path+File.separator);
    		} else {
    			_path = path;
    		}
    		
            ZipOutputStream zip_out = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            
            try {
            	File zipFile = new File(toPath+fileName);
            	fos = new FileOutputStream(zipFile);
            	bos = new BufferedOutputStream(fos, BUF_SIZE);
            	//compress zipfile
            	zip_out = new ZipOutputStream(bos);
            			   		
            	for(int i=0;i<len;i++) {
            		zip_folder("", new File(_path+list[i]), zip_out, path);
            	}
            } catch (FileNotFoundException e) {
            	logger.error("File not found",e.getMessage());
            	resCode = -1;
            } catch (IOException e) {
            	logger.error("IOException",e.getMessage());
            	resCode = -1;
            } finally {
            	if(zip_out!=null) {
                	try {
                		zip_out.flush();
                		zip_out.close();
                	} catch (IOException e) {
                		e.printStackTrace();
                	}
            	}
            	if(bos!=null) {
            		try {
            			bos.close();
            		} catch (IOException e) {
            			e.printStackTrace();
            		}
            	}
            	if(fos!=null) {
            		try {
            			fos.close();
            		} catch (IOException e) {
            			e.printStackTrace();
            		}
            	}
         	   // Runs in finally, so the source directory is deleted even when zipping failed.
         	   deleteDirectory(new File(path));
            }
    	} else {
    		resCode = -2;
    	}
    	return resCode;
    }
    
    /**
     * Files become entries under parent; directories work out their own prefix from the path
     * relative to rootPath. Root "/w/app" and dir "/w/app/js/lib" give "/js/lib", then "js/", then
     * entry "js/lib" plus File.separator. Children use that entry name as their parent.
     */
    private void zip_folder(String parent, File file, ZipOutputStream zout, String rootPath) throws IOException {
    	byte[] data = new byte[BUF_SIZE];
    	int read = 0;
    	
    	if(file.isFile()) {    		
    		ZipEntry entry = new ZipEntry(parent+""+file.getName());
    		zout.putNextEntry(entry);
    		FileInputStream fis = null;
    		BufferedInputStream bis = null;
    		try {
    			fis = new FileInputStream(file);
    			bis = new BufferedInputStream(fis);
    			while((read=bis.read(data, 0, BUF_SIZE))!=-1) {
    				zout.write(data, 0, read);
    			}
    			zout.flush();
    			zout.closeEntry();
    		} catch (IOException e) {
            	logger.error("IOException",e.getMessage());
            	throw e;
    		} finally {
    			if(bis!=null) {
    				try {
    					bis.close();
    				} catch(IOException e) {
    					e.printStackTrace();
    				}
    			}
    			if(fis!=null) {
    				try {
    					fis.close();
    				} catch(IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}    		
    	} else if(file.isDirectory()) {
    		String tmpPath = file.getPath();
    		if(tmpPath.contains("\\")) {
    			tmpPath = tmpPath.replace("\\", "/");
    		}
    		
    		String parentString = tmpPath.replace(rootPath, "");
    		parentString = parentString.substring(1, parentString.length()-file.getName().length());
    		
    		ZipEntry entry = new ZipEntry(parentString+file.getName()+File.separator);
    		zout.putNextEntry(entry);
    		String[] list = file.list();
    		if(list!=null) {
        		int len = list.length;
        		for(int i=0;i<len;i++) {
        			zip_folder(entry.getName(), new File(file.getPath()+File.separator+list[i]), zout, rootPath);    			
        		}
    		}
    	}
    	
    }
    
	/**
	 * 디렉토리 삭제.(하위 디렉토리 포함)
	 * @param path
	 * @return
	 */
	private boolean deleteDirectory(File path) {
		// Deletes children depth-first and returns whether the directory itself was removed; false
		// when it does not exist.
		if(!path.exists()) {
			return false;
		}
    	
		File[] files = path.listFiles();
		
		for(File file : files) {
			if(file.isDirectory()) {
				deleteDirectory(file);
			} else {
				file.delete();
			}
		}
		
		return path.delete();
	}
	
	/**
	 * 번들아이디 json파일이 ${번들아이디}.json 정해진 명명규칙에 일치하는지 판단	
	 * @param bundleIdList
	 * @param fileNm
	 * @return
	 */
	@Override
	public boolean isBundleIdJson(List<CaseInsensitiveMap<String,Object>> bundleIdList, String fileNm) {
		
		// A name matches when it equals "<android_package>.json" ignoring case; a null list gives
		// false.
		boolean bRes = false;
		
		if(bundleIdList == null) return bRes;
		
		for(Map<String, Object> map : bundleIdList) {
				String compFileNm = (String)map.get("android_package")+".json";
				if(fileNm.equalsIgnoreCase(compFileNm)) {
					bRes = true;
					break;
				}
		}


		return bRes;
	}
	
	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.DeployService#getBundleIdAllList()
	 */
	@Override
	public List<CaseInsensitiveMap<String,Object>> getBundleIdAllList() throws Exception {
	    return deployDao.getBundleIdAllList();
	}
	
    /* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.DeployService#manualMakeFileDiffView(com.lanratra.mink.asvc.dto.Deploy)
	 */
    @Override
	public boolean manualMakeFileDiffView(Deploy dto) throws Exception {
    	
    	// Same call as manualResourceUpdate but aimed at the diff-view page of the first project
    	// segment.
    	boolean bSuccess = false;
    	
    	StringBuffer tmpUrl = new StringBuffer();
    	tmpUrl.append(dto.getUrl().substring(0,dto.getUrl().lastIndexOf("/")));
    	
    	// 기본 호출 서블릿(.jsp)명은 MakeFileDiffView.jsp 다.
    	String servletName = "/MakeFileDiffView.jsp";
    	
    	if(dto.getServletName() != null && !dto.getServletName().equals("")) {
    		servletName = dto.getServletName();
    	}
    	
    	String[] tmpPath;
    	if(dto.getProjectPath().contains("/")) {
    		tmpPath = dto.getProjectPath().split("/");
    	} else {
    		tmpPath = new String[1];
    		tmpPath[0] = dto.getProjectPath();
    	}
    	
    	// The "_dist" suffix is always cut here, whatever the config says, when it is not at index
    	// 0: "shop_dist/mobile" gives "shop".
    	if(tmpPath[0].lastIndexOf("_dist") > 0) {
    		tmpPath[0] = tmpPath[0].substring(0,tmpPath[0].lastIndexOf("_dist"));
    	}
    	
    	tmpUrl.append("/webapp/").append(tmpPath[0]).append(servletName);
		
		URL url = new URL(tmpUrl.toString());
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("GET");
		
		connection.setRequestProperty("deploy-service", "true");
		
		// getResponseCode sends the request; success means status 200.
		int responseCode = connection.getResponseCode();
		
		logger.info("-- resCode:" + responseCode);
		
		if(responseCode == 200) {
			bSuccess = true;
		}

		return bSuccess;
    }
}
