<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- push log written by the push server: search, list, statistics (pushLogStats) and CSV (pushLogListDownload) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Push log</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Push log <small>(${fn:escapeXml(pushType)})</small></h1>
<form method="get" action="pushLogListView.miaps">
  <input type="hidden" name="pageNum" value="1">
  From <input type="date" name="startDt" value="${fn:escapeXml(search.startDt)}"> <input name="startHh" size="2" value="00">:<input name="startMm" size="2" value="00">
  to <input type="date" name="endDt" value="${fn:escapeXml(search.endDt)}"> <input name="endHh" size="2" value="23">:<input name="endMm" size="2" value="59">
  Result <select name="searchLastResult"><option value="">all</option><option value="200">success (200)</option><option value="ETC">other</option></select>
  Device received <select name="searchDeviceRcvYn"><option value="">all</option><option>Y</option><option>N</option></select>
  App received <select name="searchAppRcvYn"><option value="">all</option><option>Y</option><option>N</option></select>
  <select name="searchKey"><option value="userId">User ID</option><option value="userNm">User name</option><option value="deviceId">Device ID</option><option value="pushId">Push ID</option><option value="pushMsg">Message</option></select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}">
  <button>Search</button> <button formaction="pushLogStats.miaps">Statistics</button> <button formaction="pushLogListDownload.miaps">CSV</button>
</form>
<table border="1">
  <tr><th>Push ID</th><th>Sent</th><th>User</th><th>Device</th><th>Message</th><th>Tasks</th><th>Result</th><th>Device received</th><th>App received</th></tr>
  <c:forEach var="l" items="${pushLogList}">
  <tr><td><a href="pushLogDetail.miaps?pushId=${l.pushId}&amp;deviceId=${fn:escapeXml(l.deviceId)}">${l.pushId}</a></td><td>${l.lastSendDt}</td>
      <td>${fn:escapeXml(empty l.userNm ? 'Guest' : l.userNm)} ${fn:escapeXml(l.userId)}</td><td>${fn:escapeXml(l.deviceId)}</td>
      <td>${fn:escapeXml(l.pushMsg)}</td><td>${fn:escapeXml(l.taskNm)}</td><td>${fn:escapeXml(l.lastResult)} ${fn:escapeXml(l.resultMsg)}</td>
      <td>${l.deviceRcvYn}</td><td>${l.appRcvYn}</td></tr>
  </c:forEach>
  <c:if test="${empty pushLogList}"><tr><td colspan="9">No log rows.</td></tr></c:if>
</table>
<c:if test="${not empty search.count}"><p>Total ${search.count}.</p></c:if>
</body></html>
