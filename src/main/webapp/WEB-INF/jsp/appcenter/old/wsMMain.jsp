<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>App center</title></head>
<body>
<h1>App center</h1>
<p><c:out value="${login_userid}"/></p>
<ul id="apps"><c:forEach var="a" items="${appInfoList}">
  <li><c:if test="${not empty a.smallIconNm}"><img src="../../app/appImage.miaps?appId=${a.appId}&amp;filenm=smallIcon" width="48" height="48" alt=""></c:if>
      <c:out value="${a.appNm}"/> <c:out value="${a.versionNm}"/>
      <a href="../../app/appFileDown.miaps?appId=${a.appId}&amp;versionNo=${a.versionNo}&amp;userId=<c:out value="${login_userid}"/>&amp;platformCd=${a.platformCd}&amp;filegubun=appFile">Download</a></li>
</c:forEach></ul>
</body></html>
