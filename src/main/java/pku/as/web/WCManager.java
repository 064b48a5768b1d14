package pku.as.web;

/**
 * Holds the one web container of the server. The container registers itself when it is created
 * and deregisters when it stops; applications ask for it when they are created.
 */
public class WCManager {

    /**
     * Read and written only inside the synchronized methods below, which share the class lock.
     */
    private static WCController m_controller = null;

    private WCManager() {
    }

    /**
     * A later registration replaces the earlier one.
     */
    public static synchronized void register(WCController controller) {
        m_controller = controller;
    }

    /**
     * Only the registered controller is removed; any other is ignored.
     */
    public static synchronized void deregister(WCController controller) {
        // The check is by identity, so a stopping container cannot clear a newer one registered
        // after it.
        if (m_controller == controller) {
            m_controller = null;
        }
    }

    /**
     * Returns the registered web container, or null when there is none.
     */
    public static synchronized WCController getController() {
        return m_controller;
    }
}
