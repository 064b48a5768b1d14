package pku.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Assume;

import pku.as.utility.JarMaker;

/**
 * The server of target/pkuas run as a user does (java -jar boot.jar in bin/, a child JVM whose output
 * goes to a temporary log) for the tests that need it, and what those tests do around it: deploy an
 * .ear served over jrmp, reach the pool's PostgreSQL, and look a home up over JRMP.
 */
public class ServerProcess {

	public static final File HOME = new File("target/pkuas");

	static ClassLoader testLoader;

	final Process process;
	final File log;

	ServerProcess(Process process, File log) {
		this.process = process;
		this.log = log;
	}

	/** A page of the HTML adaptor on 8082, logged in as pkuas.properties' pkuas.jmx.user. */
	public static URLConnection adaptor(String path) throws Exception {
		URLConnection con = new URL("http://127.0.0.1:8082" + path).openConnection();
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes("UTF-8")));
		return con;
	}

	public static ServerProcess start() throws Exception {
		File log = File.createTempFile("pkuas", ".log");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-jar", "boot.jar");
		pb.directory(new File(HOME, "bin")).redirectErrorStream(true).redirectOutput(log);
		return new ServerProcess(pb.start(), log);
	}

	/** Waits up to the given seconds for the text in the output, failing if the server ends first; tells whether it came. */
	public boolean await(String text, int seconds) throws Exception {
		for (int i = 0; i < seconds * 2; i++) {
			if (output().contains(text))
				return true;
			assertTrue("server ended early:\n" + output(), process.isAlive() || output().contains(text));
			Thread.sleep(500);
		}
		return false;
	}

	/** As await, and fails when the text did not come. */
	public void waitFor(String text, int seconds) throws Exception {
		if (!await(text, seconds))
			throw new AssertionError("no \"" + text + "\" in:\n" + output());
	}

	/** Waits up to the given seconds for the text to have come the given number of times, failing if it did not. */
	public void waitFor(String text, int times, int seconds) throws Exception {
		for (int i = 0; i < seconds * 2 && count(text) < times; i++)
			Thread.sleep(500);
		assertTrue(times + " x \"" + text + "\" not in:\n" + output(), count(text) >= times);
	}

	/** How many times the text has come in the output. */
	public int count(String text) throws Exception {
		return output().split(Pattern.quote(text), -1).length - 1;
	}

	public String output() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the shutdown and fails unless the server exits within a minute. */
	public void stop(Runnable shutdown) throws Exception {
		shutdown.run();
		assertTrue("server did not exit", process.waitFor(60, TimeUnit.SECONDS));
	}

	public void stop() throws Exception {
		stop(() -> ShutdownPKUAS.main(new String[0]));
	}

	public static void kill(ServerProcess server) throws Exception {
		if (server != null && server.process.isAlive()) {
			server.process.destroyForcibly();
			server.process.waitFor();
		}
	}

	/** Writes application/<name>.ear holding the ejb module <name>.jar and a protocol.xml that adds jrmp to iiop. */
	public static void deployEar(String name, File jar) throws Exception {
		try (JarOutputStream ear = new JarOutputStream(new FileOutputStream(new File(HOME, "application/" + name + ".ear")))) {
			ear.putNextEntry(new JarEntry("META-INF/application.xml"));
			ear.write(("<application><module><ejb>" + name + ".jar</ejb></module></application>")
					.getBytes(StandardCharsets.UTF_8));
			ear.putNextEntry(new JarEntry("META-INF/protocol.xml"));
			ear.write(("<protocols><protocol><name>iiop</name><port>-1</port></protocol>"
					+ "<protocol><name>jrmp</name><port>-1</port></protocol></protocols>").getBytes(StandardCharsets.UTF_8));
			ear.putNextEntry(new JarEntry(name + ".jar"));
			ear.write(Files.readAllBytes(jar.toPath()));
		}
	}

	/**
	 * Makes the module of src/test/resources/<resource>: its bean classes of src/<name> compiled here against
	 * the jars of the given classes, its descriptors, the text of each changed by edit first, packed in
	 * <name>.jar beside the module's folder, which it returns.
	 */
	public static File module(String resource, String name, UnaryOperator<String> edit, Class<?>... api) throws Exception {
		File src = new File(ServerProcess.class.getResource(resource).toURI());
		File work = Files.createTempDirectory(resource.substring(1)).toFile();
		File module = new File(work, name);
		new File(module, "META-INF").mkdirs();
		List<String> args = new ArrayList<String>();
		args.add("-d");
		args.add(module.getPath());
		args.add("-classpath");
		StringBuilder cp = new StringBuilder();
		for (Class<?> c : api)
			cp.append(cp.length() == 0 ? "" : File.pathSeparator)
					.append(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		args.add(cp.toString());
		for (File f : new File(src, "src/" + name).listFiles())
			args.add(copy(f, new File(work, f.getName()), edit).getPath());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		for (File f : new File(src, "META-INF").listFiles())
			copy(f, new File(module, "META-INF/" + f.getName()), edit);
		File jar = new File(work, name + ".jar");
		JarMaker.pack(module.getPath(), jar.getPath());
		return module;
	}

	/** Deploys the module of module(resource, name, edit, api) in application/<name>.ear. Returns the module's folder. */
	public static File deployModule(String resource, String name, UnaryOperator<String> edit, Class<?>... api) throws Exception {
		File module = module(resource, name, edit, api);
		deployEar(name, new File(module.getParentFile(), name + ".jar"));
		return module;
	}

	public static File deployModule(String resource, String name, Class<?>... api) throws Exception {
		return deployModule(resource, name, UnaryOperator.identity(), api);
	}

	static File copy(File from, File to, UnaryOperator<String> edit) throws Exception {
		Files.write(to.toPath(), edit.apply(new String(Files.readAllBytes(from.toPath()), StandardCharsets.UTF_8))
				.getBytes(StandardCharsets.UTF_8));
		return to;
	}

	/**
	 * After a test of a deployed module: puts back the context class loader that home(name, module) replaced,
	 * kills the server if it still runs, removes application/<ear>.ear and the copy the server keeps of it
	 * in application/back, and drops the test's table.
	 */
	public static void cleanUp(ServerProcess server, String ear, Connection db, String table) throws Exception {
		if (testLoader != null)
			Thread.currentThread().setContextClassLoader(testLoader);
		kill(server);
		undeploy(ear);
		new File(HOME, "application/back/" + ear + ".ear").delete();
		if (db != null) {
			db.createStatement().execute("DROP TABLE IF EXISTS " + table);
			db.close();
		}
	}

	public static void undeploy(String ear) {
		new File(HOME, "application/" + ear + ".ear").delete();
	}

	/** Connects to the pool's database, skipping the test when none is reachable, and drops the test's table. */
	public static Connection database(String table) throws Exception {
		Connection db = null;
		try {
			db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/pkuas", "pkuas", "pkuas");
		} catch (Exception e) {
			Assume.assumeNoException("no PostgreSQL reachable", e);
		}
		db.createStatement().execute("DROP TABLE IF EXISTS " + table);
		return db;
	}

	public static Object home(String name) throws Exception {
		return Naming.lookup("rmi://127.0.0.1:2001/" + name);
	}

	/** Looks the home up with the module's classes seen through the context class loader (cleanUp puts the test's back). */
	public static Object home(String name, File module) throws Exception {
		testLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { module.toURI().toURL() },
				ServerProcess.class.getClassLoader()));
		return home(name);
	}

	/** Calls the public method of that name and number of arguments on a bean the test knows only by its module's classes. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				return m.invoke(target, args);
		throw new NoSuchMethodException(name);
	}
}
