/*
 * Creates the MBeanServer through MBeanServerFactory on the first call; synchronizing the getter
 * stops two concurrent first calls from creating two servers.
 */
package pku.as.kernel;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

/**
 * 提供服务器唯一的MBeanServer，每次调用返回同一个实例
 */
public final class MBServerRetriever
{
	private static MBeanServer mbServer = null;

	private MBServerRetriever()
	{
	}

	/**
	 * 获得MBeanServer，第一次调用时创建
	 */
	public static synchronized MBeanServer getMBeanServer()
	{
		if( mbServer == null )
			mbServer = MBeanServerFactory.createMBeanServer();
		return mbServer;
	}
}
