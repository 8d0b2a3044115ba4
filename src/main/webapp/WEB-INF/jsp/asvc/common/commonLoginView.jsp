<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Admin console - login</title></head>
<body>
<h1>Admin console</h1>
<c:if test="${not empty msg}"><p class="error"><c:out value="${msg}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/asvc/common/commonLoginUserWelcome.miaps">
    <p><label>User id <input type="text" name="userId" value="<c:out value='${user.userId}'/>" required></label></p>
    <p><label>Password <input type="password" name="userPw" required></label></p>
    <c:choose>
        <c:when test="${not empty grpNaviList and errCode == 'ERR_USER_DUPLICATION'}">
            <p><label>Group <select name="userGroup.grpId">
                <c:forEach var="grp" items="${grpNaviList}">
                    <option value="<c:out value='${grp.grpId}'/>"><c:out value="${grp.grpNavigation}"/></option>
                </c:forEach>
            </select></label></p>
        </c:when>
        <c:when test="${not empty userGroupTopList}">
            <p><label>Group <select name="userGroup.grpId">
                <option value="">(any)</option>
                <c:forEach var="grp" items="${userGroupTopList}">
                    <option value="<c:out value='${grp.grpId}'/>"><c:out value="${grp.grpNm}"/></option>
                </c:forEach>
            </select></label></p>
        </c:when>
    </c:choose>
    <p><button type="submit">Log in</button></p>
</form>

<h2>Forgotten password</h2>
<form id="question" onsubmit="return askQuestion()">
    <p><label>User id <input type="text" name="userId" required></label> <button type="submit">Show my question</button></p>
</form>
<form id="answer" onsubmit="return answerQuestion()" style="display:none">
    <input type="hidden" name="userNo">
    <p id="passQuest"></p>
    <p><label>Answer <input type="text" name="passAnsw" required></label>
       <button type="submit">Reset my password to my user id</button></p>
</form>
<p id="recoveryMsg"></p>
<p><small><c:out value="${copyright}"/></small></p>
<script>
function post(url, form, done) {
    fetch('${pageContext.request.contextPath}' + url, {method: 'POST', body: new URLSearchParams(new FormData(form))})
        .then(function (r) { return r.json(); }).then(done);
    return false;
}
function askQuestion() {
    return post('/asvc/common/commonLoginUserSearchUserPw.miaps', document.getElementById('question'), function (data) {
        document.getElementById('recoveryMsg').textContent = data.msg || '';
        if (data.loginUser && data.loginUser.userNo != null) {
            var answer = document.getElementById('answer');
            answer.userNo.value = data.loginUser.userNo;
            document.getElementById('passQuest').textContent = data.loginUser.passQuest || '';
            answer.style.display = '';
        }
    });
}
function answerQuestion() {
    return post('/asvc/common/commonLoginUserSearchUserPwUpdate.miaps', document.getElementById('answer'), function (data) {
        document.getElementById('recoveryMsg').textContent = data.msg || '';
    });
}
</script>
</body>
</html>
