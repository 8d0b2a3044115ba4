package com.lanratra.mink.miaps.connector.util;

/** Encodes a parameter value before it replaces its placeholder. */
public interface MiapsConnectorValueEncoder {

	String encode(String str, String enc);
}
