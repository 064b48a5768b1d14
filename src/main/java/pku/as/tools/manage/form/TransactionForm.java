/*
 * Dynamic Struts form for the transaction service page that range-checks two integer fields unless
 * the act is show.
 */
package pku.as.tools.manage.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.DynaActionForm;

public class TransactionForm extends DynaActionForm
{
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();
		
	    if (request.getParameter("act").equals("show")) return errors;
	    // Both fields must hold Integer values. The valid ranges are 1 to 32767 for the port and 1
	    // to 9000 for the timeout, and each value outside its range adds its own global error.
	    int TAPort = ((Integer)get("TAPort")).intValue();
	    int DefaultTimeout = ((Integer)get("DefaultTimeout")).intValue();

	    if (TAPort <= 0 || TAPort >= 32768) 
	      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("TransactionService.TAPort.error"));
	    if (DefaultTimeout <= 0 || DefaultTimeout > 9000)
	      errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("TransactionService.DefaultTimeout.error"));
	    return errors;
	 }
}
