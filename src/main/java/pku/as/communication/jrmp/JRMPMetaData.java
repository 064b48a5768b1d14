/*
 * Property keys and default values for the JRMP acceptor and connector. The defaults are strings
 * because AcceptorImpl.init passes them to Properties.getProperty as fallbacks and then to
 * Integer.decode; the port key has no default here.
 */
package pku.as.communication.jrmp;

import pku.as.communication.ProtocolMetaData;

/**
 * All the meta data used in JRMP module.
 * 
 * 
 */

class JRMPMetaData extends ProtocolMetaData {
	public static final String ACCEPTOR_CONNECTION_MAX = "pku.as.communication.jrmp.acceptor_connection_max";

	public static final String ACCEPTOR_CONNECTION_MAX_DEFAULT = "1000";

	public static final String ACCEPTOR_CONNECTION_TIMEOUT = "pku.as.communication.jrmp.acceptor_connection_timeout";

	public static final String ACCEPTOR_CONNECTION_TIMEOUT_DEFAULT = "100000";

	public static final String ACCEPTOR_CONNECTION_THREADS = "pku.as.communication.jrmp.acceptor_connection_threads";

	public static final String ACCEPTOR_CONNECTION_THREADS_DEFAULT = "1000";

	public static final String ACCEPTOR_CONNECTION_PORT = "pku.as.communication.jrmp.acceptor_connection_port";

	public static final String CONNECTOR_CONNECTION_MAX = "pku.as.communication.jrmp.connector_connection_max";

	public static final String CONNECTOR_CONNECTION_MAX_DEFAULT = "1000";

}
