package pku.as.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static pku.as.ServerProcess.call;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.ejb.EJBException;
import javax.jms.Message;

import org.junit.After;
import org.junit.Test;

import pku.as.ServerProcess;

/**
 * An .ear (src/test/resources/bean-jobs) with a stateless session bean and a message-driven bean,
 * run in the server of target/pkuas: over JRMP the session bean inserts a row through the pool
 * jdbc/pkuas in a Required transaction that commits, then one it marks rollback-only, then sends a
 * text to jms/defaultQueue through its resource refs; the MDB on that queue records the text as a
 * row. Skipped when no PostgreSQL is reachable.
 */
public class BeanJobsClientTest {

	Connection db;
	ServerProcess server;

	int rows(String name) throws Exception {
		ResultSet rs = db.createStatement().executeQuery("SELECT count(*) FROM bean_jobs WHERE name = '" + name + "'");
		rs.next();
		return rs.getInt(1);
	}

	/** Waits up to ten seconds for the rows of that name to number the given count; returns their number. */
	int rows(String name, int count) throws Exception {
		for (int i = 0; i < 20 && rows(name) < count; i++)
			Thread.sleep(500);
		return rows(name);
	}

	@Test
	public void sessionBeanCommitsRollsBackAndFeedsTheMessageBean() throws Exception {
		db = ServerProcess.database("bean_jobs");
		db.createStatement().execute("CREATE TABLE bean_jobs (name varchar(64))");

		File module = ServerProcess.deployModule("/bean-jobs", "jobs", EJBException.class, Message.class);

		server = ServerProcess.start();
		server.await("PKUAS V2005 started!", 180);
		assertTrue(server.output(), server.output().contains("The app jobs.ear deployed!!!"));

		Object jobs = call(ServerProcess.home("JobsHome", module), "create");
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
		assertEquals(server.output(), 1, rows("mdb:hi", 1));

		server.stop();
		// the one error logged is the container's report of the system exception
		assertEquals(server.output(), 1, server.count("[error]"));
	}

	/**
	 * Archives copied over the deployed jobs.ear as a user does: the first adds the message bean to the
	 * descriptors, whose container then starts; the next one's bean records "v2:", and the old bean's
	 * consumer stopped with its container takes none of the messages. Then the Application MBean's
	 * redeploy, invoked through the HTML adaptor on 8082, deploys the application anew.
	 */
	@Test
	public void redeployedArchiveRunsItsNewDescriptorsAndBeans() throws Exception {
		db = ServerProcess.database("bean_jobs");
		db.createStatement().execute("CREATE TABLE bean_jobs (name varchar(64))");
		String deployed = "The app jobs.ear deployed!!!";
		ServerProcess.deployModule("/bean-jobs", "jobs",
				s -> s.replaceAll("(?s)<(message-driven|ejb|method)>\\s*<ejb-name>Recorder.*?</\\1>", ""),
				EJBException.class, Message.class);
		server = ServerProcess.start();
		server.waitFor("PKUAS V2005 started!", 180);
		assertTrue(server.output(), !server.output().contains("Recorder"));

		File module = ServerProcess.deployModule("/bean-jobs", "jobs", EJBException.class, Message.class);
		server.waitFor(deployed, 2, 60);
		call(call(ServerProcess.home("JobsHome", module), "create"), "send", "a");
		assertEquals(server.output(), 1, rows("mdb:a", 1));

		ServerProcess.deployModule("/bean-jobs", "jobs", s -> s.replace("\"mdb:\"", "\"v2:\""),
				EJBException.class, Message.class);
		server.waitFor(deployed, 3, 60);
		Object jobs = call(ServerProcess.home("JobsHome"), "create");
		for (int i = 0; i < 8; i++)
			call(jobs, "send", "b");
		assertEquals(server.output(), 8, rows("v2:b", 8));
		assertEquals(0, rows("mdb:b"));

		ServerProcess.adaptor("/InvokeAction//Application%3Aname%3Djobs.ear/action=redeploy?action=redeploy")
				.getInputStream().close();
		server.waitFor(deployed, 4, 60);
		call(call(ServerProcess.home("JobsHome"), "create"), "send", "c");
		assertEquals(server.output(), 1, rows("v2:c", 1));

		server.stop();
		assertTrue(server.output(), !server.output().contains("[error]"));
	}

	@After
	public void cleanUp() throws Exception {
		ServerProcess.cleanUp(server, "jobs", db, "bean_jobs");
	}
}
