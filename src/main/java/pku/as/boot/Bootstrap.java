package pku.as.boot;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The <code>Bootstrap</code> loads PKUAS installation and starts PKUAS. Loading
 * is done using URLClassLoaders; the PKUAS kernel classes are only loaded
 * through the BootLoader and then only used via reflection.
 */

public class Bootstrap {

    /**
     * show more verbose output
     */
    private static boolean verbose = false;

    /**
     * The BootLoader used to load classes for PKUAS.
     */
    private static BootLoader bootLoader = null;

    /**
     * Name of the application to launch, as given on the command line.
     */
    private static String runnerName = null;

    /**
     * Arguments following the application name on the command line.
     */
    private static String[] runnerArgs = null;

    /**
     * Instance of pku.as.kernel.Main.
     */
    private static Object mainClass = null;

    // ---------------------------------------------------------- Public Methods
    /**
     * Bootstrap entry point: parses the options, loads the PKUAS kernel with a
     * BootLoader, starts it and waits for the shutdown command.
     */
    public static void main(final String args[]) {

        String paraCP = null;
        boolean useGUI = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-h") || args[i].equals("--help")) {
                showHelp();
                System.exit(0);
            }
            else if (args[i].equals("-v") || args[i].equals("--verbose")) {
                verbose = true;
            }
            else if (args[i].equals("-w") || args[i].equals("--gui")) {
                useGUI = true;
            }
            else {// first non-option argument is the application, the rest are its arguments
                // Option parsing stops at the first argument that is not a recognised flag;
                // everything after it goes to the application, even if it looks like an option.
                runnerName = args[i];
                i++;
                runnerArgs = new String[args.length - i];
                System.arraycopy(args, i, runnerArgs, 0, runnerArgs.length);
                break;
            }
        }
        if (runnerArgs == null) {
            // An empty array rather than null, so later users of runnerArgs need no null check.
            runnerArgs = new String[0];
        }

        String homePath = System.getProperty("PKUAS_HOME");
        File kernelFile = null;
        if (homePath != null) {
            kernelFile = new File(new StringBuffer().append(homePath).append(
                    File.separator).append("libs").append(File.separator)
                    .append("kernel").toString());
        }
        else {
            // Without PKUAS_HOME, the kernel directory is resolved relative to the working
            // directory, e.g. "../libs/kernel".
            kernelFile = new File(new StringBuffer().append("..").append(
                    File.separator).append("libs").append(File.separator)
                    .append("kernel").toString());
        }

        String javaHome = null;
        try {
            // The parent of java.home is used, so that lib/tools.jar is found beside the runtime
            // directory.
            javaHome = new File(System.getProperty("java.home"), "..")
                    .getCanonicalPath();
        }
        catch (IOException e2) {
            e2.printStackTrace();
            System.exit(2);
        }
        File toolsFile = new File(new StringBuffer().append(javaHome).append(
                File.separator).append("lib").append(File.separator).append(
                "tools.jar").toString());

        // init WindowControl
        if (useGUI) new WindowControl().startup();

        // init BootLoader
        bootLoader = new BootLoader(new File[] {kernelFile,toolsFile},
                ((bootstrapClass != null) ? bootstrapClass :
                (bootstrapClass = classLiteral("pku.as.boot.Bootstrap")))
                    .getClassLoader());

        // load kernel main class
        try {
            // The kernel is loaded only through the BootLoader and is reached only by reflection,
            // so its classes never need to be on the launcher's own class path.
            Class clazz = bootLoader.loadClass("pku.as.kernel.Main");
            mainClass = clazz.newInstance();
        }
        catch (ClassNotFoundException ex) {
            System.out
                    .println("Can not find PKUAS Main class. Check your PKUAS installation.");
            System.exit(1);
        }
        catch (Exception ex) {
            System.out.println("Can not initialize PKUAS. Aborting.");
            System.exit(1);
        }
        // shutdown hook
        Thread shutdownHook = new ShutdownHookThread();
        try {
            // If the hook cannot be registered, startup goes on without it.
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
        catch (Throwable t) {
        }

        // startup kernel by a new Thread
        Thread startupThread = new Thread() {
            public void run() {
                try {
                    // startup runs on its own thread so that this thread can go on to listen for
                    // the shutdown command.
                    Method method = mainClass.getClass().getMethod("startup",
                        null);
                    method.invoke(mainClass, null);
                }
                catch (Exception e) {
                    System.err.println("Fatal error!!");
                    // Reflection wraps the kernel's exception, so the cause is printed when there
                    // is one.
                    Throwable t = e.getCause();
                    if (t != null) {
                        t.printStackTrace();
                    }
                    else {
                        e.printStackTrace();
                    }
                    System.exit(1);
                }
            }
        };
        // Set the ContextClassLoader for this thread
        startupThread.setContextClassLoader(bootLoader);
        // The context class loader is set before start so that kernel code looking up classes by
        // context loader uses the BootLoader.
        startupThread.start();

        // Wait for alternate command from server to shut down.
        waitForCommand();

        // remove ShutdownHook,in normal shutdown environment
        try {
            // The hook is removed first so that shutdown is not invoked a second time when the JVM
            // exits.
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        }
        catch (Throwable t) {
        }

        // shutdown kernel
        try {
            Method method = mainClass.getClass().getMethod("shutdown", null);
            method.invoke(mainClass, null);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        // the services' own threads (RMI, JMS, web, auto-deploy) would keep the JVM alive
        System.exit(0);
    }

    /**
     * Listen for telnet connection to initiate shutdown
     */

    private static void waitForCommand() {
        // Fallback port, used when the kernel gives no port or returns text that is not a number.
        int port = 8019;
        // ask the kernel Main class for the configured port first
        try {
            Method method = mainClass.getClass().getMethod("getShutdownPort",
                null);
            String result = (String) method.invoke(mainClass, null);
            port = Integer.parseInt(result);
        }
        catch (Exception e1) {
        }
        ServerSocket serverSo = null;
        try {
            // Backlog 1, bound to the loopback address only, so the command is accepted from the
            // local host only.
            serverSo = new ServerSocket(port, 1, InetAddress.getByName(null));
        }
        catch (IOException e2) {
            System.out.println(new StringBuffer().append(
                    "Failed to create ServerSocket on port[").append(port)
                    .append("]: ").append(e2.toString()).toString());
            System.exit(1);
        }
        while (true) {
            // Wait for the next incoming shutdown connection
            Socket sock = null;
            try {
                sock = serverSo.accept();
            }
            catch (Exception e3) {
                System.out.println(new StringBuffer().append(
                        "Error occured during ServerSocket.accept:").append(
                        e3.toString()).toString());
                System.exit(1);
            }
            // Read the command sent over the connection
            try {
                // A client that sends nothing for 7 seconds times out, which ends this connection
                // but not the loop.
                sock.setSoTimeout(7000);
                InputStream inStream = sock.getInputStream();
                BufferedReader inReader = new BufferedReader(
                        new InputStreamReader(inStream));

                // Parse and check for the magic shutdown command
                boolean matched = false;
                int count = 0;
                // At most 50 lines are read per connection; a line matches if, trimmed, it equals
                // "action=shutdown".
                while (!matched && count++ < 50) {
                    String message = inReader.readLine();
                    if (message == null) {
                        break;
                    }
                    if (message.trim().equals("action=shutdown")) {
                        matched = true;
                    }
                }
                try {
                    inReader.close();
                }
                catch (IOException e4) {
                }
                try {
                    sock.close();
                }
                catch (IOException e5) {
                }

                // If command matched break this loop ,and shutdown PKUAS
                if (!matched) {
                    // Any other input closes the connection and the server waits for the next one.
                    continue;
                }
                break;
            }
            catch (Exception e6) {
                // Read errors are printed and the loop keeps listening.
                e6.printStackTrace();
            }
        }
    }

    /**
     * Show help for launch PKUAS.
     */
    private static void showHelp() {

        System.out.println("Welcome to PKUAS 2005.");
        System.out.println("\nUsage:");
        System.out
                .println("java [java options] -jar Boot.jar [OPTIONS] APPCLASSNAME args");
        System.out.println("Valid OPTIONS:");
        System.out.println("-h\n--help:");
        System.out.println("\tPrint this message.\n");
        System.out.println("-v\n--verbose:");
        System.out.println("\tPrint additional information.\n");
        System.out.println("-cp PATH\n--classpath: PATH");
        System.out.println("\tAdd PATH to the list of class search paths.");
    }

    /**
     * Hook thread
     */
    private static class ShutdownHookThread extends Thread {
        public void run() {
            try {
                // Runs on JVM exit when the listener has not finished normally, so the kernel is
                // still shut down.
                Method method = mainClass.getClass().getMethod("shutdown",
                    null);
                method.invoke(mainClass, null);
            }
            catch (Exception e) {
                e.printStackTrace();
                Runtime.getRuntime().halt(1);
            }
        }
    }

    /**
     * reflection class literal
     */
    static Class bootstrapClass;
    static Class classLiteral(String fullclassname) {
        try {
            return Class.forName(fullclassname);
        }
        catch (ClassNotFoundException e) {
            // Turns a missing class into an error, keeping the original exception as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
