<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- settings: codes, the temporary download folder (settingTempDownloadFilesInfo / settingDeleteTempDownloadFiles), the push licence type --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Settings</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Settings</h1>
<ul>
  <li><a href="settingCodeGroupListView.miaps">Code groups</a></li>
  <li><a href="settingCodeDetailListView.miaps">Code details</a></li>
  <li><a href="settingTempDownloadFilesInfo.miaps">Temporary download files</a>
      <form method="post" action="settingDeleteTempDownloadFiles.miaps" style="display:inline"><button>Delete them</button></form></li>
  <li><a href="settingPushLicense.miaps">Push licence type</a></li>
</ul>
</body></html>
