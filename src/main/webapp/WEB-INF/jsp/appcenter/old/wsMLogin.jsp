<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>App center</title></head>
<body>
<h1>App center</h1>
<c:if test="${validUser == 'N'}"><p id="error">The id or password is wrong.</p></c:if>
<form method="post" action="oldMinkLogin_checkM.miaps">
  <input type="hidden" name="platformName" value="<c:out value="${param.platformName}"/>">
  <input type="hidden" name="packageNm" value="<c:out value="${param.packageNm}"/>">
  <input type="hidden" name="projectNm" value="<c:out value="${projectNm}"/>">
  Id <input name="userid"> <input type="hidden" name="kunnr"> Password <input type="password" name="userpassword">
  <button onclick="this.form.kunnr.value = this.form.userid.value">Log in</button>
</form>
</body></html>
