/*
 * Holds the container-side state of one entity bean instance, chiefly its primary key, and exposes
 * it to the bean through an inner EntityContext implementation. The container sets the key on
 * create and on activation.
 */
package pku.as.application.container.entity;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.Container;

public class EntityEJBContext extends BaseEJBContext{
	private Object m_primaryKey;

	public EntityEJBContext(Container p_con){
		super(p_con);
		m_ejbContext = new EntityContextImpl();
	}

	/**
	 * Accepts every method category, so getPrimaryKey makes no state check.
	 */
	public void checkBeanState(byte methodCategory) throws IllegalStateException {
    }

	/**
	 * Runs ejbStore before commit. Every exception, including NoSuchEntityException, is propagated
	 * so the commit does not go ahead.
	 */
	public void prepareForTxCommit() throws EJBException, RemoteException {
		((EntityBean) getBean()).ejbStore();
	}

	public Object getPrimaryKey() {
		checkBeanState(EJBOBJECT_METHOD);
		return m_primaryKey;
	}

	public void setPrimaryKey(Object key){
        m_primaryKey = key;
    }

	private class EntityContextImpl extends EJBContextImpl implements EntityContext{
		public EJBObject getEJBObject()	throws IllegalStateException{
			return super.getEJBObject();
		}

		public EJBLocalObject getEJBLocalObject() throws IllegalStateException{
			return super.getEJBLocalObject();
		}

		/**
		 * Reads the outer field directly, so a key set through setPrimaryKey is visible to the
		 * bean at once.
		 */
		public Object getPrimaryKey() throws IllegalStateException{
			return EntityEJBContext.this.m_primaryKey;
		}

		public EntityContextImpl() {
		}
	}
}
