/*
 * Tests the proxy Generator in two ways. The first generates IIOP stubs and skeletons for
 * HelloHome and Hello into a temporary folder. It loads them through a URLClassLoader and serves
 * calls through an IIOP acceptor whose upper, HelloUpper, dispatches to the generated skeletons. A
 * client narrows an IOR for the home, creates a Hello, and calls say, including a call whose
 * server-side exception must come back as a RemoteException. The second builds an ear of hello.jar
 * and the jobs module and runs Generator with -apppath. It requires that ApplicationDeployer's own
 * pass over the unpacked ear writes the same stub and skeleton sources byte for byte.
 */
package pku.as.communication.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.ejb.EJBException;
import javax.jms.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pku.as.ServerProcess;
import pku.as.application.ApplicationDeployer;
import pku.as.communication.Acceptor;
import pku.as.communication.ServiceProviderFactory;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.iop.IOR;
import pku.as.metadata.ProtocolParser;
import pku.as.test.hello.Hello;
import pku.as.test.hello.HelloHome;
import pku.as.utility.AppClassLoader;
import pku.as.utility.JarMaker;

public class GeneratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Serves Hello through the generated skeletons, as SecurityService serves its skeletons. */
    static class HelloUpper implements Upper {
        /**
         * Loader that holds the generated skeletons; it must be set before the first call arrives.
         */
        ClassLoader loader;
        /**
         * Mints the remote reference that create returns.
         */
        Acceptor acceptor;

        /**
         * Finds the skeleton by appending Skeleton to the interface name carried in the callee
         * bytes, lets it unmarshal the arguments into msg, and then answers by method name through
         * m_returnValue. Any exception is handed to msg.exception, so it travels back to the
         * caller.
         */
        public void invoked(cspiMsg msg) {
            try {
                CalleeParser callee = new CalleeParser((byte[]) msg.m_callee);
                ((BaseSkeleton) loader.loadClass(callee.getInterfaceName() + "Skeleton").newInstance())
                        .unmarshalMethod(msg);
                if (msg.m_methodName.equals("create")) {
                    // The bean reference carries key hello with id 1, while the home reference
                    // built by the test uses id -1.
                    msg.m_returnValue = acceptor.getRemoteReference(Hello.class.getName(),
                            new CalleeParser("hello", Hello.class.getName(), Integer.valueOf(1)).toBytes());
                } else if (msg.m_methodName.equals("say")) {
                    // An empty name throws here; the test expects this message inside the client's
                    // RemoteException.
                    if (((String) msg.m_args[0]).length() == 0)
                        throw new IllegalArgumentException("no name");
                    msg.m_returnValue = "Hello, " + msg.m_args[0] + "!";
                }
            } catch (Exception e) {
                msg.exception(e);
            }
        }
    }

    @Test
    public void generatedHelloProxiesCompileAndServeCallsOverIIOP() throws Exception {
        System.setProperty("pkuas.localhost", "127.0.0.1");
        File dir = tmp.getRoot();
        Generator gen = new Generator();
        // Turns off the generator's console output.
        gen.output = false;
        gen.getProxies(new String[] {"-protocol", "iiop", "-remote", "remote_ejb", "-sourcepath", dir.getPath(),
                "-targetpath", dir.getPath(), HelloHome.class.getName(), Hello.class.getName()});
        // The parent is the test's loader, so generated classes link against BaseStub, the
        // skeleton bases and the Hello interfaces already on the test classpath.
        URLClassLoader cl = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader());
        assertTrue(EJBBaseStub.class.isAssignableFrom(cl.loadClass("pku.as.test.hello.HelloStub")));
        assertTrue(BaseStub.class.isAssignableFrom(cl.loadClass("pku.as.test.hello.HelloHomeStub")));
        assertTrue(HomeBaseSkeleton.class.isAssignableFrom(cl.loadClass("pku.as.test.hello.HelloHomeSkeleton")));
        assertTrue(BaseSkeleton.class.isAssignableFrom(cl.loadClass("pku.as.test.hello.HelloSkeleton")));

        HelloUpper upper = new HelloUpper();
        upper.loader = cl;
        Acceptor ator = ServiceProviderFactory.getServiceProvider("iiop").getAcceptor();
        upper.acceptor = ator;
        // The upper is attached before setUp and start, so no call can arrive without a
        // dispatcher.
        ator.setUpper(upper);
        ProtocolParser protocol = new ProtocolParser();
        protocol.setName("iiop");
        ator.setUp(protocol);  // binds a free port from 4401 on
        ator.start();
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        // Narrowing and the calls run with cl as context loader, so classes that exist only in the
        // temporary folder are reachable. The finally block restores the old loader and releases
        // the acceptor even when an assertion fails.
        Thread.currentThread().setContextClassLoader(cl);
        try {
            IOR homeRef = (IOR) ator.getRemoteReference(HelloHome.class.getName(),
                    new CalleeParser("hello", HelloHome.class.getName(), Integer.valueOf(-1)).toBytes());
            HelloHome home = (HelloHome) new PortableRemoteObjectImpl().narrow(homeRef, HelloHome.class);
            Hello hello = home.create();
            assertEquals("Hello, PKU!", hello.say("PKU"));
            try {
                hello.say("");
                fail("the server's exception must come back");
            } catch (RemoteException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("no name"));
            }
        } finally {
            Thread.currentThread().setContextClassLoader(old);
            ator.release();
        }
    }

    /** An ear of hello.jar and of jobs.jar (src/test/resources/bean-jobs), whose message-driven bean has no proxies. */
    @Test
    public void appPathMakesTheDeployersProxiesOfEachRemoteBeanOfAnEar() throws Throwable {
        File dir = tmp.getRoot();
        // The identity operator leaves the jobs descriptors unchanged; jobs.jar sits beside the
        // returned file.
        File jobs = ServerProcess.module("/bean-jobs", "jobs", UnaryOperator.identity(), EJBException.class, Message.class);
        File ear = new File(dir, "mix.ear");
        // The ear holds application.xml naming both ejb modules, then the two jars; hello.jar is
        // read from target and must already exist.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(ear))) {
            out.putNextEntry(new JarEntry("META-INF/application.xml"));
            out.write("<application><module><ejb>hello.jar</ejb></module><module><ejb>jobs.jar</ejb></module></application>"
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry("hello.jar"));
            out.write(Files.readAllBytes(new File("target/hello.jar").toPath()));
            out.putNextEntry(new JarEntry("jobs.jar"));
            out.write(Files.readAllBytes(new File(jobs.getParentFile(), "jobs.jar").toPath()));
        }
        Generator gen = new Generator();
        gen.output = false;
        // -apppath makes the generator walk the ear's modules; sources go to src and compiled
        // classes to classes.
        gen.getProxies(new String[] {"-apppath", ear.getPath(), "-sourcepath", new File(dir, "src").getPath(),
                "-targetpath", new File(dir, "classes").getPath()});

        // the deployer's own pass over the same ear, as the server deploys it, writes its proxies in util/
        File deployed = new File(dir, "deployed");
        deployed.mkdirs();
        JarMaker.unpackJar(ear.getPath(), deployed.getPath());
        // The ear is unpacked first because buildApplication works on the unpacked directory.
        new ApplicationDeployer(new AppClassLoader(new URL[] {deployed.toURI().toURL()}, getClass().getClassLoader()),
                deployed.getPath()).buildApplication(true);
        // Checks four remote interfaces with two suffixes each, eight pairs in all; each needs a
        // compiled class from the generator and a source identical to the deployer's.
        for (String name : new String[] {"pku/as/test/hello/HelloHome", "pku/as/test/hello/Hello", "jobs/JobsHome", "jobs/Jobs"})
            for (String suffix : new String[] {"Stub", "Skeleton"}) {
                assertTrue(name + suffix, new File(dir, "classes/" + name + suffix + ".class").isFile());
                assertArrayEquals(name + suffix, Files.readAllBytes(new File(deployed, "util/" + name + suffix + ".java").toPath()),
                        Files.readAllBytes(new File(dir, "src/" + name + suffix + ".java").toPath()));
            }
    }
}
