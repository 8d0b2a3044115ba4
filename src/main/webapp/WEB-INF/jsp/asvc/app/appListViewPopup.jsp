<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Apps</title></head>
<body>
<form method="post" action="appCategoryMemberInsert.miaps">
  <input type="hidden" name="categId" value="${search.categId}">
  <table border="1">
    <tr><th></th><th>Name</th><th>Package</th><th>Platform</th></tr>
    <c:forEach var="a" items="${appList}">
    <tr><td><input type="checkbox" name="appIds" value="${a.appId}"></td><td><c:out value="${a.appNm}"/></td>
        <td><c:out value="${a.packageNm}"/></td><td>${a.platformCd}</td></tr>
    </c:forEach>
  </table>
  <button>Add to the category</button>
</form>
</body></html>
