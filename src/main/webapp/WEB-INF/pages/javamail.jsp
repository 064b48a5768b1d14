<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Mail</title></head><body>
<h2>JavaMail resources</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<form action="JavamailManage.do" method="post">
<table>
<logic:iterate id="mail" name="MailList" type="pku.as.tools.manage.action.ShortForMap">
<tr><td><input type="checkbox" name="items" value="<bean:write name="mail" property="name"/>"/></td>
<td><html:link page="/JavaMailResource.do?act=show" paramId="ObjectName" paramName="mail" paramProperty="objectName"><bean:write name="mail" property="name"/></html:link></td></tr>
</logic:iterate>
</table>
<input type="hidden" name="act" value="delete"/><input type="submit" value="Delete"/>
</form>
<p><a href="JavaMailResource.do?act=add1">Add a mail resource</a></p>
</body></html>
