/*
 * Shows the login form or processes a submitted login, guarding submissions with a Struts
 * transaction token. A display request, recognized by "index" in the URI, saves a fresh token and
 * forwards to "show". A submission calls ManageSecurity("login", ...) and, only while the token is
 * still valid, forwards by the returned string. On "success" the MEJBClient is stored in the
 * session under "MEJBClient", the attribute the other management actions check.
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
import pku.as.tools.manage.form.LoginForm;

public class LoginAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        LoginForm loginForm = (LoginForm) form;
        String mejbName = loginForm.getUsername();
        String mejbPw = loginForm.getPassword();
        // A new client is created on every request, including one that only displays the form.
        MEJBClient mejbClient = MEJBClient.createMEJBClient();

        // 如果请求URI包含index，表示程序只是显示登陆界面，用户名密码没有提交
        if (request.getRequestURI().indexOf("index") != -1) {
            saveToken(request);
            loginForm.reset(mapping, request);
            return mapping.findForward("show");
        }

        // 用户位于登陆界面, 提交了数据
        String doLogResult;
        doLogResult = (String) mejbClient.getMEJB().ManageSecurity("login", mejbName, mejbPw, null);
        // isTokenValid with reset true consumes the token, so a second submission of the same form
        // finds no valid token and goes to NotLogin.
        if (isTokenValid(request, true)) {  // 防止表单被重复提交
            if (!doLogResult.equals("success")) {
                ActionMessages messages = new ActionMessages();
                messages.add(
                        ActionMessages.GLOBAL_MESSAGE,
                        new ActionMessage("system.login.failure"));
                saveMessages(request, messages);
                // On failure the bean is removed, since this client is not kept in the session.
                mejbClient.getMEJB().remove();
            } else { // doLogResult.equals(success)
                loginForm.reset(mapping, request); // 设置显示输入用户名和密码中间变量
                request.getSession().setAttribute("MEJBClient", mejbClient); // MEJBClient写入Session
            }
            // The login result is used as the forward name, so a "success" result forwards to
            // "success".
            return mapping.findForward(doLogResult);
        } else {
            return mapping.findForward("NotLogin");
        }
    }

}
