<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Change password</title></head><body>
<h2>Change the password of <bean:write name="username"/></h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<form action="SecurityManage.do" method="post">
<input type="hidden" name="act" value="edit"/>
<input type="hidden" name="username" value="<bean:write name="username"/>"/>
<table>
<tr><td>Old password</td><td><input type="password" name="oldpassword"/></td></tr>
<tr><td>New password</td><td><input type="password" name="password"/></td></tr>
</table>
<input type="submit" value="Change"/>
</form>
</body></html>
