<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- login statistics: logins per month, per day of the chosen month and per user of the chosen day; CSV per list, XLSX of all three --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Login statistics</title></head>
<body>
<h1>Login statistics</h1>
<form method="get" action="deviceLogLoginStatsView.miaps">
  <input type="hidden" name="pageNum" value="1">
  Months <input name="startDate" size="7" value="${search.startDate}"> to <input name="endDate" size="7" value="${search.endDate}">
  Day <input name="logYear" size="4" value="${search.logYear}">-<input name="logMonth" size="2" value="${search.logMonth}">-<input name="logDate" size="2" value="${search.logDate}"> (1..${maxEndDate})
  App <select name="searchApp"><option value="">All</option><c:forEach var="p" items="${search.packageNmList}"><option value="${fn:escapeXml(p.packageNm)}" ${p.packageNm == search.searchApp ? 'selected' : ''}>${fn:escapeXml(p.appNm)}</option></c:forEach></select>
  <select name="searchKey"><option value="userNm">User name</option><option value="userId">User ID</option><option value="deviceId">Device ID</option></select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}">
  <button>Search</button> <button formaction="deviceLogLoginStatsViewDownload.miaps">XLSX</button>
  <button formaction="deviceLogLoginStatsViewDownloadByMode.miaps" name="downloadMode" value="month">CSV months</button>
  <button formaction="deviceLogLoginStatsViewDownloadByMode.miaps" name="downloadMode" value="date">CSV days</button>
  <button formaction="deviceLogLoginStatsViewDownloadByMode.miaps" name="downloadMode" value="user">CSV users</button>
</form>
<h2>By month</h2>
<table border="1"><tr><th>Month</th><th>Logins</th></tr>
  <c:forEach var="r" items="${deviceLogMonthList}"><tr><td>${r.logYear}-${r.logMonth}</td><td>${r.logCount}</td></tr></c:forEach>
</table>
<h2>By day (${search.logYear}-${search.logMonth})</h2>
<table border="1"><tr><th>Day</th><th>Logins</th></tr>
  <c:forEach var="r" items="${deviceLogDateList}"><tr><td>${r.logDate}</td><td>${r.logCount}</td></tr></c:forEach>
</table>
<h2>By user (${search.logYear}-${search.logMonth}-${search.logDate})</h2>
<table border="1"><tr><th>Last login</th><th>User</th><th>User ID</th><th>Device ID</th><th>Logins</th></tr>
  <c:forEach var="r" items="${deviceLogUserList}"><tr><td>${r.logTm}</td><td>${fn:escapeXml(r.userNm)}</td><td>${fn:escapeXml(r.userId)}</td><td>${fn:escapeXml(r.deviceId)}</td><td>${r.logCount}</td></tr></c:forEach>
</table>
<p>Total ${search.count}.</p>
</body></html>
