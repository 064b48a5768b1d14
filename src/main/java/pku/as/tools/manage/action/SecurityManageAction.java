/*
 * Manages administrator accounts through ManageSecurity calls: it lists, deletes and adds users
 * and changes passwords. Instead of the session's MEJBClient, it looks up the bean home in JNDI at
 * java:comp/env/mgmt/MEJB and creates a new bean on every request. The act parameter picks the
 * branch, and each branch sets the forward name and, where the user list is shown, the AllDb
 * attribute. An act value not matched by any branch becomes the forward name itself.
 */
package pku.as.tools.manage.action;

import java.util.ArrayList;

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
import pku.as.tools.manage.form.AllitemsForm;

public class SecurityManageAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        String forward;
        Object allUsers;
        String username;
        String act = request.getParameter("act");
        String isSuccess;
        ActionMessages messages = new ActionMessages();
        ArrayList alUsers = null;
        Management mejb = null;
        InitialContext ctx = new InitialContext();
        // The JNDI result is narrowed with PortableRemoteObject before use as ManagementHome, as
        // RMI-IIOP remote references require instead of a plain cast.
        ManagementHome mHome = (ManagementHome) PortableRemoteObject.narrow(ctx.lookup("java:comp/env/mgmt/MEJB"),
                ManagementHome.class);


        mejb = mHome.create();
        // A missing act or "show" lists all users.
        if (act == null || act.equals("show")) {
            forward = "show_all";
            Object oUsers = mejb.ManageSecurity("getUsers", null, null, null);
            // getUsers returns the string "failure" or an ArrayList of users; a list never equals
            // the string "failure", so a list result takes the cast branch.
            if (oUsers.equals("failure")) {
                messages.add("infos", new ActionMessage("SecurityManage.error.getApps"));
                alUsers = new ArrayList();
            } else {
                alUsers = (ArrayList) oUsers;
            }
            request.setAttribute("AllDb", alUsers);
        } else {
            if (act.equals("delete")) {// 删除管理员
                AllitemsForm itemsForm = (AllitemsForm) form;
                String[] items = itemsForm.getItems();
                for (int i = 0; i < items.length; i++) {
                    try {
                        // The deleteUser result string becomes part of the message key, so
                        // "success" gives SecurityManage.delete.success; each item is attempted
                        // even if an earlier one threw.
                        isSuccess = (String) mejb.ManageSecurity("deleteUser", items[i], null, null);
                        messages.add("infos", new ActionMessage("SecurityManage.delete." + isSuccess, items[i]));
                    } catch (Exception e) {
                        messages.add("errors", new ActionMessage("system.Exception", e.toString()));
                    }
                }//end for

                // 这是封装下一个页面，请求属性里面的内容
                allUsers = mejb.ManageSecurity("getUsers", null, null, null);
                if (allUsers.equals("failure")) {
                    messages.add("errors", new ActionMessage("SecurityManage.error.getApps"));
                    alUsers = new ArrayList();
                } else {
                    alUsers = (ArrayList) allUsers;
                }
                request.setAttribute("AllDb", alUsers);

                itemsForm.reset(mapping, request);
                forward = "show_all";
            } else if (act.equals("edit")) { // 用户信息的修改
                String newpassword;
                String oldpassword = request.getParameter("oldpassword");
                newpassword = request.getParameter("password");
                username = request.getParameter("username");
                // editPassword receives the username, then the old password, then the new one;
                // only a "success" result returns to the list.
                isSuccess = (String) mejb.ManageSecurity("editPassword", username, oldpassword, newpassword);
                if (isSuccess.equals("success")) {
                    messages.add("infos", new ActionMessage("SecurityManage.editPassword.success", username));
                    forward = "show_all";
                    allUsers = mejb.ManageSecurity("getUsers", null, null, null);
                    if (allUsers.equals("failure")) {
                        messages.add("infos", new ActionMessage("SecurityManage.error.getApps"));
                        alUsers = new ArrayList();
                    } else {
                        alUsers = (ArrayList) allUsers;
                    }
                    request.setAttribute("AllDb", alUsers);
                } else {
                    // On failure the edit page is shown again with the username request attribute
                    // set.
                    request.setAttribute("username", request.getParameter("username"));
                    messages.add("infos", new ActionMessage("SecurityManage.editPassword.error", username));
                    forward = "editUserInfo";
                }
            } else if (act.equals("showUserInfoToEdit")) { // 显示单个用户的信息，以便进行下一步的修改
                // The user to edit comes from the JNDIName parameter and is passed on as the
                // username attribute.
                request.setAttribute("username", request.getParameter("JNDIName"));
                forward = "editUserInfo";
            } else if (act.equals("add")) { // 添加
                String pw = request.getParameter("password");
                String username1 = request.getParameter("username");
                // addUser receives the username, then the password; a non-"success" result goes
                // back to showInfoToAdd.
                isSuccess = (String) mejb.ManageSecurity("addUser", username1, pw, null);
                if (isSuccess.equals("success")) {
                    forward = "show_all";
                    messages.add("infos", new ActionMessage("SecurityManage.add.success", username1));
                    allUsers = mejb.ManageSecurity("getUsers", null, null, null);
                    if (allUsers.equals("failure")) {
                        messages.add("errors", new ActionMessage("SecurityManage.error.getApps"));
                        alUsers = new ArrayList();
                    } else {
                        alUsers = (ArrayList) allUsers;
                    }
                    request.setAttribute("AllDb", alUsers);
                } else {
                    forward = "showInfoToAdd";
                    messages.add("infos", new ActionMessage("SecurityManage.add.failure", username1));
                }
            } else {
                // Any other act value is used directly as the forward name; for example, act
                // "showInfoToAdd" forwards straight to that page.
                forward = act;
            }
        }


        saveMessages(request, messages);
        return mapping.findForward(forward);

    }
}
