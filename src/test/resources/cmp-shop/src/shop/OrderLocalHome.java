/*
 * Local home that creates orders from id, status and amount, and finds them by key, status,
 * customer name or findByScaledAmount's limit; each finder except the key lookup returns a
 * collection.
 */
package shop;
import javax.ejb.*;
public interface OrderLocalHome extends EJBLocalHome {
    OrderLocal create(int id, String status, double amount) throws CreateException;
    OrderLocal findByPrimaryKey(Integer id) throws FinderException;
    java.util.Collection findByStatus(String status) throws FinderException;
    java.util.Collection findByCustomerName(String name) throws FinderException;
    java.util.Collection findByScaledAmount(double limit) throws FinderException;
}
