/*
 * Hands out request dispatchers up to a fixed count. The cap is read once from a system property
 * when the class loads, and is 1000 if the property is unset. getRequestDispatcher counts each
 * dispatcher it creates, and release lowers the count, so a slot frees up only when callers call
 * release once per dispatcher. Both methods lock on the class, so the counter is updated under one
 * lock.
 */
package pku.as.communication.iiop;

import pku.as.communication.Acceptor;
import pku.as.communication.Transport;
import pku.as.logger.Log;

public class RequestDispatcherFactory
{
  /**
   * Number of request dispatchers currently handed out.
   */
   private static int numOfDispatcher = 0;

   /**
    * Limited to this max number when using this pooled factory
    */
   private static int m_max;


   private static final int DEFAULTSIZE = 1000;

   static
   {
     String m_max_str = System.getProperty("communication.iiop.requestdispatcherbuffersize");
     // A non-numeric property value makes parseInt throw during static initialisation, so the
     // class fails to load.
     m_max = (m_max_str == null) ? DEFAULTSIZE : Integer.parseInt(m_max_str);
   }
  private static int test = 0;
  public static synchronized void release()
  {
      numOfDispatcher--;
  }
  public static synchronized RequestDispatcher getRequestDispatcher(int p_threads, Acceptor p_ator, Transport p_transport,
                                   int p_timeout, int p_communication_model)
  {
    Log m_log = new Log();
    if(numOfDispatcher < m_max)
    {
    RequestDispatcher t_rd = new RequestDispatcher(p_threads, p_ator, p_transport, p_timeout, p_communication_model);
    numOfDispatcher++;
    test++;
    return t_rd;
    }
    else
    {
      m_log.debug("the numOfDisPatcher is " + numOfDispatcher);
      // At the cap no dispatcher is built and null is returned, so callers must check for null.
      return null;
    }
  }

}
