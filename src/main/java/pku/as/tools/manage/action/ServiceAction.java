/*
 * Manages one service, named by the last segment of the request path, through the MEJB client
 * stored in the session. getObjectName picks the target MBean. execute applies form attributes for
 * apply or save, and persists them for save. It registers a new service for add acts, and finally
 * refills the form from the MBean's readable attributes.
 */
package pku.as.tools.manage.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.Attribute;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import pku.as.management.ManagementConstants;
import pku.as.management.config.ConfigManager;
import pku.as.management.mejb.MEJBClient;

public class ServiceAction extends Action
{
	// an explicit object name wins if it matches the service's pattern; otherwise the first MBean matching the pattern is used
	private ObjectName getObjectName(String serviceName, String objectName, MEJBClient mejbClient) throws Exception
	{
		// Six service names, compared ignoring case, get a pattern; any other name leaves it null.
		ObjectName pattern = null;
		if (serviceName.equalsIgnoreCase("JTA"))  pattern = new ObjectName("*:j2eeType=JTAResource,*");
		else if (serviceName.equalsIgnoreCase("JMS"))  pattern = new ObjectName("*:j2eeType=JMSResource,*");
		else if (serviceName.equalsIgnoreCase("EJBContainer")) pattern = new ObjectName("Service:name=InstanceMgrService");
		else if (serviceName.equalsIgnoreCase("WebContainer")) pattern = new ObjectName("Service:name=WebContainer[Tomcat4]");
		else if (serviceName.equalsIgnoreCase("FileLogger")) pattern = new ObjectName("Logger:name=FileLoggerConfig");
		else if (serviceName.equalsIgnoreCase("ConsoleLogger")) pattern = new ObjectName("Logger:name=ConsoleLoggerConfig");

		// With no known pattern the supplied name is returned without a membership check. Text
		// that is not valid ObjectName syntax makes the constructor throw
		// MalformedObjectNameException.
		if (objectName != null)
		{
			ObjectName name = new ObjectName(objectName);
			if (pattern != null && !mejbClient.getMEJB().queryNames(pattern, null).contains(name))
				throw new IllegalArgumentException("ObjectName does not belong to service " + serviceName);
			return name;
		}

		Set set = mejbClient.getMEJB().queryNames(pattern, null);
		// Returns null if no MBean matches the pattern.
		Iterator it = set.iterator();
		return it.hasNext() ? (ObjectName)it.next() : null;
	}
	
	public ActionForward execute( ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response )
			throws Exception
	{
		ActionMessages messages = new ActionMessages();
		DynaActionForm message = (DynaActionForm)form;
		MEJBClient mejbClient = (MEJBClient)request.getSession().getAttribute("MEJBClient");
		if (mejbClient == null) return mapping.findForward("NotLogin");
		
		String act = request.getParameter("act");
		String path = request.getRequestURI();
		// For example a path ending in /JTA.do gives JTA, which also selects the pattern and the
		// attribute lists.
		String serviceName = path.substring(path.lastIndexOf("/")+1, path.lastIndexOf(".do"));
		ObjectName objectName = getObjectName(serviceName, request.getParameter("ObjectName"), mejbClient);
		ManagementConstants cst = ManagementConstants.getInstance();
		boolean result = true;

		// Apply and save both push every runtime-appliable attribute from the form onto the MBean,
		// one setAttribute call per key.
		if (act.equalsIgnoreCase("apply") || act.equalsIgnoreCase("save"))
		{
			ArrayList list = cst.getAppliableAttributes(serviceName);
			for (int i=0; i<list.size(); i++)
			{
				String key = (String)list.get(i);
				mejbClient.getMEJB().setAttribute(objectName, new Attribute(key, message.get(key)));
			}
		}

		if (result && act.equalsIgnoreCase("save"))
		{
			// Save also stores the whole form under the MBean's name key. For example, 3 appliable
			// attributes against 5 form fields raises the restart warning.
			result = ConfigManager.getInstance().setServiceInfo(serviceName,
					objectName.getKeyProperty("name"), (HashMap)message.getMap());
			// attributes that cannot be applied at runtime need a restart
			if (result && cst.getAppliableAttributes(serviceName).size()<message.getMap().size())
				messages.add("warnings", new ActionMessage("system.warning.restart"));
		}
		
		// Non-show acts other than the add acts end with a system.<act>.success or
		// system.<act>.failure message.
		if (!act.equalsIgnoreCase("show"))
		{
			// Any add act except add1 is the second step: it stores the service in configuration,
			// then registers it with the kernel.
			if (act.startsWith("add"))
			{
				// first step of adding: show an empty form
				if (act.equalsIgnoreCase("add1"))
				{
					// The flag tells the view the service is unconfigured; the fields are cleared
					// and no MBean attributes are read.
					request.setAttribute("ServiceHasNotConfigured", "true");
					Iterator iterator = message.getMap().keySet().iterator();
					while (iterator.hasNext())
					{
						String str = (String)iterator.next();
						message.set(str, null);
					}
					return mapping.findForward("show");
				}
				
				ConfigManager config = ConfigManager.getInstance();
				// The JNDIName field names the new service in both the XML element and the stored
				// entry.
				String jndiName = message.get("JNDIName").toString();
				Element element = config.createServiceElement(serviceName, jndiName, (HashMap)message.getMap());
				config.AddService(serviceName, jndiName, (HashMap)message.getMap());
                XMLOutputter outer = new XMLOutputter(); 
                String str_xml = outer.outputString(element);
				// addService receives the element as XML text plus a Boolean flag, typed as String
				// and boolean in the signature.
				ObjectName rtnObjectName = (ObjectName)mejbClient.getMEJB().invoke(new ObjectName("Kernel:name=ServiceManager"), 
						"addService", 
						new Object[] {str_xml, Boolean.TRUE},
						new String[] { (stringClass==null?(stringClass=classForName("java.lang.String")):stringClass).getName(),
									   boolean.class.getName()});
                // A null ObjectName counts as failure and skips the JSR77 createResource call,
                // whose Boolean reply becomes the result.
                result = rtnObjectName != null;
                if (result) result = ((Boolean)mejbClient.getMEJB().invoke(
						new ObjectName("SingleDomain:name=PKUAS_JSR77_Manager,j2eeType=JSR77Manager"),
						"createResource", new Object[] {rtnObjectName},
						new String[] {(objectNameClass==null?(objectNameClass=classForName("javax.management.ObjectName")):objectNameClass).getName()})).booleanValue();
				
				if (result)
				{
					messages.add("infos", new ActionMessage(serviceName+".add.success"));
                    // Only this path saves messages in the session, so they remain available after
                    // the add_success forward.
                    saveMessages(request.getSession(), messages);
					return mapping.findForward("add_success");
				}
				else
				{
					messages.add("infos", new ActionMessage(serviceName+".add.failure"));
					saveMessages(request, messages);
					return mapping.findForward("show");
				}
			}
			else
			{
				if (result == false) messages.add("infos", new ActionMessage("system."+act+".failure"));
				else messages.add("infos", new ActionMessage("system."+act+".success"));
			}
		}
		
		// After apply or save, this refill shows the values the MBean now reports.
		ArrayList list = cst.getGetableAttributes(serviceName);
		for (int i=0; i<list.size(); i++)
		{
			String key = (String)list.get(i);
			message.set(key, mejbClient.getMEJB().getAttribute(objectName, key));
		}
		
		saveMessages(request, messages);
		return mapping.findForward("show");
	}

	static Class stringClass;
	static Class objectNameClass;
	/**
	 * Resolves a class for the invoke signatures, filling stringClass or objectNameClass on first
	 * use. A ClassNotFoundException becomes the unchecked NoClassDefFoundError.
	 */
	static Class classForName(String className)
	{
		try
		{
            return Class.forName(className);
        }
		catch (ClassNotFoundException e)
		{
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
