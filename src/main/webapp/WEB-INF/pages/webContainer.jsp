<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Web container</title></head><body>
<h2>Web container</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<html:form action="/WebContainer">
<logic:present parameter="ObjectName"><input type="hidden" name="ObjectName" value="<%= request.getParameter("ObjectName") %>"/></logic:present>
<table>
<tr><td>HttpPort</td><td><html:text property="HttpPort"/></td></tr>
<tr><td>HttpsPort</td><td><html:text property="HttpsPort"/></td></tr>
<tr><td>AjpPort</td><td><html:text property="AjpPort"/></td></tr>
<tr><td>Debug</td><td><html:text property="Debug"/></td></tr>
</table>
<input type="submit" name="act" value="apply"/> <input type="submit" name="act" value="save"/>
</html:form>
</body></html>
