package pku.as.web;

/**
 * The web container as the server sees it. The applications' web modules are deployed in its
 * default virtual host.
 */
public interface WCController {

    /**
     * Returns the default host, or null when none is set.
     */
    public VirtualHost getDefaultVirtualHost();
}
