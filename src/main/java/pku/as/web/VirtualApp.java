package pku.as.web;

/**
 * A web application deployed in a web container.
 */
public interface VirtualApp {

    /**
     * Returns the directory the application is served from.
     */
    public String getLocalPath();

    /**
     * Returns the context path, for example "/shop".
     */
    public String getContextPath();
}
