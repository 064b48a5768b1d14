package pku.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

/**
 * Starts the server from target/pkuas as a user does (java -jar boot.jar in bin/), checks that every
 * service of conf/services.xml is registered and Started (read through the HTML JMX adaptor on 8082),
 * and stops it with either shutdown client.
 */
public class ServerStartStopTest {

	static final String[] SERVICES = { "Service:name=Transaction", "Service:name=SecurityService",
			"Service:name=Communication", "Service:name=Naming", "Service:name=InstanceMgrService",
			"Service:name=Pool Manager Service", "JdbcPool:name=jdbc/pkuas", "Service:name=MessageService",
			"Service:name=JavaMailService", "Service:name=WebContainer[Tomcat4]" };

	ServerProcess server;

	void start() throws Exception {
		server = ServerProcess.start();
		server.waitFor("PKUAS V2005 started!", 180);
	}

	String state(String objectName) throws Exception {
		String page;
		try (InputStream in = ServerProcess.adaptor("/ViewObjectRes//" + URLEncoder.encode(objectName, "UTF-8")).getInputStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		int at = page.indexOf("<B>StateString</B>");
		return at < 0 ? page : page.substring(at, Math.min(page.length(), at + 200));
	}

	String get(String url, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			con.setDoOutput(true);
			con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	void assertStartedAndStop(Runnable shutdown) throws Exception {
		for (String name : SERVICES)
			assertTrue(name + " not started", state(name).contains("<PRE>Started</PRE>"));
		String out = server.output();
		assertTrue(out, !out.contains("Exception") && !out.contains("[error]"));
		// the web console answers through the management EJB: a login page, and a refused login
		CookieHandler.setDefault(new CookieManager());
		String page = get("http://127.0.0.1:8080/manage/index.do", null);
		assertTrue(page, page.contains("action=\"/manage/login.do"));
		String token = page.replaceAll("(?s).*TOKEN\" value=\"([^\"]*).*", "$1");
		assertTrue(get("http://127.0.0.1:8080/manage/login.do",
				"org.apache.struts.taglib.html.TOKEN=" + token + "&username=nobody&password=x").contains("Login failed"));
		server.stop(shutdown);
		assertTrue(server.output(), server.output().contains("PKUAS V2005 halted."));
	}

	@Test
	public void startsEveryServiceAndStopsOnShutdownPort() throws Exception {
		start();
		assertStartedAndStop(() -> ShutdownPKUAS.main(new String[0]));
	}

	@Test
	public void stopsThroughTheHtmlAdaptor() throws Exception {
		start();
		// the adaptor asks for its login: without it nothing is shown or invoked
		assertEquals(401, ((HttpURLConnection) new URL("http://127.0.0.1:8082/InvokeAction//DefaultDomain%3Atype%3DShutdown/action=shutdown?action=shutdown").openConnection()).getResponseCode());
		System.setProperty("pkuas.jmx.user", "admin");
		System.setProperty("pkuas.jmx.password", "admin");
		assertStartedAndStop(() -> Shutdown.main(new String[] { "127.0.0.1" }));
	}

	@After
	public void kill() throws Exception {
		ServerProcess.kill(server);
	}
}
