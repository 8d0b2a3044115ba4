<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- deploy of a web app to a distributor (…/webdistributor): this server's files compared with the remote ones;
     the chosen files go up (or come down); saved targets from deployList.miaps. Only this machine may use it. --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Deploy</title></head>
<body>
<h1>Deploy</h1>
<form method="post" action="fileDiffView.miaps">
  Distributor URL <input name="url" size="50" value="${fn:escapeXml(deploy.url)}"> 2nd <input name="url2" size="50" value="${fn:escapeXml(deploy.url2)}">
  Servers <select name="serverCnt"><option>1</option><option ${deploy.serverCnt == '2' ? 'selected' : ''}>2</option></select><br>
  Project <input name="projectPath" value="${fn:escapeXml(deploy.projectPath)}"> Local folder <input name="localPath" size="50" value="${fn:escapeXml(deploy.localPath)}">
  ID <input name="accessId" value="${fn:escapeXml(deploy.accessId)}"> Password <input type="password" name="accessPw" value="${fn:escapeXml(deploy.accessPw)}">
  Uploaded by <input name="uploadUser" value="${fn:escapeXml(deploy.uploadUser)}"><br>
  <button>Compare</button> <button formaction="accessConfirmView.miaps">Check access</button>
  <button formaction="manualResourceUpdateView.miaps">Rebuild resource.inf</button> <button formaction="resourceDownloadZip.miaps">Fetch miapsresource.zip</button>
  <a href="deployList.miaps">Saved targets</a>
  <c:if test="${not empty diffList}">
  <table border="1">
    <tr><th></th><th>Folder</th><th>File</th><th>Local</th><th>Size</th><th>Remote</th><th>Uploaded</th><th>By</th></tr>
    <c:forEach var="f" items="${diffList}">
    <tr><td><input type="checkbox" name="chkFiles" value="${fn:escapeXml(f.DIRNM)}^${fn:escapeXml(f.FILENM)}^${f.COMPDATA_LOCAL}"></td>
        <td>${fn:escapeXml(f.DIRNM)}</td><td>${fn:escapeXml(f.FILENM)}</td><td>${f.LOCALDT}</td><td>${f.SIZE}</td><td>${f.REMOTEDT}</td>
        <td>${f.UPLOADED_DT}</td><td>${fn:escapeXml(f.UPLOADED_USER)}</td></tr>
    </c:forEach>
  </table>
  <button formaction="fileUploadView.miaps">Upload the checked files</button>
  </c:if>
</form>
<h2>Saved target</h2>
<form method="post" action="insDeployConfig.miaps">
  ID (update/delete) <input name="setting-deployid" size="6"> Name <input name="setting-name"> ID <input name="setting-accessid"> Password <input type="password" name="setting-accesspw">
  Servers <input name="setting-server-cnt" size="2" value="1"> URL <input name="setting-address"> 2nd URL <input name="setting-address2">
  Project <input name="setting-projectpath"> Local folder <input name="setting-localpath"> User <input name="setting-username">
  <button>Save</button> <button formaction="updDeployConfig.miaps">Update</button>
  <button formaction="delDeployConfig.miaps" name="config-info-deployid" value="" onclick="this.value=this.form['setting-deployid'].value">Delete</button>
</form>
</body></html>
