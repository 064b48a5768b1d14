/*
 * Local home that creates customers by id and name, and finds one by key or several by a minimum
 * order amount.
 */
package shop;
import javax.ejb.*;
public interface CustomerLocalHome extends EJBLocalHome {
    CustomerLocal create(Integer id, String name) throws CreateException;
    CustomerLocal findByPrimaryKey(Integer id) throws FinderException;
    java.util.Collection findByMinOrder(double amount) throws FinderException;
}
