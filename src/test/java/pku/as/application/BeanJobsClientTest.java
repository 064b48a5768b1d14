package pku.as.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ejb.EJBException;
import javax.jms.Message;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import pku.as.ShutdownPKUAS;
import pku.as.utility.JarMaker;

/**
 * An .ear (src/test/resources/bean-jobs) with a stateless session bean and a message-driven bean,
 * run in the server of target/pkuas: over JRMP the session bean inserts a row through the pool
 * jdbc/pkuas in a Required transaction that commits, then one it marks rollback-only, then sends a
 * text to jms/defaultQueue through its resource refs; the MDB on that queue records the text as a
 * row. Skipped when no PostgreSQL is reachable.
 */
public class BeanJobsClientTest {

	static final File HOME = new File("target/pkuas");

	static final File EAR = new File(HOME, "application/jobs.ear");

	final ClassLoader loader = Thread.currentThread().getContextClassLoader();
	Connection db;
	Process server;
	File log;

	String output() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	int rows(String name) throws Exception {
		ResultSet rs = db.createStatement().executeQuery("SELECT count(*) FROM bean_jobs WHERE name = '" + name + "'");
		rs.next();
		return rs.getInt(1);
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				return m.invoke(target, args);
		throw new NoSuchMethodException(name);
	}

	static String jar(Class c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	@Test
	public void sessionBeanCommitsRollsBackAndFeedsTheMessageBean() throws Exception {
		try {
			db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/pkuas", "pkuas", "pkuas");
		} catch (Exception e) {
			Assume.assumeNoException("no PostgreSQL reachable", e);
		}
		db.createStatement().execute("DROP TABLE IF EXISTS bean_jobs");
		db.createStatement().execute("CREATE TABLE bean_jobs (name varchar(64))");

		File src = new File(getClass().getResource("/bean-jobs").toURI());
		File work = Files.createTempDirectory("bean-jobs").toFile();
		File module = new File(work, "jobs");
		new File(module, "META-INF").mkdirs();
		List<String> args = new ArrayList<String>();
		args.add("-d");
		args.add(module.getPath());
		args.add("-classpath");
		args.add(jar(EJBException.class) + File.pathSeparator + jar(Message.class));
		for (File f : new File(src, "src/jobs").listFiles())
			args.add(f.getPath());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		for (File f : new File(src, "META-INF").listFiles())
			Files.copy(f.toPath(), new File(module, "META-INF/" + f.getName()).toPath());
		File ear = new File(work, "ear");
		new File(ear, "META-INF").mkdirs();
		JarMaker.pack(module.getPath(), new File(ear, "jobs.jar").getPath());
		Files.write(new File(ear, "META-INF/application.xml").toPath(),
				"<application><module><ejb>jobs.jar</ejb></module></application>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(ear, "META-INF/protocol.xml").toPath(), ("<protocols><protocol><name>iiop</name><port>-1</port></protocol>"
				+ "<protocol><name>jrmp</name><port>-1</port></protocol></protocols>").getBytes(StandardCharsets.UTF_8));
		JarMaker.pack(ear.getPath(), EAR.getPath());

		log = File.createTempFile("pkuas", ".log");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-jar", "boot.jar");
		pb.directory(new File(HOME, "bin")).redirectErrorStream(true).redirectOutput(log);
		server = pb.start();
		for (int i = 0; i < 360 && !output().contains("PKUAS V2005 started!"); i++) {
			assertTrue("server ended early:\n" + output(), server.isAlive());
			Thread.sleep(500);
		}
		assertTrue(output(), output().contains("The app jobs.ear deployed!!!"));

		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { module.toURI().toURL() },
				getClass().getClassLoader()));
		Object jobs = call(Naming.lookup("rmi://127.0.0.1:2001/JobsHome"), "create");
		call(jobs, "insert", "kept", Boolean.FALSE);
		call(jobs, "insert", "undone", Boolean.TRUE);
		try {
			call(jobs, "fail", "failed");
			fail("no system exception");
		} catch (InvocationTargetException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof RemoteException);
		}
		assertEquals(1, rows("kept"));
		assertEquals(0, rows("undone"));
		assertEquals(0, rows("failed"));
		call(jobs, "send", "hi");
		for (int i = 0; i < 20 && rows("mdb:hi") == 0; i++)
			Thread.sleep(500);
		assertEquals(output(), 1, rows("mdb:hi"));

		ShutdownPKUAS.main(new String[0]);
		assertTrue("server did not exit", server.waitFor(60, TimeUnit.SECONDS));
		// the one error logged is the container's report of the system exception
		assertEquals(output(), 1, output().split("\\[error\\]", -1).length - 1);
	}

	@After
	public void cleanUp() throws Exception {
		Thread.currentThread().setContextClassLoader(loader);
		if (server != null && server.isAlive()) {
			server.destroyForcibly();
			server.waitFor();
		}
		EAR.delete();
		new File(HOME, "application/back/jobs.ear").delete();
		if (db != null) {
			db.createStatement().execute("DROP TABLE IF EXISTS bean_jobs");
			db.close();
		}
	}
}
