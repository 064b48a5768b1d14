package pku.as.datasvc;

import pku.as.kernel.mbean.ServiceMBean;

/**
 * This interface is public available management interface for Pool.
 */
public interface PoolDataSourceMBean  extends ServiceMBean{
    /**
     * Management view of a pooled data source; setters take seconds for time values.
     */
    public String getServiceName();
    public String getDataSourceName();
    
    public String getDriverClassName();           
    public int getExpirationTime();
    public int getMaxCapacity();
    public int getMinCapacity();
    /**
     * The password is exposed through the management interface.
     */
    public String getPassword();
    public String getURL();
    public String getUser();
    
	public void setDriverClassName(String className);
	public void setExpirationTime(int time);
	public void setKeepAliveTime(long seconds);
	public void setPollTime(long seconds);
	public void setMaxCapacity(int maxCap);
	public void setMinCapacity(int minCap);
	public void setPassword(String password);
	public void setURL(String url);
	public void setUser(String username);
}
