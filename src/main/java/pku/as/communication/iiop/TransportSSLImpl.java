package pku.as.communication.iiop;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import pku.as.communication.CommException;

/**
 * TransportImpl over SSL sockets from the default SSL factories (key and trust
 * stores as set by the javax.net.ssl.* system properties). Accepted connections
 * are plain TransportImpl objects over the accepted SSL sockets.
 */
class TransportSSLImpl
             extends TransportImpl
{
  /**
   * CONSTRUCTOR: server side
   */
  public TransportSSLImpl(int port, int timeout, int backlog, int bufferSize) throws CommException
  {
    // The server side has no socket of its own yet; connections come from m_ss.
    super((Socket) null);
    try
    {
      m_port = port;
      m_timeout = timeout;
      m_backlog = backlog;
      m_bufferSize = bufferSize;

      m_ss = SSLServerSocketFactory.getDefault().createServerSocket(m_port, m_backlog);
    }
    catch (IOException e)
    {
      throw new CommException("TransportSSLImpl(int port, int timeout, int backlog) ERROR: " + e.toString());
    }
  }

  /**
   * CONSTRUCTOR: client side
   */
  public TransportSSLImpl(String host, int port) throws CommException
  {
    super((Socket) null);
    try
    {
      m_host = new String(host);
      m_port = port;

      // createSocket connects at once, so a failed connect is reported as the CommException below.
      SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
      SSLParameters sslParams = sslSocket.getSSLParameters();
      // With "HTTPS" identification, the handshake also checks the server certificate against
      // host, not only the trust chain.
      sslParams.setEndpointIdentificationAlgorithm("HTTPS");
      sslSocket.setSSLParameters(sslParams);
      m_socket = sslSocket;
    }
    catch (IOException e)
    {
      throw new CommException("TransportSSLImpl(String host, int port) ERROR: " + e.toString());
    }
  }
}
