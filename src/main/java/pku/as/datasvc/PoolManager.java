package pku.as.datasvc;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.transaction.Transaction;

import pku.as.kernel.ServiceBase;
import pku.as.kernel.mbean.ManageableBean;
import pku.as.logger.Log;

/**
 * Service that starts, stops and cleans up all registered pool data sources.
 */
public class PoolManager extends ServiceBase
		implements PoolManagerMBean {
    
    /**
     * Static and shared by all managers; cleanupTransaction walks it for every registered source.
     */
    public static List poolList = new LinkedList();
    private Log m_logger = new Log("PoolManager");
    
    private String serviceName;
    
	public PoolManager() throws Exception {
        m_logger = new Log("PoolManager");
        
        //initial its service name
        serviceName =  "Pool Manager Service";
    }
    
    public void addChild(ManageableBean pds) {
        poolList.add(pds);
    }	
    
	public static void cleanupTransaction(Transaction transaction) {
		Iterator it = poolList.iterator();
		while(it.hasNext())
		{
			// Every child must be a PoolDataSource or the cast throws.
			PoolDataSource temp = (PoolDataSource)it.next();
			temp.freeConnections(transaction);	
		}
	}	
	
    public String getServiceName() 
    {
        return serviceName;
    }
    
    public synchronized void startService() throws Exception 
    {
        m_logger.debug("Pool Manager is starting...");
        
        //start its children
        Iterator it = poolList.iterator();
        while(it.hasNext())
        {
            PoolDataSource pds = (PoolDataSource)it.next();
            pds.start();
        }
        
       m_logger.debug("Pool Manager is started...");
    }
    
    public synchronized void stopService() throws Exception
    { 
      m_logger.debug("Pool Manager is closing...");
        
        //stop its children
        Iterator it = poolList.iterator();
        while(it.hasNext())
        {
            PoolDataSource pds = (PoolDataSource)it.next();
            pds.stop();
        }    	
        
        //clear container of children
        poolList.clear();
      m_logger.debug("Pool Manager is closed...");       
    }
}
