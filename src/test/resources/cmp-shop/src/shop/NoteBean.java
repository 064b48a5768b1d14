/*
 * Container-managed note entity holding text and a creation date, with no key field of its own.
 */
package shop;
import javax.ejb.*;
public abstract class NoteBean implements EntityBean {
    public abstract String getText();
    public abstract void setText(String t);
    public abstract java.util.Date getCreated();
    public abstract void setCreated(java.util.Date d);
    /**
     * Returns Object and leaves the date unset, so the container supplies the primary key.
     */
    public Object ejbCreate(String text) throws CreateException { setText(text); return null; }
    public void ejbPostCreate(String text) {}
    public void setEntityContext(EntityContext c) {}
    public void unsetEntityContext() {}
    public void ejbRemove() {}
    public void ejbActivate() {}
    public void ejbPassivate() {}
    public void ejbLoad() {}
    public void ejbStore() {}
}
