/*
 * Drives RemoteTxImpl against TxFactory's transaction manager inside one JVM. Two transactions are
 * created on the test thread; the first is committed from a second thread, and the second is
 * marked rollback-only and then rolled back on the test thread. After each step the test checks
 * the status and whether TxFactory still finds the transaction by its Xid.
 */
package pku.as.transaction.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.transaction.Status;
import javax.transaction.TransactionManager;
import javax.transaction.xa.Xid;

import org.junit.BeforeClass;
import org.junit.Test;

import pku.as.tx.TxFactory;

/**
 * Client-demarcated transactions on the server side: createTransaction leaves no transaction on
 * the calling (IIOP worker) thread, so one thread can serve several clients' transactions; each
 * is then completed by its Xid alone, from any thread.
 */
public class RemoteTxImplTest {

  @BeforeClass
  public static void conf() {
    // Each property is set only when absent, so a value given from outside wins.
    if (System.getProperty("ConfigHome") == null)
      System.setProperty("ConfigHome", "conf");
    if (System.getProperty("javax.rmi.CORBA.PortableRemoteObjectClass") == null)
      System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "pku.as.communication.proxy.PortableRemoteObjectImpl");
  }

  @Test
  public void transactionsAreKeptByXidNotByThread() throws Exception {
    TransactionManager tm = TxFactory.getTransactionManager();
    final RemoteTx remote = RemoteTxImpl.getInstance();

    Xid first = remote.createTransaction();
    assertNotNull(first);
    // Creation left no transaction bound to this thread.
    assertNull(tm.getTransaction());
    Xid second = remote.createTransaction();
    assertNotNull("a second client's begin on the same thread", second);
    assertFalse(first.equals(second));
    // The second transaction is active while the first is still open.
    assertEquals(Status.STATUS_ACTIVE, remote.getTxStatus(second));

    // A final copy that the anonymous thread can use.
    final Xid f = first;
    Thread other = new Thread() {
      public void run() {
        try {
          remote.commitTx(f);
        } catch (Exception e) {
          // An exception in this thread does not fail the test itself; the asserts after join
          // would then fail.
          throw new RuntimeException(e);
        }
      }
    };
    other.start();
    other.join();
    assertNull("committed and forgotten", TxFactory.getTransactionByGlobalId(first));
    // A forgotten Xid reports STATUS_NO_TRANSACTION instead of throwing.
    assertEquals(Status.STATUS_NO_TRANSACTION, remote.getTxStatus(first));

    remote.setTxRollbackOnly(second);
    assertEquals(Status.STATUS_MARKED_ROLLBACK, remote.getTxStatus(second));
    remote.rollbackTx(second);
    assertNull(TxFactory.getTransactionByGlobalId(second));
    assertNull(tm.getTransaction());
  }
}
