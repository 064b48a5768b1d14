package pku.as.tools.manage.action;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

import pku.as.management.mejb.Management;
import pku.as.management.mejb.ManagementHome;

public class LogoutAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {

        InitialContext ctx = new InitialContext();
        ManagementHome mHome =
                (ManagementHome) PortableRemoteObject.narrow(
                        ctx.lookup("java:comp/env/mgmt/MEJB"),
                        ManagementHome.class);
        Management sld = (Management) mHome.create();

        String doLogoutResult = (String) sld.ManageSecurity("logout", null, null, null);
        request.getSession().removeAttribute("UserHasLogged");

        if (doLogoutResult.equals("failure")) {
            ActionMessages messages = new ActionMessages();
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("system.logout.failure"));
            saveMessages(request, messages);
        }
        sld.remove();
        request.getSession().removeAttribute("MEJBClient");
        return mapping.findForward(doLogoutResult);
    }
}
