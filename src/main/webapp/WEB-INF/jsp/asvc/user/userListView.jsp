<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Users</title>
<style>
    .col { float: left; margin-right: 2em; } .selected { font-weight: bold; } form { margin: .4em 0; }
    #tree li span { cursor: pointer; } #result { clear: both; background: #eee; white-space: pre-wrap; }
</style>
</head>
<body>
<%@ include file="../common/menu.jspf" %>
<h1>Users</h1>

<div class="col">
    <h2>User groups</h2>
    <ul id="tree"></ul>
    <p>Selected group: <b id="grpNavigation">(unclassified)</b> <code id="grpIdShown"></code></p>
    <form class="json" action="userGroupInsert.miaps" data-group="upGrpId">
        <input name="grpNm" placeholder="new group name" required> <button>Add under selected (root if none)</button></form>
    <form class="json" action="userGroupUpdate.miaps" data-group="grpId">
        <input name="grpNm" placeholder="new name" required> <button>Rename selected</button></form>
    <form class="json" action="userGroupUpdateUpGrpId.miaps" data-group="grpId">
        <input name="upGrpId" placeholder="new parent group id (0 = root)" required> <button>Move selected</button></form>
    <form class="json" action="userGroupMoveUpdate.miaps" data-group="grpId" data-order="yes">
        <select name="direction"><option value="pre">up</option><option value="next">down</option></select> <button>Reorder selected</button></form>
    <form class="json" action="userGroupDelete.miaps" data-group="grpId"><button>Delete selected (with sub-groups)</button></form>
    <form class="json" action="userGroupListSearchName.miaps"><input name="grpNm" placeholder="group name"> <button>Find groups</button></form>
</div>

<div class="col">
    <h2>User list</h2>
    <form id="search">
        <input type="hidden" name="searchUserGroupId" value="unclassified">
        <label><input type="checkbox" name="searchUserGroupSubAllYn" value="Y"> with sub-groups</label>
        <select name="searchKey"><option value="userId">id</option><option value="userNm">name</option>
            <option value="emailAddr">e-mail</option><option value="phoneNo">phone</option></select>
        <input name="searchValue">
        <select name="searchAdminType"><option value="">all rights</option><option value="superadmin">super admins</option>
            <option value="groupadmin">group admins</option><option value="regularuser">users</option></select>
        <select name="searchLicenseAssing"><option value="">any licence</option><option value="Y">with licence</option><option value="N">without</option></select>
        <input type="hidden" name="pageNum" value="1"> <input type="hidden" name="searchPageSize" value="20">
        <button>Search</button>
    </form>
    <table border="1">
        <thead><tr><th></th><th>No.</th><th>Id</th><th>Name</th><th>Group</th><th>Rights</th><th>Licence</th><th>Deleted</th></tr></thead>
        <tbody id="users"></tbody>
    </table>

    <h2>User</h2>
    <form class="json" id="user" action="userInsert.miaps">
        <input type="hidden" name="userNo">
        <input type="hidden" name="userGroupMember.preGrpId">
        <p><input name="userId" placeholder="user id" required> <input name="userPw" type="password" placeholder="password (new user)">
           <input name="userNm" placeholder="name"></p>
        <p><input name="emailAddr" placeholder="e-mail"> <input name="phoneNo1" placeholder="phone 1"> <input name="phoneNo2" placeholder="phone 2"></p>
        <p><select name="adminYn"><option value="">user</option><option value="N">group administrator</option><option value="Y">super administrator</option></select>
           group id <input name="userGroupMember.grpId" placeholder="(unclassified)"></p>
        <p><input name="passQuest" placeholder="recovery question"> <input name="passAnsw" placeholder="answer"></p>
        <button>Add new user</button>
        <button formaction="userUpdate.miaps">Save user</button>
    </form>
    <form class="json" action="userDelete.miaps" data-users="userNoList"><button>Delete checked users</button></form>
    <form class="json" action="userUpdateUserPwInit.miaps" data-user="yes"><button>Reset password of the user above to the user id</button></form>
    <form class="json" action="userUpdateUserPw.miaps" data-user="yes">
        <input name="preUserPw" type="password" placeholder="current password"> <input name="userPw" type="password" placeholder="new password">
        <button>Change my password (the user above must be me)</button></form>
    <form class="json" action="userUserGroupsDetail.miaps" data-user="yes"><button>Groups of the user above</button></form>

    <h2>Group membership</h2>
    <form class="json" action="userGroupMemberInsert.miaps" data-users="userNoList" data-group="grpId">
        from group id <input name="preGrpId" placeholder="(unclassified: add)"> <button>Put checked users into the selected group</button></form>
    <form class="json" action="userGroupMemberDelete.miaps" data-group="grpId" data-user="yes"><button>Take the user above out of the selected group</button></form>
    <form class="json" action="userGroupMemberAdminYnUpdate.miaps" data-users="userNoList" data-group="grpId">
        <select name="adminYn"><option value="Y">group administrator</option><option value="N">member</option></select>
        <button>Set the checked users' rights in the selected group</button></form>
    <form class="json" action="userGroupMemberByGrpId.miaps" data-group="grpId"><button>Members of the selected group</button></form>
    <form class="json" action="../common/commonSelectGroupUserNoList.miaps" data-group="userGroup.grpId"><button>User numbers of the selected group</button></form>

    <h2>Delegation</h2>
    <form class="json" action="userRoleDelegateInsert.miaps">
        <input name="userNo" placeholder="delegator no." required> <input name="delegUserNo" placeholder="delegate no." required>
        <input name="startDt" placeholder="from yyyyMMdd" required> <input name="endDt" placeholder="to yyyyMMdd" required>
        <input type="hidden" name="delegYn" value="N"> <button>Delegate</button></form>
    <form class="json" action="userRoleDelegateUpdate.miaps">
        <input name="delegId" placeholder="delegation id" required> <input type="hidden" name="delegYn" value="Y"> <button>Cancel delegation</button></form>

    <h2>Licences</h2>
    <form class="json" action="userLicenseCount.miaps"><button>Counts</button></form>
    <form class="json" action="userLicenseInsert.miaps"><button>Generate keys up to the licence limit</button></form>
    <form class="json" action="userLicenseUpdate.miaps" data-users="userNoList"><button>Assign a key to each checked user</button></form>
    <form class="json" action="userLicenseDelete.miaps" data-users="userNoList"><button>Take the checked users' keys back</button></form>
    <form class="json" action="userLicenseDevice.miaps" data-user="yes"><button>Keys of the devices of the user above</button></form>

    <h2>Devices</h2>
    <form class="json" action="userDeviceList.miaps" data-user="yes"><button>Devices of the user above</button></form>
    <form class="json" action="userDeviceActiveStUpdate.miaps" data-user="yes">
        <input name="deviceId" placeholder="device id" required>
        <select name="activeSt"><option value="Y">active</option><option value="N">inactive</option></select> <button>Set</button></form>

    <c:if test="${not empty mailserverList}">
        <h2>Mail servers</h2>
        <ul><c:forEach var="ms" items="${mailserverList}"><li><c:out value="${ms.mailserverId}"/> <c:out value="${ms.description}"/></li></c:forEach></ul>
    </c:if>
</div>

<pre id="result"></pre>
<script>
var selectedGroup = null, selectedOrder = null, selectedUp = null;

/* posts to a handler; a form's answer is shown in the result box */
function post(url, params, done, show) {
    return fetch(url, {method: 'POST', body: params}).then(function (r) { return r.text(); }).then(function (text) {
        var data; try { data = JSON.parse(text); } catch (e) { data = text; }
        if (show) document.getElementById('result').textContent = typeof data === 'string' ? data : JSON.stringify(data, null, 2);
        if (done) done(data);
    });
}

function checkedUsers() {
    return Array.prototype.map.call(document.querySelectorAll('#users input:checked'), function (c) { return c.value; });
}

function loadTree(root, ul) {
    post('userGroupListTreeview.miaps', new URLSearchParams({root: root}), function (nodes) {
        ul.innerHTML = '';
        nodes.forEach(function (n) {
            var li = document.createElement('li'), span = document.createElement('span'), sub = document.createElement('ul');
            span.textContent = (n.hasChildren ? '+ ' : '- ') + n.text;
            span.onclick = function () {
                selectedGroup = n.id; selectedUp = n.upGrpId;
                document.getElementById('grpNavigation').textContent = n.grpNavigation || ('root > ' + n.text);
                document.getElementById('grpIdShown').textContent = n.id;
                post('userGroupDetail.miaps', new URLSearchParams({grpId: n.id}), function (d) { selectedOrder = d.userGroup.orderSeq; });
                document.querySelector('#search [name=searchUserGroupId]').value = n.id;
                if (n.hasChildren) loadTree(n.id, sub);
                search();
            };
            li.appendChild(span); li.appendChild(sub); ul.appendChild(li);
        });
    });
}

function search() {
    post('userListFrame.miaps', new URLSearchParams(new FormData(document.getElementById('search'))), function (data) {
        var body = document.getElementById('users');
        body.innerHTML = '';
        (data.userList || []).forEach(function (u) {
            var tr = document.createElement('tr');
            var rights = u.adminYn === 'Y' ? 'super admin' : (u.userGroupMember && u.userGroupMember.adminYn === 'Y' ? 'group admin' : 'user');
            [u.userNo, u.userId, u.userNm, u.userGroup ? u.userGroup.grpNm : '', rights, u.licenseId || '', u.deleteYn].forEach(function (v) {
                var td = document.createElement('td'); td.textContent = v == null ? '' : v; tr.appendChild(td);
            });
            var box = document.createElement('input'); box.type = 'checkbox'; box.value = u.userNo;
            var first = document.createElement('td'); first.appendChild(box); tr.insertBefore(first, tr.firstChild);
            tr.onclick = function (e) { if (e.target !== box) showUser(u); };
            body.appendChild(tr);
        });
    });
}

function showUser(u) {
    var f = document.getElementById('user');
    ['userNo', 'userId', 'userNm', 'emailAddr', 'phoneNo1', 'phoneNo2', 'adminYn'].forEach(function (k) { f[k].value = u[k] == null ? '' : u[k]; });
    if (u.adminYn === 'N') f.adminYn.value = u.userGroupMember && u.userGroupMember.adminYn === 'Y' ? 'N' : '';
    var grpId = u.userGroup && u.userGroup.grpId ? u.userGroup.grpId : '';
    f['userGroupMember.grpId'].value = grpId; f['userGroupMember.preGrpId'].value = grpId;
}

document.getElementById('search').onsubmit = function () { search(); return false; };
Array.prototype.forEach.call(document.querySelectorAll('form.json'), function (form) {
    form.onsubmit = function (e) {
        var params = new URLSearchParams(new FormData(form));
        var userNo = document.querySelector('#user [name=userNo]').value;
        if (form.dataset.users) checkedUsers().forEach(function (no) { params.append(form.dataset.users, no); });
        if (form.dataset.user) { params.set('userNo', userNo); params.set('userId', document.querySelector('#user [name=userId]').value); }
        if (form.dataset.group) params.set(form.dataset.group, selectedGroup || (form.dataset.group === 'upGrpId' ? '0' : ''));
        if (form.dataset.order) { params.set('orderSeq', selectedOrder); params.set('upGrpId', selectedUp); }
        var url = e.submitter && e.submitter.getAttribute('formaction') ? e.submitter.getAttribute('formaction') : form.getAttribute('action');
        post(url, params, function () { search(); loadTree('source', document.getElementById('tree')); }, true);
        return false;
    };
});
loadTree('source', document.getElementById('tree'));
search();
</script>
</body>
</html>
