/*
 * A stand-in for sun.rmi.rmic.IndentingWriter (the writer of the JDK's old rmic tool),
 * because no registry serves it and JDK 9+ no longer ships it. It has only the members
 * the project calls: a BufferedWriter that indents each new line by the current level
 * (step 4, written as spaces).
 */
package sun.rmi.rmic;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

public class IndentingWriter extends BufferedWriter {

    private static final int INDENT_STEP = 4;

    /* true when the next character written starts a new line */
    private boolean beginningOfLine = true;

    private int currentIndent = 0;

    public IndentingWriter(Writer out) {
        super(out);
    }

    /** Prints the text, indented if it starts a line. */
    public void p(String s) throws IOException {
        if (beginningOfLine && s.length() > 0) {
            // Spaces only; the JDK writer puts a tab for each 8 columns.
            for (int i = 0; i < currentIndent; i++)
                super.write(' ');
            beginningOfLine = false;
        }
        super.write(s, 0, s.length());
    }

    public void p(Object o) throws IOException {
        p(String.valueOf(o));
    }

    /** Prints the text and ends the line. */
    public void pln(String s) throws IOException {
        p(s);
        pln();
    }

    public void pln(Object o) throws IOException {
        pln(String.valueOf(o));
    }

    /** Ends the line. */
    public void pln() throws IOException {
        newLine();
        beginningOfLine = true;
    }

    /** Prints the text, ends the line and indents the following lines. */
    public void plnI(String s) throws IOException {
        pln(s);
        pI();
    }

    /** Outdents, prints the text, ends the line and indents again. */
    public void pOlnI(String s) throws IOException {
        pO();
        pln(s);
        pI();
    }

    /** Indents the following lines one step. */
    public void pI() {
        currentIndent += INDENT_STEP;
    }

    /** Outdents the following lines one step. */
    public void pO() {
        // The indent may go below zero here; the JDK writer throws instead.
        currentIndent -= INDENT_STEP;
    }
}
