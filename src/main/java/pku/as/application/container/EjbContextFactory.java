/*
 * Builds the EJB context that matches a container's bean type code, casting the container to the
 * class that the code implies. ContainerFactory calls it with the same codes it passes to
 * InstanceManagerFactory.
 */
package pku.as.application.container;

import pku.as.application.container.entity.EntityContainer;
import pku.as.application.container.entity.EntityEJBContext;
import pku.as.application.container.messagedriven.MessageDrivenContainer;
import pku.as.application.container.messagedriven.MessageDrivenEJBContext;
import pku.as.application.container.stateful.StatefulContainer;
import pku.as.application.container.stateful.StatefulEJBContext;
import pku.as.application.container.stateless.StatelessContainer;
import pku.as.application.container.stateless.StatelessEJBContext;
import pku.as.logger.Log;

public class EjbContextFactory
{

	static Log m_logger = new Log("EjbContextFactory");
	 
  public static BaseEJBContext getEjbContext(byte beanType, Container con) 
  {
  	BaseEJBContext ec;
  	// Codes 2 and 3 share the entity context; a container of the wrong class for its code fails
  	// the cast with ClassCastException.
  	switch(beanType)
    	{
    	
    	// stateless session bean
    	case 0:
    		ec = new StatelessEJBContext((StatelessContainer)con);
    		break;
    		
    	// stateful session bean
    	case 1:
    		ec = new StatefulEJBContext((StatefulContainer)con);
    		break;
    		
    	// entity beans
    	case 2: 
      case 3:
      	ec = new EntityEJBContext((EntityContainer)con);
      	break;
      // message driven bean
      case 4:
      	ec = new MessageDrivenEJBContext((MessageDrivenContainer)con);
      	break;
      	
      // Any other code yields null, which ContainerFactory stores as the container's context.
      default:
      	ec = null;
  }
  return ec;
}

}
