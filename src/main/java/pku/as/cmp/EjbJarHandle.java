package pku.as.cmp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits an ejb-jar.xml in place before the CMP transform reads it.
 */
public class EjbJarHandle {

    /**
     * The group holds the tag itself, blanks before '>' included, so only the whitespace after it
     * is removed.
     */
    private static final Pattern EJB_QL_START = Pattern.compile("(<ejb-ql\\s*>)\\s+");

    /**
     * Removes the blanks and line breaks right after each &lt;ejb-ql&gt;, because the query is read
     * from the tag's first child node: in "&lt;ejb-ql&gt;\n  &lt;![CDATA[...]]&gt;" that node
     * would be the line break. The bytes are kept as they are (read and written as ISO-8859-1),
     * so the file's own encoding is untouched.
     */
    public static void deleteEnterAfterEJBQLTag(File ejbJarXml) throws IOException {
        InputStream in = new FileInputStream(ejbJarXml);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // ISO-8859-1 maps every byte to one char and back, so non-ASCII bytes survive the round
        // trip unchanged.
        String text = bytes.toString("ISO-8859-1");
        Matcher m = EJB_QL_START.matcher(text);
        // With no match the file is left as it is and not rewritten.
        if (!m.find()) {
            return;
        }
        String edited = m.replaceAll("$1");
        OutputStream out = new FileOutputStream(ejbJarXml);
        try {
            out.write(edited.getBytes("ISO-8859-1"));
        } finally {
            out.close();
        }
    }
}
