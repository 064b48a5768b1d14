package pku.as.application.container;

import pku.as.application.Application;
import pku.as.application.container.entity.EntityContainer;
import pku.as.application.container.messagedriven.MessageDrivenContainer;
import pku.as.application.container.stateful.StatefulContainer;
import pku.as.application.container.stateless.StatelessContainer;
import pku.as.logger.Log;
import pku.as.metadata.BeanDeploymentInfo;

/**
 * This class creates containers.
 * 
 *
 */
public class ContainerFactory
{

	protected static Log m_logger = new Log("ContainerFactory");

	public ContainerFactory()
	{
	}

	/**
	 * Create a container depending on the metadata info passed.
	 * 
	 * @param app
	 *            application associated with the container
	 * @param beanMetaData
	 *            metadata
	 * @exception ContainerException
	 *                exception occurred
	 * @return <code>pku.as.application.container.Container</code> instance
	 */
	public static Container getContainer(Application app, BeanDeploymentInfo beanMetaData)
		throws ContainerException
	{
		// Entity is checked before session and session before message-driven. When the metadata
		// matches none, null is returned and no managers are attached.
		Container con = null;

		if (beanMetaData.isEntity())
	  	con = new EntityContainer(app, beanMetaData);
		else if (beanMetaData.isSession())
		{
			// 1: stateful session bean
			if (beanMetaData.getEjbType() == 1)
				con = new StatefulContainer(app, beanMetaData);
			else
				con = new StatelessContainer(app, beanMetaData);
		}
		else if (beanMetaData.isMessageDriven())
			con = new MessageDrivenContainer(app, beanMetaData);
		else
			return null;
		
		// Both factories key on the same type byte, so the manager and context always match the
		// container class; an unknown type gives null for both.
		con.	setInstanceManager(InstanceManagerFactory.getInstanceManager(
			  con.getBDI().getEjbType(), con));
	  con.setEjbContext(EjbContextFactory.getEjbContext(con.getBDI().getEjbType(), con));
		return con;
	}
}
