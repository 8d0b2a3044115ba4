<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title><c:out value="${app.appNm}"/></title></head>
<body>
<h1><c:if test="${not empty app.bigIconNm}"><img src="${app.bigIconNm}" width="96" height="96" alt=""></c:if> <c:out value="${app.appNm}"/></h1>
<p><c:out value="${app.supplierNm}"/> · <c:out value="${app.versionNm}"/> · ${app.updDt}</p>
<p><c:out value="${app.appDesc}"/></p>
<c:choose>
  <c:when test="${app.platformCd == '2000013' || app.platformCd == '2000023'}">
    <a id="install" href="appFileDownUrlReq.miaps?appId=${app.appId}&amp;versionNo=${app.versionNo}&amp;downUserNo=${search.downUserNo}&amp;userId=<c:out value="${param.userId}"/>&amp;deviceId=<c:out value="${param.deviceId}"/>">Install</a>
  </c:when>
  <c:otherwise>
    <a id="install" href="appFileDown.miaps?appId=${app.appId}&amp;versionNo=${app.versionNo}&amp;downUserNo=${search.downUserNo}&amp;userId=<c:out value="${param.userId}"/>&amp;deviceId=<c:out value="${param.deviceId}"/>&amp;platformCd=${app.platformCd}&amp;filegubun=appFile">Install</a>
  </c:otherwise>
</c:choose>
<c:if test="${not empty subApp}">
<h2>Included apps</h2>
<ul><c:forEach var="s" items="${subApp}"><li><c:out value="${s.appNm}"/> <c:out value="${s.versionNm}"/></li></c:forEach></ul>
</c:if>
<h2>Reviews</h2>
<ul id="evaluations"><c:forEach var="e" items="${app.evalList}">
  <li>${e.evalPoint} · <c:out value="${e.userNm}"/> · ${e.evalDt}<br>${e.evalDesc}</li>
</c:forEach></ul>
<form method="post" action="appEvaluationInsert.miaps">
  <input type="hidden" name="appId" value="${app.appId}"><input type="hidden" name="versionNo" value="${app.versionNo}">
  <input type="hidden" name="userNo" value="${search.downUserNo}">
  <select name="evalPoint"><option>5</option><option>4</option><option>3</option><option>2</option><option>1</option></select>
  <input name="evalDesc"> <button>Review</button>
</form>
</body></html>
