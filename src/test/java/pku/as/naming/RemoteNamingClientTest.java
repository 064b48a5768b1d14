/*
 * Runs the tests against a real server process that is started once for the class. Setup creates
 * the table the guarded bean writes to, copies hello.jar into the server's application directory,
 * deploys the module and generates client stubs for both beans into a temporary directory. The
 * stubs and the module are made visible through one class loader, which becomes the thread's
 * context loader. The module's classes exist only in that loader, so the tests call its bean
 * reflectively through call(). After the server reports startup, the client logs into naming and
 * creates one InitialContext, which all tests share.
 */
package pku.as.naming;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static pku.as.ServerProcess.call;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.ejb.EJBException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.login.LoginException;
import javax.transaction.UserTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pku.as.ServerProcess;
import pku.as.communication.proxy.Generator;
import pku.as.security.login.LoginClient;
import pku.as.test.hello.Hello;
import pku.as.test.hello.HelloHome;

/**
 * This JVM as a client of the server of target/pkuas, finding its objects through the naming service
 * (Service:name=Naming, reached with LoginClient.init): hello.jar's bean over IIOP through the client stubs
 * that the Generator makes, a login checked against the security realm of src/test/resources/remote-client,
 * a client transaction around that module's bean, and a pure JMS client. Skipped without PostgreSQL.
 */
public class RemoteNamingClientTest {

	/**
	 * Used to create the table before the server starts and, through rows(), to count what
	 * committed transactions left in it.
	 */
	static Connection db;
	static ServerProcess server;
	/**
	 * Holds both the generated stubs and the module's classes; guarded.* types can only be loaded
	 * through it.
	 */
	static ClassLoader loader;
	/**
	 * Created only after LoginClient.init, so every lookup in the tests goes to the server's
	 * naming.
	 */
	static InitialContext ctx;

	@BeforeClass
	public static void start() throws Exception {
		db = ServerProcess.database("remote_client");
		db.createStatement().execute("CREATE TABLE remote_client (name varchar(64))");
		Files.copy(new File("target/hello.jar").toPath(), new File(ServerProcess.HOME, "application/hello.jar").toPath(),
				REPLACE_EXISTING);
		// The returned module file serves twice: as the generator's -ejbpath and as a class path
		// entry of the loader.
		File module = ServerProcess.deployModule("/remote-client", "guarded", EJBException.class);
		File stubs = Files.createTempDirectory("remote-client-stubs").toFile();
		// After the parent, the stubs directory is searched before the module jar.
		loader = new URLClassLoader(new URL[] { stubs.toURI().toURL(), module.toURI().toURL() },
				RemoteNamingClientTest.class.getClassLoader());
		// Set before stubs are generated and before any lookup, so code that resolves classes
		// through the context loader finds the stubs and the module's classes.
		Thread.currentThread().setContextClassLoader(loader);
		generate(module, stubs, "guarded.GuardedHome", "guarded.Guarded");
		generate(module, stubs, HelloHome.class.getName(), Hello.class.getName());

		server = ServerProcess.start();
		// Blocks until the startup line appears in the server's output, with 180 as the limit;
		// teardown checks the same line before stopping.
		server.waitFor("PKUAS V2005 started!", 180);
		LoginClient.init("127.0.0.1", 2030);
		ctx = new InitialContext();
	}

	/** The client stubs of a bean, as the README's Generator command makes them. */
	static void generate(File module, File stubs, String home, String remote) throws Exception {
		Generator gen = new Generator();
		gen.output = false;
		// Generated sources and compiled classes both go into the stubs directory that the loader
		// already lists, followed by the home and then the remote interface name.
		gen.getProxies(new String[] { "-ejbpath", module.getPath(), "-sourcepath", stubs.getPath(), "-targetpath",
				stubs.getPath(), home, remote });
	}

	static Object guarded() throws Exception {
		// Narrows the bound object to GuardedHome as loaded by the test loader and then invokes
		// create reflectively, so each call yields a new remote bean.
		return call(PortableRemoteObject.narrow(ctx.lookup("Guarded"), loader.loadClass("guarded.GuardedHome")), "create");
	}

	static int rows(String name) throws Exception {
		// The statement returns a single row, so one next() positions it on the count, which is 0
		// when no row carries the name.
		ResultSet rs = db.createStatement().executeQuery("SELECT count(*) FROM remote_client WHERE name = '" + name + "'");
		rs.next();
		return rs.getInt(1);
	}

	/** Adds a user as the console's security page does. */
	static void addUser(String user, String password) throws Exception {
		// Sends a GET to the console on port 8080; the body is read to the end so the request
		// completes before the stream closes.
		try (InputStream in = new URL("http://127.0.0.1:8080/manage/SecurityManage.do?act=add&username=" + user
				+ "&password=" + password).openStream()) {
			in.readAllBytes();
		}
	}

	@Test
	public void helloOverIIOPAndWhatCannotBeFound() throws Exception {
		HelloHome home = (HelloHome) PortableRemoteObject.narrow(ctx.lookup("HelloHome"), HelloHome.class);
		assertEquals("Hello, PKU!", home.create().say("PKU"));
		try {
			ctx.lookup("NoSuchName");
			fail("an unbound name was found");
		} catch (NameNotFoundException expected) {
		}
		// bound, but a mail session cannot travel
		try {
			ctx.lookup("mail/Session");
			fail("a mail session reached the client");
		} catch (NamingException e) {
			// Any NamingException other than NameNotFoundException shows the name exists but the
			// object could not be returned.
			assertFalse(e instanceof NameNotFoundException);
		}
	}

	@Test
	public void aLoggedInUserCallsWithTheRolesOfTheRealm() throws Exception {
		addUser("t_admin", "secret");
		addUser("t_other", "pw");
		// The bean is obtained before any login, so naming and create do not depend on who is
		// logged in.
		Object guarded = guarded();
		try {
			LoginClient.login("guarded", "t_admin", "wrong");
			fail("a wrong password was accepted");
		} catch (LoginException expected) {
		}
		LoginClient.login("guarded", "t_admin", "secret");
		// The bean reports the caller principal that the last successful login set.
		assertEquals("t_admin", call(guarded, "whoAmI"));
		LoginClient.login("guarded", "t_other", "pw");
		try {
			// Because call() is reflective, the bean's refusal arrives wrapped in an
			// InvocationTargetException, and its cause must be a RemoteException.
			call(guarded, "whoAmI");
			fail("a user without the role was let in");
		} catch (InvocationTargetException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof RemoteException);
		}
	}

	@Test
	public void clientTransactionRollsBackAndCommits() throws Exception {
		Object guarded = guarded();
		UserTransaction ut = (UserTransaction) ctx.lookup("java:comp/UserTransaction");
		ut.begin();
		call(guarded, "insert", "undone");
		// Discards the first insert, so only the insert done under the committed transaction
		// should leave a row.
		ut.rollback();
		ut.begin();
		call(guarded, "insert", "kept");
		ut.commit();
		// Counts are read straight from the database after both transactions have ended, so the
		// check does not go through the bean.
		assertEquals(0, rows("undone"));
		assertEquals(1, rows("kept"));
	}

	@Test
	public void pureJmsClientSendsAndReceives() throws Exception {
		QueueConnectionFactory qcf = (QueueConnectionFactory) ctx.lookup("jms/QueueConnectionFactory");
		Queue queue = (Queue) ctx.lookup("jms/defaultQueue");
		QueueConnection qc = qcf.createQueueConnection();
		try {
			// Non-transacted with auto-acknowledge, so the message is available once send returns.
			QueueSession qs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			qs.createSender(queue).send(qs.createTextMessage("from a client"));
			// JMS delivers nothing to receivers until the connection is started, so this comes
			// after the send and before receive.
			qc.start();
			// Waits at most 10000 ms and returns null on timeout.
			TextMessage m = (TextMessage) qs.createReceiver(queue).receive(10000);
			// A timeout becomes a null in the assertion, so it fails as a value mismatch instead
			// of a NullPointerException.
			assertEquals("from a client", m == null ? null : m.getText());
		} finally {
			qc.close();
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops the server only if it started; cleanup runs either way.
		if (server != null && server.output().contains("PKUAS V2005 started!"))
			server.stop();
		ServerProcess.cleanUp(server, "guarded", db, "remote_client");
		new File(ServerProcess.HOME, "application/hello.jar").delete();
		// The hello.jar under application/back is deleted as well.
		new File(ServerProcess.HOME, "application/back/hello.jar").delete();
	}
}
