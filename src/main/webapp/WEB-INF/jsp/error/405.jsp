<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<% response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>405 Not allowed</title></head>
<body>
<h1>Not allowed</h1>
<p>You have no permission for this page or function.</p>
<p><a href="${pageContext.request.contextPath}/asvc/common/commonLoginView.miaps">Login</a></p>
</body>
</html>
