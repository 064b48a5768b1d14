/*
 * Local home that creates notes from text and finds them by an untyped key.
 */
package shop;
import javax.ejb.*;
public interface NoteLocalHome extends EJBLocalHome {
    NoteLocal create(String text) throws CreateException;
    NoteLocal findByPrimaryKey(Object pk) throws FinderException;
}
