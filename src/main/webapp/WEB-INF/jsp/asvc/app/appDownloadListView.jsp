<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Downloads</title></head>
<body>
<h1>Downloads</h1>
<form method="get" action="appDownloadListView.miaps">
  <input type="hidden" name="type" value="GET">
  <input type="date" name="startDt" value="${search.startDt}"> <input type="hidden" name="startHh" value="00"><input type="hidden" name="startMm" value="00">
  ~ <input type="date" name="endDt" value="${search.endDt}"> <input type="hidden" name="endHh" value="23"><input type="hidden" name="endMm" value="59">
  <select name="searchPfKey"><option value="">All</option><option value="allPlatform">By platform</option><option value="2000012">Android phone</option>
    <option value="2000022">Android tablet</option><option value="2000013">iPhone</option><option value="2000023">iPad</option></select>
  <select name="searchAppValue"><option value="">All apps</option>
    <c:forEach var="p" items="${search.packageNmList}"><option value="<c:out value="${p.packageNm}"/>"><c:out value="${p.appNm}"/></option></c:forEach></select>
  <select name="searchUserKey"><option value="userNm">User name</option><option value="userId">User id</option><option value="deviceId">Device id</option></select>
  <input name="searchUserValue" value="<c:out value="${search.searchUserValue}"/>"> <button>Search</button>
</form>
<table border="1">
  <tr><th>App</th><th>Package</th><th>Platform</th><th>Downloads</th></tr>
  <c:forEach var="d" items="${appDownList}">
  <tr><td><c:out value="${d.appNm}"/></td><td><c:out value="${d.packageNm}"/></td><td>${d.platformCd}</td>
      <td><a href="appDownloadDetailListView.miaps?type=GET&amp;packageNm=<c:out value="${d.packageNm}"/>&amp;platformCd=${d.platformCd}&amp;startDt=${search.startDt}&amp;startHh=00&amp;startMm=00&amp;endDt=${search.endDt}&amp;endHh=23&amp;endMm=59">${d.downloadCnt}</a></td></tr>
  </c:forEach>
</table>
<c:forEach var="p" begin="${search.startPage}" end="${search.endPage}"><a href="appDownloadListView.miaps?type=GET&amp;pageNum=${p}&amp;startDt=${search.startDt}&amp;startHh=00&amp;startMm=00&amp;endDt=${search.endDt}&amp;endHh=23&amp;endMm=59">${p}</a> </c:forEach>
<p><a href="appDownloadListViewDownload.miaps?type=GET&amp;startDt=${search.startDt}&amp;startHh=00&amp;startMm=00&amp;endDt=${search.endDt}&amp;endHh=23&amp;endMm=59&amp;searchPfKey=<c:out value="${search.searchPfKey}"/>&amp;searchAppValue=<c:out value="${search.searchAppValue}"/>">CSV</a></p>
</body></html>
