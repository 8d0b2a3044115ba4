<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Role groups</title></head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Role groups</h1>
<p>Tree (JSON): <a href="${ctx}/asvc/role/roleGroupListTreeview.miaps?root=source">top</a>
 | <a href="${ctx}/asvc/role/roleGroupListTreeviewAllNode.miaps">all</a>
 <c:if test="${roleGroup != null}">| <a href="${ctx}/asvc/role/roleGroupListTreeviewSelectedNode.miaps?root=source&amp;roleGrpId=${roleGroup.roleGrpId}">opened here</a></c:if></p>
<form action="${ctx}/asvc/role/roleGroupNameSearch.miaps" method="post">Find by name: <input name="roleGrpNm"> <button>Search</button></form>

<h2>New role group</h2>
<form action="${ctx}/asvc/role/roleGroupInsert.miaps" method="post">
    Name <input name="roleGrpNm"> Description <input name="roleGrpDesc">
    Parent <input name="upRoleGrpId" value="${roleGroup.roleGrpId}"> <button>Add</button>
</form>

<c:if test="${roleGroup != null}">
<h2><c:out value="${roleGroup.grpNavigation}"/></h2>
<form action="${ctx}/asvc/role/roleGroupUpdate.miaps" method="post">
    <input type="hidden" name="roleGrpId" value="${roleGroup.roleGrpId}">
    Name <input name="roleGrpNm" value="<c:out value='${roleGroup.roleGrpNm}'/>">
    Description <input name="roleGrpDesc" value="<c:out value='${roleGroup.roleGrpDesc}'/>"> <button>Save</button>
</form>
<form action="${ctx}/asvc/role/roleGroupMoveUpdate.miaps" method="post">
    <input type="hidden" name="roleGrpId" value="${roleGroup.roleGrpId}"><input type="hidden" name="upRoleGrpId" value="${roleGroup.upRoleGrpId}">
    <input type="hidden" name="orderSeq" value="${roleGroup.orderSeq}">
    <button name="direction" value="pre">Up</button> <button name="direction" value="next">Down</button>
</form>
<form action="${ctx}/asvc/role/roleGroupUpdateUpGrpId.miaps" method="post">
    <input type="hidden" name="roleGrpId" value="${roleGroup.roleGrpId}"> New parent <input name="upRoleGrpId"> <button>Move</button>
</form>
<form action="${ctx}/asvc/role/roleGroupDelete.miaps" method="post">
    <input type="hidden" name="roleGrpId" value="${roleGroup.roleGrpId}"> <button>Delete with its sub-groups</button>
</form>

<h2>Members</h2>
<table border="1">
    <tr><th>Type</th><th>Id</th><th>Name</th><th>With sub-groups</th><th></th></tr>
    <c:forEach var="list" items="${[roleGroupMemberListUG, roleGroupMemberListUN, roleGroupMemberListUD]}">
    <c:forEach var="m" items="${list}">
        <tr><td>${m.memTp}</td><td><c:out value="${m.memId}"/></td><td><c:out value="${m.grpNm}${m.userNm}"/> <c:out value="${m.userId}"/></td>
            <td><c:if test="${m.memTp == 'UG'}"><form action="${ctx}/asvc/role/roleGroupMemberUGUpdateIncludeSubYn.miaps" method="post">
                <input type="hidden" name="roleGrpId" value="${roleGroup.roleGrpId}"><input type="hidden" name="memId" value="<c:out value='${m.memId}'/>">
                <select name="includeSubYn"><option ${m.includeSubYn == 'Y' ? 'selected' : ''}>Y</option><option ${m.includeSubYn != 'Y' ? 'selected' : ''}>N</option></select> <button>Set</button></form></c:if></td>
            <td><form action="${ctx}/asvc/role/roleGroupMemberDeleteAll.miaps" method="post">
                <input type="hidden" name="roleGrpId" value="${roleGroup.roleGrpId}"><input type="hidden" name="memTp" value="${m.memTp}">
                <input type="hidden" name="memIdList" value="<c:out value='${m.memId}'/>"> <button>Remove</button></form></td></tr>
    </c:forEach>
    </c:forEach>
</table>
<form action="${ctx}/asvc/role/roleGroupMemberInsert.miaps" method="post">
    <input type="hidden" name="roleGrpId" value="${roleGroup.roleGrpId}">
    <select name="memTp"><option value="UG">user group</option><option value="UN">user no.</option><option value="UD">device</option></select>
    Id <input name="memIdList"> <button>Add member</button>
</form>
<p><a href="${ctx}/asvc/role/roleGroupMemberCount.miaps?roleGrpId=${roleGroup.roleGrpId}">Member count</a>
 | <a href="${ctx}/asvc/role/roleGroupContainParentFindChildren.miaps?roleGrpId=${roleGroup.roleGrpId}">Group with its sub-groups</a></p>
</c:if>
</body>
</html>
