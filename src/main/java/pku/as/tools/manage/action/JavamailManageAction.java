/*
 * Deletes the selected JavaMail resources when act is "delete", then lists every JavaMailResource
 * MBean as MailList for the show_all page. Each name is resolved to its ObjectName by query and
 * removed through removeResource on a fixed JSR77Manager ObjectName. A session without a
 * MEJBClient goes to NotLogin.
 */
package pku.as.tools.manage.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

import pku.as.management.mejb.MEJBClient;
import pku.as.tools.manage.form.AllitemsForm;

/**
 * JavaMail邮件管理
 */
public class JavamailManageAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {
        String act = request.getParameter("act");
        ActionMessages messages = new ActionMessages();
        MEJBClient mejbClient = (MEJBClient) request.getSession().getAttribute("MEJBClient");
        if (mejbClient == null) {
            return mapping.findForward("NotLogin");
        }
        int isSuccess = 1;
        AllitemsForm itemsForm = (AllitemsForm) form;
        // Putting the literal first means a null act skips deletion instead of throwing.
        if ("delete".equalsIgnoreCase(act)) {

            String[] items = itemsForm.getItems();
            for (int i = 0; i < items.length; i++) {
                try {
                    // The first ObjectName matching the name is removed; a name with no match
                    // makes next() throw, and the catch below reports it.
                    Set s = mejbClient.getMEJB().queryNames(new ObjectName("*:j2eeType=JavaMailResource,name=" + items[i] + ",*"), null);
                    Boolean result = (Boolean) mejbClient.getMEJB().invoke(
                            new ObjectName("SingleDomain:name=PKUAS_JSR77_Manager,j2eeType=JSR77Manager"),
                            "removeResource",
                            new Object[]{s.iterator().next()},
                            new String[]{ObjectName.class.getName()});
                    if (!result.booleanValue()) {
                        isSuccess = 0;
                        // A false result adds a failure message under "infos" and clears
                        // isSuccess, which withholds the summary success message.
                        messages.add("infos", new ActionMessage("JavamailManage.delete.failure", items[i]));
                    }
                } catch (Exception e) {
                    // An exception adds an error message without changing isSuccess.
                    messages.add("errors", new ActionMessage("system.Exception", e.toString()));
                }
            }//end for
            if (isSuccess == 1) {
                messages.add("infos", new ActionMessage("JavamailManage.delete.success"));
            }
        }

        // 下面获取所有的JavaMail
        Set s = mejbClient.getMEJB().queryNames(new ObjectName("*:j2eeType=JavaMailResource,*"), null);
        ArrayList alnames = new ArrayList();
        // An empty query result leaves MailList as an empty list, not null.
        if (!s.isEmpty()) {
            Iterator ite = s.iterator();
            while (ite.hasNext()) {
                ObjectName temp = (ObjectName) ite.next();
                alnames.add(new ShortForMap(temp.getKeyProperty("name"), temp.getCanonicalName()));
            }
        }

        itemsForm.reset(mapping, request);
        saveMessages(request, messages);
        request.setAttribute("MailList", alnames);

        return mapping.findForward("show_all");
    }

}
