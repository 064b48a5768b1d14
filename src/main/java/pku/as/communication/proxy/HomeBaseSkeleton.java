package pku.as.communication.proxy;

import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;

/**
 * Base skeleton handling the methods of an EJB Home interface.
 */
public abstract class HomeBaseSkeleton
    extends BaseSkeleton
{

  /**
   * Maps the method name of the message to its method alias and 
   * unmarshals the arguments from the message's input encapsulation. 
   * 
   * @param message Furnishes the method name and 
   *                stores the method alias, parameter types and arguments.
   * @return true means that successful in comparing, otherwise means that fail.
   */
  protected boolean unmarshalEJBHomeMethod(cspiMsg message)
  {
    try {
      /* EJBHome functions
         getEJBMetaData, getHomeHandle, remove
       */
      if(message.m_methodName.compareTo("getEJBMetaData") == 0) {
        message.m_methodAlias = "getEJBMetaData";

      } else if(message.m_methodName.compareTo("getHomeHandle") == 0) {
        message.m_methodAlias = "getHomeHandle";

      } else if(message.m_methodName.compareTo("remove__javax_ejb_Handle") == 0) {
        message.m_methodName = "remove";
        message.m_methodAlias = "remove__javax_ejb_Handle";
        message.m_paramTypes = new Class[1];
        message.m_args = new Object[1];
        message.m_args[0] = deserializingObjectFromCDR((InputCDRStream)message.m_inEncapsulation);
        // The declared parameter type is the Handle interface, not the runtime class of the
        // handle.
        message.m_paramTypes[0] = Class.forName("javax.ejb.Handle");

      } else if(message.m_methodName.compareTo("remove__java_lang_Object") == 0) {
        message.m_methodName = "remove";
        message.m_methodAlias = "remove__java_lang_Object";
        message.m_paramTypes = new Class[1];
        message.m_args = new Object[1];
        message.m_args[0] = deserializingObjectFromCDR((InputCDRStream)message.m_inEncapsulation);
        // The parameter type is the primary key's runtime class, so a null key fails here and the
        // method returns false.
        message.m_paramTypes[0] = message.m_args[0].getClass();

      } else
        /* END EJBHome functions
         */
        return false;
      return true;
    } catch (Exception e) {
      // A decode failure also returns false, the same as a method that is not an EJBHome method.
      return false;
    }
  }

  /**
   * Called by the skeleton to cast the return object of the vtbl executor into CDRstream.
   *
   * @param message    Furnishes method information include returned object.
   * @param output                  Marshalled returned object.
   * @return  true means that successful to cast the returned object into CDRstream, otherwise means that fail.
   */
  protected boolean marshalEJBHomeReturn(cspiMsg message, OutputCDRStream output) throws SkeletonException
  {
    try {
      /* EJBHome functions
          getEJBMetaData, getHomeHandle, remove
       */
      if(message.m_methodAlias.compareTo("getEJBMetaData") == 0) {
        serializingObjectToCDR(message.m_returnValue, output);

      } else if(message.m_methodAlias.compareTo("getHomeHandle") == 0) {
        serializingObjectToCDR(message.m_returnValue, output);

      } else if(message.m_methodAlias.compareTo("remove__javax_ejb_Handle") == 0) {
        // The remove methods write no return value; only the wire name is put back for the reply.
        message.m_methodName = "remove__javax_ejb_Handle";

      } else if(message.m_methodAlias.compareTo("remove__java_lang_Object") == 0) {
        message.m_methodName = "remove__java_lang_Object";

      } else
        /* END EJBHome functions
         */
        return false;
      return true;
    } catch (Exception e) {
      throw new SkeletonException(new StringBuffer("marshalEJBHomeReturn() error: ").append(e.toString()).toString());
    }

  }


}
