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
		for (int i = 0; i < 20 && rows("mdb:hi") == 0; i++)
			Thread.sleep(500);
		assertEquals(server.output(), 1, rows("mdb:hi"));

		server.stop();
		// the one error logged is the container's report of the system exception
		assertEquals(server.output(), 1, server.output().split("\\[error\\]", -1).length - 1);
	}

	@After
	public void cleanUp() throws Exception {
		ServerProcess.cleanUp(server, "jobs", db, "bean_jobs");
	}
}
