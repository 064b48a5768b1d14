package pku.as.kernel;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import pku.as.logger.Log;

/**
 * 通过JMX停止服务器：向Bootstrap的关闭端口发送关闭命令，
 * 与ShutdownPKUAS效果相同
 */
public class ShutdownControl implements ShutdownControlMBean
{
	private int port;

	private Log logger = new Log( "Main" );

	public ShutdownControl( int shutdownPort )
	{
		port = shutdownPort;
	}

	/**
	 * Returns at once; the command is sent from another thread, because
	 * Bootstrap's Main.shutdown must not wait on this JMX call.
	 */
	public void shutdown()
	{
		Thread t = new Thread( "PKUAS-Shutdown" )
		{
			public void run()
			{
				try
				{
					// getByName(null) gives the loopback address, so only a local listener
					// receives the command.
					Socket socket = new Socket( InetAddress.getByName( null ), port );
					OutputStream out = socket.getOutputStream();
					// The command is one ASCII line ending in a newline.
					out.write( "action=shutdown\n".getBytes( "US-ASCII" ) );
					out.flush();
					socket.close();
				}
				catch( Exception e )
				{
					logger.error( "Could not send the shutdown command to port " + port + ": " + e );
				}
			}
		};
		// Daemon, so a hung connection does not keep the JVM alive.
		t.setDaemon( true );
		t.start();
	}
}
