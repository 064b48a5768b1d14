package pku.as.communication.proxy;

import java.io.Serializable;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

public class ProxyUtil
{
  /**
   * Whether the objects of this class can be sent by Java serialization.
   */
  public static boolean isSerializable(Class p_class)
  {
    // Only the class itself is checked; a field that is not Serializable still fails when written.
    return Serializable.class.isAssignableFrom(p_class);
  }

  /**
   * Whether the class is an EJB local interface (local or local home).
   */
  public static boolean isLocal(Class p_class)
  {
    // Subinterfaces of either also count, since isAssignableFrom accepts subtypes.
    return EJBLocalObject.class.isAssignableFrom(p_class)
        || EJBLocalHome.class.isAssignableFrom(p_class);
  }
}
