<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Server</title></head><body>
<h2>Server properties</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<html:form action="/Server">
<table>
<tr><td>pkuas.localhost</td><td><html:text property="pkuas_localhost"/></td></tr>
<tr><td>pkuas.logger.consolelogger.enable</td><td><html:text property="pkuas_logger_consolelogger_enable"/></td></tr>
<tr><td>pkuas.logger.filelogger.enable</td><td><html:text property="pkuas_logger_filelogger_enable"/></td></tr>
</table>
<input type="hidden" name="act" value="save"/><html:submit value="Save"/>
</html:form>
</body></html>
