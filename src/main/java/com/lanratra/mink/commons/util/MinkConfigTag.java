/*
 * JSP tag that prints a configuration value, with code as the key and text as the fallback, both
 * set as tag attributes before doStartTag runs.
 */
package com.lanratra.mink.commons.util;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinkConfigTag extends TagSupport {
    private static final long serialVersionUID = -2859623364966984594L;

    private Logger log = LoggerFactory.getLogger(MinkConfigTag.class);

    private String code = null;
    private String text = null;

    public void setCode(String code) {
        this.code = code;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

    public int doStartTag() throws JspException {
        try {
            // Prints the value, or the key itself when neither the key nor text resolves; the body
            // is skipped. Any failure is logged and rethrown as JspTagException.
            String value = MinkConfig.getConfig().get(code, text);
            pageContext.getOut().write(value == null ? code : String.valueOf(value));

            return SKIP_BODY;
        } catch (Exception e) {
            String msg = new StringBuilder("Can't resolve tag. code = ").append(code).toString();
            log.error(msg, e);

            throw new JspTagException(msg, e);
        }
    }
}
// end-class
