<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Accesses by task from the device log: period, app and search; CSV export --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Accesses by task</title></head>
<body>
<h1>Accesses by task</h1>
<form method="post" action="deviceBizAccessList.miaps">
  <input type="hidden" name="pageNum" value="1">
  From <input type="date" name="startDt" value="${search.startDt}"> <input name="startHh" size="2" value="${search.startHh}">:<input name="startMm" size="2" value="${search.startMm}">
  to <input type="date" name="endDt" value="${search.endDt}"> <input name="endHh" size="2" value="${search.endHh}">:<input name="endMm" size="2" value="${search.endMm}">
  App <select name="searchApp"><option value="">All</option><c:forEach var="p" items="${search.packageNmList}"><option value="${fn:escapeXml(p.packageNm)}" ${p.packageNm == search.searchApp ? 'selected' : ''}>${fn:escapeXml(p.appNm)}</option></c:forEach></select>
  <select name="searchKey"><option value="urlNm">Task name</option><option value="targetUrl">Target URL</option></select> <input name="searchValue" value="${fn:escapeXml(search.searchValue)}">
  <button>Search</button> <button formaction="deviceBizAccessListDownload.miaps">CSV</button>
</form>
<table border="1">
  <tr><th>App</th><th>Task</th><th>Target URL</th><th>Last access</th><th>Accesses</th></tr>
  <c:forEach var="r" items="${deviceBizAccessList}">
  <tr><td>${fn:escapeXml(r.PACKAGE_NM)}</td><td>${fn:escapeXml(r.URL_NM)}</td><td>${fn:escapeXml(r.TARGET_URL)}</td><td>${r.LOG_TM}</td><td>${r.ACCESS_CNT}</td></tr>
  </c:forEach>
  <c:if test="${empty deviceBizAccessList}"><tr><td colspan="6">${isFirstRequest ? 'Choose a period and search.' : 'No accesses.'}</td></tr></c:if>
</table>
<p>Total ${search.count}.</p>
</body></html>
