/*
 * Context entry for a stateful session bean instance. It installs a SessionContext implementation
 * whose getEJBObject and getEJBLocalObject delegate to EJBContextImpl, and it marks each new entry
 * dirty.
 */
package pku.as.application.container.stateful;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;

import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.Container;

public class StatefulEJBContext extends BaseEJBContext {
  public StatefulEJBContext(Container con) {
    super(con);
    m_ejbContext = new StatefulSessionContextImpl();
    m_isDirty = true;
  }

  public void checkBeanState(byte methodCategory) throws IllegalStateException {
	  // not implemented
	}

  /**
   * Declares SessionContext on top of EJBContextImpl, so the context can be passed wherever a
   * SessionContext is expected.
   */
  private class StatefulSessionContextImpl extends EJBContextImpl
    implements SessionContext {

    StatefulSessionContextImpl() {
      super();
    }

    public EJBLocalObject getEJBLocalObject() throws java.lang.IllegalStateException {
      return super.getEJBLocalObject();
    }

    public EJBObject getEJBObject() throws java.lang.IllegalStateException {
      return super.getEJBObject();
    }

  } //end inner class.

}
