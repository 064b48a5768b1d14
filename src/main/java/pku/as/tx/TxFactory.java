/*
 * Builds the process-wide JTA TransactionManager from a tx.conf properties file and uses
 * reflection to convert between Transaction objects and Xids through methods named in that file.
 * getTransactionManager must run before either conversion method, because it loads the classes and
 * resolves the Method objects those methods invoke. All of this state lives in static fields.
 */
package pku.as.tx;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.Xid;

public class TxFactory
{
    static TransactionManager tm = null;
    static Class tmc = null;
    static Class txc = null;
    static Class xidc = null;
    static Method xid2txm = null;
    static Method tx2xidm = null;
    public static TransactionManager getTransactionManager()
    {
        // Initialization is lazy and unsynchronized; tm stays null until a call succeeds.
        if (null == tm)
        {
            try
            {
                String configHome = System.getProperty("ConfigHome");
                // If ConfigHome is unset, the parent is null, so tx.conf is resolved against the
                // working directory.
                File t_file = new File(configHome, "tx.conf");
                Properties p = new Properties();
                p.load(new FileInputStream(t_file));

                String tmClassName = p.getProperty("pkuas.txmanager.class");
                String txClassName = p.getProperty("pkuas.tx.class");
                String xidClassName = p.getProperty("pkuas.xid2tx.method.param");
                String xid2txMethodName = p.getProperty("pkuas.xid2tx.method");
                String tx2xidMethodName = p.getProperty("pkuas.tx2xid.method");
                // Only the factory method has a default, and the empty default means no factory
                // method is tried.
                String factoryMethodName = p.getProperty("pkuas.txmanager.factorymethod", "");
                tmc = Thread.currentThread().getContextClassLoader().loadClass(tmClassName);
                txc = Thread.currentThread().getContextClassLoader().loadClass(txClassName);
                xidc = Thread.currentThread().getContextClassLoader().loadClass(xidClassName);
                // The Xid-to-transaction method is looked up on the manager class with the
                // configured class as its single parameter type.
                xid2txm = tmc.getMethod(xid2txMethodName, new Class[]
                                        {xidc});
                tx2xidm = txc.getMethod(tx2xidMethodName);
                try {
                    if(factoryMethodName!=null&&factoryMethodName.length()>0)
                        tm = (TransactionManager)tmc.getMethod(factoryMethodName).invoke(null);
                } catch(Exception e)
                {
                    // A failing factory method is ignored, and the public no-argument constructor
                    // below is used instead.
                    tm = null;
                }
                if(tm==null)tm = (TransactionManager)tmc.newInstance();
            } catch (Exception e)
            {
                e.printStackTrace();
                // Any configuration failure is fatal: the stack trace is printed and the JVM exits
                // with status 8.
                System.exit(8);
            }
        }
        return tm;
    }

    public static Xid getXidByTransactionImpl(Transaction tx)
    {
        if (tx == null) return null;
        Xid gid = null;
        try
        {
            // If getTransactionManager has not run, tx2xidm is null and the resulting exception is
            // caught, so this returns null just as it does for any reflective failure.
            gid = (Xid) (tx2xidm.invoke(tx, (Object[]) null));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return gid;
    }

    public static Transaction getTransactionByGlobalId(Xid gid) {
        Transaction tx = null;
        try {
            // Invoked on the shared tm; a failure and an implementation that returns null both
            // give null.
            tx = (Transaction) (xid2txm.invoke(tm, new Object[] {gid}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tx;
    }
}
