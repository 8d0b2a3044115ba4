<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- bulk push intake (pushBulkupload: JSON or XML file or text) and the result of the interface intakes --%>
<c:choose>
<c:when test="${showView != false}">
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Bulk push upload</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Bulk push upload</h1>
<c:if test="${not empty errorMsg}"><p><b>${fn:escapeXml(errorMsg)}</b></p></c:if>
<form method="post" action="pushBulkuploadView.miaps" enctype="multipart/form-data">
  JSON or XML file <input type="file" name="data"> <input type="hidden" name="showView" value="true"> <button>Upload</button>
</form>
<c:forEach var="r" items="${results}">
  <p>${fn:escapeXml(r.pushDataMap.pushId)}: ${fn:escapeXml(r.pushDataMap.pushMsg)} - tasks ${fn:length(r.pushTaskList)}, targets ${fn:length(r.pushTargetList)} - ${fn:escapeXml(r.resultMsg)}</p>
</c:forEach>
<p><a href="pushSampleDownloadFile.miaps?path=/asvc/PushSample.csv">CSV sample</a></p>
</body></html>
</c:when>
<c:otherwise>${empty errorMsg ? 'OK' : fn:escapeXml(errorMsg)}</c:otherwise>
</c:choose>
