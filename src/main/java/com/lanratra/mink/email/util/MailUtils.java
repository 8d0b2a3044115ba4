/*
 * Helpers for reading JavaMail messages: first header values, received dates with a fallback to
 * the Received header, RFC 2047 encoded-word decoding for subjects and addresses, and base64 word
 * encoding in the configured default charset. decodeSubject passes the header to decodeText.
 * decodeText asks splitEncodedText whether the text is made only of encoded words. If it is,
 * parseTextSplits merges and decodes them; otherwise MimeUtility.decodeText handles the whole
 * string. Decoding failures are logged and turned into fallback text instead of exceptions.
 */
package com.lanratra.mink.email.util;

import com.lanratra.mink.commons.util.MinkConfig;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailUtils {

	private static Logger log = LoggerFactory.getLogger(MailUtils.class);

	/**
	 * Read once when the class loads, whereas fixAddressPersonal asks MinkConfig on each call.
	 */
	private static final String defaultCharset = MinkConfig.getConfig().getDefaultEncoding();

	/**
	 * @param part Message or BodyPart
	 * @param key
	 * @return String : Header value
	 */
	public static String getHeader(Part part, String key) {
		try {
			// Only the first of repeated header values is returned. A header that is missing or
			// fails to read gives null.
			String[] values = part.getHeader(key);
			if(values == null || values.length <= 0)
				return null;

			return values[0];
		}
		catch (MessagingException e) {
			if(log.isWarnEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("Can't get mail header value. key=").append(key);
				log.warn(sb.toString(), e);
			}
		}

		return null;
	}

	/**
	 * return true when the data is not encoded string or null.
	 * @param data
	 * @return
	 */
	public static boolean isNotEncodedData(String data){
		// Only the outer delimiters are checked, so text with an encoded word in the middle still
		// counts as not encoded.
		if(data != null && data.startsWith("=?") && data.endsWith("?=")){
			return false;
		}
		return true;
	}

	public static String encodeWordB(String str){
		String result = null;
		try {
			// 'B' selects base64 encoding. If the charset is unsupported, the warning is logged
			// and null is returned.
			result = MimeUtility.encodeWord(str, defaultCharset, "B");
		} catch (UnsupportedEncodingException e) {
			if(log.isWarnEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("Can't execute MimeUtility.encodeWard(). str=").append(str);
				log.warn(sb.toString(), e);
			}
		}
		return result;
	}

	public static java.util.Date getReceivedDate(Message message) throws javax.mail.MessagingException {
		Date d = message.getReceivedDate();
		// A date supplied by the message wins, and the Received header is parsed only when that
		// date is null.
		if (d != null)
			return d;

		try {
			String[] recs = message.getHeader("Received");
			String recValue = null;
			if (recs != null) {
				recValue = recs[0];
				if (recValue != null) {
					// The date is taken from after the last semicolon of the first Received
					// header. A header without a semicolon gives null.
					int semicolonIndex = recValue.lastIndexOf(";");
					if (semicolonIndex != -1) {
						recValue = recValue.substring(semicolonIndex + 1, recValue.length());
						d = formatter(recValue.trim());
					}
				}
			}
			return d;
		}
		catch (Exception e) {
			// Any failure, including a date that fits none of the known formats, gives null
			// instead of an exception.
			return null;
		}
	}
	private static Date formatter(String s) throws Exception {
		java.util.Locale loc = java.util.Locale.US;
		// Line breaks from folded headers are removed before parsing.
		s = s.replaceAll("\\n", "").replaceAll("\\r", "");
		Date d = null;
		try {
			// Four patterns are tried in turn with English day and month names. parse(String)
			// ignores text after a match, so a trailing zone comment in parentheses does not stop
			// the first pattern.
			d = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", loc).parse(s);
		}
		catch (Exception e1) {
			try {
				d = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", loc).parse(s);
			}
			catch (Exception e2) {
				try {
					d = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", loc).parse(s);
				}
				catch (Exception e3) {
					try {
						d = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", loc).parse(s);
					}
					catch (Exception e4) {
						throw new Exception("Error parsing Header Date", e4);
					}
				}
			}
		}
		return d;
	}
	/**
	 * If personal name can't be encoded by charset, will change it by default encoding.
	 * @param address
	 * @return
	 */
	public static InternetAddress fixAddressPersonal(InternetAddress address){
		if(address == null)
			return null;
		String personal = address.getPersonal();
		//personal name is not encoded or not has errors.
		if(isNotEncodedData(personal)){
			// Names already in encoded-word form are left as they are. Other names, null included,
			// are set again with the default encoding, or through setPersonal without a charset if
			// that encoding is unsupported.
			try {
				address.setPersonal(personal, MinkConfig.getConfig().getDefaultEncoding());
			} catch (UnsupportedEncodingException e) {
				try {
					address.setPersonal(personal);
				} catch (UnsupportedEncodingException e1) {
				}
			}
		}
		return address;
	}
	/**
	 * If personal name can't be encoded by charset, will change it by default encoding.
	 * @param address
	 * @return
	 */
	public static InternetAddress[] fixAddressPersonal(InternetAddress[] address){
		if(address == null)
			return null;
		// The single-address overload changes each element in place, so dropping its return value
		// loses nothing and the same array comes back.
		for(InternetAddress item : address){
			item = fixAddressPersonal(item);
		}
		return address;
	}

	public static String decodeSubject(Message msg) {
		String subject = getHeader(msg, "Subject");
		// A missing Subject header gives an empty string, not null.
		if(subject == null) return "";
		return decodeText(subject);
	}

	public static String decodeText(String str) {

		List<String> parts = splitEncodedText(str);
		// When decoding fails, the exception message is returned as the text.
		if (parts != null && parts.size() > 0) {
			try {
				return parseTextSplits(parts);
			} catch (Exception e) {
				log.error("Can not decode email subject.", e);
				return e.getMessage();
			}
		} else {
			try {
				return MimeUtility.decodeText(str);
			} catch (Exception e) {
				log.error("Can not decode email subject.", e);
				return e.getMessage();
			}
		}

	}
	public static List<String> splitEncodedText(String str) {

		ArrayList<String> parts = new ArrayList<String>();
		// Blank input gives null. The input is split on runs of whitespace, and the list is kept
		// only when every piece starts with '=?' and ends with '?='. One plain word gives null,
		// and so does leading whitespace, because it makes an empty first piece.
		if(StringUtils.isBlank(str)) return null;

		String[] strs = str.split("\\s+");
		if(strs != null && strs.length > 0) {
			for(String s : strs) {
				s = s.trim();
				if(s.startsWith("=?") && s.endsWith("?=")) {
					parts.add(s);
				}
			}

			//not every word is an encoded word, so return null.
			if(strs.length != parts.size()) parts = null;
		}
		else {
			return null;
		}

		return parts;
	}
	public static String parseTextSplits(List<String> parts) {
		StringBuilder sbResult = new StringBuilder();
		int size = parts.size();
		String str = null;
		boolean decodeCurrent = false;
		StringBuilder sbTemp = new StringBuilder();
		for(int i = 0; i < size; ++i) {
			str = parts.get(i);
			decodeCurrent = false;
			// A word is decoded now if its payload ends in '=', if it is the last word, or if the
			// next word has a different '=?charset?encoding?' prefix. Otherwise its payload waits
			// in sbTemp to be joined with the words that follow.
			if(endsWithEqual(str)) {
				decodeCurrent = true;
			} else if((i + 1) >= size) {
				decodeCurrent = true;
			} else {
				if(changedEncodeByNext(str, parts.get(i+1))) decodeCurrent = true;
			}
			if(decodeCurrent) {
				String s = null;
				try {
					if(sbTemp.length() <= 0) {
						s = MimeUtility.decodeText(str);
					} else {
						// When earlier payloads are buffered, this word's payload and closing '?='
						// are appended and the joined word is decoded once. For example, take
						// words Pa?=, Pb?= and Pc=?= that share prefix P: the first two wait,
						// sbTemp holds Pab, and the third produces Pabc=?=, which is decoded in
						// one call.
						String[] arr = makeTextBody(str);
						if(arr != null) {
							sbTemp.append(arr[1]).append(arr[2]);
						} else {
							// If the payload can't be cut out, the buffer is still closed with
							// '?=' so that what was buffered gets decoded.
							if(sbTemp.toString().endsWith("?=")==false) sbTemp.append("?=");
						}
						s = MimeUtility.decodeText(sbTemp.toString());
						sbTemp.setLength(0);
					}
					s = findReplaceNil(s);
				} catch (Exception e) {
					log.error("Can not decode email subject part.", e);
					// A failed piece adds the exception message to the result, and the loop goes
					// on.
					s = e.getMessage();
				}
				sbResult.append(s);
			} else {
				String[] arr = makeTextBody(str);
				if(arr != null) {
					// The prefix is taken only from the first waiting word; later words add just
					// their payloads.
					if(sbTemp.length() <= 0) sbTemp.append(arr[0]);
					sbTemp.append(arr[1]);
				}
			}
		}
		return sbResult.toString();
	}
	/**
	 * \x00을 공백문자로 치환한다.
	 * @param str
	 * @return
	 */
	private static String findReplaceNil(String str) {
		if(StringUtils.isBlank(str)) return str;
		try {
			return str.replaceAll(new String(new byte[1]), " ");
		} catch (Exception e) {
			return str;
		}
	}
	private static boolean endsWithEqual(String str) {
		// Checks the character just before the last '?=', or the last character when there is no
		// '?='. An empty string or a bare '?=' therefore gives false.
		int i = str.lastIndexOf("?=");
		int equalCharPos = -1;
		if(i >= 0) {
			equalCharPos = i - 1;
		} else {
			equalCharPos = str.length() - 1;
		}

		if(equalCharPos >= 0 && str.charAt(equalCharPos) == '=') return true;

		return false;
	}
	private static boolean changedEncodeByNext(String str1, String str2) {
		try {
			// Each prefix runs from '=?' through the '?' after the encoding letter and is compared
			// ignoring case. Any slicing error counts as a change and forces the current word to
			// be decoded alone.
			int start1 = str1.indexOf("=?");
			int qs1 = str1.indexOf("?", start1 + 2);
			int qe1 = str1.indexOf("?", qs1 + 1);
			String prefix1 = str1.substring(start1, qe1 + 1);

			int start2 = str2.indexOf("=?");
			int qs2 = str2.indexOf("?", start2 + 2);
			int qe2 = str2.indexOf("?", qs2 + 1);
			String prefix2 = str2.substring(start2, qe2 + 1);

			if(prefix1.equalsIgnoreCase(prefix2)) {
				return false;
			}
		} catch (Exception e) {
			if(log.isWarnEnabled()) log.warn("Can not compare two encoded text.", e);
			return true;
		}
		return true;
	}
	private static String[] makeTextBody(String str) {
		try {
			// The result holds three parts: the prefix up to the second '?'; the payload up to the
			// last '?=', or to the end; and '?=', or an empty string when there is no closing
			// mark. Null is returned if the indexes don't fit.
			String[] arr = new String[3];
			int start = str.indexOf("=?");
			int end = str.lastIndexOf("?=");
			int q1 = str.indexOf("?", start + 2);
			int q2 = str.indexOf("?", q1 + 1);
			arr[0] = str.substring(start, q2 + 1);
			arr[1] = str.substring(q2 + 1, end < 0 ? str.length() : end);
			arr[2] = end < 0 ? "" : "?=";
			return arr;
		} catch (Exception e) {
			log.error("Can not split body part from encoded text. str=" + str, e);
		}

		return null;
	}
	/**
	 * Encoded words are collected and decoded one at a time with decodeWord, and plain text
	 * around them is kept as it is. The loop stops at the first missing or malformed word. The check
	 * start + 5 >= end rejects words too short to hold a charset, an encoding and a payload.
	 */
	public static String parseAddress(String addr) {
		final String original = addr;
		ArrayList<String> addrs = new ArrayList<String>();

		// addr must not be null, since indexOf is called before any check. Each pass cuts off the
		// text before the next encoded word and then the word itself.
		do {
			int start = -1;
			int end = -1;
			int enc1 = -1;
			int enc2 = -1;
			start = addr.indexOf("=?");
			if(start >= 0) {
				enc1 = addr.indexOf('?', start + 2);
				enc2 = addr.indexOf('?', enc1 + 1);
				end = addr.indexOf("?=", enc2 + 1);
			}
			if(start < 0 || end <= enc2 + 1 || ((start + 5) >= end)) {
				addrs.add(addr);
				break;
			}
			// Text before a word is kept when it is the first piece or is not blank, so whitespace
			// between two encoded words is dropped. For example, 'text =?cs?B?p?= =?cs?B?q?= tail'
			// becomes 'text ', the two words, and ' tail'.
			if(start > 0 && (addrs.isEmpty() || !StringUtils.isBlank(addr.substring(0, start))))
				addrs.add(addr.substring(0, start));
			addrs.add(addr.substring(start, end + 2));
			addr = addr.substring(end + 2);
		} while(!StringUtils.isEmpty(addr));

		if(addrs.size() <= 0) return addr;

		try {
			StringBuilder sb = new StringBuilder();
			for(String s : addrs) {
				// Only pieces shaped like encoded words go through decodeWord; plain pieces are
				// copied unchanged.
				if(s.startsWith("=") && s.endsWith("?=")) {
					sb.append(MimeUtility.decodeWord(s));
				} else {
					sb.append(s);
				}
			}
			return sb.toString();
		} catch (Exception e) {
			if(log.isWarnEnabled()) log.warn("Can not parse email address. - " + addrs, e);
		}

		return original;
	}

}
