/*
 * Stops a running server from the command line. It opens a TCP connection to a fixed local port,
 * writes one plain-text command without waiting for any reply, and closes. It then prints either
 * success or which kind of failure occurred.
 */
package pku.as;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ShutdownPKUAS {
	
	private static final String shutdown_message="action=shutdown";
	
	/**
	 * Sends the shutdown message to port 8019 on the loopback address, where Bootstrap listens,
	 * and prints the outcome.
	 */
	public static void main(String []args){
		try{
			// Passing null to getByName yields the loopback address, so only a listener on this
			// machine can receive the command.
			InetAddress addr = InetAddress.getByName(null);
			int port = 8019;
			SocketAddress sockaddr = new InetSocketAddress(addr,port);
			Socket shutdown=new Socket();
			int timeoutMs = 2000; // 2 seconds
			// The connect waits at most two seconds. A timeout raises SocketTimeoutException,
			// which gets its own message below.
			shutdown.connect(sockaddr,timeoutMs);
			BufferedWriter shutdown_wr=new BufferedWriter(new OutputStreamWriter(shutdown.getOutputStream()));
			shutdown_wr.write(shutdown_message);
			shutdown_wr.flush();
			shutdown_wr.close();
			shutdown.close();
			System.out.println("PKUAS shuted down !!") ;
	    
		}
		catch(UnknownHostException ex){
			System.out.println("Unknown host. Shutdown failed!!");
		}
		catch(SocketTimeoutException ex){
			System.out.println("Connection time out. Shutdown failed!!");
		}
		catch(Exception ex){
			System.out.println("Shutdown failed!!");
		}
	}

}
