<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>JMS service</title></head><body>
<h2>JMS service</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<html:form action="/JMS">
<logic:present parameter="ObjectName"><input type="hidden" name="ObjectName" value="<%= request.getParameter("ObjectName") %>"/></logic:present>
<table>
<tr><td>JMSServer</td><td><html:text property="JMSServer"/></td></tr>
<tr><td>ProviderAgentClass</td><td><html:text property="ProviderAgentClass"/></td></tr>
<tr><td>ConnectionFactory</td><td><html:text property="ConnectionFactory"/></td></tr>
<tr><td>QueueConnectionFactory</td><td><html:text property="QueueConnectionFactory"/></td></tr>
<tr><td>TopicConnectionFactory</td><td><html:text property="TopicConnectionFactory"/></td></tr>
<tr><td>QueueList</td><td><html:text property="QueueList"/></td></tr>
<tr><td>TopicList</td><td><html:text property="TopicList"/></td></tr>
</table>
<input type="submit" name="act" value="apply"/> <input type="submit" name="act" value="save"/>
</html:form>
</body></html>
