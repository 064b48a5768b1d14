package pku.as.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pku.as.ServerProcess.call;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EntityBean;

import org.junit.After;
import org.junit.Test;

import pku.as.ServerProcess;

/**
 * A CMP 2.x entity bean (src/test/resources/cmp-entity: Account with remote interfaces and an
 * EJB-QL finder, on the pool jdbc/pkuas) deployed in an .ear from application/ of the server in
 * target/pkuas: the deployer turns it into a BMP bean and writes its DDL, the test applies the DDL
 * as the user does, and a client creates, finds, reads and removes an entity over JRMP while the
 * row comes and goes in PostgreSQL; the home removes one by its key and gives its metadata.
 * Skipped when no database is reachable.
 */
public class CMPEntityClientTest {

	Connection db;
	ServerProcess server;

	int rows() throws Exception {
		ResultSet rs = db.createStatement().executeQuery("SELECT count(*) FROM cmp_account WHERE owner = 'ann'");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void clientCreatesFindsAndRemovesAnEntity() throws Exception {
		// Also drops any cmp_account left from an earlier run.
		db = ServerProcess.database("cmp_account");

		// the module: the bean classes compiled here, the descriptors as they are
		File module = ServerProcess.deployModule("/cmp-entity", "bank", EntityBean.class);

		server = ServerProcess.start();
		server.await("PKUAS V2005 started!", 180);
		assertTrue(server.output(), server.output().contains("The app bank.ear deployed!!!"));

		// the DDL the transform wrote, applied as the user does (its leading drop fails on a new database)
		Statement st = db.createStatement();
		for (String sql : new String(Files.readAllBytes(new File(ServerProcess.HOME, "repository/work/localhost/bank_SQL.txt").toPath()),
				StandardCharsets.UTF_8).split(";"))
			try {
				st.execute(sql);
			} catch (SQLException e) {
				// Only the leading drop may fail. Any other SQL error fails the test.
				assertTrue(sql, sql.trim().startsWith("drop table"));
			}

		// Switches the context loader so the home's bank classes resolve on this side.
		Object home = ServerProcess.home("AccountHome", module);
		// Key 7, owner "ann", balance 12.5.
		call(home, "create", Integer.valueOf(7), "ann", Double.valueOf(12.5));
		assertEquals(1, rows());
		Collection found = (Collection) call(home, "findByOwner", "ann");
		assertEquals(1, found.size());
		Object account = found.iterator().next();
		assertEquals(Double.valueOf(12.5), call(account, "getBalance"));
		call(account, "remove");
		assertEquals(0, rows());
		// the EJBHome methods reach the container too
		call(home, "create", Integer.valueOf(8), "ann", Double.valueOf(1.0));
		((EJBHome) home).remove((Object) Integer.valueOf(8));
		// Removing by key through the home deletes the row just as remove on the bean did.
		assertEquals(0, rows());
		EJBMetaData meta = ((EJBHome) home).getEJBMetaData();
		assertEquals("bank.AccountHome", meta.getHomeInterfaceClass().getName());
		// The metadata reports the Integer key class.
		assertEquals(Integer.class, meta.getPrimaryKeyClass());

		server.stop();
		assertTrue(server.output(), !server.output().contains("[error]"));
	}

	@After
	public void cleanUp() throws Exception {
		ServerProcess.cleanUp(server, "bank", db, "cmp_account");
	}
}
