package pku.as.application.container.stateless;

import java.lang.reflect.Method;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.BaseInstanceManager;
import pku.as.application.container.Container;

/**
 * The pool with instances is used in StatelessContainer.
 * The task of instance manager focus on
 * <ul>
 * <li> initialize the pool
 * <li> locate an object from pool and associate the object with
 * an EJB object
 * <li> return the object to pool
 * </ul>
 *
 * 
 */
public class StatelessInstanceManager extends BaseInstanceManager {

	/**
	 * Constructor
	 * <p>
	 * @param p_con The EJB container.
	 */
	public StatelessInstanceManager(Container p_con) 
	{
		super(p_con);
	}

	/**
	 * The order is: construct the bean, set its session context, then invoke ejbCreate. Any
	 * failure is thrown as it is, so no context is returned for a bean that is only partly set up.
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
		StatelessEJBContext ctx = new StatelessEJBContext(m_container);
		ctx.setBean(bean);
		Method createMethod ;
		try {
			bean.setSessionContext((SessionContext) ctx.getEJBContext());
		} catch (Exception e) {
			throw e;
		}
	    try {
		    // ejbCreate is required here. getMethod throws NoSuchMethodException when it is
		    // missing, whereas StatelessContainer tolerates its absence.
		    createMethod = beanClass.getMethod("ejbCreate", null);
			createMethod.invoke(bean, null);
		} catch (Exception e) {
			throw e;
		}
		return ctx;
	}
}
