package pku.as.cmp;

/**
 * An identification variable of a query: its SQL alias (symbleName), the table it stands for and
 * the bean behind that table. Symbols made while walking a path also keep the cmr field that
 * reached them.
 */
public class EJBQLSymble {
    String symbleName;
    String tableName;
    CMPBeanMetaData fatherMetaData;
    /**
     * Neither constructor sets this, so it stays null unless assigned directly.
     */
    String cmrName;

    public EJBQLSymble() {
    }

    public EJBQLSymble(String symbleName, String tableName, CMPBeanMetaData fatherMetaData) {
        this.symbleName = symbleName;
        this.tableName = tableName;
        this.fatherMetaData = fatherMetaData;
    }
}
