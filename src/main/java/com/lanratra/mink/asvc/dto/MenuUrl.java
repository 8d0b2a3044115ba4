/*
 * Wraps a single URL string in a serializable bean; setMenuUrl stores the value as given, null
 * included, and toString prints it together with any DefaultEntity fields via reflection.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 *
 * Menu Data Model Class
 *
 */
public class MenuUrl extends DefaultEntity implements Serializable {

    private static final long serialVersionUID = 3889109965583312721L;

    private String menuUrl;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

}
