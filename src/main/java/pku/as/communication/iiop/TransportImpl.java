/*
 * Wraps TCP sockets as a Transport in two roles. The listening constructor opens a ServerSocket
 * whose accept returns a new TransportImpl for each client. The host/port and Socket constructors
 * wrap one connected socket whose streams carry the data. close shuts whichever socket the
 * instance holds, and setup or stream I/O failures are rethrown as CommException.
 */
package pku.as.communication.iiop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import pku.as.communication.CommException;
import pku.as.communication.Transport;

class TransportImpl
             implements Transport
{

  Socket m_socket = null;
  int  m_port;
  int  m_timeout;
  int  m_backlog;
  int  m_bufferSize;
  String m_host;

  ServerSocket  m_ss = null;

  /**
   * CONSTRUCTOR
   */
  public TransportImpl(int port, int timeout, int backlog, int bufferSize) throws CommException
  {
    try
    {
      m_port = port;
      m_timeout = timeout;
      m_backlog = backlog;
      m_bufferSize = bufferSize;

      // Binds the port immediately; a port already in use raises IOException, which is rethrown as
      // CommException.
      m_ss = new ServerSocket(m_port, m_backlog);
    }
    catch (IOException e)
    {
      throw new CommException("TransportImpl(int port, int timeout, int backlog) ERROR: " + e.toString());
    }
  }

  /**
   * CONSTRUCTOR
   */
  public TransportImpl(String host, int port) throws CommException
  {
    try
    {
      m_host = new String(host);
      m_port = port;

      // Connects during construction, so a refused or unreachable host fails here rather than on
      // first read.
      m_socket = new Socket(host, port);
    }
    catch (IOException e)
    {
      throw new CommException("TransportImpl(String host, int port) ERROR: " + e.toString());
    }
  }

  /**
   * CONSTRUCTOR
   */
  public TransportImpl(Socket socket)
  {
    m_socket = socket;
  }

  public Transport accept() throws Exception
  {
    // Blocks until a client connects, and works only on an instance built by the listening
    // constructor, because m_ss is null otherwise.
    Socket t_socket = m_ss.accept();
    // The buffer size given to the listening constructor is applied to each accepted socket; the
    // wrapper returned keeps only the socket.
    t_socket.setReceiveBufferSize(m_bufferSize);
    t_socket.setSendBufferSize(m_bufferSize);
    return new TransportImpl(t_socket);
  }

  public InputStream getInputStream() throws CommException
  {
    try
    {
      return m_socket.getInputStream();
    }
    catch (IOException e)
    {
      throw new CommException(e);
    }
  }

  public OutputStream getOutputStream() throws CommException
  {
    try
    {
      return m_socket.getOutputStream();
    }
    catch (IOException e)
    {
      throw new CommException(e);
    }
  }

  public void close()
  {
    try {
      // Either field may be null depending on the constructor used. Close errors are swallowed and
      // both references are cleared, so a second call does nothing.
      if (m_ss != null)
        m_ss.close();

      if (m_socket != null)
        m_socket.close();
    } catch (IOException e) {
    }

    m_ss = null;
    m_socket = null;
  }

  public String toString()
  {
    // Describes the wrapped socket, so it needs m_socket set; a listening instance, or one already
    // closed, has none.
    return m_socket.toString();
  }
}
