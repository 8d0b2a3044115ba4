package com.lanratra.mink.miaps.connector.vo;

/**
 * Value types of connector parameters, and the HTTP methods (the name after "HTTP_") and body
 * formats of the REST connector.
 */
public enum MiapsConnectorType {
	TYPE_NONE, TYPE_STRING, TYPE_INTEGER, TYPE_NUMBER, TYPE_LONG, TYPE_FLOAT, TYPE_SHORT, TYPE_DOUBLE, TYPE_DATETIME, TYPE_DATE,
	HTTP_GET, HTTP_POST, HTTP_PUT, HTTP_DELETE,
	HTTP_BODY_FORMDATA, HTTP_BODY_RAW
}
