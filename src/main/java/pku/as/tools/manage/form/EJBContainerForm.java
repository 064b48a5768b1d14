/*
 * Dynamic Struts form for the EJB container page. Validation is skipped for the show act.
 * Otherwise each field that is null or renders as an empty string adds a global AttributeNull
 * error naming that field, and BeanInterval and TaskInterval are read as Long values.
 */
package pku.as.tools.manage.form;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.DynaActionForm;

public class EJBContainerForm extends DynaActionForm
{
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) 
	{
		ActionErrors errors = new ActionErrors();
		if (request.getParameter("act").equals("show")) return errors;
		
		Iterator iterator = getMap().keySet().iterator();
		while (iterator.hasNext())
		{
			String str = (String)iterator.next();
			// One error is added per blank field, so two empty fields yield two messages.
			if (get(str)==null || get(str).toString().equals(""))
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionMessage("system.error.AttributeNull", str));
		}
		if (((Long)get("BeanInterval")).longValue()<300) ;
		if (((Long)get("TaskInterval")).longValue()<1800) ;
	    
	    System.out.println(get("TaskInterval").getClass());
		System.out.println(get("TaskInterval").toString());
	    System.out.println(((Long)get("TaskInterval")).longValue());

		return errors;
	}
}
