<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- one push message with its tasks and targets (pushDataDetail with resendYn=R) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Push message ${pushData.pushId}</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Push message ${pushData.pushId}</h1>
<table border="1">
  <tr><th>Message</th><td>${fn:escapeXml(pushData.pushMsg)}</td></tr>
  <c:forEach var="d" items="${pushData.addedDetailData}"><tr><th>${fn:escapeXml(empty d.desc ? d.key : d.desc)}</th><td>${fn:escapeXml(d.value)}</td></tr></c:forEach>
  <tr><th>Type</th><td>${fn:escapeXml(pushData.msgTp)}</td></tr>
  <tr><th>Image</th><td>${fn:escapeXml(pushData.imgUrl)} (${pushData.imgUrlYn})</td></tr>
  <tr><th>Reserved</th><td>${pushData.reservedDt}</td></tr>
  <tr><th>State</th><td>${pushData.dataSt}</td></tr>
  <tr><th>Sent</th><td>${pushData.sendStartDt} ~ ${pushData.sendEndDt}</td></tr>
  <tr><th>Tasks</th><td><c:forEach var="t" items="${pushData.pushTaskList}">${fn:escapeXml(t.taskNm)}(${t.taskId}) </c:forEach></td></tr>
  <c:forEach var="e" items="${pushData.pushTargetList}">
  <tr><th>Targets ${e.key}</th><td><c:forEach var="t" items="${e.value}">${fn:escapeXml(t.targetId)} ${fn:escapeXml(t.grpNm)}${fn:escapeXml(t.userNm)} ${t.includeSubYn == 'Y' ? '(+sub)' : ''}<br></c:forEach></td></tr>
  </c:forEach>
</table>
<form method="post" action="pushDataInsert.miaps">
  <input type="hidden" name="resendYn" value="Y"><input type="hidden" name="prePushId" value="${pushData.pushId}">
  <input type="hidden" name="pushMsg" value="${fn:escapeXml(pushData.pushMsg)}"><input type="hidden" name="msgTp" value="${fn:escapeXml(pushData.msgTp)}">
  <button>Send again</button>
</form>
<p><a href="pushDataListView.miaps">Back</a></p>
</body></html>
