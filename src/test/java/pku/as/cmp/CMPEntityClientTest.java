package pku.as.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ejb.EntityBean;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import pku.as.ShutdownPKUAS;
import pku.as.utility.JarMaker;

/**
 * A CMP 2.x entity bean (src/test/resources/cmp-entity: Account with remote interfaces and an
 * EJB-QL finder, on the pool jdbc/pkuas) deployed in an .ear from application/ of the server in
 * target/pkuas: the deployer turns it into a BMP bean and writes its DDL, the test applies the DDL
 * as the user does, and a client creates, finds, reads and removes an entity over JRMP while the
 * row comes and goes in PostgreSQL. Skipped when no database is reachable.
 */
public class CMPEntityClientTest {

	static final File HOME = new File("target/pkuas");

	static final File EAR = new File(HOME, "application/bank.ear");

	final ClassLoader loader = Thread.currentThread().getContextClassLoader();
	Connection db;
	Process server;
	File log;

	String output() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	int rows() throws Exception {
		ResultSet rs = db.createStatement().executeQuery("SELECT count(*) FROM cmp_account WHERE owner = 'ann'");
		rs.next();
		return rs.getInt(1);
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				return m.invoke(target, args);
		throw new NoSuchMethodException(name);
	}

	@Test
	public void clientCreatesFindsAndRemovesAnEntity() throws Exception {
		try {
			db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/pkuas", "pkuas", "pkuas");
		} catch (Exception e) {
			Assume.assumeNoException("no PostgreSQL reachable", e);
		}
		db.createStatement().execute("DROP TABLE IF EXISTS cmp_account");

		// the module: the bean classes compiled here, the descriptors as they are
		File src = new File(getClass().getResource("/cmp-entity").toURI());
		File work = Files.createTempDirectory("cmp-entity").toFile();
		File module = new File(work, "bank");
		new File(module, "META-INF").mkdirs();
		List<String> args = new ArrayList<String>();
		args.add("-d");
		args.add(module.getPath());
		args.add("-classpath");
		args.add(new File(EntityBean.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		for (File f : new File(src, "src/bank").listFiles())
			args.add(f.getPath());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		for (File f : new File(src, "META-INF").listFiles())
			Files.copy(f.toPath(), new File(module, "META-INF/" + f.getName()).toPath());
		File ear = new File(work, "ear");
		new File(ear, "META-INF").mkdirs();
		JarMaker.pack(module.getPath(), new File(ear, "bank.jar").getPath());
		Files.write(new File(ear, "META-INF/application.xml").toPath(),
				"<application><module><ejb>bank.jar</ejb></module></application>".getBytes(StandardCharsets.UTF_8));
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
		assertTrue(output(), output().contains("The app bank.ear deployed!!!"));

		// the DDL the transform wrote, applied as the user does (its leading drop fails on a new database)
		Statement st = db.createStatement();
		for (String sql : new String(Files.readAllBytes(new File(HOME, "repository/work/localhost/bank_SQL.txt").toPath()),
				StandardCharsets.UTF_8).split(";"))
			try {
				st.execute(sql);
			} catch (SQLException e) {
				assertTrue(sql, sql.trim().startsWith("drop table"));
			}

		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { module.toURI().toURL() },
				getClass().getClassLoader()));
		Object home = Naming.lookup("rmi://127.0.0.1:2001/AccountHome");
		call(home, "create", Integer.valueOf(7), "ann", Double.valueOf(12.5));
		assertEquals(1, rows());
		Collection found = (Collection) call(home, "findByOwner", "ann");
		assertEquals(1, found.size());
		Object account = found.iterator().next();
		assertEquals(Double.valueOf(12.5), call(account, "getBalance"));
		call(account, "remove");
		assertEquals(0, rows());

		ShutdownPKUAS.main(new String[0]);
		assertTrue("server did not exit", server.waitFor(60, TimeUnit.SECONDS));
		assertTrue(output(), !output().contains("[error]"));
	}

	@After
	public void cleanUp() throws Exception {
		Thread.currentThread().setContextClassLoader(loader);
		if (server != null && server.isAlive()) {
			server.destroyForcibly();
			server.waitFor();
		}
		EAR.delete();
		new File(HOME, "application/back/bank.ear").delete();
		if (db != null) {
			db.createStatement().execute("DROP TABLE IF EXISTS cmp_account");
			db.close();
		}
	}
}
