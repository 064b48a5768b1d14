/*
 * Manages JMS destinations through the first MBean found by the JMSResource query: it deletes the
 * selected destinations or creates a topic or queue, then lists both kinds. Operation names are
 * assembled from fixed words and request parameters, so the "type" parameter decides which create
 * method runs. The topic and queue lists come back from the MBean as comma-separated strings and
 * are split into lists for the page. Every request that reaches the end resets the form, saves the
 * messages and forwards to "show".
 */
package pku.as.tools.manage.action;

import java.util.ArrayList;
import java.util.StringTokenizer;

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
 * JMS管理
 */
public class JMSManageAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        AllitemsForm allItemsForm = (AllitemsForm) form;
        String act = request.getParameter("act");
        String type = request.getParameter("type");
        MEJBClient mejbClient = (MEJBClient) request.getSession().getAttribute("MEJBClient");
        if (mejbClient == null) {
            return mapping.findForward("NotLogin");
        }
        int isSuccess = 1;
        ActionMessages messages = new ActionMessages();
        // Only the first JMSResource name in the query result is used for every call below.
        ObjectName onJMSResource = (ObjectName) mejbClient.getMEJB().queryNames(new ObjectName("*:j2eeType=JMSResource,*"), null).iterator().next();

        if (onJMSResource != null) {
            if (act.equals("delete")) { // 删除JMS
                String[] items = allItemsForm.getItems();
                for (int i = 0; i < items.length; i++) {
                    // Items are passed to deleteDestination as plain destination name strings, one
                    // invocation per item.
                    Boolean result = (Boolean) mejbClient.getMEJB().invoke(onJMSResource,
                            "deleteDestination",
                            new Object[]{items[i]},
                            new String[]{String.class.getName()});
                    if (!result.booleanValue()) {
                        messages.add("errors", new ActionMessage("JMS.delete.failure", items[i]));
                        isSuccess = 0;
                    }
                }
                // The success message appears only when no deletion returned false.
                if (isSuccess != 0) {
                    messages.add("infos", new ActionMessage("JMS.delete.success"));
                }
            } else if (act.equals("add")) { // 添加JMS
                String addItem = request.getParameter("addItem");
                // A blank addItem makes no create call and adds no message.
                if (!addItem.equals("")) {
                    Boolean result = (Boolean) mejbClient.getMEJB().invoke(onJMSResource,
                            "create" + type,
                            new Object[]{addItem},
                            new String[]{String.class.getName()});
                    if (!result.booleanValue()) {
                        messages.add("errors", new ActionMessage("JMS.add.failure", addItem));
                    } else {
                        messages.add("infos", new ActionMessage("JMS.add.success"));
                    }
                }
            }
        }

        // 获取所有的JMS信息
        if (onJMSResource != null) {
            // refreshType is reused to build both getter names: "getTopicList" first, then
            // "getQueueList".
            String refreshType = "Topic";
            String topics = (String) mejbClient.getMEJB().invoke(onJMSResource,
                    "get" + refreshType + "List",
                    new Object[]{},
                    new String[]{});
            // StringTokenizer skips empty tokens, so "a,,b" yields two entries and an empty string
            // yields an empty list; with returnDelims false the commas themselves are never
            // returned.
            StringTokenizer st = new StringTokenizer(topics, ",", false);
            ArrayList alTopics = new ArrayList();
            while (st.hasMoreElements()) {
                alTopics.add(st.nextElement());
            }
            request.setAttribute("TopicList", alTopics);
            refreshType = "Queue";
            String queues = (String) mejbClient.getMEJB().invoke(onJMSResource,
                    "get" + refreshType + "List",
                    new Object[]{},
                    new String[]{});
            st = new StringTokenizer(queues, ",", false);
            ArrayList alQueues = new ArrayList();
            while (st.hasMoreElements()) {
                alQueues.add(st.nextElement());
            }
            request.setAttribute("QueueList", alQueues);
        } else {
            // Empty lists keep both page attributes non-null when there is no JMSResource name.
            request.setAttribute("TopicList", new ArrayList());
            request.setAttribute("QueueList", new ArrayList());
        }


        allItemsForm.reset(mapping, request);
        saveMessages(request, messages);
        return mapping.findForward("show");
    }
}
