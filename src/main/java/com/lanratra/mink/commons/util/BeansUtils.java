/*
 * Writes a JavaBean graph to an XML file with java.beans.XMLEncoder, and reads one back with
 * XMLDecoder, either from a file or from an entry inside a zip archive. Each read returns only the
 * first object in the stream, and each method closes its encoder or decoder before returning.
 */
package com.lanratra.mink.commons.util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BeansUtils {
	
	public static void writeJavaObjectToXml(String file, Object obj) throws IOException {
		XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
		encoder.writeObject(obj);
		encoder.close();
	}
	
	public static Object readJavaObjectFromXml(String file) throws IOException {
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
		Object obj = decoder.readObject();
		decoder.close();
		return obj;
	}
	
	public static Object readJavaObjectFromZip(ZipFile zipFile, String fileName) throws IOException {
		// getEntry returns null when no entry has this name, and the following getInputStream call
		// then fails.
		ZipEntry zipEntry = zipFile.getEntry(fileName);
		InputStream inputStream = zipFile.getInputStream(zipEntry);
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(inputStream));
		Object obj = decoder.readObject();
		decoder.close();
		return obj;
	}
	
}
