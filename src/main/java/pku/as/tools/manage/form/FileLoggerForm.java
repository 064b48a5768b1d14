/*
 * Dynamic Struts form for the file logger page; validate returns an empty error list whether or
 * not the act is show.
 */
package pku.as.tools.manage.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class FileLoggerForm extends DynaActionForm
{
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();
		
		if (request.getParameter("act").equals("show")) return errors;
	    return errors;
	}
}
