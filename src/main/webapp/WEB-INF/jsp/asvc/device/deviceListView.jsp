<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- devices with their users: search, list, CSV export; a device's detail, push tasks and log load as JSON --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Devices</title></head>
<body>
<h1>Devices</h1>
<form method="get" action="deviceListView.miaps">
  <select name="searchKey"><option value="userNm">User name</option><option value="userId">User ID</option><option value="deviceId">Device ID</option></select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}">
  <input type="hidden" name="type" value="GET"> Group ID <input name="searchUserGroupId" size="8" placeholder="own group" value="${fn:escapeXml(param.searchUserGroupId)}">
  (${fn:escapeXml(search.searchUserGroup.grpNavigation)}) <label><input type="checkbox" name="searchUserGroupSubAllYn" value="Y" ${search.searchUserGroupSubAllYn == 'Y' ? 'checked' : ''}> with sub-groups</label> OS <input name="searchOsTp" size="8" value="${fn:escapeXml(search.searchOsTp)}">
  <button>Search</button> <button formaction="deviceListViewDownload.miaps">CSV</button>
</form>
<form method="post" action="deviceDelete.miaps">
<table border="1">
  <tr><th></th><th>Device ID</th><th>Model</th><th>OS</th><th>Version</th><th>Phone</th><th>User</th><th>Group</th><th>Active</th><th>Last access</th><th>Registered</th></tr>
  <c:forEach var="d" items="${deviceList}">
  <tr><td><input type="checkbox" name="deviceIds" value="${fn:escapeXml(d.deviceId)}"></td>
      <td><a href="deviceListView.miaps?deviceId=${fn:escapeXml(d.deviceId)}">${fn:escapeXml(d.deviceId)}</a></td><td>${fn:escapeXml(d.modelNo)}</td>
      <td>${fn:escapeXml(d.osTp)}</td><td>${fn:escapeXml(d.osVersion)}</td><td>${fn:escapeXml(d.phoneNo)}</td>
      <td>${fn:escapeXml(d.userNm)} (${fn:escapeXml(d.userId)})</td><td>${fn:escapeXml(d.userGrpNm)}</td><td>${d.activeSt}</td><td>${d.lastAccessDt}</td><td>${d.regDt}</td></tr>
  </c:forEach>
  <c:if test="${empty deviceList}"><tr><td colspan="11">No devices.</td></tr></c:if>
</table>
<button>Delete</button>
</form>
<p>Total ${search.count}.
<c:forEach var="n" begin="${search.startPage}" end="${search.endPage}"><a href="deviceListView.miaps?pageNum=${n}&amp;searchKey=${fn:escapeXml(search.searchKey)}&amp;searchValue=${fn:escapeXml(search.searchValue)}">${n}</a> </c:forEach></p>
<c:if test="${not empty device}">
<h2>Device</h2>
<pre id="device"><c:out value="${device}"/></pre>
<form method="post" action="deviceUpdate.miaps">
  Device ID <input name="deviceId" value="${fn:escapeXml(param.deviceId)}" readonly> Model <input name="modelNo"> Phone <input name="phoneNo">
  Active <select name="activeSt"><option value="Y">Y</option><option value="N">N</option><option value="D">D</option></select> <button>Update</button>
</form>
<p><a href="deviceLogList.miaps?deviceId=${fn:escapeXml(param.deviceId)}">Log</a> |
   <a href="devicePushSettingListView.miaps?deviceId=${fn:escapeXml(param.deviceId)}">Push settings</a> |
   <a href="deviceSelectPushTaskList.miaps?deviceId=${fn:escapeXml(param.deviceId)}">Push tasks</a></p>
</c:if>
</body></html>
