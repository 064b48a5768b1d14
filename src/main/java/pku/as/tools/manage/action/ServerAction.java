/*
 * Handles the server properties page for a logged-in session. The save act first stores the
 * submitted form map as the server properties. Then every act reloads each field declared in the
 * form from the stored properties, and the request goes to the show view.
 */
package pku.as.tools.manage.action;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

import pku.as.management.config.ConfigManager;
import pku.as.management.mejb.MEJBClient;
import pku.as.tools.manage.form.ServerForm;

public class ServerAction extends Action
{
	public ActionForward execute( ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response )
		throws Exception
	{
		MEJBClient mejbClient = (MEJBClient)request.getSession().getAttribute("MEJBClient");
		// Without an MEJBClient in the session the user is not logged in, so the request goes to
		// NotLogin before anything is read or written.
		if (mejbClient == null) return mapping.findForward("NotLogin");

		ActionMessages messages = new ActionMessages();
		ServerForm message = (ServerForm)form;
		String act = request.getParameter("act");
		ConfigManager config = ConfigManager.getInstance();
		if (act.equalsIgnoreCase("save"))
		{
			config.configPKUASProperties((HashMap)message.getMap());
			messages.add("infos", new ActionMessage("system.save.success"));
		}

		// refill the form with the stored server properties
		HashMap map = config.getPKUASProperties();
		// Only keys already declared in the form are refilled, each from a lookup in the stored
		// map, so after a save the page shows what was stored.
		Iterator iterator = message.getMap().keySet().iterator();
		while (iterator.hasNext())
		{
			String str = (String)iterator.next();
			message.set(str, map.get(str));
		}
		
		saveMessages(request, messages);
		return mapping.findForward("show");
	}
}
