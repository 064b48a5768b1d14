package pku.as.boot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.Reader;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A text area showing everything written to System.out and System.err.
 * Both streams are looped into a pipe; a reader thread takes the text out
 * and appends it on the event dispatch thread.
 */
public class ConsoleTextArea extends JTextArea {

    public ConsoleTextArea() throws IOException {
        final LoopedStreams ls = new LoopedStreams();
        // Both streams share this one PrintStream, so standard output and error text interleave in
        // the order they are written.
        PrintStream ps = new PrintStream(ls.getOutputStream(), true);
        // The previous streams are not kept, so after this nothing is printed to the original
        // console again.
        System.setOut(ps);
        System.setErr(ps);
        startConsoleReaderThread(ls.getInputStream());
    }

    private void startConsoleReaderThread(PipedInputStream inStream) {
        // Decodes with the platform default charset, the same one the PrintStream encodes with.
        final Reader reader = new InputStreamReader(inStream);
        Thread t = new Thread("PKUAS-Console") {
            public void run() {
                char[] buf = new char[1024];
                try {
                    int n;
                    while ((n = reader.read(buf)) != -1) {
                        // The text is copied out of buf here because the next read reuses buf
                        // before the queued append runs.
                        final String text = new String(buf, 0, n);
                        // Swing text components are updated on the event dispatch thread, so the
                        // append is queued there.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                append(text);
                                setCaretPosition(getDocument().getLength());
                            }
                        });
                    }
                }
                catch (IOException e) {
                    // the pipe is closed: nothing more to show
                }
            }
        };
        // Daemon threads, here and for the pump, do not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * A pipe whose write end stays usable from any thread. A plain
     * PipedInputStream fails with "Write end dead" once a thread that wrote to
     * it has ended; here the bytes go through a buffer that one pump thread
     * keeps writing into the pipe.
     */
    private static class LoopedStreams {
        private final PipedOutputStream pipedOS = new PipedOutputStream();
        private final PipedInputStream pipedIS = new PipedInputStream(8192);
        /**
         * Every write wakes the pump thread waiting on this buffer; flush only wakes it.
         */
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream() {
            public synchronized void flush() {
                notifyAll();
            }
            public synchronized void write(int b) {
                super.write(b);
                notifyAll();
            }
            public synchronized void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                notifyAll();
            }
        };

        LoopedStreams() throws IOException {
            pipedOS.connect(pipedIS);
            Thread pump = new Thread("PKUAS-ConsolePump") {
                public void run() {
                    try {
                        while (true) {
                            byte[] data;
                            // The bytes are taken and the buffer reset under one lock, so no byte
                            // is lost or sent twice. The pipe write runs outside the lock, so
                            // writers never wait on a full 8192-byte pipe; the buffer grows
                            // instead.
                            synchronized (buffer) {
                                // This is a loop, not an if, because a wakeup from flush or a
                                // spurious wakeup can find the buffer still empty.
                                while (buffer.size() == 0)
                                    buffer.wait();
                                data = buffer.toByteArray();
                                buffer.reset();
                            }
                            pipedOS.write(data);
                            pipedOS.flush();
                        }
                    }
                    catch (Exception e) {
                        // interrupted or pipe closed: stop pumping
                    }
                }
            };
            pump.setDaemon(true);
            pump.start();
        }

        OutputStream getOutputStream() {
            return buffer;
        }

        PipedInputStream getInputStream() {
            return pipedIS;
        }
    }
}
