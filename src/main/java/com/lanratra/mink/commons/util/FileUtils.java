/*
 * Resolves locations for uploaded temporary files. getTempDir builds a fresh directory path under
 * the configured or default base, and the two factory methods use it when no directory is given,
 * create the directory when needed, and return a file inside it.
 */
package com.lanratra.mink.commons.util;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 파일 관련 유틸.
 */

public class FileUtils {

	public static final String FLAG_DB = "[db]";
	
	public static String getTempDir(){
		// A "[db]" prefix is stripped, and a blank value or "[default]" falls back to
		// MINK_HOME/UploadedFiles.
		String tempFileDir = MinkConfig.getConfig().get("file.upload.temp.dir", "[default]");
		if(StringUtils.isNotBlank(tempFileDir) && tempFileDir.startsWith(FLAG_DB)){
			tempFileDir = tempFileDir.substring(FLAG_DB.length());
		}
		
		if(StringUtils.isBlank(tempFileDir) || "[default]".equalsIgnoreCase(tempFileDir)){
			tempFileDir = MinkContextParam.MINK_HOME + "/UploadedFiles";	
		}
		
		tempFileDir = tempFileDir.replaceAll("\\\\", "/");
		// Each call appends a random UUID, so "C:\tmp" becomes "C:/tmp/<uuid>"; the folder itself
		// is not created here.
		tempFileDir += ( (tempFileDir.endsWith("/") ? "" : "/") + UUID.randomUUID()); 
		
		return tempFileDir;
	}
	
	public static File getFileWithCreateFolder(String dir, String fileName){
		if(StringUtils.isBlank(dir)){
			dir = getTempDir();
		}
		
		File d = new File(dir);
		
		if(!d.exists() || !d.isDirectory()){
			d.mkdirs();
		}
		
		return new File(dir, fileName);
	}
	
	public static File getTempFileWithCreateFolder(String dir) throws IOException{
		if(StringUtils.isBlank(dir)){
			dir = getTempDir();
		}
		
		File d = new File(dir);
		
		if(!d.exists() || !d.isDirectory()){
			d.mkdirs();
		}
			
		return File.createTempFile("Mink-", ".temp", d);
	}
}
