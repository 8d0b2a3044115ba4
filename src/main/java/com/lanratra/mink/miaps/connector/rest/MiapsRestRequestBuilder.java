/*
 * Contract for body builders the executor loads by class name; a blank content type leaves the
 * header unchanged, and FS and RS separate fields and records.
 */
package com.lanratra.mink.miaps.connector.rest;

import com.lanratra.mink.miaps.connector.vo.MiapsConnectorType;

import java.util.Map;

/**
 * @ClassName MiapsRestRequestBuilder
 * @Description REST 규격 연동을 위한 Builder Interface
 *
 *
 **/
public abstract interface MiapsRestRequestBuilder {
    public static final char FS = '\b';
    public static final char RS = '\f';

    public abstract String getContentType();

    public abstract String build(MiapsConnectorType bodyType, String charSet, Map<String, String> params) throws Exception;
}
