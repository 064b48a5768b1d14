<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Console log</title></head><body>
<h2>Console log</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<html:form action="/ConsoleLogger">
<logic:present parameter="ObjectName"><input type="hidden" name="ObjectName" value="<%= request.getParameter("ObjectName") %>"/></logic:present>
<table>
<tr><td>Filter</td><td><html:text property="Filter"/></td></tr>
</table>
<input type="submit" name="act" value="apply"/> <input type="submit" name="act" value="save"/>
</html:form>
</body></html>
