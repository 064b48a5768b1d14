/*
 * Accepts IIOP requests on a port and routes each one by the interface name decoded from its
 * callee bytes: home calls go to a home skeleton, all others to a per-session remote skeleton.
 * start() starts the acceptor with this object as its upper layer, then binds a home reference in
 * JNDI. Home calls create a session, store it in a timed map under its object id and return a
 * reference carrying that id. Later remote calls decode the id, look up the session and invoke the
 * matched interface method on it by reflection. The one shared instance and its session map serve
 * every request, and map access is synchronized on the map.
 */
package pku.as.transaction.remote;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import pku.as.communication.Acceptor;
import pku.as.communication.ServiceProviderFactory;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.communication.proxy.CalleeParser;
import pku.as.logger.Log;

/**
 * Exposes remote transaction sessions over IIOP and binds the
 * home reference into JNDI.
 */

public class RemoteTxProxy implements Upper, RemoteTxHome {
	private static RemoteTxProxy m_RemTxProxy = null;
	private static boolean m_started = false;
	private static String N_REMOTE = RemoteTx.class.getName();
	private static String N_HOME = RemoteTxHome.class.getName();
	private static String N_IMPL = RemoteTxProxy.class.getName();
	/**
	 * start() reads this when configuring the acceptor and building the home reference, and
	 * genRemoteRef reads it for each new session, so setPort only takes full effect before
	 * start().
	 */
	private short PORT = 9092;
	private Acceptor m_act = null;
	private String JNDI_NAME = "java:comp/env/cos/JTAUserTransaction";
	private BaseSkeleton home_skeleton = null;
	private BaseSkeleton remote_skeleton = null;
	private Log m_logger = new Log("RemoteUserTransaction");
	private TimeOutHashMap m_instance = null;

	private RemoteTxProxy() {
		m_instance = new TimeOutHashMap();
		try {
			// Both skeletons are loaded by name through the context class loader; if loading
			// fails, the error is only logged and the fields stay null.
			home_skeleton = (BaseSkeleton) Class.forName("pku.as.transaction.remote.RemoteTxHomeSkeleton", false, Thread.currentThread().getContextClassLoader()).newInstance();
			remote_skeleton = (BaseSkeleton) Class.forName("pku.as.transaction.remote.RemoteTxSkeleton", false, Thread.currentThread().getContextClassLoader()).newInstance();
		} catch (Exception e) {
			m_logger.error("Failed to get skeleton " + e.toString());
		}
	}

	public static RemoteTxProxy getInstance() {
		// The instance is created on the first call and returned on every later one.
		if (m_RemTxProxy == null) {
			m_RemTxProxy = new RemoteTxProxy();
		}
		return m_RemTxProxy;
	}
	
	/**
	 * reset port
	 * @param port
	 */
	public void setPort(int port){
		PORT = (short)port;
	}

	/**
	 * start TxProxy
	 */
	public void start() {
		// m_started is set only after both the acceptor and the JNDI binding succeed, so a failed
		// start() can be called again.
		if (m_started) {
			return;
		}

		try {
			m_act = ServiceProviderFactory.getServiceProvider("iiop").getAcceptor();
			m_act.setPort(PORT);
			m_act.setUpper(this);
			m_act.start();
		} catch (Exception e) {
			m_logger.error("ERROR in start()getAcceptor: " + e.toString());
			return;
		}

		
		try {
			InitialContext t_ctx = new InitialContext();
			bindDirectly(t_ctx, JNDI_NAME, genHomeRef());
			m_logger.debug("RemoteTxProxy listening at port: " + PORT);
		} catch (Exception e) {
			m_logger.error("ERROR in start()rebind: " + e.toString());
			return;
		}

		m_started = true;
	}

	public void stop() {
		try {
			Context ctx = new InitialContext();
			// Only the JNDI binding is removed here; m_started is left as it is.
			ctx.unbind(JNDI_NAME);
		} catch (Exception e) {
			m_logger.error(e);
		}
	}


	/**
	 * Rebinds o_obj under p_name, creating each intermediate subcontext. A "java:" prefix is
	 * stripped and the name is resolved from ctx; any other name is resolved from "comp/env". For
	 * example, the default name becomes "comp/env/cos/JTAUserTransaction", with subcontexts comp,
	 * env and cos, and leaf "JTAUserTransaction".
	 */
	private void bindDirectly(Context ctx, String p_name, Object o_obj) throws NamingException {
		Context currentCtx = ctx;
		String prefix = "java:";
		if (p_name.startsWith(prefix)) {
			p_name = p_name.substring(prefix.length());
		} else {
			currentCtx = (Context) ctx.lookup("comp/env");
		}
		String name = null;
		int pos = p_name.lastIndexOf("/");
		if (pos == -1) {
			name = p_name;
		} else {
			name = p_name.substring(pos + 1);
			String ctxName = p_name.substring(0, pos);
			StringTokenizer tokenizer = new StringTokenizer(ctxName, "/");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (!token.equals("")) {
					try {
						// When creating fails, for example because the subcontext already exists,
						// the existing subcontext is looked up instead.
						currentCtx = currentCtx.createSubcontext(token);
					} catch (NamingException e) {
						currentCtx = (Context) currentCtx.lookup(token);
					}
				}
			}
		}
		currentCtx.rebind(name, o_obj);

	}
	private Object genHomeRef() throws Exception {
		// The home reference uses the home interface name as its object id and as its interface,
		// which is what sends calls on it to the home branch of invoked().
		Object oid = N_HOME;
		CalleeParser callee = new CalleeParser(N_HOME, N_HOME, oid);
		return IOR.createIOR("localhost", PORT, N_HOME, callee.toBytes());
	}

	private Object genRemoteRef(Object oid) throws Exception {
		// Session references carry the remote interface name and the session's object id, so
		// invoked() takes the remote branch and invokeRemote can recover the id.
		CalleeParser callee = new CalleeParser(N_HOME, N_REMOTE, oid);
		return IOR.createIOR("localhost", PORT, N_REMOTE, callee.toBytes());
	}

	/**
	 * get session
	 * @param oid
	 * @return session
	 */
	private RemoteTx getCallee(Object oid) {
		synchronized (m_instance) {
			return (RemoteTx) m_instance.get(oid);
		}
	}


	/**
	 * Invoked by Acceptor
	 */
	public void invoked(cspiMsg msg) {
		try {
			CalleeParser t_callee = new CalleeParser((byte[]) msg.m_callee);
			if (t_callee.getInterfaceName().compareTo(N_HOME) == 0) { //home invocation
				home_skeleton.unmarshalMethod(msg);
				// m_callee is replaced by the skeleton once decoded; the original callee bytes
				// survive only in t_callee, which the remote branch passes on.
				msg.m_callee = home_skeleton;
				msg.m_targetMethod = getMatchedMethod(getHomeInterface(), msg.m_methodName, msg.m_paramTypes);
				invokeHome(msg);

			} else {
				remote_skeleton.unmarshalMethod(msg);
				msg.m_callee = remote_skeleton;
				msg.m_targetMethod = getMatchedMethod(getRemoteInterface(), msg.m_methodName, msg.m_paramTypes);
				invokeRemote(t_callee, msg);
			}
		} catch (Exception e) {
			m_logger.error(e.toString());
			msg.exception(e);
		}

	}

	public RemoteTx createSession() throws RemoteException {
		RemoteTx tx = null;
		try {

            tx = RemoteTxImpl.getInstance();

		} catch (Exception ex) {
			m_logger.error(ex.getMessage());
			throw new RemoteException("create RemoteTx->" + ex);
		}

		return tx;
	}

	private void createSession(cspiMsg msg) throws RemoteException {
		Object oid = null;
		RemoteTxImpl impl = null;
		try {
			// The cast to RemoteTxImpl is needed to read the object id used as the map key.
			impl = (RemoteTxImpl) createSession();
			oid = impl.getObjectId();
			synchronized (m_instance) {
				m_instance.put(oid, impl);
			}
			msg.m_returnValue = genRemoteRef(oid);
			msg.m_returnType = IOR.class;

		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteException("begineSession(msg)", e);
		}
	}

	public void removeSession(Object id)
		throws RemoteException {
		synchronized (m_instance) {
			m_instance.remove(id);
		}
	}

	private void removeSession(cspiMsg msg) throws RemoteException {
		// The session id is taken from the first call argument.
		removeSession(msg.m_args[0]);
	}


	private void invokeHome(cspiMsg msg) throws Exception {
		Method t_m = msg.m_targetMethod;

		try {
			// Methods are chosen by name prefix; any other home method is only logged, and msg
			// gets no return value.
			if (t_m.getName().startsWith("createSession")) {
				createSession(msg);
			} else if (t_m.getName().startsWith("removeSession")) {
				removeSession(msg);
			} else {
				m_logger.error("Invalid home method invocation!");
			}
		} catch (Exception e) {
			m_logger.error("invokeHome :" + e.getMessage());
			throw e;
		}
	}

	private void invokeRemote(Object objectId, cspiMsg msg) throws Exception {
		Method t_m = msg.m_targetMethod;

		try {
			Object id = ((CalleeParser)objectId).getObjectId();
			// removeInstance is handled here by dropping the session rather than forwarding the
			// call to it.
			if (t_m.getName().equals("removeInstance")) {
				removeSession(id);
			} else {
			    // An unknown or expired id gives null, and Method.invoke then throws
			    // NullPointerException, which invoked() reports.
			    RemoteTx callee = getCallee(id);
				msg.m_returnValue = t_m.invoke(callee, msg.m_args);
				msg.m_returnType = t_m.getReturnType();
			}
		} catch (Exception e) {
			m_logger.error("invokeRemote :" + e.getMessage());
			throw e;
		}
	}


	/**
	 * Finds a public method with this name whose parameter types each accept the supplied type. On
	 * a match, the p_para entries are overwritten with the declared types so getMethod finds the
	 * exact signature. For example, a declared Object parameter with a supplied String sets
	 * p_para[j] to Object. A null p_para matches only no-argument methods, and null is returned
	 * when nothing matches.
	 */
	private Method getMatchedMethod(Class p_class, String p_method, Class[] p_para)	throws NoSuchMethodException {
		Method[] t_methods = p_class.getMethods();
		for (int i = 0; i < t_methods.length; i++) {
			Method met = t_methods[i];
			if (met.getName().equals(p_method)) {
				Class[] t_mp = met.getParameterTypes();
				if (p_para == null) {
					if (t_mp.length == 0) {
						return p_class.getMethod(p_method, t_mp);
					}
				} else {
					if (t_mp.length == p_para.length) {
						boolean flag = true;
						if (t_mp.length > 0) {
							for (int j = 0; j < t_mp.length; j++) {
								if (t_mp[j].isAssignableFrom(p_para[j])) {
									// The overwrite happens even if a later parameter fails, so
									// p_para can be partly changed after a rejected candidate.
									p_para[j] = t_mp[j];
									continue;
								}
								flag = false;
							}
						}
						if (flag) {
							return p_class.getMethod(p_method, p_para);
						}
					}
				}
			}
		}
		return null;
	}

	private Class getHomeInterface() {
		return RemoteTxHome.class;
	}

	private Class getRemoteInterface() {
		return RemoteTx.class;
	}

	/**
	 * A  hashmap with timeout supporting.
	 * This class is used for the purpose of clearing up sessions.
	 *
	 */
	private class TimeOutHashMap {

			private Map map;
			private Map time;
			/**
			 * 1000 * 60 * 10 = 600000 ms.
			 */
			private long life = 1000 * 60 * 10; // 10 minutes;

			public TimeOutHashMap() {
					map = new HashMap();
					time = new HashMap();
			}

			public TimeOutHashMap(long life) {
					map = new HashMap();
					time = new HashMap();
					this.life = life;
			}

			public void put(Object key, Object value) {
					map.put(key, value);
					// Each put sets the deadline to now plus life; get does not extend it.
					time.put(key, new Long(System.currentTimeMillis() + life));
			}

			public Object get(Object key) {
					Long t = (Long) time.get(key);
					if (t == null)
							return null;
					// An expired entry is dropped from both maps, so the following map.get returns
					// null.
					if (t.longValue() < System.currentTimeMillis()) {
							time.remove(key);
							map.remove(key);
					}
					return map.get(key);
			}
			public void remove(Object key){
					map.remove(key);
					time.remove(key);
			}
		}

}
