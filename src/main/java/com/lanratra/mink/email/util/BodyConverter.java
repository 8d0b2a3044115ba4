/*
 * Declares a single operation that maps one body string to another.
 */
package com.lanratra.mink.email.util;

public interface BodyConverter {

    public String convertBody(String body);

}
