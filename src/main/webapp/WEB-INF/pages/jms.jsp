<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>JMS destinations</title></head><body>
<h2>JMS destinations</h2>
<%@ include file="menu.inc" %>
<%@ include file="messages.inc" %>
<form action="JMSManage.do" method="post">
<h3>Topics</h3>
<logic:iterate id="topic" name="TopicList">
<input type="checkbox" name="items" value="<bean:write name="topic"/>"/> <bean:write name="topic"/><br/>
</logic:iterate>
<h3>Queues</h3>
<logic:iterate id="queue" name="QueueList">
<input type="checkbox" name="items" value="<bean:write name="queue"/>"/> <bean:write name="queue"/><br/>
</logic:iterate>
<input type="hidden" name="act" value="delete"/><input type="submit" value="Delete"/>
</form>
<form action="JMSManage.do" method="post">
<input type="hidden" name="act" value="add"/>
<select name="type"><option value="Topic">Topic</option><option value="Queue">Queue</option></select>
<input type="text" name="addItem"/> <input type="submit" value="Create"/>
</form>
</body></html>
