<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- a device's log, read from deviceLogList.miaps (JSON); only this machine may open it --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Device log</title></head>
<body>
<h1>Device log</h1>
<form method="get" action="../device/deviceLogList.miaps">
  Device ID <input name="deviceId"> Page <input name="pageNum" size="3" value="1"> Rows <input name="searchPageSize" size="3" value="10"> <button>Show</button>
</form>
</body></html>
