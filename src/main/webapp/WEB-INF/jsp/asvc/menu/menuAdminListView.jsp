<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Menus</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Admin console menus</h1>
<c:set var="kind" value="Admin"/>
<%@ include file="menuForms.jspf" %>
<c:if test="${menu != null}">
<h2>Functions (handler URLs the menu's holders may call)</h2>
<form action="${pageContext.request.contextPath}/asvc/menu/menuAdminUpdateMenuFn.miaps" method="post">
    <input type="hidden" name="menuId" value="${menu.menuId}">
    <c:forEach var="fn" items="${menuFn}"><input name="menuFunctionNm[]" value="<c:out value='${fn.MENU_FUNCTION_NM}'/>" size="60"><br></c:forEach>
    <input name="menuFunctionNm[]" size="60"><br><button>Save functions</button>
</form>
</c:if>
<h2>Grant history of a user</h2>
<form action="${pageContext.request.contextPath}/asvc/menu/menuRoleAdminUserInfo.miaps" method="post">User id <input name="searchUserId"> <button>Find</button></form>
<form action="${pageContext.request.contextPath}/asvc/menu/menuRoleAdminRoleHistoryList.miaps" method="post">User no. <input name="searchUserNo"> <button>History</button></form>
</body>
</html>
