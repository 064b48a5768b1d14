package pku.as.tools.manage.action;

/**
 * One row of a list page: the short name shown to the user and the canonical object name that
 * the row's check box submits.
 */
public class ShortForMap {

    /**
     * name is for display only; objectName identifies the MBean.
     */
    private String name;
    private String objectName;

    public ShortForMap(String shortName, String canonicalObjectName) {
        this.name = shortName;
        this.objectName = canonicalObjectName;
    }

    public String getName() {
        return name;
    }

    public String getObjectName() {
        return objectName;
    }
}
