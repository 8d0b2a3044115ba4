<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- code groups: list (settingCodeGroupListView) and a form for insert/update/delete --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Code groups</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Code groups</h1>
<form method="get" action="settingCodeGroupListView.miaps">
  <select name="searchKey"><option value="cdGrpId">ID</option><option value="cdGrpNm">Name</option></select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}"> <button>Search</button>
</form>
<table border="1">
  <tr><th>ID</th><th>Name</th><th>Description</th><th>System</th><th>Order</th><th>Registered</th><th>Changed</th></tr>
  <c:forEach var="g" items="${cdGrpList}">
  <tr><td><a href="settingCodeGroup.miaps?cdGrpId=${fn:escapeXml(g.cdGrpId)}">${fn:escapeXml(g.cdGrpId)}</a></td><td>${fn:escapeXml(g.cdGrpNm)}</td>
      <td>${fn:escapeXml(g.cdGrpDesc)}</td><td>${g.systemYn}</td><td>${g.orderSeq}</td><td>${g.regDt}</td><td>${g.updDt}</td></tr>
  </c:forEach>
  <c:if test="${empty cdGrpList}"><tr><td colspan="7">No code groups.</td></tr></c:if>
</table>
<p>Total ${search.count}.
<c:forEach var="n" begin="${search.startPage}" end="${search.endPage}"><a href="settingCodeGroupListView.miaps?pageNum=${n}">${n}</a> </c:forEach></p>
<h2>Code group</h2>
<form method="post" action="settingCodeGroupInsert.miaps">
  ID <input name="cdGrpId"> Name <input name="cdGrpNm"> Description <input name="cdGrpDesc">
  System <select name="systemYn"><option>N</option><option>Y</option></select> Order <input name="orderSeq" size="3">
  <button>Insert</button> <button formaction="settingCodeGroupUpdate.miaps">Update</button>
  <button formaction="settingCodeGroupDelete.miaps" name="cdGrpIds" value="" onclick="this.value=this.form.cdGrpId.value">Delete</button>
</form>
<p><a href="settingCodeDetailListView.miaps">Code details</a></p>
</body></html>
