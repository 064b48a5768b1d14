/*
 * Exception that wraps another exception and an optional message, and renders its stack trace as
 * that message followed by the wrapped exception's trace rather than its own. A separate throwable
 * can be attached and read back, but it takes no part in printing or toString.
 */
package pku.as.utility;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonException extends Exception
   {
   
    private static final long serialVersionUID = 6124979584183630493L;
    /**
     * Null only after the no-argument constructor; printing then falls back to the fixed text from
     * throwable2StackTrace.
     */
    private Exception m_originalException;   
    private String m_errorMessage = "";
    private Throwable m_toBeThrown;
   
//////////////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////////////  
   public CommonException() 
      {
      super();
      }
	
   public CommonException(String message) 
      {
      super(message);
      m_errorMessage = message;
      // A new exception with the same message becomes the wrapped one, so printing shows a trace
      // captured inside this constructor.
      m_originalException = new Exception(message);
      }
	
   public CommonException(Exception e)
      {
      super(e.toString());
      m_originalException = e;
      }
	
   public CommonException(String m, Exception e)
      {
      // The inherited message is the given text with e's whole stack trace appended, so getMessage
      // returns multi-line text.
      super(m + throwable2StackTrace(e));
      m_errorMessage = m;
      m_originalException = e;
      }


//////////////////////////////////////////////////////////////////////////
// Public methods
//////////////////////////////////////////////////////////////////////////
   
   public Exception getOriginalException()
      {
      return m_originalException;
      }
      
   public void setThrowable(Throwable t)
      {
      m_toBeThrown = t;
      }
      
   public Throwable  getThrowable()
      {
      return m_toBeThrown;
      }
   
   public void printStackTrace()
      {
      printStackTrace(System.err);
      }
		
   public void printStackTrace(PrintStream s)
      {
      if (!m_errorMessage.equals("") )
         s.println(m_errorMessage);
      s.println(throwable2StackTrace(m_originalException));
      }
      
   public void printStackTrace(PrintWriter s)
      {
      if (!m_errorMessage.equals("") )
         s.println(m_errorMessage);
      s.println(throwable2StackTrace(m_originalException));
      }
   
   public String toString()
   {
      try{
         // When no exception is wrapped, the resulting NullPointerException is caught and the
         // inherited toString is used instead.
         return ( m_errorMessage + m_originalException.toString() );
      }
      catch(Exception e)
      {
         return ( m_errorMessage + super.toString() );
      }
   }

//////////////////////////////////////////////////////////////////////////
// Private methods
//////////////////////////////////////////////////////////////////////////   
   
   private static String throwable2StackTrace(Throwable throwable)
      {
      try
         {
         StringWriter stringwriter = new StringWriter();
         throwable.printStackTrace(new PrintWriter(stringwriter));
         return stringwriter.toString();
         }	
      catch(Exception exception)
         {
         // Returned when rendering fails, for example when the throwable is null.
         return "pku.as.utility.CommonException ";
         }
      }
}
