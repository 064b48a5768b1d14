package pku.as.test.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Test;

import pku.as.ShutdownPKUAS;

/**
 * Deploys the Hello sample in the server started from target/pkuas as a user does and calls it from
 * outside the server. A standalone jar is served over iiop only (ApplicationDeployer.buildModule) and
 * a remote client has no naming to find an iiop home in (the naming is in-VM only), so hello.jar goes
 * into an .ear whose protocol.xml adds jrmp; the home is then bound at rmi://127.0.0.1:2001/HelloHomeHome.
 */
public class HelloClientTest {

	static final File HOME = new File("target/pkuas");

	static final File EAR = new File(HOME, "application/hello.ear");

	Process server;
	File log;

	void deployEar() throws Exception {
		try (JarOutputStream ear = new JarOutputStream(new FileOutputStream(EAR))) {
			ear.putNextEntry(new JarEntry("META-INF/application.xml"));
			ear.write(("<application><module><ejb>hello.jar</ejb></module></application>")
					.getBytes(StandardCharsets.UTF_8));
			ear.putNextEntry(new JarEntry("META-INF/protocol.xml"));
			ear.write(("<protocols><protocol><name>iiop</name><port>-1</port></protocol>"
					+ "<protocol><name>jrmp</name><port>-1</port></protocol></protocols>").getBytes(StandardCharsets.UTF_8));
			ear.putNextEntry(new JarEntry("hello.jar"));
			ear.write(Files.readAllBytes(new File("target/hello.jar").toPath()));
		}
	}

	void waitFor(String text, int seconds) throws Exception {
		for (int i = 0; i < seconds * 2; i++) {
			if (output().contains(text))
				return;
			assertTrue("server ended early:\n" + output(), server.isAlive() || output().contains(text));
			Thread.sleep(500);
		}
		throw new AssertionError("no \"" + text + "\" in:\n" + output());
	}

	String output() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void clientCallsTheBeanOverJrmp() throws Exception {
		deployEar();
		log = File.createTempFile("pkuas", ".log");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-jar", "boot.jar");
		pb.directory(new File(HOME, "bin")).redirectErrorStream(true).redirectOutput(log);
		server = pb.start();
		waitFor("PKUAS V2005 started!", 180);
		assertTrue(output(), output().contains("The app hello.ear deployed!!!"));

		HelloHome home = (HelloHome) Naming.lookup("rmi://127.0.0.1:2001/HelloHomeHome");
		assertEquals("Hello, PKU!", home.create().say("PKU"));

		ShutdownPKUAS.main(new String[0]);
		assertTrue("server did not exit", server.waitFor(60, TimeUnit.SECONDS));
		String out = output();
		assertTrue(out, !out.contains("[error]") && out.contains("PKUAS V2005 halted."));
	}

	@After
	public void cleanUp() throws Exception {
		if (server != null && server.isAlive()) {
			server.destroyForcibly();
			server.waitFor();
		}
		EAR.delete();
	}
}
