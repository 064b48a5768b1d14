/*
 * Reads the Hello sample's pkuas-ejb.xml and ejb-jar.xml from the source tree and runs them
 * through the same build steps a deploy uses. It then checks the resulting BeanDeploymentInfo: the
 * JNDI name, the mapping from interface methods to bean methods, and the interceptor chain. A
 * second parse edits the descriptor text in place to switch to bean-managed transactions and add a
 * resource-env-ref.
 */
package pku.as.metadata;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import pku.as.test.hello.Hello;
import pku.as.test.hello.HelloHome;

/**
 * Parses the Hello sample's descriptors as a deploy does (buildPkuas, buildEjbJar,
 * buildComponents, init) and checks what the containers are built from.
 */
public class HelloDescriptorTest {

  /**
   * Relative to the working directory, so the test must run from the project root.
   */
  private static final String META_INF = "src/main/hello/META-INF/";

  /**
   * Every step uses the same module name. buildComponents runs only after both descriptors are
   * read, and init runs on the component fetched afterwards.
   */
  private BeanDeploymentInfo parse(String pkuasEjb, String ejbJar) throws Exception {
    ApplicationInfo info = MetaDataFacade.createApplicationInfo("hello.jar");
    info.getEjbJarModule().add("hello.jar");
    info.addEjbCL("hello.jar", getClass().getClassLoader());
    info.buildPkuas("hello.jar", new ByteArrayInputStream(pkuasEjb.getBytes("UTF-8")));
    info.buildEjbJar("hello.jar", new ByteArrayInputStream(ejbJar.getBytes("UTF-8")));
    info.buildComponents();
    BeanDeploymentInfo bdi = info.getComponent("hello.jar", "Hello");
    bdi.init();
    return bdi;
  }

  private static String read(String name) throws Exception {
    return new String(Files.readAllBytes(Paths.get(META_INF + name)), "UTF-8");
  }

  /**
   * Returns the class name of the interceptor at position i in the bean's chain.
   */
  private static String interceptor(BeanDeploymentInfo bdi, int i) {
    return ((InterceptorMetaData) bdi.getInterceptors().get(i)).getClassPath();
  }

  @Test
  public void helloDescriptorsGiveTheBeanTheContainersNeed() throws Exception {
    String pkuasEjb = read("pkuas-ejb.xml");
    String ejbJar = read("ejb-jar.xml");
    BeanDeploymentInfo bdi = parse(pkuasEjb, ejbJar);

    assertEquals(0, bdi.getEjbType());
    assertEquals("HelloHome", bdi.getJndiName());
    Method create = HelloHome.class.getMethod("create");
    Method say = Hello.class.getMethod("say", String.class);
    // The home's create maps to the bean's ejbCreate, and the remote say maps to the bean's say.
    assertEquals("ejbCreate", ((Method) bdi.getMethodMapping().get(create)).getName());
    assertEquals("say", ((Method) bdi.getMethodMapping().get(say)).getName());
    assertEquals(1, bdi.getTransactionType(say));
    assertEquals(2, bdi.getInterceptors().size());
    assertEquals("pku.as.application.interceptor.SecurityInterceptor", interceptor(bdi, 0));
    assertEquals("pku.as.application.interceptor.CMTInterceptor", interceptor(bdi, 1));

    // a bean-managed session bean gets the BMT interceptor, and a pkuas resource-env-ref maps
    // its name to the JNDI name of the destination
    bdi = parse(pkuasEjb.replace("</jndi-name>", "</jndi-name><resource-env-ref>"
        + "<resource-env-ref-name>jms/Q</resource-env-ref-name><jndi-name>queue/Q</jndi-name>"
        + "<resource-env-ref-type>javax.jms.Queue</resource-env-ref-type></resource-env-ref>"),
        ejbJar.replace(">Container</transaction-type>", ">Bean</transaction-type>"));
    // Only the transaction interceptor at index 1 changes; the security interceptor stays first.
    assertEquals("pku.as.application.interceptor.BMTInterceptor", interceptor(bdi, 1));
    // The pkuas resource-env-ref is put in right after the bean's jndi-name, and its name jms/Q
    // resolves to queue/Q.
    assertEquals("queue/Q", bdi.getResourceEnvRef("jms/Q").getResourceEnvName());
    assertEquals("javax.jms.Queue", bdi.getResourceEnvRef("jms/Q").getType());
  }
}
