/*
 * Local view of a customer that exposes only its name.
 */
package shop;
public interface CustomerLocal extends javax.ejb.EJBLocalObject {
    String getName();
}
