/*
 * Container-managed account entity whose id, owner and balance state the container implements
 * behind the abstract accessors.
 */
package bank;
import javax.ejb.*;
public abstract class AccountBean implements EntityBean {
    public abstract Integer getId();
    public abstract void setId(Integer id);
    public abstract String getOwner();
    public abstract void setOwner(String owner);
    public abstract double getBalance();
    public abstract void setBalance(double balance);
    /**
     * Returns null, as container-managed creation requires; the container builds the primary key
     * from the id set here.
     */
    public Integer ejbCreate(Integer id, String owner, double balance) throws CreateException {
        setId(id); setOwner(owner); setBalance(balance); return null;
    }
    public void ejbPostCreate(Integer id, String owner, double balance) {}
    public void setEntityContext(EntityContext c) {}
    public void unsetEntityContext() {}
    public void ejbRemove() {}
    public void ejbActivate() {}
    public void ejbPassivate() {}
    public void ejbLoad() {}
    public void ejbStore() {}
}
