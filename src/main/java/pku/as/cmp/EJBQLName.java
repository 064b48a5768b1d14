package pku.as.cmp;

/**
 * Generates the SQL aliases of the tables a query reaches through its paths: prefix plus a
 * counter, e.g. table_1, table_2. The prefix comes from CMPBeanMetaData.getUniquePrefix, so it
 * clashes with no bean, table or field name; a generated name that equals an identifier of the
 * query itself is skipped.
 */
public class EJBQLName {
    /**
     * These fields are static, so one numbering is shared by every parser instance. Two
     * translations must not run at the same time.
     */
    private static String prefix;
    private static MyNode[] nodes;
    private static int count;

    /**
     * Starts the numbering again for the query whose tokens are given.
     */
    public static void set(String namePrefix, MyNode[] tokens) {
        prefix = namePrefix;
        // If tokens is null, no generated name is ever rejected.
        nodes = tokens;
        count = 0;
    }

    public static String getNewName() {
        String name;
        do {
            // The counter is incremented before use, so the first name after set is the prefix
            // followed by 1.
            count++;
            name = prefix + count;
        } while (usedInQuery(name));
        return name;
    }

    private static boolean usedInQuery(String name) {
        if (nodes == null) {
            return false;
        }
        for (int i = 0; i < nodes.length; i++) {
            // Only identifier tokens (type 45) are compared, and case is ignored, so a query alias
            // written in any case still blocks the generated name.
            if (nodes[i].type == 45 && nodes[i].content.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
