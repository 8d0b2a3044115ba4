<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- code details: list (settingCodeDetailListView) and a form for insert/update/delete --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Code details</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Code details</h1>
<form method="get" action="settingCodeDetailListView.miaps">
  <select name="searchKey"><option value="cdGrpNm">Group name</option><option value="cdDtlId">ID</option><option value="cdDtlNm">Name</option></select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}"> <button>Search</button>
</form>
<table border="1">
  <tr><th>Group</th><th>ID</th><th>Name</th><th>Description</th><th>Order</th><th>Registered</th><th>Changed</th></tr>
  <c:forEach var="d" items="${cdDtlList}">
  <tr><td>${fn:escapeXml(d.cdGrpNm)} (${fn:escapeXml(d.cdGrpId)})</td>
      <td><a href="settingCodeDetailContents.miaps?cdGrpId=${fn:escapeXml(d.cdGrpId)}&amp;cdDtlId=${fn:escapeXml(d.cdDtlId)}">${fn:escapeXml(d.cdDtlId)}</a></td>
      <td>${fn:escapeXml(d.cdDtlNm)}</td><td>${fn:escapeXml(d.cdDtlDesc)}</td><td>${d.orderSeq}</td><td>${d.regDt}</td><td>${d.updDt}</td></tr>
  </c:forEach>
  <c:if test="${empty cdDtlList}"><tr><td colspan="7">No code details.</td></tr></c:if>
</table>
<p>Total ${search.count}.
<c:forEach var="n" begin="${search.startPage}" end="${search.endPage}"><a href="settingCodeDetailListView.miaps?pageNum=${n}">${n}</a> </c:forEach></p>
<h2>Code detail</h2>
<form method="post" action="settingCodeDetailInsert.miaps">
  Group <select name="cdGrpId"><c:forEach var="g" items="${cdGrpSelBox}"><option value="${fn:escapeXml(g.cdGrpId)}">${fn:escapeXml(g.cdGrpNm)}</option></c:forEach></select>
  ID <input name="cdDtlId"> Name <input name="cdDtlNm"> Description <input name="cdDtlDesc"> Order <input name="orderSeq" size="3">
  <button>Insert</button> <button formaction="settingCodeDetailUpdate.miaps">Update</button>
  <button formaction="settingCodeDetailDelete.miaps" name="cdDtlIds" value="" onclick="this.value=this.form.cdDtlId.value">Delete</button>
</form>
</body></html>
