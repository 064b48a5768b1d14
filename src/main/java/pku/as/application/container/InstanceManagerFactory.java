/*
 * Picks the instance manager implementation for a bean type code and passes it the container. The
 * codes match those in EjbContextFactory.
 */
package pku.as.application.container;

import pku.as.application.container.entity.EntityInstanceManager;
import pku.as.application.container.messagedriven.MessageDrivenInstanceManager;
import pku.as.application.container.stateful.StatefulInstanceManager;
import pku.as.application.container.stateless.StatelessInstanceManager;

class InstanceManagerFactory
{
  public static InstanceManager getInstanceManager(byte beanType, Container con)
  {
  	InstanceManager im = null;
  	switch(beanType)
  	{
  		// message driven bean
  		case 4:
  			im = new MessageDrivenInstanceManager(con);
  			break;
  			
  		// entity beans
  		case 3:
  		case 2:
  			im = new EntityInstanceManager(con);
  			break;
  			
  		// stateful session bean
  		case 1:
  			im = new StatefulInstanceManager(con);
  			break;
  		
  		// stateless session bean
  		case 0:
  			im = new StatelessInstanceManager(con);
  			break;
  		
  		// With null here, ContainerFactory leaves the container without an instance manager.
  		default:
  			im = null;
  			break;
  	}
	return im;
}
}
