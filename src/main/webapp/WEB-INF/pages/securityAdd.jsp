<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Add an administrator</title></head><body>
<h2>Add an administrator</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<form action="SecurityManage.do" method="post">
<input type="hidden" name="act" value="add"/>
<table>
<tr><td>User</td><td><input type="text" name="username"/></td></tr>
<tr><td>Password</td><td><input type="password" name="password"/></td></tr>
</table>
<input type="submit" value="Add"/>
</form>
</body></html>
