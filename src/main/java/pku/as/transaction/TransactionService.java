/*
 * Starts and stops the transaction service. At start it fetches the transaction manager from
 * TxFactory, starts the remote tx access proxy on TA_PORT and applies the default timeout. It then
 * binds the manager and the user-transaction object into JNDI, creating intermediate subcontexts
 * as needed. stopService stops the proxy and unbinds whatever names JNDI_NAME and USER_TRANSACTION
 * hold at that moment, so renaming in between unbinds a different name. JNDI_NAME and the manager
 * reference are static and shared by every instance.
 */
package pku.as.transaction;

import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

import pku.as.kernel.ServiceBase;
import pku.as.logger.Log;
import pku.as.transaction.remote.RemoteTxProxy;
import pku.as.tx.TxFactory;

/**
 * The service for managing tx components, such as setting the JNDI name of TM.
 */
public class TransactionService extends ServiceBase
    implements TransactionServiceMBean {

    /**
     * Static and mutable: setJNDIName changes it for all instances, and the new name is used only
     * at the next startService or stopService.
     */
    public static String JNDI_NAME = "java:comp/env/cos/TransactionManager";
    public static String USER_TRANSACTION = "java:comp/UserTransaction";
    public static String ServiceName="Transaction";
    private String tmURL; //tm's URL
    private int defaultTimeout;//tm's default timeout value
    /**
     * Read only by startService, so changing it after start leaves the running proxy on its old
     * port.
     */
    private int TA_PORT = 9092;  // port for the remote tx access proxy

    /**
     * Replaced with a fresh TxFactory result each time startService or setDefaultTimeout runs.
     */
    static TransactionManager tm=null;
    private static RemoteTxProxy m_RemTxProxy=null;
    private Log m_logger= new Log("TransactionService");

    public int getDefaultTimeout(){
        return defaultTimeout;
    }

    public String getJNDIName(){
        return JNDI_NAME;
    }

    public String getServiceName(){
        return ServiceName;
    }

   public void setTAPort(int port){
       TA_PORT = port;
   }

   public int getTAPort(){
       return TA_PORT;
   }

    /**
     * Negative values are silently ignored; a value such as 30 is stored and pushed to the manager
     * at once, not only at the next start.
     */
    public void setDefaultTimeout(int timeout) throws SystemException{
        if(timeout>=0){
            defaultTimeout = timeout;
            tm=TxFactory.getTransactionManager();
            tm.setTransactionTimeout(defaultTimeout);
        }
    }

    public void setJNDIName(String jndiName){
        if(jndiName==null || jndiName.length()==0)
            throw new IllegalArgumentException("Empty JNDI name");
        else
            JNDI_NAME = jndiName;
    }

    protected void startService() throws Exception {
        tm=TxFactory.getTransactionManager();
        m_RemTxProxy=RemoteTxProxy.getInstance();
        m_RemTxProxy.setPort(TA_PORT);
        m_RemTxProxy.start();
        tm.setTransactionTimeout(defaultTimeout);
        InitialContext t_ctx = new InitialContext();
        // Binds a fresh TxFactory result, not the tm field fetched above.
        bindDirectly(t_ctx, JNDI_NAME, TxFactory.getTransactionManager());
        bindDirectly(t_ctx, USER_TRANSACTION, UserTransactionNsImpl.getInstance());
    }

    /**
     * A failure at any step skips the rest: if stopping the proxy throws, both names stay bound,
     * and the error is only logged.
     */
    protected void stopService(){
        try{
            m_RemTxProxy.stop();
            Context ctx=new InitialContext();
            ctx.unbind(JNDI_NAME);
            ctx.unbind(USER_TRANSACTION);
        }catch(Exception e){
            m_logger.error(e);
    }
    }

    private void bindRef(String jndiName, String className) throws Exception{
        Reference ref=new Reference(className,this.getClass().getName(),null);
        InitialContext t_ctx=new InitialContext();
        bindDirectly(t_ctx, jndiName, ref);
    }

    /**
     * Trace for "java:comp/env/cos/TransactionManager": the prefix is stripped, the name becomes
     * "TransactionManager", and the context path "comp/env/cos" is walked token by token from ctx.
     * Names without "java:" are resolved under comp/env instead.
     */
    private void bindDirectly(Context ctx, String p_name, Object o_obj) throws NamingException {
        Context currentCtx = ctx;
        String name = null;
        String ctxName = null;

        String prefix = "java:";
        if(p_name.startsWith(prefix))
            p_name = p_name.substring(prefix.length());
        else
            currentCtx = (Context) ctx.lookup("comp/env");

        int pos = p_name.lastIndexOf("/");

        if (pos == -1) {
            name = p_name;
        } else {
            name = p_name.substring(pos + 1);
            ctxName = p_name.substring(0, pos);
            StringTokenizer tokenizer = new StringTokenizer(ctxName, "/");

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if(!token.equals("")){
                        try{
                        // create the subcontext, or look it up if it already exists
                        currentCtx = currentCtx.createSubcontext(token);
                    }catch(NamingException e){
                        // If creation failed for a reason other than an existing entry, this
                        // lookup fails too and its NamingException propagates.
                        currentCtx = (Context)currentCtx.lookup(token);
                    }
                }
            }

        }
        // rebind replaces any object already bound under that name.
        currentCtx.rebind(name, o_obj);
    }



 }
