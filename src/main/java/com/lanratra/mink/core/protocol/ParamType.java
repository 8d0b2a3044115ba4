package com.lanratra.mink.core.protocol;

/** The type of a result param. */
public enum ParamType {
	INT, STRING, TABLE
}
