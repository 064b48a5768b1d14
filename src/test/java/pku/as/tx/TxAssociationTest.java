package pku.as.tx;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.transaction.SystemException;
import javax.transaction.xa.Xid;

import org.junit.Test;

import pku.as.transaction.UserTransactionNsImpl;

/**
 * The thread's Xid and user transaction ID around a user transaction: begin pushes the outer
 * values (a null one as a marker) and commit/rollback resume them, so after completion the
 * thread carries the outer transaction, or none.
 */
public class TxAssociationTest {

  static Xid xid(final int n) {
    return new Xid() {
      public int getFormatId() { return n; }
      public byte[] getGlobalTransactionId() { return new byte[] {(byte) n}; }
      public byte[] getBranchQualifier() { return new byte[0]; }
    };
  }

  private static void begin(Xid x) {
    TxAssociation.pushUserTransactionID();
    TxAssociation.setUserID(x);
    TxAssociation.pushCurrentXid();
    TxAssociation.setXid(x);
  }

  private static void complete() {
    TxAssociation.resumeUserTransactionID();
    TxAssociation.resumeCurrentGlobalID();
  }

  @Test
  public void completionRestoresTheOuterContextOrClearsIt() {
    Xid outer = xid(1);
    Xid inner = xid(2);

    // nothing on the thread before: the finished transaction must not stay
    TxAssociation.setXid(null);
    TxAssociation.setUserID(null);
    begin(inner);
    complete();
    assertNull(TxAssociation.getXid());
    assertNull(TxAssociation.getUserID());

    // an outer transaction comes back after the inner one completes
    begin(outer);
    begin(inner);
    assertSame(inner, TxAssociation.getXid());
    complete();
    assertSame(outer, TxAssociation.getXid());
    assertSame(outer, TxAssociation.getUserID());
    complete();
    assertNull(TxAssociation.getXid());
    assertNull(TxAssociation.getUserID());

    // an inner begin on a thread with no transaction leaves the outer one's saved values alone
    TxAssociation.setXid(outer);
    TxAssociation.setUserID(outer);
    begin(inner);
    TxAssociation.setXid(null);
    TxAssociation.setUserID(null);
    begin(xid(3));
    complete();
    assertNull(TxAssociation.getXid());
    assertNull(TxAssociation.getUserID());
    complete();
    assertSame(outer, TxAssociation.getXid());
    assertSame(outer, TxAssociation.getUserID());
  }

  /** A client's UserTransaction that cannot reach the server's transaction service fails as a SystemException. */
  @Test
  public void userTransactionWithoutTheServerFailsAsSystemException() throws Exception {
    try {
      UserTransactionNsImpl.getInstance().commit();
      fail();
    } catch (SystemException e) {
    }
  }
}
