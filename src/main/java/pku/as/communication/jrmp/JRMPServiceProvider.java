/*
 * Supplies the JRMP pieces to the communication layer: each getAcceptor call returns a new
 * AcceptorImpl initialized from this provider's properties, getConnector returns null, and
 * getGeneratorEngine returns a proxy generator only for EJB remote types.
 */
package pku.as.communication.jrmp;

import java.util.Properties;

import pku.as.communication.Acceptor;
import pku.as.communication.CommException;
import pku.as.communication.Connector;
import pku.as.communication.ProtocolMetaData;
import pku.as.communication.ServiceProvider;
import pku.as.communication.jrmp.proxy.JRMPGeneratorEngineForEJB;
import pku.as.communication.proxy.GeneratorEngine;
import pku.as.communication.proxy.GeneratorException;

/**
 * 
 * 
 * This class provides all functionalities for JRMP.
 * 
 */
public class JRMPServiceProvider implements ServiceProvider {

	/**
	 * Protocol name and description; the description is quoted in the unsupported-type error
	 * below.
	 */
	ProtocolMetaData m_metadata = new ProtocolMetaData("jrmp",
			"JRMP Service Provider by jrmp-team@mail.example.");

	/**
	 * Nothing in this class adds entries, so acceptors built here use the JRMPMetaData defaults
	 * unless other code fills it.
	 */
	Properties m_properties = new Properties();

	public JRMPServiceProvider() {
		super();
	}

	public void init() {

	}

	/**
	 * No JRMP connector is provided; callers get null.
	 */
	public Connector getConnector() throws CommException {
		return null;
	}

	public Acceptor getAcceptor() throws CommException {
		AcceptorImpl ator = new AcceptorImpl();

		ator.init(m_properties);

		return ator;
	}

	/**
	 * Only "remote_ejb" is supported; any other value, such as "remote_web", raises a
	 * GeneratorException naming it, and a null type's NullPointerException is caught and wrapped
	 * in a GeneratorException.
	 */
	public GeneratorEngine getGeneratorEngine(String _remoteType)
			throws GeneratorException {
		try {
			if (_remoteType.compareTo("remote_ejb") == 0) {
				return new JRMPGeneratorEngineForEJB();
			}
		} catch (Exception e) {
			throw new GeneratorException(
					"Error in getGeneratorEngine(): " + e.toString());
		}
		throw new GeneratorException("Cannot support such remote type: "
				+ _remoteType + " of " + m_metadata.getDescription());
	}
}
