<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>App store</title></head>
<body>
<h1>App store</h1>
<p><a href="appClientListView.miaps?gubun=new&amp;downUserNo=${search.downUserNo}&amp;userId=<c:out value="${param.userId}"/>&amp;deviceId=<c:out value="${param.deviceId}"/>&amp;platformCd=${search.platformCd}&amp;grpId=<c:out value="${param.grpId}"/>">New</a> ·
   <a href="appCategoryListView.miaps?downUserNo=${search.downUserNo}&amp;userId=<c:out value="${param.userId}"/>&amp;deviceId=<c:out value="${param.deviceId}"/>&amp;platformCd=${search.platformCd}&amp;grpId=<c:out value="${param.grpId}"/>">Categories</a></p>
<form method="get" action="appClientListSearchView.miaps">
  <input type="hidden" name="downUserNo" value="${search.downUserNo}"><input type="hidden" name="userId" value="<c:out value="${param.userId}"/>"><input type="hidden" name="deviceId" value="<c:out value="${param.deviceId}"/>"><input type="hidden" name="platformCd" value="${search.platformCd}">
  <input type="hidden" name="grpId" value="<c:out value="${param.grpId}"/>"><input type="hidden" name="searchKey" value="appNm">
  <input name="searchValue" value="<c:out value="${param.searchValue}"/>"> <button>Search</button>
</form>
<%@ include file="appClientList.jspf" %>
</body></html>
