/*
 * Base for server services that are JMX MBeans. start and stop wrap the subclass hooks
 * startService and stopService with state changes, each broadcast as an
 * AttributeChangeNotification on the State attribute. preRegister keeps the MBeanServer and asks
 * getObjectName for a name, falling back to Service:name= plus getBeanName.
 */
package pku.as.kernel;

import java.util.Date;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import pku.as.kernel.mbean.ServiceMBean;
import pku.as.logger.Log;

/**
 * 所有服务的基类
 */
public abstract class ServiceBase extends NotificationBroadcasterSupport implements ServiceMBean, MBeanRegistration
{

	protected MBeanServer mbServer;
	/**
	 * Named after getBeanName, which this initializer calls during construction.
	 */
	protected Log logger = new Log( getBeanName() );;
	
	/**
	 * Holds 0 to 3 as indexes into STATE_STRINGS.
	 */
	protected int state;	
	public final static String[] STATE_STRINGS = new String[]{
		/* 0 */	"Stopped",
		/* 1 */	"Stopping",
		/* 2 */	"Starting",
		/* 3 */	"Started"	
	};
	/**
	 * Increments once per notification, so the first start sends numbers 0 and 1.
	 */
	protected int sequenceNumber = 0;
	
	
	protected void changeState( int newState )
	{
		AttributeChangeNotification acn = new AttributeChangeNotification( this, 
																			sequenceNumber++, 
																			new Date().getTime(),
																			"Service state changed",
																			"State",
																			"java.lang.String",
																			STATE_STRINGS[ state ],
																			STATE_STRINGS[ newState ]
																		); 

		// Listeners are notified before state is updated, so getState called from a listener still
		// returns the old value.
		sendNotification( acn );
		state = newState;
	}
	
	public String getStateString()
	{
		return STATE_STRINGS[ state ];
	}

	public int getState()
	{
		return state;
	}

/**
 * <p>构造函数</p>
 * <p>将服务状态初始化为Stopped状态</p>
 */
public ServiceBase( )
{
	state = 0;
}

/**
 * 启动本服务，提供对外操作接口
 */
public void start() throws Exception
{
	changeState(2);
	// If startService throws, the exception propagates and state stays at 2, Starting.
	startService();
	changeState(3);
}

/**
 * 由 <b>start</b> 方法回调的真正服务启动方法，供服务内部实现
 */
protected void startService() throws Exception
{
}

/**
 * 停止本服务，提供对外操作接口
 */
public void stop() throws Exception
{
	changeState(1);
	// Likewise a failing stopService leaves state at 1, Stopping.
	stopService();
	changeState(0);
}

/**
 * 由 <b>stop</b> 方法回调的真正服务停止方法，供服务内部实现
 */
protected void stopService() throws Exception
{
}

public abstract String getServiceName();

/**
 * 返回Bean的名字，缺省为服务的名字
 */
public String getBeanName()
{
	return getServiceName();
}

/**
 * 预注册方法，返回默认的ObjectName
 */
protected ObjectName getObjectName (MBeanServer mbServer, ObjectName obName) throws Exception
{
	// Hook for subclasses to pick a name; returning null gives the default name in preRegister.
	return obName;
}

/**
 * 实现MBeanRegistration接口的方法<br>
 * 本方法记录下传过来的MBeanServer，并为MBeanName赋值。
 */
public synchronized ObjectName preRegister(
    MBeanServer mbServer,
    ObjectName obName)
    throws java.lang.Exception
{
	this.mbServer = mbServer;
			
	obName = getObjectName( mbServer, obName );	
	if(obName == null)
		obName = new ObjectName( "Service" + ":" + "name=" + getBeanName() );
		
	return obName;
}

/**
 * 实现MBeanRegistration接口的方法
 */
public synchronized void postRegister(Boolean registrationDone)
{
}

/**
 * 实现MBeanRegistration接口的方法
 */
public synchronized void preDeregister() 
{
 
}

/**
 * 实现MBeanRegistration接口的方法
 */
public synchronized void postDeregister() 
{
 
}
}
