/*
 * Logs out the session's management client, then removes the bean and drops it from the session,
 * so the actions that check for a MEJBClient send later requests to NotLogin. The logout result
 * string is the forward name, and a "failure" result also records a global message.
 */
package pku.as.tools.manage.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

import pku.as.management.mejb.MEJBClient;
import pku.as.management.mejb.Management;

public class LogoutAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        // The user logged in through the session's client, so that client logs out.
        MEJBClient mejbClient = (MEJBClient) request.getSession().getAttribute("MEJBClient");
        if (mejbClient == null) {
            return mapping.findForward("NotLogin");
        }
        Management mejb = mejbClient.getMEJB();

        String doLogoutResult = (String) mejb.ManageSecurity("logout", null, null, null);
        // UserHasLogged is cleared whatever the logout result is.
        request.getSession().removeAttribute("UserHasLogged");

        if (doLogoutResult.equals("failure")) {
            ActionMessages messages = new ActionMessages();
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("system.logout.failure"));
            saveMessages(request, messages);
        }
        // The bean is removed and the client dropped from the session even when logout reported
        // failure.
        mejb.remove();
        request.getSession().removeAttribute("MEJBClient");
        return mapping.findForward(doLogoutResult);
    }
}
