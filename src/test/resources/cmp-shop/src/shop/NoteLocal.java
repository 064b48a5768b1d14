/*
 * Local view of a note through which callers read only its text.
 */
package shop;
public interface NoteLocal extends javax.ejb.EJBLocalObject {
    String getText();
}
