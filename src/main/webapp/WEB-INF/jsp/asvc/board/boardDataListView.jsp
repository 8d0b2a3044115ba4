<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- posts of a board: list, and a form for insert/update/delete with an optional push to the app's users --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${fn:escapeXml(board.boardNm)}</title></head>
<body>
<h1>${fn:escapeXml(board.boardNm)}</h1>
<form method="get" action="boardDataListView.miaps">
  <input type="hidden" name="boardId" value="${board.boardId}">
  App <select name="searchApp"><option value="">All</option><c:forEach var="p" items="${search.packageNmList}"><option value="${fn:escapeXml(p.packageNm)}">${fn:escapeXml(p.appNm)}</option></c:forEach></select>
  Separator <select name="searchSeparator"><option value="">All</option><c:forEach var="s" items="${search.boardSeparateList}"><option value="${fn:escapeXml(s.cdDtlId)}">${fn:escapeXml(s.cdDtlNm)}</option></c:forEach></select>
  <select name="searchKey"><option value="subject">Subject</option><option value="contents">Contents</option><option value="regNm">Registered by</option></select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}"> <button>Search</button>
</form>
<table border="1">
  <tr><th>No.</th><th>Subject</th><th>Separator</th><th>App</th><th>Push task</th><th>From</th><th>To</th><th>Read</th><th>Registered by</th><th>Registered</th></tr>
  <c:forEach var="d" items="${boardDataList}">
  <tr><td>${d.contentNo}</td><td><a href="boardDataListView.miaps?boardId=${board.boardId}&amp;contentNo=${d.contentNo}">${fn:escapeXml(d.subject)}</a></td>
      <td>${fn:escapeXml(d.separationNm)}</td><td>${fn:escapeXml(d.packageNm)}</td><td>${fn:escapeXml(d.taskNm)}</td><td>${d.startDt}</td><td>${d.endDt}</td>
      <td>${d.readCnt}</td><td>${fn:escapeXml(d.regNm)}</td><td>${d.regDt}</td></tr>
  </c:forEach>
  <c:if test="${empty boardDataList}"><tr><td colspan="10">No posts.</td></tr></c:if>
</table>
<p>Total ${search.count}.
<c:forEach var="n" begin="${search.startPage}" end="${search.endPage}"><a href="boardDataListView.miaps?boardId=${board.boardId}&amp;pageNum=${n}">${n}</a> </c:forEach></p>
<c:if test="${not empty boardData}"><pre><c:out value="${boardData}"/></pre></c:if>
<h2>Post</h2>
<form method="post" action="boardDataInsert.miaps">
  <input type="hidden" name="boardId" value="${board.boardId}"><input type="hidden" name="regNo" value="${sessionScope.loginUser.userNo}">
  No. (update/delete) <input name="contentNo" size="6"> Subject <input name="subject">
  Separator <select name="separationCd"><option value="">-</option><c:forEach var="s" items="${search.boardSeparateList}"><option value="${fn:escapeXml(s.cdDtlId)}">${fn:escapeXml(s.cdDtlNm)}</option></c:forEach></select>
  App <select name="packageNm"><option value="">-</option><c:forEach var="p" items="${search.packageNmList}"><option value="${fn:escapeXml(p.packageNm)}">${fn:escapeXml(p.appNm)}</option></c:forEach></select><br>
  From <input type="date" name="startDt"> <input name="startHh" size="2" value="00">:<input name="startMm" size="2" value="00">
  to <input type="date" name="endDt"> <input name="endHh" size="2" value="23">:<input name="endMm" size="2" value="59"><br>
  <textarea name="contents" rows="8" cols="80"></textarea><br>
  Push task ID <input name="taskIds" size="6"> message <input name="pushMsg" size="40"><br>
  <button>Insert</button> <button formaction="boardDataUpdate.miaps">Update</button>
  <button formaction="boardDataDelete.miaps" name="contentNos" value="" onclick="this.value=this.form.contentNo.value">Delete</button>
</form>
</body></html>
