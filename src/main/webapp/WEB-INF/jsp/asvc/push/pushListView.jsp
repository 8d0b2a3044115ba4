<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- push messages: list (pushDataListView), delete; the registration form is pushRegView --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Push messages</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Push messages <small>(${fn:escapeXml(pushType)})</small></h1>
<p><a href="pushRegView.miaps">New push message</a> | <a href="pushTaskListView.miaps">Push tasks</a> | <a href="pushLogListView.miaps">Push log</a></p>
<form method="get" action="pushDataListView.miaps">
  <select name="searchKey">
    <option value="pushMsg" ${search.searchKey == 'pushMsg' ? 'selected' : ''}>Message</option>
    <option value="regNm" ${search.searchKey == 'regNm' ? 'selected' : ''}>Registered by</option>
    <option value="pushId" ${search.searchKey == 'pushId' ? 'selected' : ''}>Push ID</option>
  </select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}"> <button>Search</button>
</form>
<form method="post" action="pushDataDeleteAll.miaps">
<table border="1">
  <tr><th></th><th>ID</th><th>Message</th><th>Type</th><th>Tasks</th><th>Reserved</th><th>State</th><th>Registered</th><th>By</th></tr>
  <c:forEach var="p" items="${pushDataList}">
  <tr>
    <td><input type="checkbox" name="pushIds" value="${p.pushId}"></td>
    <td><a href="pushDataDetail.miaps?pushId=${p.pushId}">${p.pushId}</a></td>
    <td>${fn:escapeXml(p.pushMsg)}</td><td>${fn:escapeXml(p.msgTp)}</td>
    <td><c:forEach var="t" items="${p.pushTaskList}">${fn:escapeXml(t.taskNm)}(${t.taskId}) </c:forEach></td>
    <td>${p.reservedDt}</td><td>${p.dataSt}</td><td>${p.regDt}</td><td>${fn:escapeXml(p.regNm)}</td>
  </tr>
  </c:forEach>
  <c:if test="${empty pushDataList}"><tr><td colspan="9">No push messages.</td></tr></c:if>
</table>
<button>Delete selected</button>
</form>
<p>Total ${search.count}.
<c:forEach var="n" begin="${search.startPage}" end="${search.endPage}">
  <a href="pushDataListView.miaps?pageNum=${n}&amp;searchKey=${fn:escapeXml(search.searchKey)}&amp;searchValue=${fn:escapeXml(search.searchValue)}">${n}</a>
</c:forEach></p>
</body></html>
