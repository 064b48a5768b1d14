/*
 * Writes services.xml and pkuas.properties into a temporary folder, points the management
 * ConfigManager at them through system properties, and edits them with setServiceInfo, AddService,
 * DeleteService and configPKUASProperties. The edited services.xml is parsed with JDOM to check
 * how an added data source is written. It is then loaded by a fresh kernel ServiceManager in its
 * own MBean server, to show the new values reach the MBeans. The last step checks that logger and
 * server settings go to pkuas.properties and that existing lines stay.
 */
package pku.as.management.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pku.as.kernel.ServiceManager;
import pku.as.kernel.loading.ServiceClassLoader;

/**
 * What the console's save and add do to services.xml and pkuas.properties: the MBean attribute
 * names it hands over (TaskInterval, User) must land as the JavaBean property names the kernel's
 * digester accepts, so that the edited file still starts the server with the new values.
 */
public class ConfigManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaces any content of f with text encoded as UTF-8.
     */
    private static void write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void editedServicesXmlStillConfiguresTheServices() throws Exception {
        File conf = tmp.newFolder("conf");
        File services = new File(conf, "services.xml");
        write(services, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- services -->\n<Server>\n"
            + " <Service Class=\"pku.as.application.InstanceMgrService\">\n"
            + "  <Attribute Name=\"taskInterval\" Value=\"300\"/>\n </Service>\n"
            + " <Service Name=\"Service:name=OtherMail\" Class=\"pku.as.mail.JavaMailService\" JNDIName=\"mail/Other\"/>\n"
            + " <Service Class=\"pku.as.mail.JavaMailService\" JNDIName=\"mail/Session\"/>\n"
            + " <Service Class=\"pku.as.datasvc.PoolManager\">\n </Service>\n</Server>\n");
        write(new File(conf, "pkuas.properties"), "# server\npkuas.localhost=127.0.0.1\n"
            + "pkuas.logger.filelogger.maxfilesize=1048576\n");
        // The management ConfigManager finds both files through these two system properties.
        System.setProperty("pkuas.conf.file", services.getPath());
        System.setProperty("ConfigHome", conf.getPath());
        ConfigManager cm = ConfigManager.getInstance();

        HashMap ejb = new HashMap();
        ejb.put("TaskInterval", new Long(7));
        ejb.put("BeanInterval", new Long(5));
        // The map uses MBean names such as TaskInterval. The file holds taskInterval, and
        // BeanInterval is not in it yet; both are read back from the MBean below.
        assertTrue(cm.setServiceInfo("EJBContainer", "InstanceMgrService", ejb));
        HashMap mail = new HashMap();
        mail.put("JNDIName", "mail/Session");
        mail.put("User", "postmaster");
        // The mail service is picked by its JNDIName. mail/None matches no service, so the call
        // returns false.
        assertTrue(cm.setServiceInfo("JavaMailResource", "mail/Session", mail));
        assertFalse(cm.setServiceInfo("JavaMailResource", "mail/None", mail));

        HashMap ds = new HashMap();
        ds.put("JNDIName", "jdbc/Shop");
        ds.put("DriverClassName", "org.postgresql.Driver");
        ds.put("URL", "jdbc:postgresql://127.0.0.1/shop");
        ds.put("MaxCapacity", new Integer(4));
        // An empty Password is not written at all, as the null password attribute checked below
        // shows.
        ds.put("Password", "");
        // The data source is written as a child of the PoolManager service. A second add with the
        // same JNDI name is refused.
        assertTrue(cm.AddService("JDBCDataSource", "jdbc/Shop", ds));
        assertFalse("added twice", cm.AddService("JDBCDataSource", "jdbc/Shop", ds));

        Element root = new SAXBuilder().build(services).getRootElement();
        // Index 3 is the fourth Service, the PoolManager, because the edits keep the file's
        // element order.
        Element pool = (Element) root.getChildren("Service").get(3);
        Element added = pool.getChild("Service");
        // The name is "JdbcPool:name=" plus the JNDI name, and the JNDI name is not written again
        // as its own attribute. Other keys become lower-camel attributes (driverClassName,
        // maxCapacity), while URL stays as it is.
        assertEquals("JdbcPool:name=jdbc/Shop", added.getAttributeValue("Name"));
        assertEquals("pku.as.datasvc.PoolDataSource", added.getAttributeValue("Class"));
        assertEquals("org.postgresql.Driver", added.getAttributeValue("driverClassName"));
        assertEquals("jdbc:postgresql://127.0.0.1/shop", added.getAttributeValue("URL"));
        assertEquals("4", added.getAttributeValue("maxCapacity"));
        assertNull(added.getAttributeValue("password"));
        assertNull(added.getAttributeValue("JNDIName"));
        // The first delete removes the data source, so a second delete finds nothing and returns
        // false.
        assertTrue(cm.DeleteService("JDBCDataSource", "jdbc/Shop"));
        assertFalse(cm.DeleteService("JDBCDataSource", "jdbc/Shop"));

        // the kernel reads the edited file as at start-up
        pku.as.kernel.ConfigManager.init(conf);
        // A fresh MBean server keeps these registrations apart from the kernel's server used by
        // other tests.
        MBeanServer mbs = MBeanServerFactory.newMBeanServer();
        new ServiceManager(services, new ServiceClassLoader(new URL[0], getClass().getClassLoader()), mbs).init();
        ObjectName instances = new ObjectName("Service:name=InstanceMgrService");
        assertEquals(new Long(7), mbs.getAttribute(instances, "TaskInterval"));
        assertEquals(new Long(5), mbs.getAttribute(instances, "BeanInterval"));
        // root was parsed after the edits, so index 1 is OtherMail. Its JNDIName mail/Other did
        // not match, so it got no user attribute.
        List mails = root.getChildren("Service");
        assertEquals("mail/Other", ((Element) mails.get(1)).getAttributeValue("JNDIName"));
        assertNull(((Element) mails.get(1)).getAttributeValue("user"));
        // Only the mail/Session service got User, and it is registered under the default
        // JavaMailService name.
        assertEquals("postmaster", mbs.getAttribute(new ObjectName("Service:name=JavaMailService"), "User"));

        // logger settings and server properties go to pkuas.properties, other lines stay
        HashMap logger = new HashMap();
        // MaxFileSize is stored in pkuas.properties under pkuas.logger.filelogger.maxfilesize.
        logger.put("MaxFileSize", new Integer(2048));
        assertTrue(cm.setServiceInfo("FileLogger", "FileLoggerConfig", logger));
        HashMap server = new HashMap();
        server.put("communication_iiop_backlog", "50");
        cm.configPKUASProperties(server);
        // Keys come back with dots turned into underscores, for example pkuas.localhost becomes
        // pkuas_localhost. configPKUASProperties takes keys in the same form.
        HashMap props = cm.getPKUASProperties();
        assertEquals("2048", props.get("pkuas_logger_filelogger_maxfilesize"));
        assertEquals("50", props.get("communication_iiop_backlog"));
        assertEquals("127.0.0.1", props.get("pkuas_localhost"));
    }
}
