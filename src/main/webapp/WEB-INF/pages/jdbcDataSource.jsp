<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>JDBC data source</title></head><body>
<h2>JDBC data source</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<html:form action="/JDBCDataSource">
<logic:present parameter="ObjectName"><input type="hidden" name="ObjectName" value="<%= request.getParameter("ObjectName") %>"/></logic:present>
<table>
<tr><td>JNDIName</td><td><html:text property="JNDIName"/></td></tr>
<tr><td>DriverClassName</td><td><html:text property="DriverClassName"/></td></tr>
<tr><td>URL</td><td><html:text property="URL"/></td></tr>
<tr><td>User</td><td><html:text property="User"/></td></tr>
<tr><td>Password</td><td><html:password property="Password"/></td></tr>
<tr><td>MinCapacity</td><td><html:text property="MinCapacity"/></td></tr>
<tr><td>MaxCapacity</td><td><html:text property="MaxCapacity"/></td></tr>
<tr><td>ExpirationTime</td><td><html:text property="ExpirationTime"/></td></tr>
</table>
<logic:present name="ServiceHasNotConfigured"><input type="submit" name="act" value="add2"/></logic:present>
<logic:notPresent name="ServiceHasNotConfigured"><input type="submit" name="act" value="apply"/> <input type="submit" name="act" value="save"/></logic:notPresent>
</html:form>
</body></html>
