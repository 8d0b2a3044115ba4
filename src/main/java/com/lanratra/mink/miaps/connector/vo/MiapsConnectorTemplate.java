/*
 * Names the executor class to run, as a package path and a class name, plus a method name, along
 * with the template's number, parent number, id and name; toString prints every field by
 * reflection.
 */
package com.lanratra.mink.miaps.connector.vo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A connector template: the executor class (package path and name) and its method.
 */
public class MiapsConnectorTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tmplNo;
	private Long upTmplNo;
	private String tmplId;
	private String tmplNm;
	/**
	 * Package part only; MiapsConnectorEnv joins it to className with a dot, or uses className
	 * alone when this is blank.
	 */
	private String classPath;
	private String className;
	/**
	 * MiapsConnectorEnv.getConnectorMethodName uses this only when the item is null or its own
	 * method name is blank.
	 */
	private String methodName;

	public Long getTmplNo() {
		return tmplNo;
	}

	public void setTmplNo(Long tmplNo) {
		this.tmplNo = tmplNo;
	}

	public Long getUpTmplNo() {
		return upTmplNo;
	}

	public void setUpTmplNo(Long upTmplNo) {
		this.upTmplNo = upTmplNo;
	}

	public String getTmplId() {
		return tmplId;
	}

	public void setTmplId(String tmplId) {
		this.tmplId = tmplId;
	}

	public String getTmplNm() {
		return tmplNm;
	}

	public void setTmplNm(String tmplNm) {
		this.tmplNm = tmplNm;
	}

	public String getClassPath() {
		return classPath;
	}

	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
