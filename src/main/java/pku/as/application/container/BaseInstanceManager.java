/*
 * Manages bean contexts in three places: a free pool for contexts with no object id, a ready
 * manager with no transaction, and per-transaction ready managers keyed by transaction xid. fetch
 * takes a context from the pool when given no oid, or from the ready manager of the current
 * transaction, activating it on a miss; toReady puts it back and toPool removes it and may pool
 * it. Per-oid ReadyKey objects are acquired on fetch and released on toReady or remove, so callers
 * for one oid take turns. init must run first to schedule ReclaimReady, which cleans the pool and
 * passivates idle contexts; at each transaction's beforeCompletion, commitTx calls
 * prepareForTxCommit on that transaction's contexts.
 */
package pku.as.application.container;

import java.rmi.NoSuchObjectException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import pku.as.application.ApplicationManager;
import pku.as.application.InstanceMgrService;
import pku.as.logger.Log;
import pku.as.tx.TxFactory;
import pku.as.utility.concurrent.ConcurrentHashMap;

public abstract class BaseInstanceManager implements InstanceManager {
   protected Container m_container;

   /**
    * Free contexts, used as a stack: _toPool adds at index 0 and fetchFromPool removes index 0, so
    * the most recently returned context is reused first.
    */
   protected List m_pool = null;
   /**
    * Ready contexts used outside any transaction; only this manager is reclaimed by ReclaimReady
    * and consulted by isEjbContextExist.
    */
   protected ReadyInstMgr m_readyAnony = null;
   /**
    * Transaction xid to its ReadyInstMgr; entries are added by getReadyInstMgr and dropped by
    * commitTx.
    */
   protected Map m_readyTx = null;
   protected boolean m_isReentrant = false;

   //default reclaim job time interval(millisecond)
   private long M_INTERVAL = 3600000L;
   /**
    * Handle from registerCmd, kept so shutdown can deregister the reclaim job; it stays null if
    * init never ran.
    */
   private Object m_reclaimJobHandler = null;

   boolean needtoReclaim = true;

   protected Log m_log = null;

   public BaseInstanceManager(Container p_c) {
      m_container = p_c;
      m_pool = Collections.synchronizedList(new LinkedList());
      m_readyTx = new ConcurrentHashMap();
      m_readyAnony = new ReadyInstMgr(null);
      m_log = new Log("BaseInstanceManager " + p_c.getBDI().getEjbName());
   }

   //Run once to init
   final public void init() throws ContainerException {
      // The bean interval is in seconds, so 600 becomes 600000 ms; any value of zero or less keeps
      // the one-hour default.
      InstanceMgrService instmsv = InstanceMgrService.getInstanceMgrService();
      //get time interval (seconds; 0 when unset keeps the default)
      if (instmsv.getBeanInterval() > 0)
         M_INTERVAL = instmsv.getBeanInterval() * 1000;
      //register the clean ejbcontext command
      m_reclaimJobHandler = instmsv.registerCmd(new ReclaimReady());
   }

   public long getPoolSize() {
      return m_pool.size();
   }

   /**
    * Reports the ready count of the current transaction's manager, or of the no-transaction
    * manager; passing true can register the transaction synchronization as a side effect.
    */
   public long getReadySize() {
      ReadyInstMgr instmgr = null;
      try {
         instmgr = getReadyInstMgr(true);
      }
      catch (Exception e) {
         e.printStackTrace();
      }

      return instmgr.getTReadySize();
   }

   public void shutdown() {
      InstanceMgrService instmsv = InstanceMgrService.getInstanceMgrService();
      if (m_reclaimJobHandler != null)
         instmsv.deRegisterCmd(m_reclaimJobHandler);
   }

   //Methods to be called by containers, where several states are used
   //during fetch an entry can be in the "ready" state (with tx or not);
   //during toReady an entry can keep in ready state when valid, or toPool otherwise
   //no toPool method until a "remove" call or a container calls toPool when tx end
   public BaseEJBContext fetch(Object p_oid) throws ContainerException, NoSuchObjectException {
      // A null oid means any free instance will do; a non-null oid needs the context bound to that
      // identity.
      if (p_oid == null)
         return fetchFromPool();
      else
         return fetchFromReady(p_oid);
   }

   /**
    * Returns true for every non-null entry, even when getReadyInstMgr throws and the entry is not
    * stored.
    */
   public boolean toReady(BaseEJBContext p_entry) {
      if (p_entry == null)
         return false;

      try {
         ReadyInstMgr instmgr = getReadyInstMgr(true);

         instmgr.put(p_entry);
      }
      catch (Exception e) {
         m_log.error("getReadyInstMgr in toReady : " + p_entry.getObjectId(), e);
      }

      return true;
   }

   public void toPool(BaseEJBContext p_entry) {
      if (p_entry == null)
         return;

      Object oid = p_entry.getObjectId();

      if (oid != null) {
         try {
            //'false': do not register a tx synchronization here
            ReadyInstMgr instmgr = getReadyInstMgr(false);

            // Removing also releases the oid's key, waking a caller blocked in get.
            instmgr.remove(oid);
         }
         catch (Exception e) {
            m_log.error("getReadyInstMgr in toPool : " + p_entry.getObjectId(), e);
         }
      }
      // Dirty contexts are left out of the pool.
      if (!p_entry.isDirty())
         _toPool(p_entry);
   }

   /**
    * reuse is called even when the pool is full and the context is then dropped.
    */
   final void _toPool(BaseEJBContext p_entry) {
      p_entry.reuse();
      //keep at most 10 pooled instances per manager
      if (getPoolSize() < InstanceManager.DEFAULT_POOL_MAX) {
         m_pool.add(0, p_entry);
      }
   }

   //可能需要同步
   final public boolean isEjbContextExist(Object p_oid) {
      // Looks only at the no-transaction ready manager, not at any transaction's manager.
      return m_readyAnony.isEjbContextExist(p_oid);
   }

   //Remove a ready ejbcontext. In case p_oid is in ready state
   //This method is only to be called by the containers.
   final public boolean removeReadyInstance(Object p_oid) {
      try {
         ReadyInstMgr instMgr = getReadyInstMgr(true);
         if (!instMgr.isEjbContextExist(p_oid))
            return false;

         // The key and the context are removed and the key released, so threads waiting on it
         // wake up.
         instMgr.remove(p_oid);
      }
      catch (Exception e) {
         e.printStackTrace();
      }

      return true;
   }

   //do not generate exception!
   final public void commitTx(Object p_txId) {
      if (p_txId == null)
         return;

      // Removing the manager from the map before committing means a second commitTx for the same
      // xid finds nothing and does no work.
      ReadyInstMgr txInstMgr = (ReadyInstMgr) m_readyTx.remove(p_txId);

      if (txInstMgr != null)
         txInstMgr.commitTx();
   }

   protected void freeBean(BaseEJBContext p_entry) {
   }

   protected void passivateBean(BaseEJBContext p_ctx) throws Exception {
   }

   /**
    * The default activation makes a fresh instance and binds it to the oid without loading state;
    * subclasses can override to restore passivated state.
    */
   protected BaseEJBContext activateBean(Object p_oid) throws Exception {
      BaseEJBContext ctx = newInstance();

      ctx.setObjectId(p_oid);

      return ctx;
   }

   /**
    * With this default, every call goes to the no-transaction manager; a subclass returns the
    * current transaction to get per-transaction managers.
    */
   protected Transaction getTx() throws Exception {
      return null;
   }

   protected abstract BaseEJBContext newInstance() throws Exception;

   /**
    * p_reg true registers the manager's synchronization with the transaction so commitTx runs at
    * beforeCompletion; toPool passes false.
    */
   private ReadyInstMgr getReadyInstMgr(boolean p_reg) throws Exception {
      Transaction tx = getTx();

      if (tx == null) {
         return m_readyAnony;
      }
      else {
         //get xid to differ different tx
         Object txId = TxFactory.getXidByTransactionImpl(tx);
         ReadyInstMgr txInstMgr = (ReadyInstMgr) m_readyTx.get(txId);

         if (txInstMgr == null) {
            txInstMgr = new ReadyInstMgr(tx);
            m_readyTx.put(txId, txInstMgr);
         }
         // A manager created with p_reg false is registered by the first call that passes true;
         // registerTxSync does nothing for one already registered.
         if (p_reg) {
            txInstMgr.registerTxSync();
         }
         return txInstMgr;
      }
   }

   //take an instance from the pool, or create a new one when the pool is empty
   private BaseEJBContext fetchFromPool() throws ContainerException {
      try {
         // Removing at index 0 and catching the exception, rather than checking isEmpty first,
         // avoids a gap in which another thread could empty the list.
         return (BaseEJBContext) m_pool.remove(0);
      }
      catch (IndexOutOfBoundsException e) {
         try {
            return newInstance();
         }
         catch (Exception e1) {
            throw new ContainerException(e1);
         }
      }
   }

   private BaseEJBContext fetchFromReady(Object p_oid)
      throws ContainerException, NoSuchObjectException {
      try {
         ReadyInstMgr instmgr = getReadyInstMgr(true);
         m_log.debug("Tx :" + instmgr.getTxStr() + " , Bean info: " + p_oid.toString());
         return instmgr.get(p_oid);
      }
      catch (Exception e) {
         // NoSuchObjectException from a failed activation is passed through unchanged; any other
         // failure is wrapped.
         if (e instanceof NoSuchObjectException) {
            throw (NoSuchObjectException) e;
         }
         else {
            throw new ContainerException(e);
         }
      }
   }

   private void passivate(BaseEJBContext p_ctx) throws Exception {
      //调试程序
      m_log.debug(" passivate " + p_ctx.getObjectId());
      passivateBean(p_ctx);
   }

   private BaseEJBContext activate(Object p_oid) throws Exception {
      //调试程序
      m_log.debug(" activate " + p_oid);
      return activateBean(p_oid);
   }

   /**
    * Runs on the interval given to init; the bean descriptor is pushed for the job's thread and
    * popped in finally even when the job fails.
    */
   public class ReclaimReady
      implements Runnable {
      public void run() {
         ApplicationManager.pushThreadBDI(m_container.getBDI());

         BaseEJBContext ctx = null;

         try {
            //1.Clean the ctx in the pool
            while (!m_pool.isEmpty()) {
               try {
                  // Another thread may take the last element after the isEmpty check, so the
                  // IndexOutOfBoundsException is ignored and the loop rechecks.
                  ctx = (BaseEJBContext) m_pool.remove(0);
                  ctx.clean();   //clear resources unnecessary
               }
               catch (java.lang.IndexOutOfBoundsException e) {
               }
            }
            //2.Passivate inactive ready ctx
            m_readyAnony.reclaim(M_INTERVAL);
         }
         catch (Exception ex) {
            //shutdown 
            return;
         }
         finally {
            ApplicationManager.popThreadBDI();
         }
      }
   }

   /**
    * Holds ready contexts for one transaction, or for none when t_tx is null; t_ready maps oid to
    * context and t_readyKeys maps oid to the ReadyKey that callers acquire.
    */
   private class ReadyInstMgr {
      //set this variable with care!
      public Transaction t_tx;
      private Map t_ready = null;
      private Map t_readyKeys = null;
      private TxSynchronization t_txSync = null;
      /**
       * 标识一个交易是否已经注册在这个交易上了，不要随意改这个状态
       * t_tx是有可能为null，这个是状态放在这里管理比依赖t_tx来判断要可靠
       */
      private boolean t_hasRegistered = false;

      public int getTReadySize() {
         return t_ready.size();
      }

      /**
       * The synchronization is built only for a non-null transaction, so registerTxSync does
       * nothing for the no-transaction manager.
       */
      public ReadyInstMgr(Transaction p_tx) {
         t_tx = p_tx;

         t_ready = new ConcurrentHashMap();
         t_readyKeys = new ConcurrentHashMap();

         if (p_tx != null)
            t_txSync = new TxSynchronization(TxFactory.getXidByTransactionImpl(p_tx));
         t_hasRegistered = false;
      }

      final public boolean put(BaseEJBContext p_entry) {
         if (p_entry == null)
            return false;
         Object oid = p_entry.getObjectId();
         if (oid == null)
            return false;

         // With no key the context is stored with a new key; with an existing key only the key is
         // released, and the context already mapped to that oid is kept.
         ReadyKey rkey = (ReadyKey) t_readyKeys.get(oid);
         if (rkey == null) {
            rkey = new ReadyKey(m_isReentrant);
            t_ready.put(oid, p_entry);
            t_readyKeys.put(oid, rkey);
         }
         else
            rkey.release();

         return true;
      }

      final public void remove(Object p_oid) {
         if (p_oid != null) {
            t_ready.remove(p_oid);
            ReadyKey rkey = (ReadyKey) t_readyKeys.remove(p_oid);

            if (rkey != null)
               rkey.release();
         }
      }

      public boolean isEjbContextExist(Object p_oid) {
         if (t_ready.containsKey(p_oid)) {
            return true;
         }
         return false;
      }

      public BaseEJBContext get(Object p_oid) throws
         ContainerException, NoSuchObjectException {
         BaseEJBContext ctx = null;
         ReadyKey rkey = null;

         m_log.debug("t_readyKeys size=" + t_readyKeys.size());
         // The key is created under a lock on the map, with a second lookup inside it, so two
         // callers for the same new oid share one key.
         rkey = (ReadyKey) t_readyKeys.get(p_oid);
         if (rkey == null) {
            synchronized (t_readyKeys) {
               rkey = (ReadyKey) t_readyKeys.get(p_oid);
               if (rkey == null) {
                  rkey = new ReadyKey(m_isReentrant);
                  t_readyKeys.put(p_oid, rkey);
               }
            }
         }

         //可重入时直接获得，而不必等待
         try {
            // Per the existing note, a reentrant key lets the caller through at once; otherwise
            // this can block until another caller releases the key, and an interrupt becomes a
            // ContainerException.
            rkey.acquire();
         }
         catch (InterruptedException e) {
            throw new ContainerException("Bean not available :" +
               p_oid, e);
         }

         ctx = (BaseEJBContext) t_ready.get(p_oid);

         // A missing context is activated while the key is held, so only one caller activates a
         // given oid.
         if (ctx == null) {
            try {
               ctx = activate(p_oid);
               t_ready.put(p_oid, ctx);
            }
            catch (Exception e) {
               //把当前rkey移出去, and wake the callers waiting on it
               t_readyKeys.remove(p_oid);
               rkey.release();
               //一个异常
               throw new NoSuchObjectException(e.getMessage());
            }
         }
         return ctx;
      }

      /**
       * p_interval is in milliseconds; the key's attemptToPassivate decides whether the oid has
       * been idle long enough and can be taken.
       */
      public void reclaim(long p_interval) {
         BaseEJBContext ctx = null;
         Iterator itr = t_readyKeys.entrySet().iterator();

         while (itr.hasNext()) {
            Map.Entry mentr = (Map.Entry) itr.next();
            ReadyKey rkey = (ReadyKey) mentr.getValue();
            Object oid = mentr.getKey();

            // A key that declines is skipped and not released.
            if (!rkey.attemptToPassivate(p_interval))
               continue;

            ctx = (BaseEJBContext) t_ready.get(oid);

            if (ctx != null) {
               try {
                  passivate(ctx);
                  ctx.clean();
                  t_ready.remove(oid);
                  //this action is dangerous!
                  t_readyKeys.remove(oid);
               }
               catch (Exception e) {
                  m_log.error("Error in passivating :", e);
               }
            }

            // The key is released whether or not a context existed or passivation succeeded, so
            // waiters are not left blocked.
            rkey.release();
         }
      }

      //guard the tx boundary and avoid multiple commitTx()
      public void commitTx() {
         // Skips the writes when there is no transaction or it is already marked rollback-only; if
         // the status cannot be read, nothing is committed.
         try {
            if (!isTxValid()) {
               return;
            }
         }
         catch (Exception e) {
            e.printStackTrace();
            return;
         }
         BaseEJBContext ctx = null;
         // Each oid's key and context are taken out before prepareForTxCommit, so a repeated
         // commit finds no entries left to prepare.
         Iterator itr = t_readyKeys.entrySet().iterator();
         while (itr.hasNext()) {
            Map.Entry mentr = (Map.Entry) itr.next();
            Object oid = mentr.getKey();

            //Note that removing the key can generate multiple commits!
            //we remove the key for memory allocation safety.
            t_readyKeys.remove(oid);
            ctx = (BaseEJBContext) t_ready.remove(oid);

            if (ctx != null) {
               //输出调试信息
               try {
                  Object txId = TxFactory.getXidByTransactionImpl(t_tx);
                  m_log.debug("Commit TX: " + txId.toString() +
                              ", Bean: " + oid.toString());
                  // If preparing one context fails, the transaction is marked rollback-only and
                  // the loop goes on to the remaining contexts.
                  ctx.prepareForTxCommit();
               }
               catch (Exception e) {
                  e.printStackTrace();
                  // A failed store must not be committed.
                  try {
                     t_tx.setRollbackOnly();
                  }
                  catch (Exception ex) {
                  }
               }
            }
         }
      }

      private boolean isTxValid() throws SystemException {
         if (t_tx != null && t_tx.getStatus() != Status.STATUS_MARKED_ROLLBACK)
            return true;
         return false;
      }

      /**
       * Registers the transaction synchronization at most once per transaction.
       *
       * @throws Exception
       */
      public synchronized void registerTxSync() throws Exception {
         //如果已经注册过直接返回，不注册，tx是null，txSync一定是null
         if (t_hasRegistered || t_txSync == null) {
            return;
         }
         // The flag is set before the registration call, under this method's lock, so concurrent
         // callers register at most once.
         t_hasRegistered = true;
         t_tx.registerSynchronization(t_txSync);
      }

      /*Only to be called when debug*/
      public String getTxStr() {
         // Gives the xid with " : registered" or " : not registered", or "null" when there is no
         // transaction or the lookup fails.
         try {
            if (t_tx == null) {
               return "null";
            }
            String s = TxFactory.getXidByTransactionImpl(t_tx).toString();
            if (t_hasRegistered) {
               return s + " : registered";
            }
            else {
               return s + " : not registered";
            }
         }
         catch (Exception e) {
            return "null";
         }
      }
   }

   /**
    * 用于commitTx的实现
    */
   private class TxSynchronization
      implements Synchronization {
      /**
       * Xid captured when the manager is built; beforeCompletion passes it to the outer commitTx,
       * which finds the manager in m_readyTx.
       */
      private Object t_txId;

      public TxSynchronization(Object p_txId) {
         t_txId = p_txId;
      }

      /**
       * Contexts are written while the transaction can still commit or be marked rollback-only;
       * afterCompletion does nothing.
       */
      public void beforeCompletion() {
         commitTx(t_txId);
      }

      public void afterCompletion(int status) {
      }
   }
}
