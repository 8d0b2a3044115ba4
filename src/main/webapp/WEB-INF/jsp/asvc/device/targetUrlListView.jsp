<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- names of the gateway's target URLs (tasks) shown in the statistics: list, insert, update, delete --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Target URLs</title></head>
<body>
<h1>Target URLs</h1>
<form method="get" action="deviceTargetUrlListView.miaps">
  <select name="searchKey"><option value="targetUrl">Target URL</option><option value="urlNm">Name</option></select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}"> <button>Search</button>
</form>
<table border="1">
  <tr><th>Target URL</th><th>Name</th><th>Registered</th><th>Updated</th></tr>
  <c:forEach var="t" items="${targetUrlList}">
  <tr><td><a href="deviceTargetUrlListView.miaps?targetUrl=${fn:escapeXml(t.targetUrl)}">${fn:escapeXml(t.targetUrl)}</a></td><td>${fn:escapeXml(t.urlNm)}</td><td>${t.regDt}</td><td>${t.updDt}</td></tr>
  </c:forEach>
  <c:if test="${empty targetUrlList}"><tr><td colspan="4">No target URLs.</td></tr></c:if>
</table>
<p>Total ${search.count}.
<c:forEach var="n" begin="${search.startPage}" end="${search.endPage}"><a href="deviceTargetUrlListView.miaps?pageNum=${n}">${n}</a> </c:forEach></p>
<c:if test="${not empty targetUrl}"><pre><c:out value="${targetUrl}"/></pre></c:if>
<form method="post" action="deviceTargetUrlInsert.miaps">
  Target URL <input name="targetUrl" value="${fn:escapeXml(param.targetUrl)}"> Name <input name="urlNm">
  <button>Insert</button> <button formaction="deviceTargetUrlUpdate.miaps">Update</button>
  <button formaction="deviceTargetUrlDelete.miaps" name="targetUrls" value="" onclick="this.value=this.form.targetUrl.value">Delete</button>
</form>
</body></html>
