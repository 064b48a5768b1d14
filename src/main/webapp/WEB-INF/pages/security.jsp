<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Administrators</title></head><body>
<h2>Administrators</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<form action="SecurityManage.do" method="post">
<table>
<logic:iterate id="user" name="AllDb">
<tr><td><input type="checkbox" name="items" value="<bean:write name="user"/>"/></td>
<td><bean:write name="user"/></td>
<td><html:link page="/SecurityManage.do?act=showUserInfoToEdit" paramId="JNDIName" paramName="user">change password</html:link></td></tr>
</logic:iterate>
</table>
<input type="hidden" name="act" value="delete"/><input type="submit" value="Delete"/>
</form>
<p><a href="SecurityManage.do?act=showInfoToAdd">Add an administrator</a></p>
</body></html>
