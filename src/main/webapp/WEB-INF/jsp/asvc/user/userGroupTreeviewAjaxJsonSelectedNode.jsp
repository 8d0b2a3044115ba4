<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="userGroupTreeJson.jspf" %>
<%= userGroupTreeJson((List<UserGroup>) request.getAttribute("userGroupList"), true) %>
