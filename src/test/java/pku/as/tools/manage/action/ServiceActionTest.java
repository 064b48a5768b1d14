/*
 * Calls ServiceAction.execute with no servlet container. The request, the session and the
 * management EJB are dynamic proxies that answer only the calls the action makes. The Struts form
 * is a DynaActionForm built from a FormBeanConfig. The services.xml file is handed to the action
 * through the pkuas.conf.file system property. Afterwards the test reads the file back with JDOM
 * and inspects, in order, the invoke calls the fake Management recorded: addService, then
 * createResource.
 */
package pku.as.tools.manage.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pku.as.management.mejb.MEJBClient;
import pku.as.management.mejb.Management;

/**
 * Adding a data source on the console page /JDBCDataSource.do (act=add2): the entry goes into
 * services.xml under JavaBean property names, and the server's ServiceManager gets the same entry
 * through addService(String config, boolean doStart).
 */
public class ServiceActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addWritesServicesXmlAndStartsTheService() throws Exception {
		final File services = tmp.newFile("services.xml");
		final FileOutputStream out = new FileOutputStream(services);
		// Starts with an empty Services root, so the added entry is the first Service child read
		// back below.
		out.write("<?xml version=\"1.0\"?>\n<Services>\n</Services>\n".getBytes("UTF-8"));
		out.close();
		// A JVM-wide property that stays set after the test.
		System.setProperty("pkuas.conf.file", services.getPath());

		// Each entry is the argument array of one Management.invoke call: object name, operation,
		// parameters, signature.
		final List calls = new ArrayList();
		final Management mejb = (Management) proxy(Management.class, new InvocationHandler() {
			public Object invoke(final Object p, final Method m, final Object[] a) throws Exception {
				// Any query is answered with the ServiceManager name, so the action sends its
				// operations to that object.
				if (m.getName().equals("queryNames"))
					return Collections.singleton(new ObjectName("Kernel:name=ServiceManager"));
				if (m.getName().equals("invoke")) {
					calls.add(a);
					// addService answers with the new pool's object name; every other invoke
					// answers TRUE.
					return a[1].equals("addService") ? (Object) new ObjectName("JdbcPool:name=jdbc/T") : Boolean.TRUE;
				}
				// Calls the action does not make return null.
				return null;
			}
		});
		final Constructor c = MEJBClient.class.getDeclaredConstructor(new Class[] { Management.class });
		// getDeclaredConstructor together with setAccessible reaches the Management constructor
		// whatever its access, so the fake can be wrapped.
		c.setAccessible(true);
		final Map session = new HashMap();
		// The client goes into the session under the key "MEJBClient".
		session.put("MEJBClient", c.newInstance(new Object[] { mejb }));
		final Map params = new HashMap();
		params.put("act", "add2");
		final HttpServletRequest request = request(params, session);

		final FormBeanConfig bean = new FormBeanConfig();
		bean.setName("JDBCDataSourceForm");
		bean.setType("pku.as.tools.manage.form.JDBCDataSourceForm");
		// Form properties use the console's capitalised names. Written as JavaBean names,
		// "DriverClassName" becomes "driverClassName" and "MaxCapacity" becomes "maxCapacity",
		// while "URL" stays "URL" because its first two letters are upper case.
		final String[] props = { "JNDIName", "DriverClassName", "URL" };
		for (int i = 0; i < props.length; i++)
			bean.addFormPropertyConfig(new FormPropertyConfig(props[i], "java.lang.String", null));
		bean.addFormPropertyConfig(new FormPropertyConfig("MaxCapacity", "java.lang.Integer", null));
		final DynaActionForm form = (DynaActionForm) bean.createActionForm(null);
		form.set("JNDIName", "jdbc/T");
		form.set("DriverClassName", "org.postgresql.Driver");
		form.set("URL", "jdbc:postgresql://127.0.0.1/t");
		form.set("MaxCapacity", new Integer(5));
		final ActionMapping mapping = new ActionMapping();
		// A redirecting forward named add_success, which is the name the test expects back.
		mapping.addForwardConfig(new ActionForward("add_success", "/DatabaseSourceManage.do?act=show", true));

		// The response argument is null.
		final ActionForward forward = new ServiceAction().execute(mapping, form, request, null);

		assertEquals("add_success", forward.getName());
		final Element entry = (Element) new SAXBuilder().build(services).getRootElement()
				.getChildren("Service").get(0);
		assertEquals("pku.as.datasvc.PoolDataSource", entry.getAttributeValue("Class"));
		assertEquals("org.postgresql.Driver", entry.getAttributeValue("driverClassName"));
		assertEquals("jdbc:postgresql://127.0.0.1/t", entry.getAttributeValue("URL"));
		// The Integer 5 is stored as the attribute text "5".
		assertEquals("5", entry.getAttributeValue("maxCapacity"));

		final Object[] add = (Object[]) calls.get(0);
		assertEquals("addService", add[1]);
		final Object[] args = (Object[]) add[2];
		// Two arguments: the entry as an XML string and the doStart flag, which is TRUE here.
		assertEquals(2, args.length);
		assertTrue(((String) args[0]).indexOf("driverClassName=\"org.postgresql.Driver\"") != -1);
		assertEquals(Boolean.TRUE, args[1]);
		// The signature names the primitive "boolean", matching addService(String config, boolean
		// doStart).
		assertEquals("boolean", ((String[]) add[3])[1]);
		// createResource comes as the second invoke, after addService.
		assertEquals("createResource", ((Object[]) calls.get(1))[1]);
	}

	private static Object proxy(final Class type, final InvocationHandler handler) {
		// The proxies are defined in the test's own class loader.
		return Proxy.newProxyInstance(ServiceActionTest.class.getClassLoader(), new Class[] { type }, handler);
	}

	/** a request to /manage/JDBCDataSource.do with the parameters, in a session with the attributes */
	private static HttpServletRequest request(final Map params, final Map sessionAttrs) {
		final Map attrs = new HashMap();
		// The session proxy has no fallback, so every call other than the attribute calls returns
		// null.
		final HttpSession session = (HttpSession) proxy(HttpSession.class, attributes(sessionAttrs, null));
		// Attribute calls on the request are handled by the wrapper; all other calls fall through
		// to this handler.
		return (HttpServletRequest) proxy(HttpServletRequest.class, attributes(attrs, new InvocationHandler() {
			public Object invoke(final Object p, final Method m, final Object[] a) {
				if (m.getName().equals("getParameter"))
					return params.get(a[0]);
				if (m.getName().equals("getRequestURI"))
					return "/manage/JDBCDataSource.do";
				if (m.getName().equals("getSession"))
					return session;
				return null;
			}
		}));
	}

	private static InvocationHandler attributes(final Map attrs, final InvocationHandler rest) {
		return new InvocationHandler() {
			public Object invoke(final Object p, final Method m, final Object[] a) throws Throwable {
				if (m.getName().equals("getAttribute"))
					return attrs.get(a[0]);
				if (m.getName().equals("setAttribute"))
					return attrs.put(a[0], a[1]);
				if (m.getName().equals("removeAttribute"))
					return attrs.remove(a[0]);
				return rest == null ? null : rest.invoke(p, m, a);
			}
		};
	}
}
