package pku.as.application.container;

import java.rmi.NoSuchObjectException;

/*
 * There are four implementations of the instance manager
 * StatelessInstanceManager,StatefulInstanceManager,
 * EntityInstanceManager and MessageDrivenInstanceManager.
 * 
 */

public interface InstanceManager
{
  /**
   * Default capacities for implementations that take no configured size. Entries are counted in
   * bean instances.
   */
  static public final int DEFAULT_POOL_MAX = 10;
  
  static public final int DEFAULT_READY_MAX = 20;
  
  /**
   * Initiate the instance manager.
   * 
   * @exception ContainerException exception occurred
   */
  void init() throws ContainerException;

  /**
   * Determine if the to-be-removed EJB instance exists in a ready-to-use
   * manner. May not be necessary.
   * 
   * @param pkey 
   * 
   * @return true if exists
   */
  boolean isEjbContextExist(Object pkey);

  /**
   * Fetch an unused instance from the pool to hire base on the specified pk,
   * passivate to pool is necessary. This invocation assigns the instance a
   * valid JNDI naming context. {@link pku.as.application.container.BaseEJBContext}
   * 
   * @param pk
   *          primary key of the instance
   * @return instance of BaseEJBContext
   * @exception ContainerException
   *              exception occurred, which is mostly caused by the small piece
   *              of pool (with respect to the transaction timeout) or the
   *              instance is not available in the storage
   * @exception NoSuchObjectException
   */
  BaseEJBContext fetch(Object pk) throws ContainerException,
      NoSuchObjectException;

  /**
   * Move the instance to ready queue without removing the association resources
   * such as the servant or the 'skeleton' in the invocation object.
   * 
   * @param idClassContext,
   *          an instance
   */
  boolean toReady(BaseEJBContext idClassContext);

  /**
   * Return an instance to the pool.
   * 
   * @param context
   *          instance returned from the client
   */
  void toPool(BaseEJBContext context);
  
  /**
   * This method only remove the specified instance in the ready queue.
   */
  boolean removeReadyInstance(Object key);

  /**
   * Destroy the whole pool ,the ready and passive queue.
   */
  void shutdown();

  /**
   * Current number of instances in the ready queue.
   */
  long getReadySize();
  
  /**
   * Current number of pooled instances that are waiting to be used.
   */
  long getPoolSize();
}
