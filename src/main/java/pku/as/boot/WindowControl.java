/*
 * Builds and shows a Swing console window: a menu bar with File and View menus sits above a
 * scrolling ConsoleTextArea, and the bootstrap opens it when the GUI option is given. startup only
 * delegates to initConsole, which assembles the frame, centres it on the screen and makes it
 * visible, while createMenus adds the menus built by createFileMenu and createViewMenu. Closing
 * the window and the Stop and Exit items all end the JVM with status 0.
 */
package pku.as.boot;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WindowControl {

    public void startup() {
        initConsole();
    }

    void initConsole() {
        // show window
        JFrame frame = new JFrame("PKUAS ConsoleWindow");

        JPanel contentPane = (JPanel) frame.getContentPane();
        JMenuBar menuBar = new JMenuBar();

        createMenus(menuBar);
        contentPane.add(menuBar, BorderLayout.NORTH);

        // If the ConsoleTextArea constructor throws IOException the console cannot be built, so
        // the process exits with status 1 instead of going on with a null text area.
        ConsoleTextArea consoleTextArea = null;
        try {
            consoleTextArea = new ConsoleTextArea();
        }
        catch (IOException e) {
            System.err.println(new StringBuffer().append(
                    "Can't create LoopedStreams :").append(e).toString());
            System.exit(1);
        }
        consoleTextArea.setFont(Font.decode("song"));
        contentPane.add(new JScrollPane(consoleTextArea), BorderLayout.CENTER);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension mySize = new Dimension(400, 400);
        frame.setSize(mySize);
        // Centres the fixed 400x400 frame: on a 1280x1024 screen the top-left corner is
        // ((1280-400)/2, (1024-400)/2) = (440, 312).
        frame.setLocation((screenSize.width - mySize.width) / 2,
                (screenSize.height - mySize.height) / 2);
        frame.setVisible(true);

        // add WindowListener
        frame.addWindowListener(new WindowAdapter() {
            // System.exit runs the JVM shutdown hooks registered by then, such as the bootstrap's
            // ShutdownHookThread once it has been added, so closing the window still shuts the
            // kernel down.
            public void windowClosing(WindowEvent evt) {
                System.exit(0);
            }
        });
    }

    private void createMenus(JMenuBar mbar) {
        mbar.add(createFileMenu());
        mbar.add(createViewMenu());
    }

    private JMenu createFileMenu() {
        JMenu fileMenu = new JMenu("File");

        JMenuItem startItem = new JMenuItem("Start");
        JMenuItem stopItem = new JMenuItem("Stop");
        JMenuItem exitItem = new JMenuItem("Exit");

        fileMenu.add(startItem);
        fileMenu.add(stopItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);

        // actionPerformed
        startItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {

            }
        });
        // Stop behaves like Exit: both end the JVM with status 0.
        stopItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                System.exit(0);
            }
        });

        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                System.exit(0);
            }
        });
        return fileMenu;
    }

    private JMenu createViewMenu() {
        JMenu viewMenu = new JMenu("View");

        JMenuItem fontItem = new JMenuItem("Font");
        JMenuItem outItem = new JMenuItem("Output");

        viewMenu.add(fontItem);
        viewMenu.add(outItem);

        // actionPerformed
        outItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {

            }
        });

        return viewMenu;
    }
}
