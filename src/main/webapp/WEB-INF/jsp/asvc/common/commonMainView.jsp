<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Admin console</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Dashboard</h1>

<h2>Latest apps</h2>
<table border="1">
    <tr><th>App</th><th>Package</th><th>Platform</th><th>Downloads</th><th>Registered</th></tr>
    <c:forEach var="app" items="${appList}">
        <tr><td><c:out value="${app.appNm}"/></td><td><c:out value="${app.packageNm}"/></td><td><c:out value="${app.platformCd}"/></td>
            <td><c:out value="${app.downloadCnt}"/></td><td><c:out value="${app.regDt}"/></td></tr>
    </c:forEach>
</table>

<h2>Downloads per app</h2>
<table border="1">
    <tr><th>App</th><th>Package</th><th>Downloads</th></tr>
    <c:forEach var="app" items="${appDownloadList}">
        <tr><td><c:out value="${app.appNm}"/></td><td><c:out value="${app.packageNm}"/></td><td><c:out value="${app.downloadCnt}"/></td></tr>
    </c:forEach>
</table>

<h2>Devices in touch, last five days</h2>
<table border="1">
    <tr><th>Day</th><th>App</th><th>Devices</th></tr>
    <c:forEach var="row" items="${userDeviceRecentList}">
        <tr><td><c:out value="${row.RECENT_DT}"/></td><td><c:out value="${row.PACKAGE_NM}"/></td><td><c:out value="${row.ACCENT_CNT}"/></td></tr>
    </c:forEach>
</table>
</body>
</html>
