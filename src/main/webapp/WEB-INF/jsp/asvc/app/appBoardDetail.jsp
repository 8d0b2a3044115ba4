<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- a board post for the app store: subject, dates and the editor's HTML; with isFixedScale images keep their
     ratio within the screen width, and a tapped image opens alone (appBoardDetailImg) under
     the path this page was opened with --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title><c:out value="${boardData.subject}"/></title>
<c:if test="${isFixedScale == 'true'}"><style>#contents img { max-width: 100%; height: auto; }</style></c:if></head>
<body>
<h1><c:out value="${boardData.subject}"/></h1>
<p><c:out value="${boardData.regNm}"/> · ${boardData.startDt} ~ ${boardData.endDt}</p>
<div id="contents">${contents}</div>
<script>
Array.prototype.forEach.call(document.querySelectorAll('#contents img'), function (img) {
    img.onclick = function () {
        location.href = 'appBoardDetailImg.miaps?imgUrl=' + encodeURIComponent(img.src) + '&imgAlt=' + encodeURIComponent(img.alt);
    };
});
</script>
</body></html>
