/*
 * Creates, passivates, reactivates and frees entity bean instances for the base instance manager,
 * running the matching EntityBean callbacks on each. Reentrancy is read from the entity metadata.
 * activateBean gives an unassigned instance its identity, and passivateBean takes that identity
 * away after the instance's state is stored.
 */
package pku.as.application.container.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.transaction.Transaction;

import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.BaseInstanceManager;
import pku.as.application.container.Container;
import pku.as.metadata.EntityAware;
import pku.as.tx.TxFactory;

public class EntityInstanceManager extends BaseInstanceManager {
    public EntityInstanceManager(Container p_con) {
        super(p_con);
        m_isReentrant = ( (EntityAware) p_con.getBDI()).isReentrant();
    }

    protected BaseEJBContext newInstance() throws Exception {
        EntityBean bean = null;
        Class beanClass = m_container.getBeanClass();
        if (beanClass == null) {
            throw new NullPointerException("Container.getBeanClass");
        }
        try {
            bean = (EntityBean) beanClass.newInstance();
        }
        catch (Exception ex2) {
            throw ex2;
        }
        // Context and bean are linked both ways: the context holds the bean, then the bean
        // receives the context's EntityContext.
        EntityEJBContext ctx = new EntityEJBContext(m_container);
        ctx.setBean(bean);
        try {
            bean.setEntityContext( (EntityContext) ctx.getEJBContext());
        }
        catch (Exception e) {
            throw e;
        }
        return ctx;
    }

    protected void passivateBean(BaseEJBContext p_ctx) throws Exception {
        EntityBean bean = (EntityBean) p_ctx.getBean();
        try {
            // ejbStore runs before ejbPassivate, and the object id is cleared only if both calls
            // succeed.
            bean.ejbStore();
            bean.ejbPassivate();
        }
        catch (Exception e) {
            throw e;
        }
        p_ctx.setObjectId(null);
    }

    protected BaseEJBContext activateBean(Object p_oid) throws Exception {
        // Reuses an unassigned instance from fetch(null) and sets id and primary key before
        // ejbActivate and ejbLoad, so the bean can read its key from the context while loading.
        EntityEJBContext ctx = (EntityEJBContext) fetch(null);
        ctx.setObjectId(p_oid);
        ctx.setPrimaryKey(p_oid);
        EntityBean bean = (EntityBean) ctx.getBean();
        try {
            bean.ejbActivate();
            bean.ejbLoad();
        }
        catch (Exception e) {
            throw e;
        }
        return ctx;
    }

    protected void freeBean(BaseEJBContext p_ctx) {
        EntityBean bean = (EntityBean) p_ctx.getBean();
        try {
            // Errors from unsetEntityContext are printed, not propagated.
            bean.unsetEntityContext();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected Transaction getTx() throws Exception {
        return TxFactory.getTransactionManager().getTransaction();
    }

}
