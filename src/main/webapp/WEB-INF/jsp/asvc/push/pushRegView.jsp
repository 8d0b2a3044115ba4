<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- push message registration: message, tasks and targets at once (pushInsertAtOnce), with an optional image --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>New push message</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>New push message <small>(${fn:escapeXml(pushType)})</small></h1>
<form method="post" action="pushInsertAtOnce.miaps" enctype="multipart/form-data" onsubmit="sendFilledRows(this)">
  <p>Message<br><textarea name="pushMsg" rows="4" cols="60"></textarea></p>
  <p>Type <select name="msgTp"><option>Text</option><option>Image</option></select>
     Badge <input name="badgeCnt" size="4" value="-1"></p>
  <p>Image <input type="file" name="imgFile"> <label><input type="radio" name="imgUrlYn" value="Y" checked> show</label>
     <label><input type="radio" name="imgUrlYn" value="N"> link only</label></p>
  <p>Reserved (yyyyMMddHHmmss, blank = now) <input name="reservedDt"></p>
  <p>Task IDs (one per field) <input name="taskIds"> <input name="taskIds"> <a href="pushTaskListView.miaps?isPopup=Y" target="_blank">tasks</a></p>
  <p>Targets: type (UG group, UN user number, UD user id, DD device id), id, and "with sub-groups" for groups</p>
  <c:forEach begin="1" end="3">
  <p><select name="targetTps"><option>UG</option><option>UN</option><option>UD</option><option>DD</option></select>
     <input name="targetIds"> sub-groups of this id <input name="includeSubYns" size="10"></p>
  </c:forEach>
  <input type="hidden" name="regNo" value="${sessionScope.loginUser.userNo}">
  <button>Register</button>
</form>
<script>
/* only the task fields and the target rows that were filled in are sent */
function sendFilledRows(form) {
    var tasks = form.elements.taskIds, ids = form.elements.targetIds, i;
    for (i = 0; i < tasks.length; i++) tasks[i].disabled = !tasks[i].value;
    for (i = 0; i < ids.length; i++) {
        ids[i].disabled = form.elements.targetTps[i].disabled = form.elements.includeSubYns[i].disabled = !ids[i].value;
    }
}
</script>
</body></html>
