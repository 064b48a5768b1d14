/*
 * setUp opens a plain JDBC connection, check, outside the pool and empties the test table. It then
 * starts a pool of one to two connections. Each test drives JOTM through TxFactory on pooled
 * handles, while count() reads through check. Each test writes its own id, so counts stay
 * independent.
 */
package pku.as.datasvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import pku.as.tx.TxFactory;

/**
 * Emulated XA through the pool against PostgreSQL: work done on a pooled connection inside a
 * JOTM transaction is committed or rolled back with the transaction; outside one it is
 * autocommitted. Skipped when no database is reachable (the defaults match .ci/run's user
 * pkuas/pkuas and database pkuas on 127.0.0.1:5432).
 */
public class PoolDataSourceXATest {

  /**
   * System properties override the defaults, which lets the suite point at another database.
   */
  static final String URL = System.getProperty("pkuas.test.jdbc.url", "jdbc:postgresql://127.0.0.1:5432/pkuas");
  static final String USER = System.getProperty("pkuas.test.jdbc.user", "pkuas");
  static final String PASSWORD = System.getProperty("pkuas.test.jdbc.password", "pkuas");

  private PoolDataSource pds;
  /**
   * Opened by DriverManager, so it is autocommitting and sees only work committed by other
   * connections.
   */
  private Connection check;

  @Before
  public void setUp() throws Exception {
    try {
      Class.forName("org.postgresql.Driver");
      check = DriverManager.getConnection(URL, USER, PASSWORD);
    } catch (Exception e) {
      // Marks the test as skipped rather than failed. check and pds stay null, which tearDown
      // tolerates.
      Assume.assumeNoException("no PostgreSQL reachable at " + URL, e);
    }
    // Set only when absent, so values passed to the JVM win.
    if (System.getProperty("ConfigHome") == null)
      System.setProperty("ConfigHome", "conf");
    // JOTM exports its coordinators through javax.rmi; Main names this delegate in the server
    if (System.getProperty("javax.rmi.CORBA.PortableRemoteObjectClass") == null)
      System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "pku.as.communication.proxy.PortableRemoteObjectImpl");
    Statement st = check.createStatement();
    // IF NOT EXISTS plus DELETE lets reruns start from an empty table, which the exact counts rely
    // on.
    st.execute("CREATE TABLE IF NOT EXISTS pkuas_xa_test (id INT)");
    st.execute("DELETE FROM pkuas_xa_test");
    st.close();

    pds = new PoolDataSource();
    pds.setDataSourceName("jdbc/XATest");
    pds.setDriverClassName("org.postgresql.Driver");
    pds.setURL(URL);
    pds.setUser(USER);
    pds.setPassword(PASSWORD);
    pds.setMinCapacity(1);
    // A cap of two is what the waiting test fills with c1 and c2.
    pds.setMaxCapacity(2);
    pds.startPoolDataSource();
  }

  @After
  public void tearDown() throws Exception {
    if (pds != null)
      pds.stopPoolDataSource();
    if (check != null)
      check.close();
  }

  private int count(int id) throws Exception {
    Statement st = check.createStatement();
    ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM pkuas_xa_test WHERE id = " + id);
    rs.next();
    int n = rs.getInt(1);
    st.close();
    return n;
  }

  private void insert(Connection c, int id) throws Exception {
    Statement st = c.createStatement();
    st.executeUpdate("INSERT INTO pkuas_xa_test VALUES (" + id + ")");
    st.close();
  }

  @Test
  public void workFollowsTheGlobalTransaction() throws Exception {
    TransactionManager tm = TxFactory.getTransactionManager();

    tm.begin();
    Connection c = pds.getConnection();
    insert(c, 1);
    // Closing the handle inside the transaction leaves the insert pending. The handle reports
    // closed, yet check sees nothing until commit.
    c.close();
    assertTrue(c.isClosed());
    assertEquals("not visible before commit", 0, count(1));
    tm.commit();
    assertEquals(1, count(1));

    // two handles of one transaction share the physical connection, and both roll back
    tm.begin();
    Connection c1 = pds.getConnection();
    insert(c1, 2);
    c1.close();
    Connection c2 = pds.getConnection();
    insert(c2, 2);
    ResultSet rs = c2.createStatement().executeQuery("SELECT COUNT(*) FROM pkuas_xa_test WHERE id = 2");
    rs.next();
    // Both uncommitted rows are visible through c2 because its statements run in the same
    // transaction as c1's insert.
    assertEquals(2, rs.getInt(1));
    c2.close();
    tm.rollback();
    assertEquals(0, count(2));

    // without a transaction the pooled connection autocommits
    Connection c3 = pds.getConnection();
    assertTrue(c3.getAutoCommit());
    insert(c3, 3);
    assertEquals(1, count(3));
    c3.close();
    assertFalse(check.isClosed());
  }

  @Test
  public void aTransactionWaitingOnAFullPoolGetsTheNextFreedConnection() throws Exception {
    final TransactionManager tm = TxFactory.getTransactionManager();
    // Takes both pooled connections, so the waiter's getConnection inside its transaction has to
    // block.
    Connection c1 = pds.getConnection();
    Connection c2 = pds.getConnection();
    // A one-element array lets the anonymous thread report its exception to the test thread.
    final Exception[] failure = new Exception[1];
    Thread waiter = new Thread() {
      public void run() {
        try {
          tm.begin();
          Connection c = pds.getConnection();
          insert(c, 4);
          c.close();
          tm.commit();
        } catch (Exception e) {
          failure[0] = e;
        }
      }
    };
    // Daemon, so a waiter stuck forever does not keep the JVM running.
    waiter.setDaemon(true);
    waiter.start();
    // Gives the waiter time to begin its transaction and reach getConnection before c1 is freed.
    Thread.sleep(500);
    c1.close();
    waiter.join(10000);
    assertFalse("still waiting for a connection", waiter.isAlive());
    assertEquals(null, failure[0]);
    assertEquals(1, count(4));
    // c2 is held until the end so that the pool stays short the whole time.
    c2.close();
  }

  /** The pool stopped as the service stops serves again when the service starts. */
  @Test
  public void startsAgainAfterStop() throws Exception {
    // Stops and restarts the same instance. tearDown then stops it once more.
    pds.stopPoolDataSource();
    pds.startPoolDataSource();
    Connection c = pds.getConnection();
    insert(c, 5);
    c.close();
    assertEquals(1, count(5));
  }
}
