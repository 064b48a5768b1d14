<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Applications</title></head><body>
<h2>Applications</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<form action="ApplicationManage.do" method="post" enctype="multipart/form-data">
<input type="hidden" name="act" value="deploy"/>
<input type="file" name="file"/> <input type="submit" value="Deploy"/>
</form>
<form action="ApplicationManage.do" method="post">
<table>
<logic:iterate id="app" name="ApplicationList" type="pku.as.tools.manage.action.ShortForMap">
<tr><td><input type="checkbox" name="items" value="<bean:write name="app" property="objectName"/>"/></td>
<td><bean:write name="app" property="name"/></td></tr>
</logic:iterate>
</table>
<input type="submit" name="act" value="undeploy"/> <input type="submit" name="act" value="redeploy"/>
</form>
</body></html>
