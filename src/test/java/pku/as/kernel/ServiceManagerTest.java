/*
 * Drives a ServiceManager through its life cycle against a temporary conf folder holding
 * pkuas.properties and a two-service services.xml. Init and start register each service as an
 * MBean in the kernel's MBean server. The test then checks each service's state, the JNDI binding
 * of the mail Session with its configured property, adding and removing a service at run time, and
 * that stop unbinds the session. System.out is swapped while starting, so the output of the
 * thread-run user service can be seen.
 */
package pku.as.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;

import javax.mail.Session;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pku.as.kernel.loading.ServiceClassLoader;

public class ServiceManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Replaces any content of f with text encoded as UTF-8.
	 */
	private static void write(File f, String text) throws Exception
	{
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * services.xml as Main hands it to the ServiceManager: each service created, configured,
	 * registered and started in order; services added and removed at run time.
	 */
	@Test
	public void servicesFromServicesXmlAreRegisteredAndStarted() throws Exception
	{
		File conf = tmp.newFolder("conf");
		write(new File(conf, "pkuas.properties"), "java.naming.factory.initial=pku.as.naming.SmartCtxFactory\n");
		File services = new File(conf, "services.xml");
		write(services, "<Server>\n"
			+ " <Service Class=\"pku.as.usersvc.UserService\" className=\"pku.as.usersvc.TestSvc\""
			+ " methodName=\"test\" inNewThread=\"TRUE\"/>\n"
			+ " <Service Class=\"pku.as.mail.JavaMailService\" JNDIName=\"mail/Session\">\n"
			+ "  <Properties Name=\"mail\"><Set Name=\"mail.smtp.host\" Value=\"127.0.0.1\"/></Properties>\n"
			+ " </Service>\n</Server>\n");
		// The kernel ConfigManager is initialised first, so the getInstance call that follows has
		// the properties read from this folder.
		ConfigManager.init(conf);
		// The ServiceManager below gets null instead of a file, so this property is how it is told
		// where services.xml is.
		ConfigManager.getInstance().setProperty("pkuas.conf.file", services.getCanonicalPath());

		MBeanServer mbs = MBServerRetriever.getMBeanServer();
		// With no URLs of its own, the loader can only take service classes such as TestSvc from
		// the test's class loader.
		ServiceManager sm = new ServiceManager(null,
			new ServiceClassLoader(new URL[0], getClass().getClassLoader()), mbs);
		sm.init();

		PrintStream oldOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Auto-flush makes each println reach the buffer at once, so the polling loop below can
		// see it.
		System.setOut(new PrintStream(out, true));
		try
		{
			sm.start();
			// TestSvc runs in a new thread, so start can return before it prints. This waits at
			// most 50 × 100 ms, about 5 seconds.
			for (int i = 0; i < 50 && !out.toString().contains("********************"); i++)
				Thread.sleep(100);
		}
		finally
		{
			// Restored in finally so a failing start does not leave later output going into the
			// buffer.
			System.setOut(oldOut);
		}
		assertTrue("TestSvc did not run", out.toString().contains("********************"));

		// The mail service has no Name attribute in services.xml, so it is expected under this
		// default name.
		ObjectName user = new ObjectName("UserService:name=...");
		ObjectName mail = new ObjectName("Service:name=JavaMailService");
		assertEquals("Started", mbs.getAttribute(user, "StateString"));
		assertEquals("Started", mbs.getAttribute(mail, "StateString"));
		// The JNDIName from services.xml is reached under the java:comp/env prefix, and the Set
		// inside Properties shows up as a Session property.
		Session session = (Session) new InitialContext().lookup("java:comp/env/mail/Session");
		assertEquals("127.0.0.1", session.getProperty("mail.smtp.host"));

		// A single Service element is passed as text, and the returned ObjectName is the one from
		// its Name attribute.
		ObjectName dyn = sm.addService("<Service Name=\"Service:name=Dyn\" Class=\"pku.as.mail.JavaMailService\""
			+ " JNDIName=\"mail/Dyn\"/>", true);
		assertEquals(new ObjectName("Service:name=Dyn"), dyn);
		assertEquals("Started", mbs.getAttribute(dyn, "StateString"));
		assertTrue(new InitialContext().lookup("mail/Dyn") instanceof Session);
		// a second service under a registered name is refused, not answered with the first one
		assertNull(sm.addService("<Service Name=\"Service:name=Dyn\" Class=\"pku.as.mail.JavaMailService\""
			+ " JNDIName=\"mail/Dyn2\"/>", true));
		sm.removeService(dyn);
		assertTrue(!mbs.isRegistered(dyn));

		// Stop changes each state to Stopped but leaves the MBeans registered, which is why the
		// mail state can still be read after it.
		sm.stop();
		assertEquals("Stopped", mbs.getAttribute(mail, "StateString"));
		try
		{
			new InitialContext().lookup("mail/Session");
			fail("mail session still bound after stop");
		}
		catch (NamingException expected)
		{
		}
		// Unregistered by hand so later tests using the same server can register these names
		// again.
		mbs.unregisterMBean(user);
		mbs.unregisterMBean(mail);
	}
}
