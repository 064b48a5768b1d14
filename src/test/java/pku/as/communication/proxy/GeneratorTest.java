package pku.as.communication.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pku.as.communication.Acceptor;
import pku.as.communication.ServiceProviderFactory;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.iop.IOR;
import pku.as.metadata.ProtocolParser;
import pku.as.test.hello.Hello;
import pku.as.test.hello.HelloHome;

public class GeneratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Serves Hello through the generated skeletons, as SecurityService serves its skeletons. */
    static class HelloUpper implements Upper {
        ClassLoader loader;
        Acceptor acceptor;

        public void invoked(cspiMsg msg) {
            try {
                CalleeParser callee = new CalleeParser((byte[]) msg.m_callee);
                ((BaseSkeleton) loader.loadClass(callee.getInterfaceName() + "Skeleton").newInstance())
                        .unmarshalMethod(msg);
                if (msg.m_methodName.equals("create")) {
                    msg.m_returnValue = acceptor.getRemoteReference(Hello.class.getName(),
                            new CalleeParser("hello", Hello.class.getName(), Integer.valueOf(1)).toBytes());
                } else if (msg.m_methodName.equals("say")) {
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
        gen.output = false;
        gen.getProxies(new String[] {"-protocol", "iiop", "-remote", "remote_ejb", "-sourcepath", dir.getPath(),
                "-targetpath", dir.getPath(), HelloHome.class.getName(), Hello.class.getName()});
        URLClassLoader cl = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader());
        assertTrue(EJBBaseStub.class.isAssignableFrom(cl.loadClass("pku.as.test.hello.HelloStub")));
        assertTrue(BaseStub.class.isAssignableFrom(cl.loadClass("pku.as.test.hello.HelloHomeStub")));
        assertTrue(HomeBaseSkeleton.class.isAssignableFrom(cl.loadClass("pku.as.test.hello.HelloHomeSkeleton")));
        assertTrue(BaseSkeleton.class.isAssignableFrom(cl.loadClass("pku.as.test.hello.HelloSkeleton")));

        HelloUpper upper = new HelloUpper();
        upper.loader = cl;
        Acceptor ator = ServiceProviderFactory.getServiceProvider("iiop").getAcceptor();
        upper.acceptor = ator;
        ator.setUpper(upper);
        ProtocolParser protocol = new ProtocolParser();
        protocol.setName("iiop");
        ator.setUp(protocol);  // binds a free port from 4401 on
        ator.start();
        ClassLoader old = Thread.currentThread().getContextClassLoader();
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
}
