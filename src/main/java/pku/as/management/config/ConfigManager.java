package pku.as.management.config;

import java.beans.Introspector;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import pku.as.logger.Log;

/**
 * Keeps the server's configuration files in step with what the management console changes:
 * the service entries of services.xml (pkuas.conf.file) and the server properties in
 * pkuas.properties. Changes take effect at the next start.
 *
 * Services are named as the console names them (JTA, JMS, EJBContainer, WebContainer,
 * JDBCDataSource, JavaMailResource, FileLogger, ConsoleLogger) or by their kernel service
 * name (Transaction, MessageService, ...). Attribute keys are the MBean attribute names
 * (HttpPort, DefaultTimeout); services.xml gets the JavaBean property names the digester
 * accepts (httpPort, defaultTimeout; TAPort, URL and JNDIName stay as they are). The logger
 * settings go to the pkuas.logger.* keys of pkuas.properties.
 */
public class ConfigManager {
	/**
	 * One instance. Its public writers are synchronized on it, so reads and rewrites of the two
	 * files don't interleave within this JVM.
	 */
	private static ConfigManager m_instance = null;

	private static final String POOL_DATA_SOURCE = "pku.as.datasvc.PoolDataSource";
	private static final String POOL_MANAGER = "pku.as.datasvc.PoolManager";
	private static final String MAIL_SERVICE = "pku.as.mail.JavaMailService";
	/**
	 * A data source entry's Name is this prefix followed by its JNDI name.
	 */
	private static final String JDBC_PREFIX = "JdbcPool:name=";

	// service name -> class of its services.xml entry
	private static final String[][] SERVICES = new String[][] {
		{ "JTA", "pku.as.transaction.TransactionService" },
		{ "Transaction", "pku.as.transaction.TransactionService" },
		{ "JMS", "pku.as.message.JmsService" },
		{ "MessageService", "pku.as.message.JmsService" },
		{ "EJBContainer", "pku.as.application.InstanceMgrService" },
		{ "InstanceMgrService", "pku.as.application.InstanceMgrService" },
		{ "WebContainer", "pku.as.web.tomcat4.Server" },
		{ "WebContainer[Tomcat4]", "pku.as.web.tomcat4.Server" },
		{ "JDBCDataSource", POOL_DATA_SOURCE },
		{ "JavaMailResource", MAIL_SERVICE },
		{ "JavaMailService", MAIL_SERVICE },
		{ "Communication", "pku.as.communication.CommService" },
		{ "SecurityService", "pku.as.security.SecurityService" },
		{ "Pool Manager Service", POOL_MANAGER } };

	// console logger pages -> prefix of their keys in pkuas.properties
	private static final String[][] LOGGERS = new String[][] {
		{ "FileLogger", "pkuas.logger.filelogger." },
		{ "FileLoggerConfig", "pkuas.logger.filelogger." },
		{ "ConsoleLogger", "pkuas.logger.consolelogger." },
		{ "ConsoleLoggerConfig", "pkuas.logger.consolelogger." } };

	private Log m_log = new Log("ConfigManager");

	private ConfigManager() {
	}

	public static synchronized ConfigManager getInstance() {
		if (m_instance == null)
			m_instance = new ConfigManager();
		return m_instance;
	}

	private static String lookup(String[][] table, String name) {
		for (int i = 0; i < table.length; i++) {
			if (table[i][0].equals(name))
				return table[i][1];
		}
		return null;
	}

	private File getServicesFile() {
		return new File(System.getProperty("pkuas.conf.file"));
	}

	private File getPropertiesFile() {
		String home = System.getProperty("ConfigHome");
		// ConfigHome wins. Otherwise pkuas.properties sits beside services.xml.
		File dir = (home != null) ? new File(home) : getServicesFile().getParentFile();
		return new File(dir, "pkuas.properties");
	}

	private Document loadServices() throws Exception {
		return new SAXBuilder().build(getServicesFile());
	}

	private void saveServices(Document doc) throws Exception {
		File file = getServicesFile();
		// Written to a side file and then renamed over, so a failed write leaves services.xml as
		// it was.
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			// the nodes around the root element (comments) each on a line of their own
			XMLOutputter outputter = new XMLOutputter(Format.getRawFormat());
			Writer w = new OutputStreamWriter(out, "UTF-8");
			// Written by hand because the nodes are output one by one rather than as a Document.
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			List content = doc.getContent();
			for (int i = 0; i < content.size(); i++) {
				Object node = content.get(i);
				if (node instanceof Element)
					outputter.output((Element) node, w);
				else if (node instanceof Comment)
					outputter.output((Comment) node, w);
				else if (node instanceof ProcessingInstruction)
					outputter.output((ProcessingInstruction) node, w);
				else
					continue;
				// Text at document level is skipped. Each printed top-level node ends with its own
				// newline.
				w.write("\n");
			}
			w.flush();
		} finally {
			out.close();
		}
		// renameTo can fail while the target exists, so the old file is deleted and the rename is
		// tried once more.
		if (!tmp.renameTo(file)) {
			file.delete();
			if (!tmp.renameTo(file))
				throw new java.io.IOException("Cannot replace " + file);
		}
	}

	/**
	 * the value of a service property, written either as an XML attribute or as an Attribute
	 * child
	 */
	private static String getProperty(Element service, String property) {
		String value = service.getAttributeValue(property);
		if (value != null)
			return value;
		List children = service.getChildren("Attribute");
		for (int i = 0; i < children.size(); i++) {
			Element attr = (Element) children.get(i);
			if (property.equals(attr.getAttributeValue("Name")))
				return attr.getAttributeValue("Value");
		}
		return null;
	}

	/**
	 * the services.xml entry of the service; for JDBCDataSource and JavaMailResource the one
	 * with the JNDI name, or null
	 */
	private Element findService(Document doc, String service, String jndi) {
		String className = lookup(SERVICES, service);
		if (className == null)
			return null;
		Iterator it = doc.getRootElement().getDescendants(new ElementFilter("Service"));
		// getDescendants leaves out the root itself, so a root that is a Service goes first. The
		// entries are then searched in document order.
		Element candidate = doc.getRootElement().getName().equals("Service") ? doc.getRootElement() : null;
		List all = new ArrayList();
		if (candidate != null)
			all.add(candidate);
		while (it.hasNext())
			all.add(it.next());
		for (int i = 0; i < all.size(); i++) {
			Element e = (Element) all.get(i);
			if (!className.equals(e.getAttributeValue("Class")))
				continue;
			// With no JNDI name, or for any other class, the first entry of the class is taken.
			if (jndi != null && className.equals(POOL_DATA_SOURCE)) {
				if ((JDBC_PREFIX + jndi).equals(e.getAttributeValue("Name")))
					return e;
			} else if (jndi != null && className.equals(MAIL_SERVICE)) {
				if (jndi.equals(getProperty(e, "JNDIName")))
					return e;
			} else {
				return e;
			}
		}
		return null;
	}

	/**
	 * Sets a property of a service entry under its JavaBean name: an Attribute child or an XML
	 * attribute of any case is rewritten, else an XML attribute is added.
	 */
	private static void setProperty(Element service, String property, String value) {
		List children = service.getChildren("Attribute");
		for (int i = 0; i < children.size(); i++) {
			Element attr = (Element) children.get(i);
			String name = attr.getAttributeValue("Name");
			// Names match in any case and are rewritten in JavaBean case, so "HttpPort" replaces
			// itself as "httpPort" instead of adding a second entry.
			if (name != null && name.equalsIgnoreCase(property)) {
				attr.setAttribute("Name", property);
				attr.setAttribute("Value", value);
				return;
			}
		}
		// Copied because removeAttribute changes the live list being walked.
		List attributes = new ArrayList(service.getAttributes());
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attr = (Attribute) attributes.get(i);
			// Class and Name identify the entry and are kept even for a property spelled like
			// them.
			if (attr.getName().equalsIgnoreCase(property) && !attr.getName().equals("Class")
					&& !attr.getName().equals("Name"))
				service.removeAttribute(attr);
		}
		service.setAttribute(property, value);
	}

	/**
	 * writes the attributes of the map to the entry; null and empty values are left out, and so
	 * is the JNDI name of a data source, which is in its Name
	 */
	private static void setProperties(Element service, HashMap attributes) {
		boolean dataSource = POOL_DATA_SOURCE.equals(service.getAttributeValue("Class"));
		Iterator it = attributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			if (value == null || value.toString().length() == 0)
				continue;
			// A data source's JNDI name lives in its Name, as JDBC_PREFIX plus the name.
			if (dataSource && key.equalsIgnoreCase("JNDIName"))
				continue;
			// decapitalize lowers the first letter unless the first two are capitals: HttpPort ->
			// httpPort, while TAPort and URL are unchanged.
			setProperty(service, Introspector.decapitalize(key), value.toString());
		}
	}

	/**
	 * Removes the entry of the service from services.xml.
	 * @param jndi the JNDI name of a data source or mail service, else null
	 * @return false when there is no such entry or the file cannot be written
	 */
	public synchronized boolean DeleteService(String service, String jndi) {
		try {
			Document doc = loadServices();
			Element e = findService(doc, service, jndi);
			if (e == null) {
				m_log.error("DeleteService: no entry for " + service + (jndi == null ? "" : " " + jndi));
				return false;
			}
			// the line the entry stood on goes with it
			Element parent = e.getParentElement();
			// Takes along the whitespace text before the entry so no blank line is left. index > 0
			// keeps the neighbour lookup in range.
			int index = (parent == null) ? -1 : parent.indexOf(e);
			if (index > 0 && parent.getContent(index - 1) instanceof Text
					&& ((Text) parent.getContent(index - 1)).getTextTrim().length() == 0)
				parent.removeContent(index - 1);
			e.detach();
			saveServices(doc);
			return true;
		} catch (Exception e) {
			m_log.error("DeleteService " + service + " failed: " + e.toString());
			return false;
		}
	}

	/**
	 * Stores the attributes of a service: in services.xml, or for the loggers in
	 * pkuas.properties.
	 * @param name the JSR77 or MBean name of the service; for a data source or mail service
	 *            its JNDI name
	 */
	public synchronized boolean setServiceInfo(String service, String name, HashMap attributes) {
		String prefix = lookup(LOGGERS, service);
		if (prefix != null) {
			HashMap props = new HashMap();
			Iterator it = attributes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (entry.getValue() != null)
					props.put(prefix + ((String) entry.getKey()).toLowerCase(), entry.getValue().toString());
			}
			return storeProperties(props);
		}
		try {
			String className = lookup(SERVICES, service);
			// Only data sources and mail services are picked by name. For the others, name is
			// unused and the first entry of the class is changed.
			String jndi = (POOL_DATA_SOURCE.equals(className) || MAIL_SERVICE.equals(className)) ? name : null;
			Document doc = loadServices();
			Element e = findService(doc, service, jndi);
			if (e == null) {
				m_log.error("setServiceInfo: no entry for " + service + " " + name);
				return false;
			}
			setProperties(e, attributes);
			saveServices(doc);
			return true;
		} catch (Exception e) {
			m_log.error("setServiceInfo " + service + " failed: " + e.toString());
			return false;
		}
	}

	/**
	 * @return the services.xml entry of a new service, as ServiceManager.addService takes it
	 */
	public Element createServiceElement(String service, String jndi, HashMap attributes) {
		String className = lookup(SERVICES, service);
		if (className == null)
			throw new IllegalArgumentException("Unknown service " + service);
		Element e = new Element("Service");
		if (POOL_DATA_SOURCE.equals(className))
			e.setAttribute("Name", JDBC_PREFIX + jndi);
		e.setAttribute("Class", className);
		setProperties(e, attributes);
		return e;
	}

	/**
	 * Adds a new service to services.xml; a data source goes into the pool manager.
	 * @return false when the service is there already or the file cannot be written
	 */
	public synchronized boolean AddService(String service, String jndi, HashMap attributes) {
		try {
			Document doc = loadServices();
			String className = lookup(SERVICES, service);
			boolean named = POOL_DATA_SOURCE.equals(className) || MAIL_SERVICE.equals(className);
			// Only named services are checked for duplicates. Any other service gets a further
			// entry on each call.
			if (named && findService(doc, service, jndi) != null) {
				m_log.error("AddService: " + service + " " + jndi + " exists already");
				return false;
			}
			Element parent = null;
			if (POOL_DATA_SOURCE.equals(className))
				parent = findService(doc, "Pool Manager Service", null);
			if (parent == null)
				parent = doc.getRootElement();
			// The whitespace around the new entry gives it a line of its own in the raw output.
			parent.addContent(new Text("\n  "));
			parent.addContent(createServiceElement(service, jndi, attributes));
			parent.addContent(new Text("\n"));
			saveServices(doc);
			return true;
		} catch (Exception e) {
			m_log.error("AddService " + service + " failed: " + e.toString());
			return false;
		}
	}

	/**
	 * Stores server properties in pkuas.properties. The keys are the property names with '_'
	 * for '.' (pkuas_localhost for pkuas.localhost), as the console's form holds them.
	 */
	public synchronized void configPKUASProperties(HashMap properties) {
		HashMap props = new HashMap();
		Iterator it = properties.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() != null)
				props.put(((String) entry.getKey()).replace('_', '.'), entry.getValue().toString());
		}
		storeProperties(props);
	}

	/**
	 * @return the properties of pkuas.properties, keyed with '_' for '.'
	 */
	public synchronized HashMap getPKUASProperties() {
		HashMap result = new HashMap();
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(getPropertiesFile());
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// The failure is logged. The map holds whatever was loaded, which is nothing if the
			// file could not be opened.
			m_log.error("Reading " + getPropertiesFile() + " failed: " + e.toString());
		}
		Iterator it = props.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			result.put(((String) entry.getKey()).replace('.', '_'), entry.getValue());
		}
		return result;
	}

	/**
	 * Rewrites pkuas.properties with the given values: a line holding one of the keys gets the
	 * new value, the other lines (comments too) stay, keys not there are appended.
	 */
	private boolean storeProperties(HashMap props) {
		File file = getPropertiesFile();
		try {
			List lines = new ArrayList();
			if (file.exists()) {
				// ISO-8859-1 is what Properties.load(InputStream) reads. Characters outside
				// printable ASCII are escaped on output.
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
				try {
					String line;
					while ((line = in.readLine()) != null)
						lines.add(line);
				} finally {
					in.close();
				}
			}
			HashMap pending = new HashMap(props);
			for (int i = 0; i < lines.size(); i++) {
				String key = keyOf((String) lines.get(i));
				// remove takes the key out of pending, so only the first line holding it is
				// rewritten.
				if (key != null && pending.containsKey(key))
					lines.set(i, key + "=" + escape((String) pending.remove(key)));
			}
			Iterator it = pending.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				// Keys not found in the file are appended in HashMap order.
				lines.add(entry.getKey() + "=" + escape((String) entry.getValue()));
			}
			// Written in place, not through a side file.
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
			try {
				for (int i = 0; i < lines.size(); i++)
					out.write(lines.get(i) + System.getProperty("line.separator"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			m_log.error("Writing " + file + " failed: " + e.toString());
			return false;
		}
	}

	/**
	 * the key of a "key=value" or "key: value" line, null for comments and blank lines
	 */
	private static String keyOf(String line) {
		String t = line.trim();
		if (t.length() == 0 || t.charAt(0) == '#' || t.charAt(0) == '!')
			return null;
		int end = 0;
		// The key ends at the first '=', ':', space or tab: "pkuas.localhost = a" ->
		// "pkuas.localhost".
		while (end < t.length() && "=: \t".indexOf(t.charAt(end)) < 0)
			end++;
		return t.substring(0, end);
	}

	private static String escape(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Doubled so that load reads back a single backslash.
			if (c == '\\')
				sb.append("\\\\");
			else if (c < 0x20 || c > 0x7e)
				sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
