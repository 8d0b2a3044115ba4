<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>App roles</title></head>
<body>
<h1>App roles</h1>
<table border="1">
  <tr><th>Name</th><th>Package</th><th>Platform</th><th>Public</th></tr>
  <c:forEach var="a" items="${appList}">
  <tr><td><a href="appRoleListView.miaps?appId=${a.appId}"><c:out value="${a.appNm}"/></a></td><td><c:out value="${a.packageNm}"/></td>
      <td>${a.platformCd}</td><td>${a.publicYn}</td></tr>
  </c:forEach>
</table>
<c:forEach var="p" begin="${search.startPage}" end="${search.endPage}"><a href="appRoleListView.miaps?pageNum=${p}">${p}</a> </c:forEach>
<c:if test="${not empty app}">
<h2><c:out value="${app.appNm}"/> (<c:out value="${app.packageNm}"/>)</h2>
<table border="1">
  <tr><th>Type</th><th>ID</th><th>Name</th><th>With sub groups</th></tr>
  <c:forEach var="r" items="${appRoleListRG}"><tr><td>RG</td><td><c:out value="${r.roleId}"/></td><td><c:out value="${r.roleGrpNm}"/></td><td>${r.includeSubYn}</td></tr></c:forEach>
  <c:forEach var="r" items="${appRoleListUG}"><tr><td>UG</td><td><c:out value="${r.roleId}"/></td><td><c:out value="${r.grpNm}"/></td><td>${r.includeSubYn}</td></tr></c:forEach>
  <c:forEach var="r" items="${appRoleListUN}"><tr><td>UN</td><td><c:out value="${r.userId}"/></td><td><c:out value="${r.userNm}"/></td><td></td></tr></c:forEach>
  <c:forEach var="r" items="${appRoleListUD}"><tr><td>UD</td><td><c:out value="${r.userId}"/></td><td><c:out value="${r.userNm}"/></td><td></td></tr></c:forEach>
</table>
<form method="post" action="appRoleInsert.miaps">
  <input type="hidden" name="packageNm" value="<c:out value="${app.packageNm}"/>">
  <select name="roleTp"><option value="RG">Role group</option><option value="UG">User group</option><option value="UN">User number</option><option value="UD">User id</option></select>
  <input name="roleIdList"> With sub groups <input name="includeSubYn" size="1" value="N"> <button>Add</button>
</form>
<form method="post" action="appRoleDeleteAll.miaps"><input type="hidden" name="packageNm" value="<c:out value="${app.packageNm}"/>"><button>Remove all</button></form>
</c:if>
</body></html>
