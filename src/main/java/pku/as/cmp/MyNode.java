package pku.as.cmp;

/**
 * One EJB QL token from Scan. type 0-44 is the index of the keyword or symbol in Scan.keyWord;
 * 45 identifier, 46 integer, 47 decimal, 48 quoted literal (quotes kept), 49 input parameter
 * such as ?1.
 */
public class MyNode {
    int type;
    String content;

    /**
     * Returns the token text as scanned, so a token list prints back as query text.
     */
    public String toString() {
        return content;
    }
}
