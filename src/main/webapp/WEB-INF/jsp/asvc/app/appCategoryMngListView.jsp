<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Categories</title></head>
<body>
<h1>Categories</h1>
<table border="1">
  <tr><th>ID</th><th>Name</th><th>Description</th><th>Apps</th><th>Registered</th></tr>
  <c:forEach var="c" items="${categList}">
  <tr><td>${c.categId}</td><td><a href="appCategoryMngListView.miaps?categId=${c.categId}"><c:out value="${c.categNm}"/></a></td>
      <td><c:out value="${c.categDesc}"/></td><td>${c.memberCnt}</td><td>${c.regDt}</td></tr>
  </c:forEach>
</table>
<c:forEach var="p" begin="${search.startPage}" end="${search.endPage}"><a href="appCategoryMngListView.miaps?pageNum=${p}">${p}</a> </c:forEach>
<h2>New category</h2>
<form method="post" action="appCategoryInsert.miaps">Name <input name="categNm"> Description <input name="categDesc"> <button>Register</button></form>
<c:if test="${not empty categ}">
<h2>Selected category</h2>
<pre id="categ"><c:out value="${categ}"/></pre>
<p><a href="appCategoryMngMemberListView.miaps?categId=${param.categId}">Members</a> ·
   <a href="appListView.miaps?isPopup=Y&amp;categId=${param.categId}">Add apps</a></p>
<form name="update" method="post" action="appCategoryUpdate.miaps"><input type="hidden" name="categId" value="<c:out value="${param.categId}"/>">
  Name <input name="categNm"> Description <input name="categDesc"> <button>Save</button></form>
<script>
  var categ = JSON.parse(document.getElementById('categ').textContent), form = document.forms.update;
  form.elements.categNm.value = categ.categNm || ''; form.elements.categDesc.value = categ.categDesc || '';
</script>
<form method="post" action="appCategoryDelete.miaps"><input type="hidden" name="categIds" value="<c:out value="${param.categId}"/>"><button>Delete</button></form>
</c:if>
</body></html>
