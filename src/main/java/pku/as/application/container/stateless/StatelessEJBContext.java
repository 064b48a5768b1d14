package pku.as.application.container.stateless;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;

import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.Container;

/**
 * StatelessEJBContext is the context of stateless session bean instance.
 *
 */
public class StatelessEJBContext extends BaseEJBContext {

	/**
	 * Constructor
	 * <p>
	 * @param p_con The EJB container.
	 */
	public StatelessEJBContext(Container p_con) {
		// The session context is installed at construction, so getEJBContext returns it as soon as
		// the context exists.
		super(p_con);

		// create an sessison context
		m_ejbContext = new StatelessSessionContextImpl();
	}

	/**
	 * stateless session specific ctx. implementation
	 */
	private class StatelessSessionContextImpl
		extends EJBContextImpl
		implements SessionContext {
		/* (non-Javadoc)
		 * @see javax.ejb.EJBContext#getEJBLocalObject()
		 */
		public EJBLocalObject getEJBLocalObject()
			throws IllegalStateException {
				// Delegates unchanged to EJBContextImpl.
				return super.getEJBLocalObject();
			}

		/* (non-Javadoc)
		 * @see javax.ejb.EJBContext#getEJBObject()
		 */
		public EJBObject getEJBObject() throws IllegalStateException {
			return super.getEJBObject();
		}
	}

	/* (non-Javadoc)
	 * @see pku.as.application.container.BaseEJBContext#checkBeanState(byte)
	 */
	public void checkBeanState(byte methodCategory)
		throws IllegalStateException {
	}

}
