<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>App center - login</title></head>
<body>
<h1>App center</h1>
<c:if test="${not empty msg}"><p class="error"><c:out value="${msg}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/app/common/commonAppLoginUserWelcome.miaps">
    <input type="hidden" name="platformCd" value="<c:out value='${platformCd}${param.platformCd}'/>">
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
</body>
</html>
