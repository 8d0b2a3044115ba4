package com.lanratra.mink.miaps.connector.rest;

/**
 * @ClassName MiapsRestResultParser
 * @Description REST 규격 연동을 위한 Parser Interface
 *
 *
 **/
public abstract interface MiapsRestResultParser {
    /**
     * Separators of the result table; implementations are created by class name and need a public
     * no-argument constructor.
     */
    public static final char FS = '\b';
    public static final char RS = '\f';

    public abstract String parse(String src) throws Exception;
}
