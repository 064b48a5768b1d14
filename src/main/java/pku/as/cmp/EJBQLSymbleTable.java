package pku.as.cmp;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The identification variables of one query, in the order they were declared or reached. Their
 * tables and aliases make up the FROM clause of the translated SQL.
 */
public class EJBQLSymbleTable {
    private ArrayList symbles = new ArrayList();

    /**
     * Returns the symbol with this alias, or null.
     */
    public EJBQLSymble findSymbleBySymbleName(String symbleName) {
        Iterator it = symbles.iterator();
        while (it.hasNext()) {
            EJBQLSymble symble = (EJBQLSymble) it.next();
            // Symbols without an alias never match, so searching for a null alias always returns
            // null.
            if (symble.symbleName != null && symble.symbleName.equals(symbleName)) {
                return symble;
            }
        }
        return null;
    }

    public void addSymble(EJBQLSymble symble) {
        symbles.add(symble);
    }

    /**
     * Adds the symbols of another table, skipping aliases this table already has.
     */
    public void addSymbleTable(EJBQLSymbleTable table) {
        Iterator it = table.symbles.iterator();
        while (it.hasNext()) {
            EJBQLSymble symble = (EJBQLSymble) it.next();
            // On a clashing alias the symbol already here is kept. A symbol with a null alias is
            // always added.
            if (findSymbleBySymbleName(symble.symbleName) == null) {
                symbles.add(symble);
            }
        }
    }

    /**
     * " FROM T1 a, T2 b" over all symbols in order.
     */
    public String getFromClause() {
        // With no symbols the result is just " FROM " with no table after it.
        StringBuffer from = new StringBuffer(" FROM ");
        Iterator it = symbles.iterator();
        while (it.hasNext()) {
            EJBQLSymble symble = (EJBQLSymble) it.next();
            from.append(symble.tableName + " " + symble.symbleName);
            // The separator goes only between entries, so the last table has no trailing comma.
            if (it.hasNext()) {
                from.append(", ");
            }
        }
        return from.toString();
    }
}
