<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Mail resource</title></head><body>
<h2>Mail resource</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<html:form action="/JavaMailResource">
<logic:present parameter="ObjectName"><input type="hidden" name="ObjectName" value="<%= request.getParameter("ObjectName") %>"/></logic:present>
<table>
<tr><td>JNDIName</td><td><html:text property="JNDIName"/></td></tr>
<tr><td>User</td><td><html:text property="User"/></td></tr>
<tr><td>Password</td><td><html:password property="Password"/></td></tr>
</table>
<logic:present name="ServiceHasNotConfigured"><input type="submit" name="act" value="add2"/></logic:present>
<logic:notPresent name="ServiceHasNotConfigured"><input type="submit" name="act" value="apply"/> <input type="submit" name="act" value="save"/></logic:notPresent>
</html:form>
</body></html>
