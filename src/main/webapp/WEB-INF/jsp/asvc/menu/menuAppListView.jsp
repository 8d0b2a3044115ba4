<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>App menus</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>App menus</h1>
<form action="${pageContext.request.contextPath}/asvc/menu/menuAppListView.miaps" method="get">App
    <select name="searchPackageNm"><c:forEach var="app" items="${packageNmList}">
        <option value="<c:out value='${app.packageNm}'/>" ${app.packageNm == searchPackageNm ? 'selected' : ''}><c:out value="${app.appNm}"/> (<c:out value="${app.packageNm}"/>)</option>
    </c:forEach></select> <button>Show</button>
</form>
<c:set var="kind" value="App"/>
<%@ include file="menuForms.jspf" %>
</body>
</html>
