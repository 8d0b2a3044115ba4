package com.lanratra.mink.core.protocol;

/** The mode of a result param. */
public enum ParamMode {
	RESULT, REF, OUT
}
