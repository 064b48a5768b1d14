/*
 * Handles the application management page, which deploys an uploaded archive or undeploys or
 * redeploys selected applications, then lists every deployed application. A MEJBClient must be in
 * the session; without it the request goes to the NotLogin forward. Every operation is invoked on
 * the first MBean returned by the JSR77Manager query. Every request that reaches the listing ends
 * with the ApplicationList attribute and the collected messages set, and forwards to "show".
 */
package pku.as.tools.manage.action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;

import pku.as.management.mejb.MEJBClient;
import pku.as.tools.manage.form.AllitemsForm;
import pku.as.tools.manage.form.UploadForm;

/**
 * 应用管理
 */
public class ApplicationManageAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        MEJBClient mejbClient = (MEJBClient) request.getSession().getAttribute("MEJBClient");
        if (mejbClient == null) {
            return mapping.findForward("NotLogin");
        }

        ActionMessages messages = new ActionMessages();
        String act = request.getParameter("act");
        // Only the first name in the query result is used, and iterator().next() throws when the
        // set is empty, so a JSR77Manager MBean must be registered for this page to work.
        ObjectName onJsr77Manager = (ObjectName) mejbClient.getMEJB().queryNames(new ObjectName("*:j2eeType=JSR77Manager,*"), null).iterator().next();
        int doChange = 1;

        // An act other than deploy, undeploy or redeploy changes nothing and only refreshes the
        // list below.
        if (!act.equals("undeploy") && !act.equals("redeploy")) {
            if (act.equals("deploy")) {
                FormFile file = ((UploadForm) form).getFile();
                // An empty file name means the upload field was left blank, so nothing is written
                // or deployed and only a warning is shown.
                if (file.getFileName().equals("")) {
                    messages.add("warnings", new ActionMessage("Application.deploy.NotChosenFile"));
                } else {
                    try {
                        InputStream stream = file.getInputStream();
                        // The archive is saved under the directory named by the pkuas.application
                        // system property, keeping the uploaded file name, because deploy later
                        // receives only that file name.
                        String root = System.getProperty("pkuas.application");
                        OutputStream bos
                                = new FileOutputStream(new File(root, file.getFileName()));
                        int bytesRead = 0;
                        // Copies in 8192-byte chunks; read returns -1 at end of stream, and only
                        // the bytesRead bytes actually filled are written from each chunk.
                        byte[] buffer = new byte[8192];
                        while ((bytesRead = stream.read(buffer, 0, 8192)) != -1) {
                            bos.write(buffer, 0, bytesRead);
                        }
                        // Both streams are closed before deploy is invoked, so the whole file is
                        // written out before the manager is asked to deploy it.
                        bos.close();
                        stream.close();

                        Boolean result = (Boolean) mejbClient.getMEJB().invoke(onJsr77Manager,
                                "deploy",
                                new Object[]{file.getFileName()},
                                new String[]{String.class.getName()});
                        if (result.booleanValue()) {
                            messages.add("infos", new ActionMessage("Application.deploy.success"));
                        } else {
                            messages.add("errors", new ActionMessage("Application.deploy.failure"));
                        }
                    } catch (Exception e) {
                        System.err.print(e);
                        messages.add("errors",
                                new ActionMessage("system.Exception", e.getClass() + ":" + e.getMessage()));
                    }
                }
            }
        } else {
            // For undeploy and redeploy, act itself is the operation name invoked on the manager,
            // and each selected item is parsed as an ObjectName string.
            AllitemsForm itemsForm = (AllitemsForm) form;
            String[] items = itemsForm.getItems();
            for (int i = 0; i < items.length; i++) {
                ObjectName temp = new ObjectName(items[i]);
                Boolean result = (Boolean) mejbClient.getMEJB().invoke(onJsr77Manager,
                        act,
                        new Object[]{temp},
                        new String[]{ObjectName.class.getName()});
                if (result.booleanValue()) {
                    // The message key is built from act, so act "undeploy" gives
                    // Application.undeploy.success, with the application's name key property as
                    // its argument.
                    messages.add("infos",
                            new ActionMessage("Application." + act + ".success", temp.getKeyProperty("name")));
                } else {
                    messages.add("errors",
                            new ActionMessage("Application." + act + ".failure", temp.getKeyProperty("name")));
                }
            }//end for
            itemsForm.reset(mapping, request);
        }

        // The list is built after the action, so it reflects a deploy or undeploy just made; each
        // entry pairs the name key property with the canonical ObjectName.
        Iterator i = mejbClient.getMEJB().queryNames(new ObjectName("*:j2eeType=J2EEApplication,*"), null).iterator();
        ArrayList applications = new ArrayList();
        while (i.hasNext()) {
            ObjectName objectName = (ObjectName) i.next();
            applications.add(new ShortForMap(objectName.getKeyProperty("name"), objectName.getCanonicalName()));
        }
        request.setAttribute("ApplicationList", applications);
        saveMessages(request, messages);
        return mapping.findForward("show");
    }
}
