<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title><c:out value="${category.categNm}"/></title></head>
<body>
<h1><c:out value="${category.categNm}"/></h1>
<ul id="apps"><c:forEach var="a" items="${categMemberList}">
  <li><c:if test="${not empty a.smallIconNm}"><img src="${a.smallIconNm}" width="48" height="48" alt=""></c:if>
      <a href="appClientDetail.miaps?appId=${a.appId}&amp;downUserNo=${search.downUserNo}&amp;userId=<c:out value="${param.userId}"/>&amp;deviceId=<c:out value="${param.deviceId}"/>&amp;platformCd=${search.platformCd}&amp;grpId=<c:out value="${search.grpId}"/>"><c:out value="${a.appNm}"/></a></li>
</c:forEach></ul>
</body></html>
