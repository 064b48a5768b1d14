/*
 * Per-protocol source of acceptors, connectors and typed proxy generator engines;
 * ServiceProviderFactory keeps one shared instance per registered id.
 */
package pku.as.communication;

import pku.as.communication.proxy.GeneratorEngine;
import pku.as.communication.proxy.GeneratorException;

public interface ServiceProvider {
	public void init();
    public Acceptor getAcceptor()  throws CommException;
    public Connector getConnector()  throws CommException;
    public GeneratorEngine getGeneratorEngine( String type )  throws GeneratorException;
}
