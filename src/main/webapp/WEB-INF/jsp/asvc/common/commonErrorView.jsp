<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Error</title></head>
<body>
<h1>The request could not be completed</h1>
<p><c:out value="${exceptionMessage}"/></p>
<c:if test="${not empty exception}"><p><small><c:out value="${exception['class'].name}"/></small></p></c:if>
<p><a href="${pageContext.request.contextPath}/asvc/common/commonMainView.miaps">Home</a></p>
</body>
</html>
