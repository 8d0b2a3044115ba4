/*
 * Turns a license file into a MiapsLicense object and checks it against the running machine.
 * Reading goes from file bytes to zlib inflation to Java deserialization, which is limited to the
 * license classes, and any failure surfaces as LicenseException. Validation gathers the processor
 * count and every host address of every network interface. checkLicense then tests the address
 * match, the core limit and the date window in that order, returning one of the int status
 * constants that MiapsLicense.validate maps to a message. The class keeps no state, so its methods
 * can be called in any order.
 */
package com.lanratra.mink.license4;

import com.lanratra.mink.license4.MiapsLicense.LicenseServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * MiapsLicense Reader and Validate checker.
 * 
 */
final class LicenseFileReader {

	/**
	 * Read a license file. If anything is wrong throw LicenseException.
	 */
	protected final static MiapsLicense readLicense(String filepath) {
		// A relative path resolves against the JVM working directory; the File overload does the
		// existence checks.
		File file = new File(filepath);
		return readLicense(file);
	}

	/**
	 * Read a license file. If anything is wrong throw LicenseException.
	 */
	protected final static MiapsLicense readLicense(File file) {
		// Null, missing paths and directories are rejected up front, so the message names the path
		// instead of showing a low-level IO error.
		if (file == null) {
			throw new LicenseException("Invalid license file. <NULL>");
		} else if (!file.exists() || !file.isFile()) {
			throw new LicenseException("Invalid license file. path=" + file.getAbsolutePath());
		}

		// The whole file is loaded into memory because the Inflater below is given a single input
		// array.
		byte[] bytes = readFileBytes(file);
		return readLicenseBytes(bytes);
	}

	/**
	 * Read compressed serialized license data.
	 */
	private final static MiapsLicense readLicenseBytes(byte[] bytes) {
		MiapsLicense license = null;
		try {
			byte[] inflated = inflate(bytes);
			license = deserialize(inflated);
			return license;

		} catch (LicenseException e) {
			// Rethrown as is, so a LicenseException from inflate keeps its own message; anything
			// else, such as DataFormatException, IOException or a ClassCastException from the cast
			// in deserialize, is wrapped.
			throw e;
		} catch (Exception e) {
			throw new LicenseException("Can not read MiapsLicense object.", e);
		}
	}

	private final static byte[] readFileBytes(File file) {
		byte[] buffer = new byte[1024 * 4]; // 4KB
		byte[] returnBytes = null;
		ByteArrayOutputStream baos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			baos = new ByteArrayOutputStream();
			bis = new BufferedInputStream(new FileInputStream(file));
			bos = new BufferedOutputStream(baos);

			int read = 0;
			while ((read = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, read);
			}
			// The flush is needed before toByteArray, or bytes still held in the
			// BufferedOutputStream buffer would be missing from the result.
			bos.flush();

			returnBytes = baos.toByteArray();

		} catch (Exception e) {
			throw new LicenseException("Can not read file.", e);
		} finally {
			// Close errors are swallowed so they cannot replace the read result or the exception
			// already being thrown.
			if (bis != null) try { bis.close(); } catch (Exception e2) {}
			if (bos != null) try { bos.close(); } catch (Exception e2) {}
		}

		return returnBytes;
	}

	/**
	 * Inflate compressed data (byte array) to the original data
	 * 
	 * @param bytes
	 *            compressed data
	 * @return original data that compressed
	 */
	private final static byte[] inflate(byte[] bytes) throws DataFormatException {
		byte[] buffer = new byte[1024 * 4]; // 4KB
		byte[] returnBytes = null;

		Inflater inflater = new Inflater();
		// All input is set at once, and the Inflater is built without the nowrap flag, so it
		// expects zlib format with header and checksum.
		inflater.setInput(bytes);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Output comes 4 KB at a time until the compressed stream ends; for example, 10 KB of
			// output takes three passes of 4096, 4096 and 2048 bytes.
			while (!inflater.finished()) {
				int wrote = inflater.inflate(buffer);
				if (wrote > 0) {
					baos.write(buffer, 0, wrote);
				} else {
					// A zero return means the Inflater needs more input or a preset dictionary;
					// since all input is already set, the data is truncated or unusable, and
					// throwing stops an endless loop.
					throw new LicenseException("inflater.inflate(buffer) returns 0.");
				}
			}

			returnBytes = baos.toByteArray();

		} finally {
			if (baos != null)
				try {
					baos.close();
				} catch (Exception e) {
				}
			// end frees the native zlib memory at once, and it runs even when inflation throws.
			inflater.end();
		}
		return returnBytes;
	}

	/**
	 * Deserialize byte array to MiapsLicense object
	 */
	private final static MiapsLicense deserialize(byte[] bytes)
			throws IOException, ClassNotFoundException {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInput oin = null;
		MiapsLicense license = null;
		try {
			// Each class descriptor is checked before it is loaded, so the stream fails with
			// InvalidClassException as soon as it meets a class outside isLicenseClass.
			oin = new ObjectInputStream(bais) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isLicenseClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected class in license data");
					}
					return super.resolveClass(desc);
				}
			};
			// The cast throws ClassCastException if the top object is an ArrayList or a
			// LicenseServer; readLicenseBytes wraps that.
			license = (MiapsLicense) oin.readObject();
		} finally {
			try {
				bais.close();
			} catch (IOException e) {
			}
			if (oin != null)
				try {
					oin.close();
				} catch (IOException e) {
				}
		}
		return license;
	}

	/**
	 * Classes that make up a serialized MiapsLicense object.
	 */
	private final static boolean isLicenseClass(String name) {
		// Names must match exactly, so subclasses and other List implementations are refused;
		// ArrayList is listed because the field initialisers create both server and address lists
		// as ArrayList.
		return MiapsLicense.class.getName().equals(name)
				|| LicenseServer.class.getName().equals(name)
				|| ArrayList.class.getName().equals(name);
	}

	// validate check constant values
	protected final static int VALID = 0;
	/**
	 * Negative codes name the failed check; checkLicense stops at the first failing check, so it
	 * returns only one code.
	 */
	protected final static int INVALID_CORE = -1;
	protected final static int INVALID_IPADDRESS = -2;
	protected final static int INVALID_DATE = -3;

	/**
	 * Get Core count and IP address of this machine and validate the given
	 * license.
	 */
	protected final static int validate(MiapsLicense license) {

		// 1. local machine IP addresses and CPU core count
		int coreCount = Runtime.getRuntime().availableProcessors();
		String[] addresses = localIpAddresses();

		// 2. validate the given license
		return checkLicense(coreCount, addresses, license);
	}

	private final static String[] localIpAddresses() {
		List<String> addressList = new ArrayList<String>();

		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface current = interfaces.nextElement();
				collectAddresses(current, addressList);
			}

		} catch (Exception e) {
			// Any failure while listing interfaces becomes a LicenseException, so validate returns
			// no status when addresses cannot be read.
			throw new LicenseException("Can not find ip addresses from system.",
					e);
		}

		return addressList.toArray(new String[0]);
	}

	private final static void collectAddresses(NetworkInterface inf,
			List<String> addressList) {
		Enumeration<InetAddress> addresses = inf.getInetAddresses();
		while (addresses.hasMoreElements()) {
			String address = addresses.nextElement().getHostAddress();
			addressList.add(address);
		}
	}

	private final static int checkLicense(int coreCount, String[] addresses,
			MiapsLicense license) {
		// Holds the server entry whose address list matched; its core value is the limit checked
		// below.
		LicenseServer coreValidatedServer = null;

		List<LicenseServer> servers = license.getServers();
		// every local address is checked; the last matching one decides the server
		for (String address : addresses) {
			for (LicenseServer server : servers) {
				if (server.isValidAddress(address)) {
					coreValidatedServer = server;
					break;
				}
			}// end of for(server)
		}// end of for(address)

		// 1. check IP address
		if (coreValidatedServer == null) {
			return LicenseFileReader.INVALID_IPADDRESS;
		}

		// 2. check core count
		try {
			// The core limit is stored as text; for example, a limit of 8 on a 16-processor
			// machine gives INVALID_CORE, while 16 or more, 0 or a negative value passes.
			int lcount = Integer.parseInt(coreValidatedServer.getCore());
			if (lcount <= 0) {
				// no core limit
			} else if (lcount < coreCount) {
				return LicenseFileReader.INVALID_CORE;
			}
		} catch (Exception cex) {
			// format exception so accepts
			return LicenseFileReader.VALID;
		}

		// 3. check License Date
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Fixed-width yyyyMMdd text sorts in calendar order, so String.compareTo works as a date
		// comparison in the default time zone; both bounds are inclusive, and "*" leaves a bound
		// open.
		String currentDate = sdf.format(new Date());
		String validFrom = license.getValidFrom();
		String validTo = license.getValidTo();
		if (!"*".equals(validFrom) && currentDate.compareTo(validFrom) < 0) {
			return LicenseFileReader.INVALID_DATE;
		}
		if (!"*".equals(validTo) && currentDate.compareTo(validTo) > 0) {
			return LicenseFileReader.INVALID_DATE;
		}

		return LicenseFileReader.VALID;
	}

}
