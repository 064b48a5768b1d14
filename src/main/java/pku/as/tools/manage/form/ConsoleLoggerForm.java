/*
 * Dynamic Struts form for the console logger page; its validate returns an empty error list for
 * the show act and for every other act.
 */
package pku.as.tools.manage.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ConsoleLoggerForm extends DynaActionForm
{
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();
		
		if (request.getParameter("act").equals("show")) return errors;
	    return errors;
	}
}
