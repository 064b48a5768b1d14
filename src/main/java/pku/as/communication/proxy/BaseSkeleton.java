package pku.as.communication.proxy;

import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.OutputCDRStream;

/**
 * Base of the IIOP skeletons: decodes a request into the cspiMsg and encodes the
 * return value of the reply.
 */
public abstract class BaseSkeleton extends BaseProxy
{
  public BaseSkeleton()
  {
  }

  /**
   * Reads the method and its arguments from the message's input encapsulation.
   */
  public abstract void unmarshalMethod(cspiMsg p_cspiMsg)
      throws SkeletonException, Exception;

  /**
   * Writes the return value of the message into the reply.
   */
  public abstract void marshalReturnValue(cspiMsg p_cspiMsg, OutputCDRStream p_cdr)
      throws SkeletonException, Exception;

  /**
   * Marks the message as handled by this skeleton and as a reply to go out; an
   * exception raised later turns it into an exception reply.
   */
  protected void unmarshalMethodWithoutParams(cspiMsg p_cspiMsg)
  {
    // Records which skeleton decoded the request, as returned by getInstance.
    p_cspiMsg.m_skeleton = getInstance();
    // The type is set before any parameters are read, so the message is already marked as a reply.
    p_cspiMsg.m_type = cspiMsg.CSPI_MSG_REPLY_OUT;
  }
}
