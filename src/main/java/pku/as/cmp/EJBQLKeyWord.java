package pku.as.cmp;

/**
 * Groups of Scan token types the EJB QL parser branches on.
 */
public class EJBQLKeyWord {

    /**
     * CONCAT and SUBSTRING.
     */
    public static boolean isFunString(int type) {
        // The numbers are Scan token types, so they must change together with Scan's numbering.
        return type == 21 || type == 22;
    }

    /**
     * LOCATE, LENGTH, ABS and SQRT.
     */
    public static boolean isFunNum(int type) {
        // LOCATE to SQRT must stay one contiguous block, 23 to 26, in Scan's numbering.
        return type >= 23 && type <= 26;
    }

    /**
     * &lt;, &gt;, &lt;=, &gt;=, &lt;&gt; and =.
     */
    public static boolean isComparisionOperator(int type) {
        // Type 44 lies outside the 33 to 37 block, so it is tested on its own.
        return (type >= 33 && type <= 37) || type == 44;
    }
}
