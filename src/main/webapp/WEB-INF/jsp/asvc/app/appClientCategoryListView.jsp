<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>Categories</title></head>
<body>
<h1>Categories</h1>
<ul id="categories"><c:forEach var="c" items="${categList}">
  <li><a href="appCategoryMemberListView.miaps?categId=${c.categId}&amp;downUserNo=${search.downUserNo}&amp;userId=<c:out value="${param.userId}"/>&amp;deviceId=<c:out value="${param.deviceId}"/>&amp;platformCd=${search.platformCd}&amp;grpId=<c:out value="${search.grpId}"/>"><c:out value="${c.categNm}"/></a> (${c.memberCnt})</li>
</c:forEach></ul>
</body></html>
