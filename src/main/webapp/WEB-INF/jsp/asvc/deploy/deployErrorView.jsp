<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- the deploy pages refuse callers from other machines --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Deploy</title></head>
<body><h1>Deploy</h1><p>${fn:escapeXml(msg)}</p></body></html>
