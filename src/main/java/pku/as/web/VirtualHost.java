package pku.as.web;

import java.io.IOException;
import java.net.URL;

import pku.as.metadata.WebMetaData;

/**
 * A virtual host of a web container. Web applications are deployed, started, stopped and removed
 * by their context path.
 */
public interface VirtualHost {

    /**
     * Returns the application deployed at contextPath, or null.
     */
    public VirtualApp findApp(String contextPath);

    /**
     * Deploys the web archive at contextPath; parent is the class loader the application's
     * classes are loaded after.
     */
    public VirtualApp deploy(String contextPath, URL war, ClassLoader parent)
            throws IOException;

    /**
     * Deploys the expanded application in the directory docBase at contextPath.
     */
    public VirtualApp deploy(String contextPath, String docBase,
            ClassLoader parent) throws IOException;

    /**
     * Runs after deploy: wires the application's EJB and resource references as webMetaData
     * describes them.
     */
    public void postInstall(String contextPath, WebMetaData webMetaData);

    /**
     * Starts the application deployed at contextPath.
     */
    public void start(String contextPath) throws IOException;

    /**
     * Stops the application deployed at contextPath without removing it from this host.
     */
    public void stop(String contextPath) throws IOException;

    /**
     * Takes the application deployed at contextPath off this host.
     */
    public void remove(String contextPath) throws IOException;
}
