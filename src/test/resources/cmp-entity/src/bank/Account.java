/*
 * Remote view of an account that offers only getters for owner and balance.
 */
package bank;
import java.rmi.RemoteException;
import javax.ejb.EJBObject;
public interface Account extends EJBObject {
    String getOwner() throws RemoteException;
    double getBalance() throws RemoteException;
}
