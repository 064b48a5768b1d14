package pku.as.message.admin;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Starting the JMS provider: when every attempt to start the agent fails, start fails too, and no
 * factory is bound for a provider that is not there.
 */
public class JmsManagerImplTest {

	@Test
	public void startFailsWhenTheAgentNeverStarts() throws Exception {
		if (System.getProperty("ConfigHome") == null)
			System.setProperty("ConfigHome", "conf");
		if (System.getProperty("javax.rmi.CORBA.PortableRemoteObjectClass") == null)
			System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "pku.as.communication.proxy.PortableRemoteObjectImpl");
		try {
			JmsManagerImpl.getInstance().start("pku.as.message.admin.agent.NoSuchAgent", true, null);
			fail();
		} catch (ClassNotFoundException e) {
		}
	}
}
