/*
 * Remote home that creates accounts from id, owner and balance, and finds one by Integer key or
 * possibly several by owner.
 */
package bank;
import java.rmi.RemoteException;
import java.util.Collection;
import javax.ejb.*;
public interface AccountHome extends EJBHome {
    Account create(Integer id, String owner, double balance) throws CreateException, RemoteException;
    Account findByPrimaryKey(Integer id) throws FinderException, RemoteException;
    Collection findByOwner(String owner) throws FinderException, RemoteException;
}
