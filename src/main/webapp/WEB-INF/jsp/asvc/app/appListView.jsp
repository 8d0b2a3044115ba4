<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Apps</title></head>
<body>
<h1>Apps</h1>
<form method="get" action="appListView.miaps">
  <select name="searchKey"><option value="appNm">App name</option><option value="packageNm">Package</option></select>
  <input name="searchValue" value="<c:out value="${search.searchValue}"/>"> <button>Search</button>
</form>
<p>${search.count} apps</p>
<table border="1">
  <tr><th>ID</th><th>Name</th><th>Package</th><th>Platform</th><th>Public</th><th>Version</th><th>Downloads</th><th>Registered</th></tr>
  <c:forEach var="a" items="${appList}">
  <tr><td>${a.appId}</td><td><a href="appListView.miaps?appId=${a.appId}"><c:out value="${a.appNm}"/></a></td>
      <td><c:out value="${a.packageNm}"/></td><td>${a.platformCd}</td><td>${a.publicYn}</td>
      <td><c:out value="${a.versionNm}"/></td><td>${a.downloadCnt}</td><td>${a.regDt}</td></tr>
  </c:forEach>
</table>
<c:forEach var="p" begin="${search.startPage}" end="${search.endPage}">
  <a href="appListView.miaps?pageNum=${p}&amp;searchKey=<c:out value="${search.searchKey}"/>&amp;searchValue=<c:out value="${search.searchValue}"/>">${p}</a>
</c:forEach>

<h2>New app</h2>
<form method="post" action="appInsert.miaps" enctype="multipart/form-data">
  Name <input name="appNm"> Package <input name="packageNm">
  Platform <select name="platformCd"><option value="2000012">Android phone</option><option value="2000022">Android tablet</option>
    <option value="2000013">iPhone</option><option value="2000023">iPad</option></select>
  Public <select name="publicYn"><option>Y</option><option>N</option></select><br>
  Bundle id / Android package <input name="androidPackage"> Activity <input name="androidActivity"> Scheme <input name="appScheme"><br>
  Description <textarea name="appDesc"></textarea><br>
  Small icon <input type="file" name="smallIconFile"> Big icon <input type="file" name="bigIconFile">
  <button>Register</button>
</form>

<c:if test="${not empty app}">
<h2>Selected app</h2>
<pre id="app"><c:out value="${app}"/></pre>
<p>Versions: <a href="appVersionListView.miaps?appId=${param.appId}">list</a> ·
   Roles: <a href="appRoleListView.miaps?appId=${param.appId}">app roles</a></p>
<form name="update" method="post" action="appUpdate.miaps" enctype="multipart/form-data">
  <input type="hidden" name="appId" value="<c:out value="${param.appId}"/>">
  <input type="hidden" name="prePackageNm">
  Name <input name="appNm"> Package <input name="packageNm"> Platform <input name="platformCd"> Public <input name="publicYn" size="1"><br>
  Bundle id / Android package <input name="androidPackage"> Activity <input name="androidActivity"> Scheme <input name="appScheme">
  Supplier <input name="supplierNm"> E-mail <input name="emailAddr"> Phone <input name="phoneNo"><br>
  URL <input name="appUrl"> External id <input name="extAppId"> Launcher <input name="launcherYn" size="1"> Update <input name="updateYn" size="1">
  <input type="hidden" name="regSt"><br>
  Description <textarea name="appDesc"></textarea><br>
  Small icon <input type="file" name="smallIconFile"> Big icon <input type="file" name="bigIconFile"> <button>Save</button>
</form>
<form method="post" action="appVersionInsert.miaps" enctype="multipart/form-data">
  <input type="hidden" name="appId" value="<c:out value="${param.appId}"/>">
  Version <input name="versionNm"> Store version <input name="storeVersionNm"> Force update <input name="forceUpdateYn" size="1" value="N">
  Push <input name="pushYn" size="1" value="N"><br>
  App file (apk/ipa) <input type="file" name="appFileAttach"> Manifest (plist) <input type="file" name="manifestFileAttach">
  <button>Add version</button>
</form>
<script>
  // fills the update form with the selected app
  var app = JSON.parse(document.getElementById('app').textContent), form = document.forms.update;
  for (var k in app) if (form.elements[k] && form.elements[k].type != 'file' && app[k] != null) form.elements[k].value = app[k];
  form.elements.prePackageNm.value = app.packageNm;
</script>
<form method="post" action="appDelete.miaps"><input type="hidden" name="appIds" value="<c:out value="${param.appId}"/>"><button>Delete app</button></form>
</c:if>
</body></html>
