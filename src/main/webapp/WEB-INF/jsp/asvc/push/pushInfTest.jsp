<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- try-out forms of the interface intakes: pushDataInsertInf (one message) and pushQuickInsert --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Push interface</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>pushDataInsertInf</h1>
<form method="post" action="pushDataInsertInf.miaps">
  Message <input name="pushMsg"> Reserved <input name="reservedDt"> Task ID <input name="taskId" size="4">
  Target <select name="targetTp"><option>UG</option><option>UN</option><option>UD</option><option>DD</option></select>
  <input name="targetId"> Sub-groups <select name="includeSubYn"><option>N</option><option>Y</option></select>
  Badge <input name="badgeCnt" size="3"> <button>Send</button>
</form>
<h1>pushQuickInsert</h1>
<form method="post" action="pushQuickInsert.miaps">
  push-msg <input name="push-msg"> msg-tp <input name="msg-tp" value="Text"> img-url <input name="img-url"> reserved-dt <input name="reserved-dt">
  push-task (1,2) <input name="push-task"> push-target (tp|id|sub,...) <input name="push-target"> badge-cnt <input name="badge-cnt" size="3">
  <button>Send</button>
</form>
<p><a href="pushDataInsertFileInfView.miaps">CSV file</a> | <a href="pushBulkuploadView.miaps">JSON / XML upload</a></p>
</body></html>
