<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- mail servers (one default): list, and forms for a server and for a user's mail account --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Mail servers</title></head>
<body>
<h1>Mail servers</h1>
<form method="get" action="mailserverListView.miaps">
  <select name="searchKey"><option value="mailserverId">ID</option><option value="description">Description</option></select>
  <input name="searchValue" value="${fn:escapeXml(search.searchValue)}"> <button>Search</button>
</form>
<form method="post" action="mailserverDelete.miaps">
<table border="1">
  <tr><th></th><th>ID</th><th>Default</th><th>Type</th><th>Description</th><th>Incoming</th><th>Outgoing</th></tr>
  <c:forEach var="s" items="${mailserverList}">
  <tr><td><input type="checkbox" name="mailserverIds" value="${fn:escapeXml(s.mailserverId)}"></td>
      <td><a href="mailserverListView.miaps?mailserverId=${fn:escapeXml(s.mailserverId)}">${fn:escapeXml(s.mailserverId)}</a></td><td>${s.defaultMail}</td>
      <td>${fn:escapeXml(s.serverType)}</td><td>${fn:escapeXml(s.description)}</td>
      <td>${fn:escapeXml(s.protocol)} ${fn:escapeXml(s.inServer)}:${s.inPort} (SSL ${s.sslin})</td><td>${fn:escapeXml(s.outServer)}:${s.outPort} (SSL ${s.sslout})</td></tr>
  </c:forEach>
  <c:if test="${empty mailserverList}"><tr><td colspan="7">No mail servers.</td></tr></c:if>
</table>
<button>Delete</button>
</form>
<p>Total ${search.count}.
<c:forEach var="n" begin="${search.startPage}" end="${search.endPage}"><a href="mailserverListView.miaps?pageNum=${n}">${n}</a> </c:forEach></p>
<c:if test="${not empty mailserver}"><pre><c:out value="${mailserver}"/></pre></c:if>
<h2>Server</h2>
<form method="post" action="mailserverInsert.miaps">
  ID <input name="mailserverId"> (old ID on update <input name="preMailserverId">) Default <select name="defaultMail"><option>N</option><option>Y</option></select>
  Type <select name="serverType"><option>IMAP</option><option>POP3</option><option>EWS</option></select> Description <input name="description"><br>
  Incoming <input name="protocol" size="5" value="imap"> <input name="inServer"> : <input name="inPort" size="5"> SSL <select name="sslin"><option>Y</option><option>N</option></select>
  Outgoing <input name="outServer"> : <input name="outPort" size="5"> auth <select name="outAuth"><option>Y</option><option>N</option></select> SSL <select name="sslout"><option>Y</option><option>N</option></select><br>
  Folders: inbox <input name="inboxName" value="INBOX"> <input name="inboxActive" size="1" value="Y"> outbox <input name="outboxName"> <input name="outboxActive" size="1">
  sent <input name="sentName"> <input name="sentActive" size="1"> drafts <input name="draftsName"> <input name="draftsActive" size="1"> trash <input name="trashName"> <input name="trashActive" size="1"><br>
  <button>Insert</button> <button formaction="mailserverUpdate.miaps">Update</button> <button formaction="mailserverIdValidate.miaps">Is the ID taken?</button>
</form>
<h2>Mail account of a user</h2>
<form method="post" action="mailAccountInsert.miaps">
  Account ID (update/delete) <input name="accountId" size="6"> User no. <input name="userNo" size="6"> Server <input name="mailserverId">
  Default <select name="defaultMail"><option>Y</option><option>N</option></select> Push <select name="push"><option>N</option><option>Y</option></select><br>
  Address <input name="msAddress"> Login <input name="msLogin"> Password <input type="password" name="msPassword">
  Outgoing login <input name="outLogin"> password <input type="password" name="outPassword"><br>
  <button>Insert</button> <button formaction="mailAccountUpdate.miaps">Update</button> <button formaction="mailAccountDelete.miaps">Delete</button>
</form>
</body></html>
