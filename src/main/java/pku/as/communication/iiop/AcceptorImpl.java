/*
 * Runs the IIOP server side as a thread. A plain or SSL transport is opened on a configured or
 * generated port, and run accepts connections and passes each, with this acceptor, to a request
 * dispatcher. receiveRequest checks an incoming message, decodes its parameters through a skeleton
 * loaded by the application loader and hands it to the Upper. packRemote, packHome and
 * getRemoteReference build IORs naming localhost and this port. setUp, when used, needs init,
 * setSSL and setUpper first; release closes the transport and interrupts the thread, and Thread's
 * own isAlive serves Acceptor's.
 */
package pku.as.communication.iiop;

import java.net.SocketException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;

import pku.as.application.Application;
import pku.as.application.container.Container;
import pku.as.communication.Acceptor;
import pku.as.communication.CommException;
import pku.as.communication.Transport;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.communication.proxy.CalleeParser;
import pku.as.communication.proxy.CalleeParserException;
import pku.as.communication.proxy.SkeletonException;
import pku.as.logger.Log;
import pku.as.metadata.ApplicationInfo;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.ProtocolParser;
import pku.as.naming.SmartNSIntravm;
import pku.as.utility.AppClassLoader;

/**
 * Acceptor封装了具体协议服务提供者中的 glue imple Acceptor. Acceptor管理对协议通信事件的响应;负责生成
 * 服务业务对象在本协议空间内的远程引用;负责对本协议空间内的容器响应和调用进行
 * especially for IIOP only
 */
public class AcceptorImpl extends Thread implements Acceptor
{
    private Log m_log;

    /*
     * Upper
     */
    private Upper m_upper;
    /*
     * Acceptor transport
     */
    private Transport m_transport;
    /*
     * AcceptorThread thread flag
     */
    public volatile boolean m_released = false;

    /**
     * Listen backlog and buffer size, read from system properties in init and passed with port and
     * timeout to every transport this acceptor opens.
     */
    private int backLog;

    private int bufferSize;

    //MetaData
    private int m_connection_max; //1000;
    private int m_connection_threads; //1000
    /**
     * -1 until setPort or setUp assigns a port; while it is -1, getRemoteReference throws.
     */
    private int m_connection_port = -1;
    private int m_connection_timeout; //100000
    /**
     * Chooses TransportSSLImpl over TransportImpl; it must be set before setUp or start, where the
     * transport is opened.
     */
    private boolean m_ssl = false;
    
    //Retry times for getting a request dispatcher
    private int retryTimes;
 
    public AcceptorImpl()
    {
        m_log = new Log("Acceptor");
    }
        
	public void setSSL(boolean _ssl){
		m_ssl = _ssl;
	}

    /*
     * Upper set, thu container
     */
    public void setUpper(Upper upper)
    {
        m_upper = upper;
        // Only an Application upper supplies a class loader; with any other upper, m_appLoader
        // stays null and receiveRequest never unmarshals parameters.
        if(upper instanceof Application)
        {
            m_appLoader = ((Application)upper).getAppLoader();
        }
    }

    public void setPort(int port)
    {
        m_connection_port = port;
        m_log = new Log("Acceptor " + port);
    }

    public int getPort()
    {
        return m_connection_port;
    }

    /*
     * RMI, get the local Acceptor RemoteReferenc, and port.
     */
    public Object getRemoteReference(String repositoryID, byte[] objkey)
        throws CommException
    {
        if (m_connection_port == -1)
            throw new CommException(
                "[pku.as.communication.iiop.AcceptorImpl] ERROR: port invalid.");
        try
        {
            // The reference names localhost; the port is narrowed to short, keeping its low 16
            // bits, so 40000 is passed as -25536 with the same bit pattern.
            return IOR.
                    createIOR("localhost",
                              (short) m_connection_port, repositoryID, objkey);
        }
        catch (Exception e)
        {
            throw new CommException(e);
        }
    }

    public Object packRemote(Container container, Object primarykey)
        throws CalleeParserException
    {
        // The object key is the CalleeParser encoding of the bean's ejb name, remote interface
        // name and primary key; unmarshalParameter parses such bytes from m_callee to pick a
        // skeleton.
        BeanDeploymentInfo m_BDI = container.getBDI();
        CalleeParser callee = new CalleeParser(m_BDI.getEjbName(),
                m_BDI.getRemoteName(),
                primarykey);
        return IOR.createIOR("localhost",
                             (short) m_connection_port,
                             m_BDI.getRemoteName(),
                             callee.toBytes());
    }

    public Object packHome(Container container, Object primarykey)
        throws CalleeParserException
    {
        BeanDeploymentInfo m_BDI = container.getBDI();
        CalleeParser callee = new CalleeParser(m_BDI.getEjbName(),
                m_BDI.getHomeName(),
                primarykey);
        // Same as packRemote, but with the home interface name as both repository id and interface
        // in the key.
        return IOR.createIOR("localhost",
                             (short) m_connection_port,
                             m_BDI.getHomeName(),
                             callee.toBytes());
    }

    public void init(Properties properties)
    {

    	// Backlog, buffer size and retry count come from JVM system properties, not the properties
    	// argument; their defaults are 5000, 1024000 and 10.
    	String p_backLog = System.getProperty("communication.iiop.backlog");
    	backLog = (p_backLog == null) ? 5000 : Integer.parseInt(p_backLog);
    	
    	String p_bufferSize = System.getProperty("communication.iiop.buffersize");
    	bufferSize = (p_bufferSize == null) ? 1024000 : Integer.parseInt(p_bufferSize);

        // Integer.decode accepts decimal, hex (0x3E8) or octal forms; a malformed value throws
        // NumberFormatException out of init.
        m_connection_max = Integer.decode(properties.getProperty(
            "pku.as.communication.iiop.acceptor_connection_max",
            "1000")).intValue();
        m_connection_timeout = Integer.decode(properties.getProperty(
            "pku.as.communication.iiop.acceptor_connection_timeout",
            "100000")).intValue();
        m_connection_threads = Integer.decode(properties.getProperty(
            "pku.as.communication.iiop.acceptor_connection_threads",
            "1000")).intValue();
		int DEFAULTTIMES = 10;
       	String p_retryTimes = System.getProperty("communication.iiop.retrytimes");
		retryTimes = (p_retryTimes == null) ? DEFAULTTIMES : Integer.parseInt(p_retryTimes);
    }

    public void setUp(ProtocolParser protocol)
    {
		// Requires init first, since each transport is built from its timeout, backlog and buffer
		// size.
		DefaultPortGenerator portGenerator = DefaultPortGenerator.Instance();    	
		short port = protocol.getPort();

		// no port configured: take generated ports until a transport can be opened
		if (port == -1){
			while(true){
				port = portGenerator.getPort();
				// Any CommException is swallowed and the next generated port is tried; the loop
				// has no limit and ends only when a transport opens.
				try{
					if (m_ssl){
						m_transport = new TransportSSLImpl(port, m_connection_timeout,
								   	backLog, bufferSize);
					}
					else{
						m_transport = new TransportImpl(port, m_connection_timeout,
									backLog, bufferSize);
					}
					break;
				}catch (CommException e){
				}
			}
		}

		// With a configured port, no transport is opened here; run opens it on this port when the
		// thread starts.
		m_connection_port = port;

            try
            {
                // Bind the container to SmartNamingService
                SmartNSIntravm.getInstance().bind(System.getProperty("pkuas.localhost") + ":" + 
                                                  m_connection_port, m_upper);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (NamingException e)
            {
                e.printStackTrace();
            }

    }

    public void release()
    {
        // shutdown closes the transport that run accepts on; interrupt also breaks a retry sleep
        // in run.
        shutdown();
        interrupt();
    }

    /** Signal the server to stop running.
     */
    public void shutdown()
    {
        m_log.debug("Shutting down...");
        try
        {
            m_transport.close();
        }
        catch (CommException e)
        {
            e.printStackTrace();
        }
    }

    public void run()
    {
    	if(m_transport == null){
    		try{
	    		if(m_ssl){
	    			m_transport = new TransportSSLImpl(m_connection_port, m_connection_timeout,
								   						backLog, bufferSize);
	    		}else{
	    			m_transport = new TransportImpl(m_connection_port, m_connection_timeout,
	    								backLog, bufferSize);
    				}
	    	}catch(CommException e){
	    		e.printStackTrace();
	    	}
    	}
    	// A SocketException ends the loop without logging; any other exception is printed and
    	// logged, then shutdown is called.
    	try
        {
            while (true)
            {
            	// Blocks until a connection arrives and returns that connection's own transport,
            	// which goes to a dispatcher or is closed below.
            	Transport tt = m_transport.accept();            	            	
            	RequestDispatcher m_rd = null;            	
            	// Up to retryTimes attempts to get a dispatcher, sleeping a random 0 to 999 ms
            	// after each failure; with the default of 10, a connection waits under 10 seconds
            	// before being dropped.
            	int retrySpace = 1000;
            	int num = 0;
            	while ( (m_rd == null) && (num < retryTimes) ){
            		m_rd = RequestDispatcherFactory.getRequestDispatcher(m_connection_threads,
                    				this, tt, m_connection_timeout, CommProperties.COMMUNICATION_MODE);
                	if (m_rd != null){
                		m_rd.start();
                	}
                	else{
                		sleep((long) (Math.random()*retrySpace));
                		num++;   
                	}
            	}
            	// No dispatcher was obtained: the connection is closed and the loop goes back to
            	// accepting.
            	if (m_rd == null){
            		m_log.debug("The server is busy now");
            		try{
            			tt.close();
            		}catch(CommException ce){
            			ce.printStackTrace();
            		}
            	}

            }
        }
        catch (SocketException se)
        {
            //stream closed
        }
        catch (Exception e)
        {
            e.printStackTrace();
            m_log.debug("Caught Exception :" + e.toString());
            shutdown();
        }

    }

    public void receiveRequest(cspiMsg p_cspiMsg)
        throws CommException
    {
   	
	// Unmarshalling runs with the application loader as context loader so skeleton and parameter
	// classes resolve from the application; the caller's loader is restored before the upper is
	// invoked.
	ClassLoader cl = Thread.currentThread().getContextClassLoader();
       	Thread.currentThread().setContextClassLoader(m_appLoader);

        if (p_cspiMsg.m_type != cspiMsg.CSPI_MSG_REQUEST_IN)
        {
            throw new CommException(
                "Invalid request to container -> " + p_cspiMsg.toString());
        }
		p_cspiMsg.m_acceptor = this;

		try{
			// A malformed callee key is only printed; the message still goes to the upper with
			// whatever was decoded.
			if (m_upper instanceof Application)
            unmarshalParameter(p_cspiMsg);
		}
		catch(java.rmi.MarshalException e){
			e.printStackTrace();
		}

       	Thread.currentThread().setContextClassLoader(cl);
        m_upper.invoked(p_cspiMsg);

        // The upper must turn the request into a reply or an exception reply; any other type left
        // behind is reported as a CommException.
        if ( (p_cspiMsg.m_type != cspiMsg.CSPI_MSG_REPLY_OUT) &&
             (p_cspiMsg.m_type != cspiMsg.CSPI_MSG_USEREXCEPTION_OUT) )
        {
            throw new CommException(
                "Invalid return value from container -> " + p_cspiMsg.toString());
        }
    }

    public void unmarshalParameter(cspiMsg p_cspiMsg)
        throws java.rmi.MarshalException
    {
        if (p_cspiMsg.m_callee == null)
            // received message is not for a ejb component
            return;
        CalleeParser t_callee;
        try
        {
            // m_callee is parsed as CalleeParser bytes; a parse failure becomes a
            // MarshalException.
            t_callee = new CalleeParser( (byte[]) p_cspiMsg.m_callee);
        }
        catch (CalleeParserException e)
        {
            e.printStackTrace();
            throw new MarshalException(
                "cspiMsg is not well formed");
        }
        t_callee.getContainerName();
        String t_interface = t_callee.getInterfaceName();
        BaseSkeleton skeleton;
        
        try
        {
            // The skeleton class name is the interface name plus Skeleton, e.g. com.x.Account
            // gives com.x.AccountSkeleton, loaded through the application loader; every failure
            // here is printed, never thrown.
            skeleton = (BaseSkeleton) m_appLoader.loadClass(t_interface + "Skeleton").newInstance();
            skeleton.unmarshalMethod(p_cspiMsg);
        }
        catch (java.lang.InstantiationException e2)
        {
            e2.printStackTrace();
        }
        catch (java.lang.IllegalAccessException e2)
        {
            e2.printStackTrace();
        }
        catch (java.lang.ClassNotFoundException e2)
        {
            e2.printStackTrace();
        }
        catch (SkeletonException e2)
        {
            e2.printStackTrace();
        }
        catch(Exception e2)
	{
       	    e2.printStackTrace();
	 }

    }

    /*
     * iiop not need this current
     */
    public void setApplicationMetaData(ApplicationInfo amd, AppClassLoader al)
    {
    }
    /**
     * Application class loader taken from an Application upper in setUpper; null otherwise.
     */
    private ClassLoader m_appLoader=null;
}
