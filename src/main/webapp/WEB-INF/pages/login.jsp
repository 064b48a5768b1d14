<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>PKUAS Console</title></head><body>
<h2>PKUAS Console</h2>
<%@ include file="messages.inc" %>
<html:form action="/login">
<table>
<tr><td>User</td><td><html:text property="username"/></td></tr>
<tr><td>Password</td><td><html:password property="password" redisplay="false"/></td></tr>
</table>
<html:submit value="Log in"/>
</html:form>
</body></html>
