<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Install</title></head>
<body>
<a id="install" href="itms-services://?action=download-manifest&amp;url=${encodedURL}">Install</a>
</body></html>
