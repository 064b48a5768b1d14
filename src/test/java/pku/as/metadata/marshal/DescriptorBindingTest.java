/*
 * Reads ejb-jar, application, pkuas and protocol descriptors through ApplicationInfoImpl's build
 * methods and checks the values in the bound classes. The first test covers mixed bean kinds,
 * references, security identity and the assembly descriptor. The second covers how modules are
 * sorted into ejb and web lists, realm mappings, pkuas per-bean JNDI names and the protocol list.
 * Absent elements come back as null, and element text is kept as written rather than converted.
 */
package pku.as.metadata.marshal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import pku.as.metadata.ProtocolParser;
import pku.as.metadata.impl.ApplicationInfoImpl;
import pku.as.metadata.marshal.ejbjar.AssemblyDescriptor;
import pku.as.metadata.marshal.ejbjar.ContainerTransaction;
import pku.as.metadata.marshal.ejbjar.EjbRef;
import pku.as.metadata.marshal.ejbjar.Entity;
import pku.as.metadata.marshal.ejbjar.MessageDriven;
import pku.as.metadata.marshal.ejbjar.Method;
import pku.as.metadata.marshal.ejbjar.MethodPermissionChoice;
import pku.as.metadata.marshal.ejbjar.Session;
import pku.as.metadata.marshal.pkuas.Ejb;

/**
 * Reads descriptors through ApplicationInfoImpl's build methods, as a deploy does, and checks the
 * values land in the Castor-bound classes. Every DOCTYPE names a closed local port, so a DTD
 * fetch would fail the parse.
 */
public class DescriptorBindingTest {

  /**
   * The system id ends with the closing bracket of the DOCTYPE, so the root element can follow it
   * directly. Port 1 on the local host is not listening.
   */
  private static final String DOCTYPE_SYSTEM = "\"http://127.0.0.1:1/dtd/x.dtd\">";

  /**
   * Wraps s as a UTF-8 byte stream for the build methods.
   */
  private static InputStream xml(String s) throws Exception {
    return new ByteArrayInputStream(s.getBytes("UTF-8"));
  }

  @Test
  public void ejbJarBindsEveryBeanKindAndTheAssemblyDescriptor() throws Exception {
    ApplicationInfoImpl info = new ApplicationInfoImpl("shop.jar");
    // ejb-jar.xml is a classpath resource in this class's package.
    info.buildEjbJar("shop.jar", getClass().getResourceAsStream("ejb-jar.xml"));

    // beans of different kinds in mixed order each get their own item, none is lost
    assertEquals(4, info.getEjbJar("shop.jar").getEnterpriseBeans().getEnterpriseBeansItemCount());
    // Beans are found by ejb-name within the module named when the descriptor was built.
    Session teller = info.getEnterpriseBean("shop.jar", "Teller").getSession();
    assertEquals("shop.TellerHome", teller.getHome().getContent());
    assertEquals("shop.TellerBean", teller.getEjbClass().getContent());
    assertEquals("Stateless", teller.getSessionType().getContent());
    // home inside ejb-ref belongs to the reference, not to the session
    EjbRef ref = teller.getEjbRef(0);
    assertEquals("ejb/Order", ref.getEjbRefName().getContent());
    assertEquals("shop.OrderHome", ref.getHome().getContent());
    assertEquals("Order", ref.getEjbLink().getContent());
    assertEquals("admin", teller.getSecurityIdentity().getSecurityIdentityChoice().getRunAs()
        .getRoleName().getContent());

    // query and relationships are skipped without disturbing the fields around them
    Entity order = info.getEnterpriseBean("shop.jar", "Order").getEntity();
    assertEquals("Container", order.getPersistenceType().getContent());
    assertEquals("java.lang.String", order.getPrimKeyClass().getContent());
    assertEquals("shop.OrderLocalHome", order.getLocalHome().getContent());
    // Order declares only a local home, so the remote home stays null.
    assertNull(order.getHome());
    assertEquals(2, order.getCmpFieldCount());
    assertEquals("id", order.getPrimkeyField().getContent());
    // Text content is kept as written: "False" is not turned into a boolean.
    assertEquals("False", order.getReentrant().getContent());

    Session cart = info.getEnterpriseBean("shop.jar", "Cart").getSession();
    assertEquals("Stateful", cart.getSessionType().getContent());
    assertEquals("Bean", cart.getTransactionType().getContent());
    MessageDriven listener = info.getEnterpriseBean("shop.jar", "Listener").getMessageDriven();
    assertEquals("javax.jms.Topic",
        listener.getMessageDrivenDestination().getDestinationType().getContent());
    assertEquals("Durable",
        listener.getMessageDrivenDestination().getSubscriptionDurability().getContent());

    AssemblyDescriptor ad = info.getEjbJar("shop.jar").getAssemblyDescriptor();
    assertEquals(2, ad.getMethodPermissionCount());
    // A method-permission holds either role names or unchecked. The first has two roles, and the
    // second is unchecked.
    MethodPermissionChoice roles = ad.getMethodPermission(0).getMethodPermissionChoice();
    assertNull(roles.getUnchecked());
    assertEquals(2, roles.getRoleNameCount());
    assertEquals("clerk", roles.getRoleName(1).getContent());
    assertNotNull(ad.getMethodPermission(1).getMethodPermissionChoice().getUnchecked());
    // an empty method-params is present with no params; an absent one stays null
    Method create = ad.getMethodPermission(1).getMethod(0);
    assertEquals("LocalHome", create.getMethodIntf().getContent());
    assertEquals(0, create.getMethodParams().getMethodParamCount());
    ContainerTransaction ct = ad.getContainerTransaction(0);
    assertEquals("Required", ct.getTransAttribute().getContent());
    // The two methods differ: the first has no method-params, and the second lists
    // java.lang.String.
    assertEquals(2, ct.getMethodCount());
    assertNull(ct.getMethod(0).getMethodParams());
    assertEquals("java.lang.String",
        ct.getMethod(1).getMethodParams().getMethodParam(0).getContent());
    assertEquals("remove", ad.getExcludeList().getMethod(0).getMethodName().getContent());
  }

  @Test
  public void applicationPkuasAndProtocolDescriptorsBind() throws Exception {
    ApplicationInfoImpl info = new ApplicationInfoImpl("shop.ear");
    // a client and a connector module are neither ejb nor web modules
    info.buildApplication(xml("<?xml version=\"1.0\"?>\n<!DOCTYPE application PUBLIC "
        + "\"-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN\" " + DOCTYPE_SYSTEM
        + "<application><display-name>Shop</display-name>"
        + "<module><java>client.jar</java></module>"
        + "<module><ejb>shop.jar</ejb></module>"
        + "<module><web><web-uri>shop.war</web-uri><context-root>/shop</context-root></web></module>"
        + "<module><connector>ra.rar</connector></module>"
        + "<security-role><role-name>admin</role-name></security-role></application>"));
    // Only ejb modules go into this list and only web modules into the web list; the client and
    // connector modules go into neither.
    assertEquals(Collections.singletonList("shop.jar"), info.getEjbJarModule());
    assertEquals(Collections.singletonList("shop.war"), info.getWebJarModule());
    // Modules keep document order, so index 2 is the web module even though two non-web modules
    // surround it.
    assertEquals("/shop", info.getApplication().getModule(2).getModuleChoice().getWeb()
        .getContextRoot().getContent());

    info.buildPkuas("shop.jar", xml("<!DOCTYPE pkuas SYSTEM " + DOCTYPE_SYSTEM + "<pkuas>"
        + "<security-realm><realm-name>shop</realm-name>"
        + "<mapping><user-name>alice</user-name><role>admin</role></mapping>"
        + "<mapping><user-name>alice</user-name><role>clerk</role></mapping></security-realm>"
        + "<enterprise-beans>"
        + "<ejb><ejb-name>Teller</ejb-name><ejb-type>Session</ejb-type><jndi-name>TellerHome</jndi-name>"
        + "<ejb-ref><ejb-ref-name>ejb/Order</ejb-ref-name><jndi-name>OrderHome</jndi-name></ejb-ref>"
        + "<resource-ref><res-ref-name>jdbc/Shop</res-ref-name><jndi-name>jdbc/ShopDS</jndi-name>"
        + "<principal-name>sa</principal-name></resource-ref></ejb>"
        + "<ejb><ejb-name>Order</ejb-name><ejb-type>Entity</ejb-type>"
        + "<local-jndi-name>OrderLocalHome</local-jndi-name></ejb>"
        + "</enterprise-beans></pkuas>"));
    assertEquals("shop", info.getRealm());
    // The two mappings for alice are merged into one set of roles.
    assertEquals(new HashSet(Arrays.asList(new String[] {"admin", "clerk"})),
        info.getRealmMapping().get("alice"));
    Ejb teller = info.getPkuasEjb("shop.jar", "Teller");
    assertEquals("TellerHome", teller.getJndiName().getContent());
    assertEquals("OrderHome", teller.getEjbRef(0).getJndiName().getContent());
    assertEquals("jdbc/ShopDS", teller.getResourceRef(0).getJndiName().getContent());
    assertEquals("sa", teller.getResourceRef(0).getPrincipalName().getContent());
    // res-type is missing from the resource-ref, so its getter returns null.
    assertNull(teller.getResourceRef(0).getResType());
    Ejb order = info.getPkuasEjb("shop.jar", "Order");
    // Order has only a local-jndi-name, so the remote JNDI name is null.
    assertNull(order.getJndiName());
    assertEquals("OrderLocalHome", order.getLocalJndiName().getContent());

    // This descriptor has no DOCTYPE. Protocols are kept in document order.
    info.buildProtocol(xml("<protocols><protocol><name>iiop</name><port>4401</port></protocol>"
        + "<protocol><name>jrmp</name><port>-1</port></protocol></protocols>"));
    assertEquals(2, info.getProtocols().size());
    ProtocolParser jrmp = (ProtocolParser) info.getProtocols().get(1);
    assertEquals("jrmp", jrmp.getName());
    // A port of -1 is stored as it is, with no check of its range.
    assertEquals(-1, jrmp.getPort());
    assertTrue(((ProtocolParser) info.getProtocols().get(0)).getPort() == 4401);
  }
}
