/*
 * Serves one transport connection on its own thread: it reads GIOP messages, hands each request to
 * a pooled executor, and writes every reply back on the same output stream. The run loop reads a
 * message header, skips messages that GIOP.checkServerInMsg rejects, and handles CloseConnection
 * according to the close mode and communication model. It then wraps the message body in a CDR
 * stream and delegates it. Each handler decodes the request and its service contexts and passes a
 * message to the acceptor. It then builds the reply header and body from the resulting message
 * type and sends them through sendReply. release closes the streams and sets the flag that ends
 * the loop.
 */
package pku.as.communication.iiop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Enumeration;

import pku.as.communication.Acceptor;
import pku.as.communication.CommContext;
import pku.as.communication.CommException;
import pku.as.communication.Transport;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.GIOP;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.MessageHeader;
import pku.as.communication.iiop.giop.MsgType;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.iiop.giop.ReplyHeader;
import pku.as.communication.iiop.giop.ReplyStatusType;
import pku.as.communication.iiop.giop.RequestHeader;
import pku.as.communication.iiop.giop.SystemExceptionReplyBody;
import pku.as.communication.iiop.iop.IOP;
import pku.as.communication.iiop.iop.ServiceContext;
import pku.as.communication.proxy.BaseProxy;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.logger.Log;
import pku.as.utility.ThreadExecutorFactory;

public class RequestDispatcher    extends Thread
{
  private Log m_logger = null;
  private int m_threads = 0;
  private int m_communication_model;

  public  Acceptor  m_ator          = null;
  public  Transport m_transport     = null;
  public  int       m_timeout       = 0;
  /**
   * Set by release and tested before each header read, so the loop stops once the connection has
   * been released.
   */
  public  boolean   m_closed        = false;

  private InputStream  m_is         = null;
  private OutputStream m_os         = null;

  /**
   * CONSTRUCTOR
   */
  public RequestDispatcher(int p_threads, Acceptor p_ator, Transport p_transport,
                           int p_timeout, int p_communication_model)
  {
    m_ator        = p_ator;
    m_transport   = p_transport;

    // The logger name is built from the acceptor's port, so p_ator must not be null.
    m_logger = new Log("RequestDispatcher@" + m_ator.getPort());

    try
    {
      // A failure here is only logged, and m_is and m_os then stay null.
      m_is = m_transport.getInputStream();
      m_os = m_transport.getOutputStream();
    }
    catch (Exception e)
    {
      m_logger.error("RequestDispatcher get In/Out from socket error : " +
                     e.toString());
    }

    m_timeout     = p_timeout;
    m_communication_model = p_communication_model;
    m_closed      = false;
  }

  public void release()
  {
    m_logger.debug("........release");

    // The flag is set before anything is closed. A CloseConnection or read error that leads here
    // also ends run through its return.
    m_closed = true;

    try
    {
      // Closing happens in order: input, output, transport, then the factory is notified. The
      // first exception skips the remaining steps, and nothing is logged.
      m_is.close();
      m_os.close();
      m_transport.close();
      RequestDispatcherFactory.release();
    }
    catch (Exception e)
    {
      // if something wrong here, we just gracefully pass out
    }
  }

  public void sendReply(OutputCDRStream p_cdr) throws CommException, IOException
  {
    try
    {
      // Handlers run concurrently on the executor, so locking the shared stream keeps one reply's
      // bytes from interleaving with another's.
      synchronized(m_os)
      {
        m_os.write(p_cdr.getBuffer(), 0, p_cdr.getBufferLength());
        m_os.flush();
        // In close mode with communication model 1, the connection is released after every reply,
        // giving one request per connection. Exceptions are logged rather than rethrown.
        if (CommProperties.CLOSEMODE && m_communication_model == 1)  {
          release();
        }
      }
    }
    catch (Exception e)
    {
      m_logger.error("sendReply() error : " + e.toString());
    }
  }

  /**
   * Hands a request to the default executor.
   */
  private void delegate(InputCDRStream p_cdr, MessageHeader p_msgHeader)
  {
    // Each message gets its own handler carrying its header and body stream.
    RequestHandler t_rh = new RequestHandler(this);
    t_rh.setData(p_cdr, p_msgHeader);
    ThreadExecutorFactory.getDefaultExecutor().execute(t_rh);
  }

  /**
   * Reads incoming GIOP messages and delegates each request.
   */
  public void run()
  {
    try
    {
      while (!m_closed)
      {
        MessageHeader t_msgHeader = new MessageHeader(GIOP.DefaultVersion);
        try {
          // This blocks on the socket. A CommException from the header read releases the
          // connection and ends the thread.
          t_msgHeader.readFromInputStream(m_is);
        } catch (CommException t_msgH_e) {
          m_logger.debug("Break for " + t_msgH_e.toString());
          release();
          return;
        }

        if (!GIOP.checkServerInMsg(t_msgHeader, m_transport))
        {
          m_logger.error("...unsupported message type : " + t_msgHeader.message_type);
          continue;
        }

        // message type 5 is CloseConnection
        if (!CommProperties.CLOSEMODE)
        {
          if (t_msgHeader.message_type == MsgType.CloseConnection ) {
            m_logger.debug("...CloseConnection before release");
            release();
            return;
          }
        }
        else
        {
          // For model 1 in close mode, no CloseConnection check is made, and the message continues
          // to be delegated like any other.
          if (m_communication_model == 1)
          {
          }
          else
          {
            if (t_msgHeader.message_type == MsgType.CloseConnection)
            {
              m_logger.debug("...CloseConnection before release");
              release();
              return;
            }
          }
        }

        // The body is read from the socket stream, starting past the fixed header length, bounded
        // by message_size and decoded in the header's byte order.
        InputCDRStream t_cdr = new InputCDRStream(m_is, MessageHeader.LENGTH, t_msgHeader.message_size, t_msgHeader.byte_order);

        delegate(t_cdr, t_msgHeader);

      }
    }
    catch (CommException ce)
    {
      m_logger.error("RequestDispatcher run() error 1 : " + ce.toString());
      return;
    }
    catch (Exception e)
    {
      m_logger.error("RequestDispatcher run() error 2 : " + e.toString());
      return;
    }
  }

  private final class RequestHandler implements Runnable {
    private InputCDRStream  m_cdr           = null;
    private MessageHeader   m_msgH          = null;
    private RequestDispatcher m_rd          = null;
    /**
     * Multiplies m_timeout in deactivate. At 0 the product is 0, and wait(0) blocks until activate
     * calls notifyAll.
     */
    private short           m_timeoutCount  = 0;

    /**
     * CONSTRUCTOR
     */
    public RequestHandler(RequestDispatcher p_rd)
    {
      m_rd = p_rd;
      m_cdr = null;
      m_msgH = null;
    }

    public void setData(InputCDRStream p_cdr, MessageHeader p_msgHeader)
    {
      m_cdr = p_cdr;
      m_msgH = p_msgHeader;
    }

    public synchronized void activate()
    {
      notifyAll();

    }

    public synchronized void deactivate() {
      try
      {
        wait(m_rd.m_timeout * m_timeoutCount);
      }
      catch (InterruptedException ie)
      {
        // Don't care
      }
      catch (Exception e)
      {
        m_logger.error("deactivate() error : " + e.toString());
      }
    }

    public void run()
    {
      // The request header is parsed with the GIOP version taken from the message header. If
      // parsing fails, no reply is sent.
      RequestHeader t_reqHeader = new RequestHeader(m_msgH.GIOP_version);
      try
      {
        t_reqHeader.readFromCDR(m_cdr);
      }
      catch (Exception e)
      {
        m_logger.error("t_reqHeader.readFromCDR(m_cdr) error : " + e.toString());
        return;
      }

      cspiMsg t_cspiMsg = new cspiMsg();
      t_cspiMsg.m_type          = cspiMsg.CSPI_MSG_REQUEST_IN;

      t_cspiMsg.m_methodName     = t_reqHeader.operation;
      t_cspiMsg.m_callee        = t_reqHeader.getObjectKey();
      t_cspiMsg.m_args          = null;
      t_cspiMsg.m_paramTypes    = null;

      // The remaining body stream travels with the message so the arguments can be read after the
      // header.
      t_cspiMsg.m_inEncapsulation = m_cdr;

      unmarshalServiceContexts(t_reqHeader, t_cspiMsg);

      try
      {
    	  // Any exception from the acceptor becomes a user-exception reply wrapping a
    	  // RemoteException.
    	  m_rd.m_ator.receiveRequest(t_cspiMsg);
      }
      catch (Exception rrEx)
      {
        t_cspiMsg.m_type = cspiMsg.CSPI_MSG_USEREXCEPTION_OUT;
        t_cspiMsg.m_returnValue = new RemoteException(rrEx.toString());
      }

      // Header and body are built in separate streams and concatenated later, so the size written
      // covers both.
      OutputCDRStream t_outCDR = new OutputCDRStream(false);

      // The request's message header is reused for the reply, keeping its version and byte order
      // fields.
      m_msgH.message_type     = MsgType.Reply;
      m_msgH.flags            = 0;

      try {
        m_msgH.writeToCDR(t_outCDR);
      } catch (Exception e) {
        m_logger.error("m_msgH.writeToCDR(t_outCDR) error : " + e.toString());
        return;
      }

      ReplyStatusType t_reply_status = new ReplyStatusType();

      // 0: no exception, 1: user exception, 2: system exception
      if (t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_OUT )
      {
        t_reply_status.value = ReplyStatusType.NO_EXCEPTION;
      }
      else if (t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_OUT)
      {
        t_reply_status.value = ReplyStatusType.USER_EXCEPTION;
      }
      else
      {
        t_reply_status.value = ReplyStatusType.SYSTEM_EXCEPTION;
      }

      //Service Contexts
      ReplyHeader t_repH = new ReplyHeader(t_reqHeader.m_version);
      // Copying the request id lets the client match this reply to its request.
      t_repH.request_id = t_reqHeader.request_id;
      t_repH.reply_status = t_reply_status;

      marshalServiceContexts(t_repH, t_cspiMsg);

      //marshal the reply body
      OutputCDRStream r_outCDR = new OutputCDRStream(false);

      // The status can only move down a stage. For example, if marshalReturnValue throws, the
      // status becomes USER_EXCEPTION and the next block serializes the RemoteException. If that
      // serialization also throws, the status becomes SYSTEM_EXCEPTION and the system-exception
      // body is written.
      if (t_repH.reply_status.value == ReplyStatusType.NO_EXCEPTION)
      {
        try
        {
          ((BaseSkeleton) t_cspiMsg.m_skeleton).marshalReturnValue
              (t_cspiMsg, r_outCDR);
        }
        catch (Exception e)
        {
          t_repH.reply_status.value = ReplyStatusType.USER_EXCEPTION;
          t_cspiMsg.m_returnValue = new RemoteException("BaseSkeleton.marshalReturnValue() error : " +
                                                        e.toString());
        }
      }
      //marshals exceptions
      try
      {
        if (t_repH.reply_status.value == ReplyStatusType.USER_EXCEPTION)
        {
          // A null or non-Throwable return value is replaced by a generic RemoteException, so a
          // user-exception body always carries a Throwable.
          if (t_cspiMsg.m_returnValue != null &&
              Throwable.class.isAssignableFrom(t_cspiMsg.m_returnValue.getClass()))
          {
            ((BaseProxy) t_cspiMsg.m_skeleton).serializingObjectToCDR(t_cspiMsg.m_returnValue, r_outCDR);
          }
          else
          {
            ((BaseProxy) t_cspiMsg.m_skeleton).serializingObjectToCDR(
                new RemoteException("Unknown Error"), r_outCDR);
          }
        }
      }
      catch (Exception e)
      {
        t_repH.reply_status.value = ReplyStatusType.SYSTEM_EXCEPTION;
        t_cspiMsg.m_returnValue = e;
      }

      if (t_repH.reply_status.value == ReplyStatusType.SYSTEM_EXCEPTION)
      {
        SystemExceptionReplyBody t_sysEx = new SystemExceptionReplyBody();
        // exception_id holds the exception's toString text, or fixed text when the value is not an
        // Exception.
        if (t_cspiMsg.m_returnValue instanceof Exception) {
          t_sysEx.exception_id = t_cspiMsg.m_returnValue.toString();
        } else {
          t_sysEx.exception_id = "Unknown SYSTEM exception";
        }
        t_sysEx.writeToCDR(r_outCDR);
      }

      try
      {
        // The reply header is written only now because its status may have changed while the body
        // was built. writeMsgSize runs after concat so it covers the header and body together.
        t_repH.writeToCDR(t_outCDR);
        t_outCDR.concat(r_outCDR);
        t_outCDR.writeMsgSize();
        m_rd.sendReply(t_outCDR);
      }
      catch (Exception e)
      {
        m_logger.error("t_repH.writeToCDR(t_outCDR) or m_rd.sendReply(t_outCDR) error : " + e.toString());
        return;
      }

      // References are cleared only after a successful send. The error paths return earlier and
      // keep them.
      m_msgH = null;
      m_cdr = null;
    }

    void marshalServiceContexts(ReplyHeader _repHeader, cspiMsg _cspiMsg)
    {
      // With no context entries, service_context is left as the ReplyHeader constructor set it.
      if (_cspiMsg.m_context == null || _cspiMsg.m_context.size() == 0)
        return;

      // The array holds one slot per context entry. i advances only after an entry serializes and
      // its key casts to Integer. A failing entry is logged and leaves a null slot at the end.
      _repHeader.service_context = new pku.as.communication.iiop.iop.ServiceContext[_cspiMsg.m_context.size()];

      int i = 0;
      for (Enumeration t_keys = _cspiMsg.m_context.keys(); t_keys.hasMoreElements(); )
      {
        try
        {
          ByteArrayOutputStream t_baos = new ByteArrayOutputStream();
          ObjectOutputStream t_oos = new ObjectOutputStream(t_baos);

          Object t_key = t_keys.nextElement();
          // Each context value is written with Java object serialization, and its Integer key
          // becomes the context id.
          t_oos.writeObject(_cspiMsg.m_context.get(t_key));

          byte[] t_bytes = t_baos.toByteArray();

          _repHeader.service_context[i++] = new ServiceContext(((Integer)t_key).intValue(), t_bytes);
        }
        catch(Exception e){
			m_logger.error("marshalServiceContexts() ERROR: " + e.toString());
		}
      }
    }

    void unmarshalServiceContexts(RequestHeader _reqHeader, cspiMsg _cspiMsg)
    {
   	  try
 	  {
       // A request with no service contexts leaves the message's context untouched.
       if (_reqHeader.service_context == null || _reqHeader.service_context.length < 1 )
 	     return;

       for (int i = 0; i < _reqHeader.service_context.length; i ++)
       {
 	     // context id 1 carries the code sets
 	     if (_reqHeader.service_context[i].context_id == IOP.CodeSets){
 			 // The code-set context is decoded as CDR from offset 0 in the message's byte order.
 			 // Its two longs are only logged and never stored.
 			 InputCDRStream t_ois = new InputCDRStream(_reqHeader.service_context[i].context_data,0
 					 ,m_msgH.byte_order);
 			long char_data = t_ois.read_long();
 			long wchar_data = t_ois.read_long();
 			m_logger.debug("char_data :" + char_data + " wchar_data :" + wchar_data);
 		 }else
 		 {
 		 	// Other contexts are Java-deserialized under the CommContext.CONTEXT_CLASSES filter
 		 	// and stored under their Integer id. One failure stops processing of all later
 		 	// contexts.
 		 	ObjectInputStream t_ois = new ObjectInputStream(
           new ByteArrayInputStream(_reqHeader.service_context[i].context_data));
 		 	t_ois.setObjectInputFilter(CommContext.CONTEXT_CLASSES);

 		 	_cspiMsg.m_context.put(new Integer(_reqHeader.service_context[i].context_id), t_ois.readObject());
 		 }
       }
 	 }
 	 catch(Exception e)
    {
 		m_logger.error("unmarshalServiceContexts() ERROR: " + e.toString());
 		e.printStackTrace();
 	}
    }
  }
}
