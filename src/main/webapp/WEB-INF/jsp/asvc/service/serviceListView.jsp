<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- the services of this server, as web.xml maps them --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Services</title></head>
<body>
<h1>Services</h1>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<table border="1">
  <tr><th>Path</th><th>Service</th></tr>
  <tr><td>${ctx}/minkSvc</td><td>Gateway (MinkService): the mobile clients' requests</td></tr>
  <tr><td>${ctx}/distributor, ${ctx}/webdistributor</td><td>App and web-app distribution (DistributionService)</td></tr>
  <tr><td>${ctx}/player/*, ${ctx}/webapp/*</td><td>Distributed app and web-app files</td></tr>
  <tr><td>${ctx}/appdown</td><td>App file download (FileDirectDownload)</td></tr>
  <tr><td>${ctx}/ewsContent</td><td>Exchange mail contents (EwsContentServlet)</td></tr>
  <tr><td>${ctx}/rest/*</td><td>REST services (RESTfullService)</td></tr>
  <tr><td>${ctx}/dwr/*</td><td>DWR</td></tr>
  <tr><td>${ctx}/asvc/*.miaps</td><td>Admin console</td></tr>
</table>
</body></html>
