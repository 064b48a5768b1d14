/*
 * Runs the security service. On start it gets the login server, the EJB security manager proxy and
 * the admin proxy, and starts the admin proxy. It then opens two IIOP acceptors on configurable
 * ports and binds a remote reference for each under a JNDI name. Calls arriving on either acceptor
 * come back to invoked, which picks the target by the callee bytes, unmarshals the arguments with
 * the matching skeleton, dispatches on the method name to the shared static login server or
 * security manager, and writes the result or exception into the message. stopService unbinds both
 * names and releases the acceptors and the admin proxy.
 */
package pku.as.security;

import java.security.Principal;
import java.util.Collection;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import pku.as.communication.Acceptor;
import pku.as.communication.CommException;
import pku.as.communication.ServiceProviderFactory;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.kernel.ServiceBase;
import pku.as.security.admin.SecurityAdminProxy;
import pku.as.security.login.LoginServer;
import pku.as.security.login.LoginServerImpl;

/**
 * SecurityService: the security management service.
 *
 */

public class SecurityService extends ServiceBase implements SecurityServiceMBean, Upper {
    private static String serviceName = "SecurityService";

    // Login Server: for the login of principal to the system
    private static LoginServer ls = null;
    /**
     * Read only when startService opens the login acceptor, so setLSPort must be called before the
     * service starts to have any effect.
     */
    private int LS_PORT = 2020;
    private Acceptor ls_act;
    private String LS_JNDI_NAME = "java:comp/env/cos/LoginServer";
    private BaseSkeleton ls_skeleton;

    // EJB Security Manager: performs RBAC functionalities
    private static EJBSecurityManagerRemote sm = null;
    private Acceptor sm_act = null;

    private int SM_PORT = 2022;
    private String SM_JNDI_NAME = "java:comp/env/cos/Jaas";

    private BaseSkeleton sm_skeleton;

    private static SecurityAdminProxy sAdmProxy = null;

    public SecurityService() {
        try {
            // Skeletons are loaded by class name; if loading fails the error is only logged and
            // the field stays null.
            ls_skeleton = (BaseSkeleton) Class.forName("pku.as.security.login.LoginServerSkeleton").newInstance();
            sm_skeleton = (BaseSkeleton) Class.forName("pku.as.security.EJBSecurityManagerRemoteSkeleton").newInstance();
        } catch (Exception e) {
            logger.error(e.toString());
        }
    }

    /**
     *
     * Set the port for the LoginServer
     */
    public void setLSPort(int port) {
        LS_PORT = port;
    }

    /**
     *
     * Set the port for the SecurityManager
     */
    public void setSMPort(int port) {

        SM_PORT = port;
    }

    /**
     * Bind Login Server and Security Manager to JNDI.
     *
     * @see pku.as.kernel.ServiceBase#startService()
     */
    protected void startService() throws Exception {
        // The static targets are assigned before either acceptor starts, so invoked finds them set
        // once calls can arrive.
        ls = LoginServerImpl.getInstance();
        sm = EJBSecurityManagerProxy.getInstance();

        sAdmProxy = SecurityAdminProxy.getInstance();
        sAdmProxy.start();

        // register a LoginServer instance
        InitialContext t_ctx = new InitialContext();
        try {
            // This service is the upper layer of the acceptor, so each incoming call lands in
            // invoked. The callee id in the reference is the interface name as bytes, which is
            // what invoked compares against to route the call.
            ls_act = ServiceProviderFactory.getServiceProvider("iiop").getAcceptor();
            ls_act.setPort(LS_PORT);
            ls_act.setUpper(this);
            ls_act.start();
            bindDirectly(t_ctx,
                    LS_JNDI_NAME,
                    ls_act.getRemoteReference(LoginServer.class.getName(),
                        LoginServer.class.getName().getBytes()));

        } catch (CommException e) {
            // A failure here is only logged, and startup goes on to register the security manager.
            logger.error("ERROR in init(): " + e.toString());
        }

        // register an EJBSecurityManagerRemote instance
        try {
            sm_act = ServiceProviderFactory.getServiceProvider("iiop").getAcceptor();
            sm_act.setPort(SM_PORT);
            sm_act.setUpper(this);
            sm_act.start();
            bindDirectly(t_ctx,
                    SM_JNDI_NAME,
                    sm_act.getRemoteReference(EJBSecurityManagerRemote.class.getName(),
                        EJBSecurityManagerRemote.class.getName().getBytes()));
        } catch (CommException e) {
            logger.error("ERROR in init(): " + e.toString());
        }
    }

    /**
     * Unbind Login Server and Security Manager from JNDI.
     */
    public void stopService() {
        try {
            Context ctx = new InitialContext();
            // Both unbinds share one try block, so if the first one throws, the second name stays
            // bound.
            ctx.unbind(LS_JNDI_NAME);
            ctx.unbind(SM_JNDI_NAME);
        } catch (Exception e) {
            logger.error(e);
        }
        try {
            // An acceptor is null if startService never got as far as creating it.
            if (ls_act != null)
                ls_act.release();
            if (sm_act != null)
                sm_act.release();
            if (sAdmProxy != null)
                sAdmProxy.stop();
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * @see pku.as.kernel.ServiceBase#getServiceName()
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * @see pku.as.communication.Upper#invoked(cspiMsg)
     */
    public void invoked(cspiMsg p_cspiMsg) {
        try {
            // The callee bytes are decoded with the platform charset and compared with each
            // interface name. A callee that matches neither, or an unknown method name, leaves the
            // message with no return value set.
            if (new String((byte[]) p_cspiMsg.m_callee).compareTo(LoginServer.class.getName()) == 0) {
                ls_skeleton.unmarshalMethod(p_cspiMsg);
                // After unmarshalling, login and logout take a user string, a principal and a
                // credential object at argument positions 0, 1 and 2.
                if (p_cspiMsg.m_methodName.compareTo("login") == 0) {
                    Object t_ret = ls.login((String) p_cspiMsg.m_args[0],
                            (Principal) p_cspiMsg.m_args[1],
                            p_cspiMsg.m_args[2]);

                    // The return type is the runtime class of the result, so a null result throws
                    // NullPointerException, which the catch below sends back through exception.
                    p_cspiMsg.m_returnType = t_ret.getClass();
                    p_cspiMsg.m_returnValue = t_ret;
                } else if (p_cspiMsg.m_methodName.compareTo("logout") == 0) {
                    ls.logout((String) p_cspiMsg.m_args[0],
                            (Principal) p_cspiMsg.m_args[1],
                            p_cspiMsg.m_args[2]);

                }
            } else if (new String((byte[]) p_cspiMsg.m_callee).compareTo(EJBSecurityManagerRemote.class.getName())
                    == 0) {
                sm_skeleton.unmarshalMethod(p_cspiMsg);
                if (p_cspiMsg.m_methodName.compareTo("authenticateByToken") == 0) {
                    boolean t_ret = sm.authenticateByToken((String) p_cspiMsg.m_args[0],
                            (Principal) p_cspiMsg.m_args[1],
                            p_cspiMsg.m_args[2]);

                    // Boolean results are boxed, with the declared type set to primitive boolean.
                    p_cspiMsg.m_returnType = boolean.class;
                    p_cspiMsg.m_returnValue = new Boolean(t_ret);
                } else if (p_cspiMsg.m_methodName.compareTo("isRoleValidate") == 0) {
                    boolean t_ret = sm.isRoleValidate((String) p_cspiMsg.m_args[0],
                            (Principal) p_cspiMsg.m_args[1],
                            (Collection) p_cspiMsg.m_args[2]);
                    p_cspiMsg.m_returnType = boolean.class;
                    p_cspiMsg.m_returnValue = new Boolean(t_ret);

                } else if (p_cspiMsg.m_methodName.compareTo("getRolesOfUser") == 0) {
                    Collection t_ret = sm.getRolesOfUser((String) p_cspiMsg.m_args[0],
                            (Principal) p_cspiMsg.m_args[1]);
                    p_cspiMsg.m_returnType = t_ret.getClass();
                    p_cspiMsg.m_returnValue = t_ret;
                }
            }
        } catch (LoginException ex) {
            // A refused login goes back as itself: the client's login throws it.
            p_cspiMsg.appException(ex);
        } catch (Exception ex) {
            // Any other failure, including a bad cast of an argument, goes back to the caller in the
            // message rather than being thrown.
            p_cspiMsg.exception(ex);
        }
    }

    /**
     * Binds an object under a possibly nested JNDI name and creates intermediate subcontexts as
     * needed. For example, "java:comp/env/cos/LoginServer" loses the "java:" prefix, leaving
     * "comp/env/cos/LoginServer". The last segment "LoginServer" becomes the name, and comp, env
     * and cos are walked in turn from ctx.
     */
    private void bindDirectly(Context ctx, String p_name, Object o_obj)
            throws NamingException {
        Context currentCtx = ctx;

        String prefix = "java:";
        int len = prefix.length();
        if (p_name.startsWith(prefix)) {
            p_name = p_name.substring(len);
        } else {
            // relative names are resolved under "comp/env"
            currentCtx = (Context) ctx.lookup("comp/env");
        }

        String name = null;
        int pos = p_name.lastIndexOf("/");
        if (pos == -1) // no "/"
        {
            name = p_name;
        } else {
            name = p_name.substring(pos + 1);
            String ctxName = p_name.substring(0, pos);
            StringTokenizer tokenizer = new StringTokenizer(ctxName, "/");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (!token.equals(""))
                    try {
                        // If creating the subcontext throws, for example because it already
                        // exists, the existing one is looked up instead. A failure of that lookup
                        // propagates to the caller.
                        currentCtx = currentCtx.createSubcontext(token);
                    } catch (NamingException e) {
                        currentCtx = (Context) currentCtx.lookup(token);
                    }
            }

        }
        // rebind replaces any object already bound under the name, so starting again over an old
        // binding does not fail.
        currentCtx.rebind(name, o_obj);
    }
}
