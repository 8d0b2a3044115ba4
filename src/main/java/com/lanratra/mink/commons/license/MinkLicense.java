/*
 * Determines the maximum license count. The static block runs once, when the class loads. If
 * MinkContextParam.MIAPS_LICENSE is null, it reads the path in mink.license.file as a zip or as
 * XML, deserialises a MinkLicenseFile, validates it and caches the resulting limit in MAX_LIMIT;
 * otherwise it skips the file. getMaxLimit checks MIAPS_LICENSE again on every call and uses that
 * object's count when it is set. Any failure during loading is logged and leaves MAX_LIMIT
 * unchanged.
 */
package com.lanratra.mink.commons.license;

import com.lanratra.mink.commons.util.BeansUtils;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.license4.MiapsLicense;

import java.io.File;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 라이센스 검증을 위한 Class
 */
public class MinkLicense  {

    private static Logger log = LoggerFactory.getLogger(MinkLicense.class);
	
	/**
	 * Static initialisers run in text order, so this already holds MinkLicenseFile.LIMIT before
	 * the static block runs. It keeps that value when loading fails.
	 */
	private static int MAX_LIMIT = MinkLicenseFile.LIMIT;	// default limit
	
	private static final String EXT_ZIP = ".zip";
	
	private static final String LICENSE_FILE_NAME = "MinkLicense.xml";
	
	static {
		
		try {
			String license 	= MinkConfig.getConfig().get("mink.license.file");
			
			if (MinkContextParam.MIAPS_LICENSE != null) {
			    if (log.isInfoEnabled()) log.info("No mink.license.file is configured or New-License-Policy is enabled.");
			} else {
			    // old fashioned license file..
			    MinkLicenseFile minkLicenseFile = null;

			    // Only the suffix test uses the lower-cased, trimmed name, so "LIC.ZIP" takes the
			    // zip branch; the file itself is opened with the path exactly as configured.
			    String fName = license.toLowerCase();
			    // Zip format
			    if (fName.trim().endsWith(EXT_ZIP)) {

			        File file					= new File(license);
			        if (file == null || !file.isFile()) {
			            String message = "'mink.license.file' setting is not set properly.";
			            throw new Exception(message);
			        }

			        ZipFile zipFile 			= null;

			        try {
			            zipFile					= new ZipFile(file);

			            // Reading and validating both happen while the archive is open, because
			            // checkValidate reads the entry's timestamp from zipFile. The close
			            // therefore sits in the finally block, after both steps, whether they
			            // succeed or throw.
			            minkLicenseFile			= (MinkLicenseFile)BeansUtils.readJavaObjectFromZip(zipFile, LICENSE_FILE_NAME);
			            minkLicenseFile.checkValidate(zipFile, LICENSE_FILE_NAME);

			        } finally {
			            if(zipFile != null) {
			                zipFile.close();
			            }
			        }

			    }
			    // XML format
			    else {

			        minkLicenseFile			= (MinkLicenseFile)BeansUtils.readJavaObjectFromXml(license);
			        minkLicenseFile.checkValidate(license);

			    }

			    // getLimit returns the static value that checkValidate has just parsed from the
			    // decrypted key.
			    MAX_LIMIT					= minkLicenseFile.getLimit();
			    if (log.isInfoEnabled()) log.info("Old fasioned license is configured.");
			}
		} catch (Exception e) {
			log.error("Can't validate LICENSE file.", e);
		}
	}
	/**
	 * Return max limit count
	 * @return max limit count
	 */
	public static int getMaxLimit() {
	    // Checked on every call, so a MIAPS_LICENSE set after this class loaded still takes
	    // precedence over MAX_LIMIT.
	    if (MinkContextParam.MIAPS_LICENSE == null) {
	        return MAX_LIMIT;
	    } else {
            Object ml = MinkContextParam.MIAPS_LICENSE;
            return ((MiapsLicense)ml).getLicenseCount();
	    }
	}
	
	private MinkLicense() {}
}
