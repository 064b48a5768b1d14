package pku.as.test.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import pku.as.ServerProcess;

/**
 * Deploys the Hello sample in the server started from target/pkuas as a user does and calls it from
 * outside the server. A standalone jar is served over iiop only (ApplicationDeployer.buildModule) and
 * a remote client has no naming to find an iiop home in (the naming is in-VM only), so hello.jar goes
 * into an .ear whose protocol.xml adds jrmp; the home is then bound at rmi://127.0.0.1:2001/HelloHomeHome.
 */
public class HelloClientTest {

	ServerProcess server;

	@Test
	public void clientCallsTheBeanOverJrmp() throws Exception {
		// The ear is placed before startup, so the server deploys it while starting.
		ServerProcess.deployEar("hello", new File("target/hello.jar"));
		server = ServerProcess.start();
		server.waitFor("PKUAS V2005 started!", 180);
		// On failure, the server output is the assertion message.
		assertTrue(server.output(), server.output().contains("The app hello.ear deployed!!!"));

		// The name carries the doubled "Home" of the jrmp binding.
		HelloHome home = (HelloHome) ServerProcess.home("HelloHomeHome");
		assertEquals("Hello, PKU!", home.create().say("PKU"));

		// The stop happens inside the test, so the halted message and the absence of errors can be
		// checked.
		server.stop();
		String out = server.output();
		assertTrue(out, !out.contains("[error]") && out.contains("PKUAS V2005 halted."));
	}

	@After
	public void cleanUp() throws Exception {
		// kill runs after a failure too, when the test never reached stop().
		ServerProcess.kill(server);
		ServerProcess.undeploy("hello");
	}
}
