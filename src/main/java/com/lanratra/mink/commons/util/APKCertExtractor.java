package com.lanratra.mink.commons.util;

import com.lanratra.mink.asvc.dto.Version;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reads the signing certificate of an uploaded APK (META-INF/*.RSA, *.DSA or *.EC) and gives its
 * SHA-256 fingerprint as upper-case hex: the apk_cert_info that Ping compares with the client's.
 */
public class APKCertExtractor {

	/** The fingerprint, or null when the version's file is not an APK or carries no signature. */
	public static String execute(Version version) throws Exception {
		if (version.getAppFile() == null || !StringUtils.endsWithIgnoreCase(version.getAppFileNm(), ".apk")) {
			return null;
		}
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(version.getAppFile()));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				String name = entry.getName().toUpperCase();
				if (name.startsWith("META-INF/") && (name.endsWith(".RSA") || name.endsWith(".DSA") || name.endsWith(".EC"))) {
					Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509")
							.generateCertificates(new ByteArrayInputStream(IOUtils.toByteArray(zip)));
					if (!certs.isEmpty()) {
						return DigestUtils.sha256Hex(certs.iterator().next().getEncoded()).toUpperCase();
					}
				}
			}
		} finally {
			zip.close();
		}
		return null;
	}
}
