/*
 * Local view of an order that gives its status and the customer it belongs to.
 */
package shop;
public interface OrderLocal extends javax.ejb.EJBLocalObject {
    String getStatus();
    CustomerLocal getCustomer();
}
