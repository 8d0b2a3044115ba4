package com.lanratra.mink.license4;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter to find the License File.
 * 
 */
final class MinkLicenseFilter implements FilenameFilter {

	@Override
	public final boolean accept(File dir, String filename) {
		if (filename.startsWith("MinkLicense") && filename.endsWith(".lic"))
			return true;
		else
			return false;
	}

}
