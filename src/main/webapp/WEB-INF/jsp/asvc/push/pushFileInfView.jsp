<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- CSV intake (pushDataInsertFileInf): header line, then msg,reservedDt,taskId,targetTp,targetId,includeSubYn --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Push messages from a CSV file</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Push messages from a CSV file</h1>
<c:if test="${not empty errorMsg}"><p><b>${fn:escapeXml(errorMsg)}</b></p></c:if>
<form method="post" action="pushDataInsertFileInf.miaps" enctype="multipart/form-data">
  <input type="file" name="apiFile"> <button>Upload</button>
</form>
<p>Columns after the header line: message, reserved (yyyyMMddHHmmss or blank), task ID, target type (UG/UN/UD/DD), target ID, with sub-groups (Y/N).</p>
</body></html>
