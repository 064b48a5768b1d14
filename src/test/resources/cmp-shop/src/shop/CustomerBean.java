/*
 * Container-managed customer entity with an Integer id, a name and a collection-valued orders
 * relationship, all implemented by the container behind abstract accessors.
 */
package shop;
import javax.ejb.*;
public abstract class CustomerBean implements EntityBean {
    public abstract Integer getId();
    public abstract void setId(Integer id);
    public abstract String getName();
    public abstract void setName(String name);
    public abstract java.util.Collection getOrders();
    public abstract void setOrders(java.util.Collection orders);
    /**
     * Sets only id and name; relationships may first be set in ejbPostCreate, which does nothing
     * here.
     */
    public Integer ejbCreate(Integer id, String name) throws CreateException { setId(id); setName(name); return null; }
    public void ejbPostCreate(Integer id, String name) {}
    public void setEntityContext(EntityContext c) {}
    public void unsetEntityContext() {}
    public void ejbRemove() {}
    public void ejbActivate() {}
    public void ejbPassivate() {}
    public void ejbLoad() {}
    public void ejbStore() {}
}
