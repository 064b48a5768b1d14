/*
 * Stand-in for the Coyote HTTP/1.1 connector of Tomcat 4 (org.apache.coyote.tomcat4.CoyoteConnector),
 * because no registry serves the coyote-tomcat4 jar. It carries only the members that
 * pku.as.web.tomcat4.Server calls and hands the work to catalina 4.1.36's own HTTP/1.1 connector,
 * org.apache.catalina.connector.http.HttpConnector. The protocol handler and the two Coyote tuning
 * switches have no counterpart there and are ignored, so every connector serves plain HTTP (or
 * HTTPS with an SSL socket factory).
 */
package org.apache.coyote.tomcat4;

import org.apache.catalina.Container;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.http.HttpConnector;
import org.apache.catalina.net.ServerSocketFactory;

public class CoyoteConnector {

	private final HttpConnector connector = new HttpConnector();

	public void setAddress(final String address) {
		connector.setAddress(address);
	}

	public int getPort() {
		return connector.getPort();
	}

	public void setPort(final int port) {
		connector.setPort(port);
	}

	public void setDebug(final int debug) {
		connector.setDebug(debug);
	}

	public void setAcceptCount(final int count) {
		connector.setAcceptCount(count);
	}

	public void setConnectionTimeout(final int timeout) {
		connector.setConnectionTimeout(timeout);
	}

	public void setMinProcessors(final int processors) {
		connector.setMinProcessors(processors);
	}

	public void setMaxProcessors(final int processors) {
		connector.setMaxProcessors(processors);
	}

	public void setEnableLookups(final boolean enableLookups) {
		connector.setEnableLookups(enableLookups);
	}

	public void setContainer(final Container container) {
		connector.setContainer(container);
	}

	public void setScheme(final String scheme) {
		connector.setScheme(scheme);
	}

	public void setSecure(final boolean secure) {
		connector.setSecure(secure);
	}

	public void setFactory(final ServerSocketFactory factory) {
		connector.setFactory(factory);
	}

	/** HttpConnector validates no URIs of its own; nothing to switch. */
	public void setUseURIValidationHack(final boolean useHack) {
	}

	/** HttpConnector has no upload timeout; nothing to switch. */
	public void setDisableUploadTimeout(final boolean disable) {
	}

	/** HttpConnector speaks HTTP only; another protocol handler cannot be plugged in. */
	public void setProtocolHandlerClassName(final String className) {
	}

	/** Opens the server socket. */
	public void initialize() throws LifecycleException {
		connector.initialize();
	}

	/** True from start until stop. */
	public boolean isAvailable() {
		return connector.isAvailable();
	}

	public void start() throws LifecycleException {
		connector.start();
	}

	/** Stops the processors and closes the server socket. */
	public void stop() throws LifecycleException {
		connector.stop();
	}
}
