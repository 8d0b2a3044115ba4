package com.lanratra.mink.commons.web;

import java.util.regex.Pattern;

/** Cleans user text that is shown again in pages. */
public class RequestWrapper {

	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>.*?</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern JAVASCRIPT = Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE);

	/** Drops script elements and javascript: links, then escapes the markup characters. */
	public static String stripXSS(String value) {
		if (value == null) return null;
		value = SCRIPT.matcher(value).replaceAll("");
		value = JAVASCRIPT.matcher(value).replaceAll("");
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#x27;");
	}
}
