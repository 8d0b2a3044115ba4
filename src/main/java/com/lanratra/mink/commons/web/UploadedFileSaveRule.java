/*
 * Contract for saving the uploaded files of a parsed multipart form.
 */
package com.lanratra.mink.commons.web;

public interface UploadedFileSaveRule {

	boolean saveFileByRule(MultipartFormData forData) throws Exception;

}
