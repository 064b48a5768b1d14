/*
 * Container-managed order entity with an int id, a status, an amount, a Byte priority and a single
 * customer relationship.
 */
package shop;
import javax.ejb.*;
public abstract class OrderBean implements EntityBean {
    private EntityContext ctx;
    public abstract int getId();
    public abstract void setId(int id);
    public abstract String getStatus();
    public abstract void setStatus(String status);
    public abstract double getAmount();
    public abstract void setAmount(double amount);
    /**
     * Boxed Byte rather than byte, so the priority field can hold null.
     */
    public abstract Byte getPriority();
    public abstract void setPriority(Byte priority);
    public abstract CustomerLocal getCustomer();
    public abstract void setCustomer(CustomerLocal c);
    /**
     * Stores the primitive id through setId but returns a null Integer, the boxed key type the
     * home's findByPrimaryKey takes.
     */
    public Integer ejbCreate(int id, String status, double amount) throws CreateException { setId(id); setStatus(status); setAmount(amount); return null; }
    public void ejbPostCreate(int id, String status, double amount) throws CreateException {}
    public void setEntityContext(EntityContext c) { ctx = c; }
    public void unsetEntityContext() { ctx = null; }
    public void ejbRemove() throws RemoveException {}
    public void ejbActivate() {}
    public void ejbPassivate() {}
    public void ejbLoad() {}
    public void ejbStore() {}
}
