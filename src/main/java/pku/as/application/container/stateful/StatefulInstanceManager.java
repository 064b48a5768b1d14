package pku.as.application.container.stateful;

import java.lang.reflect.Method;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.BaseInstanceManager;
import pku.as.application.container.Container;
import pku.as.application.container.ContainerException;

/**
 * Expired objects of the StatefulInstanceManager object
 * are passivated and saved to disk. If a passivated object is
 * fetched again, it is activated and reloaded from disk.
 * 
 */
public class StatefulInstanceManager extends BaseInstanceManager {

	private StatefulPassivator m_psvt;
	/**
	 * Constructor
	 * <p>
	 * @param p_con EJB container.
	 */
	public StatefulInstanceManager(Container p_con) {
		super(p_con);
		// instanize a passivator
		m_psvt = new StatefulPassivator(p_con, p_con.getBDI().getEjbName());

	}

	/**
	 * Builds a bean through its public no-argument constructor and gives it a new
	 * StatefulEJBContext for this container. The session context is set before the context is
	 * returned, so a caller never gets a bean without one.
	 */
	protected BaseEJBContext newInstance() throws Exception {
		Class beanClass = m_container.getBeanClass();
		if (beanClass == null) {
			throw new NullPointerException("Container.getBeanClass");
		}
		SessionBean bean = null;
		try {
			bean = (SessionBean) beanClass.newInstance();
		} catch (Exception e) {
			throw e;
		}
		StatefulEJBContext ctx = new StatefulEJBContext(m_container);
		ctx.setBean(bean);
		try {
			bean.setSessionContext((SessionContext) ctx.getEJBContext());
		} catch (Exception e) {
			throw e;
		}
		return ctx;
	}

	/**
	 * ejbPassivate runs before serialization so the bean can release state that cannot be written.
	 * On any failure the object id is kept; it is cleared only after the bean has been written.
	 */
	protected void passivateBean(BaseEJBContext p_ctx) throws Exception {
		try {
			// invoke ejbPassivate method
			Method m =
				m_container.getBeanClass().getMethod("ejbPassivate", null);
			m.invoke(p_ctx.getBean(), null);
			// use the passivator to passivate the session
			m_psvt.passivate(p_ctx);
		} catch (Exception e) {
			throw new ContainerException("can not passivate session bean.", e);
		}
		// passivate successfully, clear the p_ctx's ObjectId.
		p_ctx.setObjectId(null);
	}

	/**
	 * The context comes from fetch(null) and has no bean identity of its own until the object id
	 * is set. The passivator reads the file named by that id, then ejbActivate runs on the
	 * restored bean.
	 */
	protected BaseEJBContext activateBean(Object p_oid) throws Exception {
		BaseEJBContext ctx = fetch(null);
		ctx.setObjectId(p_oid);
		try {
			// use a passivator to activate the session
			ctx.setBean(m_psvt.activate(p_oid));
			// invoke ejbActivate method
			Method m =
				m_container.getBeanClass().getMethod("ejbActivate", null);
			m.invoke(ctx.getBean(), null);
		} catch (Exception e) {
			throw new ContainerException("can not activate session bean.", e);
		}
		return ctx;
	}

}
