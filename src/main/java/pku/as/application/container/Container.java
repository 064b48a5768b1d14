package pku.as.application.container;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.ejb.EJBException;
import javax.ejb.EJBMetaData;
import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

import pku.as.application.Application;
import pku.as.application.ApplicationManager;
import pku.as.application.interceptor.Interceptor;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.local.LocalReference;
import pku.as.communication.local.LocalUpper;
import pku.as.communication.proxy.CalleeParser;
import pku.as.communication.proxy.CalleeParserException;
import pku.as.logger.Log;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.InterceptorMetaData;
import pku.as.naming.SmartCtxFactory;
import pku.as.security.SubjectSecurityManager;

/**
 * This abstract class defines an interface of a container. A container hosts a
 * link of interceptors, a transaction manager and an instance manager. These
 * elements cooperate together to fulfill the container's contract. In fact,
 * container's contract is implicitly embedded in each element. Certain
 * operation on container will result in the change of contextual information on
 * the stack. Container's interface is composed of methods to manipulate caller
 * context, transaction context, and the instance. A container should provide
 * fault recovery mechanism when exception occurs. Incoming call to be dispatched
 * to this container will be passed by the first interceptor.
 * 
 */

public abstract class Container implements ContainerMBean, LocalUpper
{
	// application that owns this container
	private Application m_application;

	/**
	 * Deployment descriptor of the one bean this container hosts; its interface names, method
	 * tables and JNDI names drive dispatch, binding and method resolution.
	 */
	protected BeanDeploymentInfo m_BDI;

	// transaction manager per container
	protected TransactionManager m_tm;

	// remote reference plugin
	protected IOR m_remoteReference = null;

	// local reference plugin
	protected LocalReference m_localReference = null;

	private SubjectSecurityManager m_sm;

	// dynamic link of interceptors
	protected Collection m_interceptors;

	/**
	 * Instance manager to manipulate its pool.
	 */
	protected InstanceManager m_instanceManager;

	// depending on the type of container, the following must be
	// constructed
	protected BaseEJBContext m_ejbContext;

	protected BaseEJBMetaDataImpl m_ejbMetaData;

	protected Log m_logger;

	// state of the container
	private int m_state;

	/**
	 * Indexed by m_state, so a state value must stay within 0..3 or getStateString throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] STATE_STRINGS =
	{ "Stopped", "Stopping", "Starting", "Started" };

	protected String m_containerName;

	protected String m_ejbName;

	protected EJBContextPlugin m_ejbCtxPlugin;

	/**
	 * Container constructor.
	 * 
	 * @param p_app
	 *            application reference
	 * @param p_BDI
	 *            deployment info for the bean it contains
	 * @throws ContainerException
	 *             exception occurred
	 */
	public Container(Application p_app, BeanDeploymentInfo p_BDI)
		throws ContainerException
	{
		// No null check here, unlike setApplication; a null p_app fails with NullPointerException
		// when the logger name is built below.
		m_application = p_app;
		m_BDI = p_BDI;
		m_ejbName = m_BDI.getEjbName();
		m_interceptors = new ArrayList();
		m_logger =
			new Log(
				"Container " + p_app.getAppName() + " " + m_ejbName);
	}

	/**
	 * Get the name of the JMX MBean
	 * 
	 * @return name of the JMX MBean
	 */
	public String getBeanName()
	{
		// The name carries only the application name, so all containers of one application report
		// the same MBean name.
		return "Container:name=" + m_application.getAppName();
	}

	/**
	 * Initiate the interceptor's link.
	 * 
	 * @exception ContainerException
	 *                exception occurred
	 */
	public void init() throws ContainerException
	{
		// Interceptors are built in descriptor order, and that order is the order in which
		// invoke() later hands each call along the chain.
		Iterator mds = m_BDI.getInterceptors().iterator();
		Class clz;
		Interceptor itcpt;
		InterceptorMetaData metadata;
		try
		{
			while (mds.hasNext()) {
        metadata = (InterceptorMetaData) mds.next();
				clz = Class.forName(metadata.getClassPath());
				// Each interceptor class needs a public no-argument constructor; newInstance fails
				// otherwise and the failure becomes a ContainerException.
				itcpt = (Interceptor) clz.newInstance();
				// Call the interceptor's init method injecting the
				// container
				// the interceptor will invoked
				itcpt.init(this);
				// Added only after its init succeeded, so a failing interceptor never enters the
				// chain, although interceptors added before it stay there.
				m_interceptors.add(itcpt);
			}

			// invoke my init method
			myInit();
		}
		catch (Exception ex)
		{
			throw new ContainerException(ex);
		}
		catch (Error er)
		{
			// Errors such as a missing class are turned into a checked ContainerException, and
			// only their message survives.
			throw new ContainerException(er.getMessage());
		}
	}

	/**
	 * Must run after setInstanceManager; a null instance manager ends in NullPointerException. The
	 * BDI is pushed so the manager's init sees this bean's environment, and it is popped even on
	 * failure.
	 */
	public void post_init() throws ContainerException
	{
		try
		{
			// push the env context of the app to the stack
			ApplicationManager.pushThreadBDI(this.m_BDI);
			m_instanceManager.init();
		}
		catch (ContainerException e)
		{
			throw e;
		}
		finally
		{
			ApplicationManager.popThreadBDI();
		}
	}

	/**
	 * Register the home and local home references through jndi (marshall home
	 * reference) and execute specific {@link #myStart()}.
	 * 
	 * @exception ContainerException
	 *                exception occurred
	 */
	public void start() throws ContainerException
	{

		m_logger.info("Starting");

		// The id -1 is passed to both the remote and the local home reference, so a home reference
		// carries -1 as its object id.
		Integer id = new Integer(-1);

		try
		{
			InitialContext t_ctx = new InitialContext();

			// export home
			if (m_BDI.getJndiName() != null
				&& m_BDI.getHomeInterface() != null)
			{
				// The remote home is exported only when both a JNDI name and a home interface are
				// declared; the same pair of checks controls unbinding in stop().
				m_remoteReference =
					(IOR) m_application.getAcceptor("iiop").packHome(
						this,
						id);
				bindDirectly(t_ctx, m_BDI.getJndiName(), m_remoteReference);
			}

			// export local home
			if (m_BDI.getLocalJndiName() != null
				&& m_BDI.getLocalHomeInterface() != null)
			{
				CalleeParser calleeParser =
					new CalleeParser(
						m_BDI.getEjbName(),
						m_BDI.getLocalHomeName(),
						id);
				m_localReference =
					new LocalReference(
						this,
						m_BDI.getLocalHomeName(),
						calleeParser.toBytes());
				// bindDirectly uses rebind, so an existing binding under the same name is replaced
				// and no error is raised.
				bindDirectly(t_ctx, m_BDI.getLocalJndiName(), m_localReference);
			}

			// Built once the home reference exists, since the metadata keeps it for getEJBHome.
			m_ejbMetaData = new BaseEJBMetaDataImpl(this);

			// call container specific start method
			myStart();

		}
		catch (CalleeParserException e)
		{
			throw new ContainerException(e);
		}
		catch (NamingException e)
		{
			throw new ContainerException(e);
		}
		catch (Exception e)
		{
			throw new ContainerException(e);
		}
		m_logger.info("Started");

	}

	/**
	 * Unregister the home and local home references from jndi, perform the
	 * specific code through {@link #myStop()} and shut down the instance
	 * manager.
	 */
	public void stop()
	{
		m_logger.info("Stopping");

		// unregister home
		try
		{
			// Unbind failures are ignored so that myStop and the instance manager shutdown still
			// run when JNDI is unavailable or a name was never bound.
			InitialContext t_ctx = new InitialContext();

			if (m_BDI.getJndiName() != null
				&& m_BDI.getHomeInterface() != null)
			{
				t_ctx.unbind(m_BDI.getJndiName());
			}
			if (m_BDI.getLocalJndiName() != null
				&& m_BDI.getLocalHomeInterface() != null)
			{
				t_ctx.unbind(m_BDI.getLocalJndiName());
			}
		}
		catch (Exception e)
		{
		}

		// perform the client specific code
		myStop();

		// destroy all instances in the ready
		// queue and pool queue
		m_instanceManager.shutdown();

		m_logger.info("Stopped");

	}

	/**
	 * Return the state of the container.
	 * 
	 * @return state of the container
	 */
	public int getState()
	{

		return m_state;
	}

	/**
	 * Return the state string.
	 */
	public String getStateString()
	{

		// Throws ArrayIndexOutOfBoundsException when m_state lies outside 0..3.
		return STATE_STRINGS[m_state];
	}

	/**
	 * Invoke the target via reply stub or local calls. If directed to a home
	 * method, this invocation should advance to
	 * {@link #invokeHome(boolean, cspiMsg)}; otherwise the call goes to
	 * {@link #invokeRemote(CalleeParser, cspiMsg)}.
	 * 
	 * @param p_args
	 *            calling parameters
	 * @param p_invoke
	 *            contextual information on the stack
	 * @exception Exception
	 *                exception occurred
	 */
	public void invokeTarget(Object p_args, cspiMsg p_invoke)
		throws Exception
	{
    CalleeParser callee = (CalleeParser) p_args;
    
		// Home interfaces are checked first; any interface name matching neither home name is
		// treated as a business call on a bean instance.
		if (m_BDI.getHomeName() != null
			&& ((CalleeParser) p_args).getInterfaceName().compareTo(
				m_BDI.getHomeName())
				== 0)
			invokeHome(false, p_invoke);
		else if (m_BDI.getLocalHomeName() != null
			&& ((CalleeParser) p_args).getInterfaceName().compareTo(
				m_BDI.getLocalHomeName())
				== 0)
			invokeHome(true, p_invoke);
		else
			invokeRemote(callee, p_invoke);
	}

	/**
	 * One step of the interceptor chain; each interceptor is expected to call back here with the
	 * same iterator so that the next one runs, and the target runs once the iterator is used up.
	 */
	public void invoke(Object p_args, cspiMsg p_invoke, Iterator p_interceptors)
		throws Exception
	{

		if (p_interceptors.hasNext())
		{
			Interceptor itcptor = (Interceptor) p_interceptors.next();
			itcptor.intercept(p_args, p_invoke, p_interceptors);
		}
		else
			invokeTarget(p_args, p_invoke);
	}

	public void invokedLocal(cspiMsg p_msg) throws Exception
	{

		// The application's class loader is installed for the whole call so bean classes resolve;
		// the previous loader is restored in finally, even on failure.
		ClassLoader oldcl =
			Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(
			m_application.getAppLoader());

		CalleeParser t_callee = new CalleeParser((byte[]) p_msg.m_callee);
		try
		{
			p_msg.m_isLocal = true;
			invokeWithInterceptors(t_callee, p_msg);
		}
		catch (Exception e)
		{
			m_logger.error(e);
			throw e;
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(oldcl);
		}
	}

	/**
	 * Invoke the method specified inside the metadata passed as parameter. This
	 * method associates transaction to thread if it is started. And the
	 * exceptions are caught and handled. According exceptions are propagated to
	 * container layer to be fault-handled. Container's fault-handling may block
	 * the calling thread in the client side: after returned from the caller,
	 * probable block occurs, and this block is caused by the calling thread's
	 * returning to ready queue to be reused. Application exceptions are
	 * returned to the caller, while the unknown process if necessary.
	 * 
	 * @param callee
	 *            callee of the invocation
	 * @param p_msg
	 *            beans <code>cspiMsg</code> invocation
	 */
	public void invokeWithInterceptors(CalleeParser callee, cspiMsg p_msg)
		throws Exception
	{

		// Sets p_msg.m_targetMethod, possibly to null; in that case the lookup below throws
		// NullPointerException from getName rather than NoSuchMethodException.
		resolveTargetMethod(callee.getInterfaceName(), p_msg);
		Method m =
			(Method) m_BDI.getMethodMapping().get(p_msg.m_targetMethod);

		if (m == null)
			throw new NoSuchMethodException(p_msg.m_targetMethod.getName());
		p_msg.m_returnType = m.getReturnType();
		try
		{
			// push the env context of the app to the stack
			ApplicationManager.pushThreadBDI(this.m_BDI);
			// A new plugin is made on every call and is pushed together with the BDI; the finally
			// block pops both, so push and pop stay balanced per call.
			setEjbCtxPlugin();
			SmartCtxFactory.pushPlugin(m_ejbCtxPlugin);

			/**
			 * Start the interceptor's link: the first interceptor link.
			 */
			Iterator it = m_interceptors.iterator();

			/**
			 * Itcpt will be the first interceptor if there is one.When all the
			 * interceptor's reference will be consumed,Itcpt becomes true "null"
			 */

			invoke(callee, p_msg, it);

		}
		// catch the application and container exceptions;
		// other exceptions propogate to the kernel
		// there are now 3 exceptions know to the container
		// 1)application exception
		// 2)remote exception
		// 3)transaction exception
		// the first may be blamed to the client
		// and the last two are comp,on to the client
		// and the container
		// and wrapped into container exception;
		// other system exceptions are unexpected
		// and is rethrown into kernel to handle
		// so they are blamed to the jvm
		// thew last two can be further refined
		catch (Exception e)
		{
			Exception ex = e;

			// These exceptions are logged and rethrown unchanged so the caller sees their original
			// type.
			if (ex instanceof NoSuchObjectException
				|| ex instanceof TransactionRequiredException
				|| ex instanceof TransactionRequiredLocalException)
			{
				m_logger.error(
					"\nEJB= "
						+ m_BDI.getEjbName()
						+ "; invokeMethod= "
						+ p_msg.getTargetMethodName()
						+ "\n",
					ex);
				throw ex;
			}

			// BUFFERED: common container exceptions
			if (ex instanceof ContainerException)
			{
				// refine to get the target exception/throwable
				InvocationTargetException einv = null;
				try
				{
					// Unwraps one level of nested ContainerException. When the cause is not an
					// InvocationTargetException, the cast fails and einv stays null.
					if (((ContainerException) ex)
						.getOriginalException() instanceof ContainerException)
						ex = ((ContainerException) ex).getOriginalException();
					einv =
						(InvocationTargetException) ((ContainerException) ex)
							.getOriginalException();
				}
				catch (ClassCastException cce)
				{
				}

				// Only failures that the target method does not declare, or that are Remote or
				// Runtime exceptions, are logged as system exceptions.
				if (einv != null && !IsAppException(einv, p_msg))
				{
					m_logger.error(
						"\nCaused by: EJB= "
							+ m_BDI.getEjbName()
							+ "; invokeMethod= "
							+ p_msg.getTargetMethodName()
							+ "\nThe InvocationTargetException is caused by System Exception \t",
						einv.getTargetException());
				}

				// SPEC: rethrow specific exceptions considering it
				// was
				// thrown from the container
				if (((ContainerException) ex)
					.getThrowable() instanceof TransactionRolledbackException)
				{
					// Rollback exceptions are rebuilt with the message only, so the caller
					// receives the standard transaction type without the container wrapper.
					throw new TransactionRolledbackException(ex.getMessage());
				}
				else if (
					((ContainerException) ex)
						.getThrowable() instanceof TransactionRolledbackLocalException)
				{
					throw new TransactionRolledbackLocalException(
						ex.getMessage());
				}
				else if (einv == null || !IsAppException(einv, p_msg))
				{
					// A ContainerException carrying a declared application exception falls through
					// here and is not rethrown; the call then returns normally.
					throw ex;
				}

			}
			// SPEC: wrap system exception calling "RuntimeException"
			else
			{
				// Anything other than a ContainerException or the types listed above is wrapped,
				// and only its cause is logged.
				m_logger.error("Runtime Exception: ", ex.getCause());
				throw new ContainerException(ex);
			}

		}
		finally
		{
			ApplicationManager.popThreadBDI();
			SmartCtxFactory.popPlugin();
		}

	}

	/*
	 * Judge if the Exception is really the specific application exeption or fake
	 * apllication exception
	 */
	protected boolean IsAppException(InvocationTargetException t, cspiMsg msg)
	{

		boolean b;
		Throwable tt = null;

		tt = t.getTargetException();

		//In the EJB 2.0, RemoteException is not a kind of application exception
  	if(tt instanceof RemoteException || tt instanceof RuntimeException)
  		 return false;
    
		b = false;

		// The thrown object is an application exception when it is an instance of any declared
		// exception type, including subclasses.
		Class es[] = msg.m_targetMethod.getExceptionTypes();
		for (int i = 0; i < es.length; i++)
		{
			if (es[i].isInstance(tt))
				b = true;

		}

		return b;
	}

	private void resolveTargetMethod(String infName, cspiMsg p_msg)
		throws Exception
	{

		Method[] t_methods = null;

		String homeName = m_BDI.getHomeName();
		String remoteName = m_BDI.getRemoteName();
		String localHomeName = m_BDI.getLocalHomeName();
		String localName = m_BDI.getLocalName();

		if (homeName != null && infName.compareTo(homeName) == 0)
			t_methods = m_BDI.getHomeMethods();
		else if (remoteName != null && infName.compareTo(remoteName) == 0)
			t_methods = m_BDI.getRemoteMethods();

		else if (
			localHomeName != null && infName.compareTo(localHomeName) == 0)
			t_methods = m_BDI.getLocalHomeMethods();
		else if (localName != null && infName.compareTo(localName) == 0)
			t_methods = m_BDI.getLocalMethods();

		String p_calledMethod = p_msg.m_methodName;
		Class p_params[] = p_msg.m_paramTypes;

		// If infName matches none of the four interfaces, t_methods stays null and this loop
		// throws NullPointerException.
		for (int i = 0; i < t_methods.length; i++)
		{
			Method met = t_methods[i];
			if (met.getName().equals(p_calledMethod))
			{
				// ok
				Class[] t_mp = met.getParameterTypes();
				// Null parameter types match only a method with no parameters, and the first
				// method name that matches wins.
				if (p_params == null)
				{
					if (t_mp.length == 0)
					{
						p_msg.m_targetMethod = met;
						return;
					}
				}
				else
				{
					if (t_mp.length == p_params.length)
					{
						boolean flag = true;
						if (t_mp.length > 0)
						{
							for (int j = 0; j < t_mp.length; j++)
							{
								// Matching widens the caller's types in place: p_params[j] is
								// overwritten with the declared type so the method-mapping lookup
								// uses declared signatures. A method that fails part way can still
								// leave earlier entries overwritten.
								if (t_mp[j].isAssignableFrom(p_params[j]))
								{
									// replace the passed type with the
									// declared parameter type
									p_params[j] = t_mp[j];
								}
								else
									flag = false;
							}
						}
						if (flag)
						{
							p_msg.m_targetMethod = met;
							return;
						}
					}
				}
			}
		}
		p_msg.m_targetMethod = null;
	}

	protected void getEJBMetaData(boolean isLocal, cspiMsg p_msg)
	{

		// returned metadata
		p_msg.m_returnType = EJBMetaData.class;

		p_msg.m_returnValue = m_ejbMetaData;
	}

	protected boolean handledException(Throwable throwObject, cspiMsg msg)
 	{

		Throwable tt = null;

		if (throwObject instanceof InvocationTargetException)
			tt = ((InvocationTargetException) throwObject).getTargetException();
		else
			tt = throwObject;

		// retrieve an undefined exception and judge it's application
		// exception or system exception.
		if ((tt instanceof EJBException) || (tt instanceof SecurityException) || (tt instanceof RemoteException) || (tt instanceof NoSuchObjectException) || (tt instanceof ArithmeticException))
		{
			msg.appException(tt);

			return true;
		}

		boolean b = false;

		Class[] es = msg.m_targetMethod.getExceptionTypes();

		for (int i = 0; i < es.length; i++)
		{
			if (es[i].isInstance(tt))
				b = true;
		}
    
    if(b) {
    	msg.appException(tt);
    	return true;
    }
    else
    {
      // An undeclared exception is recorded as a system failure and logged; the false result tells
      // the caller it was not handled as an application exception.
      msg.exception(tt);
      m_logger.error(throwObject);
      return false;
    }

	}

	/**
	 * Container specific start method. The default is empty.
	 * 
	 * @exception ContainerException
	 *                exception occurred
	 */
	protected void myStart() throws ContainerException
	{

	}

	/**
	 * Container specific stop method. Usually a confirmation of
	 * <code>STOPED</code> state should be performed here.Consider all the
	 * incoming requests would be redirected to exception handle the default is
	 * empty.
	 */
	protected void myStop()
	{

	}

	/**
	 * Container specific init method. It is highly coupled with
	 * <code>EJBMetaData</code>. Container's conversion must be performed here.
	 * Default implementation: role definition must not be null.And according
	 * methods in the home must conform to bean's definition.
	 * 
	 * @throws ContainerException
	 */
	protected void myInit() throws ContainerException
	{

	}

	/**
	 * create a ejb object.
	 * 
	 * @param p_invoke
	 *            object without contextual information, and probably a
	 *            <code>create(...)</code> method
	 * @throws ContainerException
	 * @throws InvocationTargetException
	 */
	protected abstract void create(boolean isLocal, cspiMsg p_invoke)
		throws ContainerException, InvocationTargetException;

	/**
	 * Invoke home methods.This home may be a local one.
	 * 
	 * @param isLocal,
	 *            an indication if the invocation is a local call
	 */
	protected abstract void invokeHome(boolean isLocal, cspiMsg p_msg)
		throws ContainerException;

	/**
	 * Invoke a remote business method on target instance, the parameter
	 * specifies the called instance. Usually, the called methods are looked up
	 * via a <code>Vector</code> containing all methods of the home.
	 * Synchronize must be performed here to guarantee logical consistence, by
	 * the means of synchronize on the ejb instance and such a ejb instance
	 * guarantees no thread-safe supporting code.
	 * 
	 * @param callee
	 *            called instance
	 * @param p_msg
	 *            contextual info
	 * @exception ContainerException
	 *                exception occurred
	 */
	protected abstract void invokeRemote(
		CalleeParser callee,
		cspiMsg p_msg)
		throws ContainerException, NoSuchObjectException;

	protected void setEjbCtxPlugin()
	{
		m_ejbCtxPlugin = new EJBContextPlugin(m_BDI);
	}

	/**
	 * Accessor method for this container's transaction manager.
	 * 
	 * @param tm
	 *            reference to transction manager
	 */
	public void setTransactionManager(TransactionManager tm)
	{
		this.m_tm = tm;
	}

	/**
	 * Accessor method for this container's transaction manager.
	 * 
	 * @return transaction manager
	 */
	public TransactionManager getTransactionManager()
	{
		return this.m_tm;
	}

	public void setSecurityManager(SubjectSecurityManager sm)
	{
		m_sm = sm;
	}

	public SubjectSecurityManager getSecurityManager()
	{
		return m_sm;
	}

	/**
	 * Configure the application for fault alert.
	 * 
	 * @param p_app
	 *            container owner
	 */
	public void setApplication(Application p_app)
	{

		if (p_app == null)
			throw new IllegalArgumentException("Null application");

		m_application = p_app;
	}

	public void setInstanceManager(InstanceManager im)
	{
		m_instanceManager = im;
	}

	/**
	 * Get the reference of the owner application.
	 * 
	 * @return reference of the owner application
	 */
	public Application getApplication()
	{

		return m_application;
	}

	/**
	 * Returns null when no permissions are mapped for m.
	 */
	public Set getMethodPermissions(Method m) throws ContainerException
	{

		return (Set) m_BDI.getMethodPermissions().get(m);
	}

	public BeanDeploymentInfo getBDI()
	{

		return m_BDI;
	}

	public Class getBeanClass()
	{

		return m_BDI.getBeanClass();
	}

	public void setEjbContext(BaseEJBContext p_ejbContext)
	{

		m_ejbContext = p_ejbContext;
	}

	/**
	 * Get the EJB context of this container.
	 * 
	 * @return ejb context
	 */
	public BaseEJBContext getEjbContext()
	{

		return m_ejbContext;
	}

	/**
	 * Get the instance manager of this container.
	 * 
	 * @return instance manager
	 */
	public InstanceManager getInstanceManager()
	{

		return m_instanceManager;
	}

	private void bindDirectly(Context ctx, String p_name, Object o_obj)
		throws NamingException
	{

		Context currentCtx = ctx;
		String prefix = "java:";
		// Names beginning with "java:" are bound from the root context with the prefix removed;
		// all other names are bound under comp/env. For example "java:comp/env/ejb/A" becomes
		// "comp/env/ejb/A".
		if (p_name.startsWith(prefix))
		{
			p_name = p_name.substring(prefix.length());
		}
		else
		{
			currentCtx = (Context) ctx.lookup("comp/env");
		}
		String name = null;

		// skip all these '/'
		int pos = p_name.lastIndexOf("/");
		// For "a/b/Home", the final name is "Home" and the subcontexts "a" and "b" are walked in
		// order.
		if (pos == -1)
		{
			// bind directly
			name = p_name;
		}
		else
		{
			name = p_name.substring(pos + 1);
			String ctxName = p_name.substring(0, pos);

			// create or reuse each intermediate subcontext
			StringTokenizer tokenizer = new StringTokenizer(ctxName, "/");
			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				// StringTokenizer already drops empty tokens, so a name like "a//b" still yields
				// only "a" and "b".
				if (!token.equals(""))
				{
					try
					{
						// Creating a subcontext that already exists throws, and the lookup then
						// reuses it. A lookup that also fails throws NamingException out of this
						// method.
						currentCtx = currentCtx.createSubcontext(token);
					}
					catch (NamingException e)
					{
						currentCtx = (Context) currentCtx.lookup(token);
					}
				}
			}
		}
		currentCtx.rebind(name, o_obj);

	}
 
}
