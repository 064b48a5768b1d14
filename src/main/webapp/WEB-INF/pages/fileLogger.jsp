<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>File log</title></head><body>
<h2>File log</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<html:form action="/FileLogger">
<logic:present parameter="ObjectName"><input type="hidden" name="ObjectName" value="<%= request.getParameter("ObjectName") %>"/></logic:present>
<table>
<tr><td>MaxFileSize</td><td><html:text property="MaxFileSize"/></td></tr>
<tr><td>MaxBackupIndex</td><td><html:text property="MaxBackupIndex"/></td></tr>
<tr><td>LogName</td><td><html:text property="LogName"/></td></tr>
<tr><td>Filter</td><td><html:text property="Filter"/></td></tr>
</table>
<input type="submit" name="act" value="apply"/> <input type="submit" name="act" value="save"/>
</html:form>
</body></html>
