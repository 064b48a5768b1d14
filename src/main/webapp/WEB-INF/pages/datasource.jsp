<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Data sources</title></head><body>
<h2>JDBC data sources</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<form action="DatabaseSourceManage.do" method="post">
<table>
<logic:iterate id="ds" name="DataSourceList" type="pku.as.tools.manage.action.ShortForMap">
<tr><td><input type="checkbox" name="items" value="<bean:write name="ds" property="name"/>"/></td>
<td><html:link page="/JDBCDataSource.do?act=show" paramId="ObjectName" paramName="ds" paramProperty="objectName"><bean:write name="ds" property="name"/></html:link></td></tr>
</logic:iterate>
</table>
<input type="hidden" name="act" value="delete"/><input type="submit" value="Delete"/>
</form>
<p><a href="JDBCDataSource.do?act=add1">Add a data source</a></p>
</body></html>
