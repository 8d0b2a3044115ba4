<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- result rows of the CSV intake, built by the controller (values escaped there) --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>CSV intake result</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>CSV intake result</h1>
<table border="1">
  <tr><th>Message</th><th>Reserved</th><th>Task ID</th><th>Target type</th><th>Target ID</th><th>Sub-groups</th><th>Result</th><th>Push ID</th><th>Note</th></tr>
  ${result}
</table>
<p><a href="pushDataInsertFileInfView.miaps">Another file</a></p>
</body></html>
