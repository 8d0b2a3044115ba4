<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="../common/treeJson.jspf" %>
<%= treeJson((List<?>) request.getAttribute("roleGroupList"), "roleGrpId", "roleGrpNm", "upRoleGrpId", true) %>
