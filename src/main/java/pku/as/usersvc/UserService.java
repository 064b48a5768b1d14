/*
 * Runs a configured method reflectively as a managed service. The class name, method name and
 * threading flag are set through the management interface. Starting the service loads the class,
 * builds an instance with its no-argument constructor and calls the named no-argument method,
 * either on a new thread or inline on the starting thread. Stopping interrupts that thread object.
 */
package pku.as.usersvc;

import java.lang.reflect.Method;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import pku.as.kernel.ServiceBase;

public class UserService extends ServiceBase
        implements UserServiceMBean
{

    private String className;
    private String methodName;
    private String inNewThread = "FALSE";
    private ThisThread thisThread;
    private String svcName = "";

    private Method m;
    private Class c;
    private Object o;

    protected ObjectName getObjectName(MBeanServer mbeanserver, ObjectName objectname)
            throws Exception
    {
        // The server and proposed name are ignored, so every instance registers under this one
        // fixed name.
        return new ObjectName("UserService:name=...");
    }

    public String getServiceName()
    {
        return svcName;
    }

    protected void startService()
            throws Exception
    {

        thisThread = new ThisThread();
        System.out.println(Thread.currentThread());
        // Only the exact string TRUE starts a separate thread; any other value, lowercase true
        // included, runs the call synchronously, so startService returns only after the method
        // finishes.
        if(inNewThread.equals("TRUE"))
            thisThread.start();
        else
            thisThread.run();
    }

    protected void stopService()
            throws Exception
    {
        thisThread.interrupt();
    }

    public UserService()
    {
        
    }

    public void setClassName(String className) throws Exception
    {
        this.className = className;
    }

    public void setMethodName(String methodName) throws Exception
    {
        this.methodName = methodName;
    }

    public String getInNewThread()
    {
        return inNewThread;
    }

    public void setInNewThread(String value)
    {
        inNewThread = value;
    }

    class ThisThread extends Thread
    {

        public void run()
        {

            try
            {
                c = Class.forName(className);
                // A null parameter-type array selects the public method that takes no parameters.
                m = c.getMethod(methodName, null);
                o = c.newInstance();
                m.invoke(o, null);

            }
            catch(Exception e)
            {
                // Any failure, such as an unknown class or method or an exception thrown by the
                // target, is logged and not rethrown, so startService still completes.
                logger.error("Fail to start user service because :" + e.getMessage());
            }

        }

        public ThisThread()
        {
        }
    }

}
