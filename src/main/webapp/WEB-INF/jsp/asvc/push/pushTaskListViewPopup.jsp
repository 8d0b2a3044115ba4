<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- push tasks (notification channels per app): list, and a form for insert/update/delete --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Push tasks</title></head>
<body>
<h1>Push tasks</h1>
<form method="get" action="pushTaskListView.miaps">
  <input type="hidden" name="isPopup" value="${fn:escapeXml(param.isPopup)}">
  <select name="searchKey"><option value="taskNm">Name</option><option value="packageNm">Package</option><option value="taskUrl">App scheme</option></select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}"> <button>Search</button>
</form>
<table border="1">
  <tr><th>ID</th><th>Name</th><th>Description</th><th>App scheme</th><th>Package</th><th>Registered</th></tr>
  <c:forEach var="t" items="${pushTaskList}">
  <tr><td>${t.taskId}</td><td><a href="pushTaskDetail.miaps?taskId=${t.taskId}">${fn:escapeXml(t.taskNm)}</a></td><td>${fn:escapeXml(t.taskDesc)}</td>
      <td>${fn:escapeXml(t.taskUrl)}</td><td>${fn:escapeXml(t.packageNm)}</td><td>${t.regDt}</td></tr>
  </c:forEach>
  <c:if test="${empty pushTaskList}"><tr><td colspan="6">No tasks.</td></tr></c:if>
</table>
<p>Total ${search.count}.
<c:forEach var="n" begin="${search.startPage}" end="${search.endPage}"><a href="pushTaskListView.miaps?isPopup=${fn:escapeXml(param.isPopup)}&amp;pageNum=${n}">${n}</a> </c:forEach></p>
<h2>Task</h2>
<form method="post" action="pushTaskInsert.miaps">
  ID (update/delete) <input name="taskId" size="6"> Name <input name="taskNm"> Description <input name="taskDesc"> App scheme <input name="taskUrl">
  Package <select name="packageNm"><c:forEach var="p" items="${packageNms}"><option value="${fn:escapeXml(p.packageNm)}">${fn:escapeXml(p.appNm)}</option></c:forEach></select>
  <button>Insert</button> <button formaction="pushTaskUpdate.miaps">Update</button>
  <button formaction="pushTaskDelete.miaps" name="taskIds" value="" onclick="this.value=this.form.taskId.value">Delete</button>
</form>
</body></html>
