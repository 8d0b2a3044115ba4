<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- boards: list, and a form for insert/update/delete; a board's separator codes come from a code group --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Boards</title></head>
<body>
<h1>Boards</h1>
<form method="get" action="boardListView.miaps">
  <select name="searchKey"><option value="boardNm">Name</option><option value="boardDesc">Description</option></select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}"> <button>Search</button>
</form>
<table border="1">
  <tr><th>ID</th><th>Name</th><th>Description</th><th>Order</th><th>Public</th><th>Separators</th><th>Registered by</th><th>Registered</th></tr>
  <c:forEach var="b" items="${boardList}">
  <tr><td>${b.boardId}</td><td><a href="boardDataListView.miaps?boardId=${b.boardId}">${fn:escapeXml(b.boardNm)}</a></td><td>${fn:escapeXml(b.boardDesc)}</td>
      <td>${b.orderSeq}</td><td>${b.publicYn}</td><td>${fn:escapeXml(b.cdGrpNm)}</td><td>${fn:escapeXml(b.regNm)}</td><td>${b.regDt}</td></tr>
  </c:forEach>
  <c:if test="${empty boardList}"><tr><td colspan="8">No boards.</td></tr></c:if>
</table>
<p>Total ${search.count}.
<c:forEach var="n" begin="${search.startPage}" end="${search.endPage}"><a href="boardListView.miaps?pageNum=${n}">${n}</a> </c:forEach></p>
<h2>Board</h2>
<form method="post" action="boardInsert.miaps">
  ID (update/delete) <input name="boardId" size="6"> Name <input name="boardNm"> Description <input name="boardDesc"> Order <input name="orderSeq" size="3">
  Public <select name="publicYn"><option>Y</option><option>N</option></select>
  Separators <select name="cdGrpId"><option value="">-</option><c:forEach var="g" items="${codeGroupList}"><option value="${fn:escapeXml(g.cdGrpId)}">${fn:escapeXml(g.cdGrpNm)}</option></c:forEach></select>
  <button>Insert</button> <button formaction="boardUpdate.miaps">Update</button>
  <button formaction="boardDelete.miaps" name="boardIds" value="" onclick="this.value=this.form.boardId.value">Delete</button>
</form>
</body></html>
