/*
 * Holds the fields of a deserialized license and finds, reads and validates the license file.
 * findLicense picks one file source, hands it to LicenseFileReader, and passes the result through
 * validate. validate logs the license, runs the machine check and records a failed check in the
 * checked field instead of throwing. Callers therefore get null when no file exists, a
 * LicenseException when reading fails, and otherwise the license itself, with checked set to the
 * failed check's name when validation fails. LicenseServer is nested as one server entry with a
 * core limit and its allowed addresses.
 */
package com.lanratra.mink.license4;

import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkContextParam;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * MiapsLicense object and related methods.
 * 
 */
public final class MiapsLicense implements Serializable {
	private static final long serialVersionUID = 7185087359672134555L;

	// License File Information
	private String version = null;

	private String description = null;
	private String companyName = null;
	private String projectName = null;
	private String licenseType = null;
	/**
	 * The default of 15 applies only to objects built in code; deserialization does not run field
	 * initialisers, so a read license holds the stream's value, or 0 if the stream has none.
	 */
	private int licenseCount = 15;
	private int devicePerUser = 0;
	private String pushType = null;
	private String validFrom = null;
	private String validTo = null;
	private String serialNumber = null;
	/**
	 * checkLicense walks this list in order, and deserialize admits it only as an ArrayList.
	 */
	private List<LicenseServer> servers = new ArrayList<LicenseServer>();

	// set by validate() when the license is invalid
	private String checked = null;

	/**
	 * Find a license information from the DEFAULT path, validate and return it.
	 * The license file is found in the following order: 1) file set in
	 * "mink.license.file" value in the configuration file, 2) the first file in
	 * the class path that matches MinkLicense*.lic, 3) the first file in
	 * $MINK_HOME/conf that matches MinkLicense*.lic
	 * 
	 * If there is no license return null, if IO exception occurs throw
	 * LicenseException.
	 */
	public final static MiapsLicense findLicense(Logger log)
			throws LicenseException {
		try {
			MiapsLicense license = null;

			// 1. search in the configuration file
			String valueFromConfig = MinkConfig.getConfig().get(
					"mink.license.file");
			// Only a value ending in .lic is used; any other value, or a missing key, falls
			// through to the classpath search instead of failing.
			if (valueFromConfig != null && valueFromConfig.endsWith(".lic")) {
				log(log, "License.v2 from configuration.");
				license = LicenseFileReader.readLicense(valueFromConfig);
			} else {

				// 2. search in the classpath
				PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
				// classpath* scans every classpath root, but only resources[0] is read, so when
				// several files match, the class loader order decides which one wins.
				Resource[] resources = resolver
						.getResources("classpath*:MinkLicense*.lic");

				if (resources != null && resources.length > 0) {
					log(log, "License.v2 from classpath.");
					// getFile works only for resources on the file system; a license inside a jar
					// makes it throw, which ends as "Can not read license." and the conf folder is
					// not tried.
					license = LicenseFileReader.readLicense(resources[0]
							.getFile());
				} else {

					// 3. search in the conf folder
					File confFolder = new File(new File(
							MinkContextParam.MINK_HOME), "conf");
					// listFiles returns null for a missing or unreadable folder, which is treated
					// as no license; the array is not sorted, so filenames[0] is whichever match
					// the file system lists first.
					File[] filenames = confFolder
							.listFiles(new MinkLicenseFilter());
					if (filenames != null && filenames.length > 0) {
						log(log, "License.v2 from conf folder.");
						license = LicenseFileReader.readLicense(filenames[0]);
					} else {
						log(log, "License.v2 is not exists.");
						license = null;
					}
				}
			}

			// validate the found license
			return validate(license, log);
		} catch (LicenseException e) {
			// LicenseException passes through unwrapped, so LicenseFileReader messages reach the
			// caller; other errors, such as a failing configuration lookup or resource scan, are
			// logged and wrapped.
			throw e;
		} catch (Exception e) {
			String msg = "Can not read license.";
			log(log, msg);
			throw new LicenseException(msg, e);
		}
	}

	/**
	 * Read a license information from the 'path', validate and return it.
	 */
	public final static MiapsLicense findLicense(String path, Logger log)
			throws LicenseException {
		try {
			// No search happens here: a missing or non-file path fails in readLicense instead of
			// returning null.
			MiapsLicense license = LicenseFileReader.readLicense(path);
			return validate(license, log);
		} catch (LicenseException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Can not read license.";
			log(log, msg);
			throw new LicenseException(msg, e);
		}
	}

	/**
	 * Returns null unchanged, so a missing license is not reported here; otherwise it maps the
	 * status to a name, so -2 becomes "ip address" and logs "License is INVALID with ip address.".
	 */
	private static MiapsLicense validate(MiapsLicense license, Logger log) {
		if (license == null)
			return license; // there is no license file

		// log license info
		log(log, "License.v2 = " + license);

		String postFix = null;
		int valStatus = LicenseFileReader.validate(license);
		switch (valStatus) {
		case LicenseFileReader.VALID:
			break;
		case LicenseFileReader.INVALID_CORE:
			postFix = "core";
			break;
		case LicenseFileReader.INVALID_IPADDRESS:
			postFix = "ip address";
			break;
		case LicenseFileReader.INVALID_DATE:
			postFix = "date";
			break;
		default:
			// Catches any code without a named constant, so an unlisted status still marks the
			// license invalid.
			postFix = "unknown";
		}

		if (postFix == null) {
			log(log, "License is valid.");
		} else {
			String elog = "License is INVALID with " + postFix + ".";
			if (log != null)
				log.error(elog);
			else
				System.err.println(elog);

			// The invalid license is still returned; getChecked carries the failed check's name
			// for the caller to act on.
			license.setChecked(postFix);
		}
		return license;
	}

	private static void log(Logger log, String msg) {
		// Falls back to standard output when there is no logger or INFO is disabled, so messages
		// are not dropped.
		if (log != null && log.isInfoEnabled())
			log.info(msg);
		else
			System.out.println(msg);
	}

	public final String getVersion() {
		return version;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getCompanyName() {
		return companyName;
	}

	public final void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public final String getProjectName() {
		return projectName;
	}

	public final void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public final String getLicenseType() {
		return licenseType;
	}

	public final void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public final int getLicenseCount() {
		return licenseCount;
	}

	public final void setLicenseCount(int licenseCount) {
		this.licenseCount = licenseCount;
	}

	public final int getDevicePerUser() {
		return devicePerUser;
	}

	public final void setDevicePerUser(int devicePerUser) {
		this.devicePerUser = devicePerUser;
	}

	public final String getPushType() {
		return pushType;
	}

	public final void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public final String getValidFrom() {
		return validFrom;
	}

	public final void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public final String getValidTo() {
		return validTo;
	}

	public final void setValidTo(String validTo) {
		this.validTo = validTo;
	}

	public final String getSerialNumber() {
		return serialNumber;
	}

	public final void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public final List<LicenseServer> getServers() {
		// Returns the live list, not a copy, so changes made through it affect what checkLicense
		// sees.
		return servers;
	}

	public final void setServers(List<LicenseServer> servers) {
		// Stores the caller's list reference itself, so later addServer calls and getServers
		// results share that list with the caller.
		this.servers = servers;
	}

	public final LicenseServer getServer(int index) {
		return servers.get(index);
	}

	public final void addServer(LicenseServer server) {
		this.servers.add(server);
	}

	public final String getChecked() {
		return checked;
	}

	public final void setChecked(String checked) {
		this.checked = checked;
	}

	/**
	 * validate uses this text to log the whole license; each server prints as a braced block, the
	 * first preceded by a newline and the rest by a comma and newline.
	 */
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MiAPS License infomation:\n");
		sb.append("version=").append(version).append("\n");
		sb.append("description=").append(description).append("\n");
		sb.append("companyName=").append(companyName).append("\n");
		sb.append("projectName=").append(projectName).append("\n");
		sb.append("licenseType=").append(licenseType).append("\n");
		sb.append("licenseCount=").append(licenseCount).append("\n");
		sb.append("devicePerUser=").append(devicePerUser).append("\n");
		sb.append("pushType=").append(pushType).append("\n");
		sb.append("valid=").append(validFrom).append("~").append(validTo).append("\n");
		sb.append("serialNumber=").append(serialNumber).append("\n");
		sb.append("servers=[");
		for (int i = 0; i < servers.size(); i++) {
			LicenseServer server = servers.get(i);
			sb.append(i == 0 ? "\n" : ",\n");
			sb.append("{\n").append(server.toString()).append("}");
		}
		sb.append("\n]\n");

		return sb.toString();
	}

	/**
	 * One server entry: a core limit kept as text plus the addresses isValidAddress checks;
	 * checkLicense reads the limit from the entry that matched.
	 */
	public final static class LicenseServer implements Serializable {
		private static final long serialVersionUID = -4792368278139549429L;

		/**
		 * Parsed with Integer.parseInt in checkLicense, where 0 or below means no core limit.
		 */
		private String core = null;
		private List<String> ipAddresses = new ArrayList<String>();

		public final String getCore() {
			return core;
		}

		public final void setCore(String core) {
			this.core = core;
		}

		public final List<String> getIpAddresses() {
			return ipAddresses;
		}

		public final void setIpAddresses(List<String> ipAddresses) {
			this.ipAddresses = ipAddresses;
		}

		public final String getIpAddress(int index) {
			return ipAddresses.get(index);
		}

		public final void addIpAddress(String ipAddress) {
			this.ipAddresses.add(ipAddress);
		}

		/**
		 * Match IP addresses. "*.*.*.*" matches all, any other entry must
		 * equal the given address exactly.
		 */
		public final boolean isValidAddress(String address) {
			// An empty list matches nothing, and there is no partial matching: an entry such as
			// 192.168.0.* is compared literally and does not match 192.168.0.5.
			for (String licAddress : ipAddresses) {
				if ("*.*.*.*".equals(licAddress))
					return true; // all match

				if (address.equals(licAddress))
					return true; // full match
			}// end of for()
			return false;
		}

		public final String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\tcore=").append(core).append("\n");			
			sb.append("\tipAddresses=[");
			for (int i = 0; i < ipAddresses.size(); i++) {
				String ipAddress = ipAddresses.get(i);
				sb.append(i == 0 ? "" : ", ").append(ipAddress);
			}
			sb.append("]\n");
			return sb.toString();
		}

	}

}
