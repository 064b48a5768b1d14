/*
 * Makes SmartCtxFactory the JVM's initial context factory, so every new InitialContext in these
 * tests resolves names through it. The first test binds and looks up objects in three forms of the
 * same name: bare, java: prefixed and under comp/env. The second test stacks plugins: pushContext
 * installs one for the whole JVM, and pushPlugin installs them for the current thread. Each plugin
 * answers one name and otherwise hands the lookup to getNext(). Plugins are popped in the reverse
 * order of pushing, and the JVM-wide one is popped in a finally block so later lookups do not see
 * it.
 */
package pku.as.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;

import org.junit.BeforeClass;
import org.junit.Test;

public class SmartCtxFactoryTest
{
	/**
	 * Runs once before any InitialContext is created; the property is JVM-wide and stays set after
	 * the class finishes.
	 */
	@BeforeClass
	public static void useServerNaming()
	{
		// as conf/pkuas.properties sets it
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "pku.as.naming.SmartCtxFactory");
	}

	/** answers one name, passes every other one on */
	private static class OnePlugin extends ContextPlugin
	{
		private final String m_name;
		private final Object m_value;

		OnePlugin(String p_name, Object p_value)
		{
			m_name = p_name;
			m_value = p_value;
		}

		public Object lookup(String p_name) throws NamingException
		{
			// Names other than m_name, including null, go down the chain; the tests rely on the
			// end of the chain throwing NameNotFoundException.
			return m_name.equals(p_name) ? m_value : getNext().lookup(p_name);
		}
	}

	@Test
	public void namesResolveInPlainCompEnvAndJavaForms() throws Exception
	{
		InitialContext ctx = new InitialContext();
		Object plain = new Object();
		ctx.bind("PlainHome", plain);
		// A separate InitialContext finds the object, and so does the java: form, so bindings live
		// in the factory's store and not in one context instance.
		assertSame(plain, new InitialContext().lookup("PlainHome"));
		assertSame(plain, ctx.lookup("java:PlainHome"));

		// as the services' bindDirectly: comp/env exists from the start
		Context env = (Context) ctx.lookup("comp/env");
		Object ds = new Object();
		env.createSubcontext("jdbc").rebind("DS", ds);
		assertSame(ds, ctx.lookup("java:comp/env/jdbc/DS"));
		// The java:comp/env prefix is optional on lookup: the bare "jdbc/DS" reaches the same
		// object.
		assertSame(ds, ctx.lookup("jdbc/DS"));
		assertSame(ds, ((Context) ctx.lookup("java:comp/env/jdbc")).lookup("DS"));

		// a Referenceable comes back as itself, not as its Reference
		Referenceable ut = new Referenceable()
		{
			public Reference getReference()
			{
				// A lookup that went through the reference mechanism would not return this same
				// instance, so assertSame proves the object comes back as bound.
				return new Reference(Object.class.getName());
			}
		};
		ctx.rebind("java:comp/UserTransaction", ut);
		assertSame(ut, new InitialContext().lookup("java:comp/UserTransaction"));

		try
		{
			// The jdbc subcontext was made through env, so this java: form names a context that
			// already exists.
			ctx.createSubcontext("java:comp/env/jdbc");
			fail("existing subcontext created again");
		}
		catch (NameAlreadyBoundException expected)
		{
		}
		// bound under comp/env, unbound bare (as Container does)
		ctx.unbind("jdbc/DS");
		try
		{
			ctx.lookup("jdbc/DS");
			fail("unbound name still found");
		}
		catch (NameNotFoundException expected)
		{
		}
	}

	@Test
	public void threadPluginContinuesWithJvmChainNotWithOuterPlugin() throws Exception
	{
		// Bound before any plugin is pushed; it is found later as bare "Shared", after the lookup
		// has passed through the plugins.
		new InitialContext().rebind("java:comp/env/Shared", "store");
		SmartCtxFactory.pushContext(new OnePlugin("web", "webValue"));
		try
		{
			// Two thread plugins are pushed; the inner one is pushed last and is asked first.
			SmartCtxFactory.pushPlugin(new OnePlugin("outer", "outerValue"));
			SmartCtxFactory.pushPlugin(new OnePlugin("inner", "innerValue"));
			final InitialContext ctx = new InitialContext();
			assertEquals("innerValue", ctx.lookup("inner"));
			assertEquals("webValue", ctx.lookup("web"));
			assertEquals("store", ctx.lookup("Shared"));
			try
			{
				// The inner plugin passes on to the JVM chain (the web plugin, then the store), so
				// the outer thread plugin is skipped.
				ctx.lookup("outer");
				fail("the inner call saw the outer call's environment");
			}
			catch (NameNotFoundException expected)
			{
			}

			// A one-element array lets the anonymous thread hand back either the value it found or
			// the exception.
			final Object[] seen = new Object[1];
			Thread other = new Thread()
			{
				public void run()
				{
					try
					{
						seen[0] = new InitialContext().lookup("inner");
					}
					catch (NamingException e)
					{
						seen[0] = e;
					}
				}
			};
			other.start();
			// Joined before seen[0] is read, so the other thread's write is visible here.
			other.join();
			assertTrue("another thread saw this thread's plugin", seen[0] instanceof NameNotFoundException);

			// With the inner plugin popped, the outer one is first and now answers.
			SmartCtxFactory.popPlugin();
			assertEquals("outerValue", ctx.lookup("outer"));
			SmartCtxFactory.popPlugin();
		}
		finally
		{
			SmartCtxFactory.popContext();
		}
		try
		{
			// After popContext the web name is unknown again.
			new InitialContext().lookup("web");
			fail("popped JVM-wide plugin still answers");
		}
		catch (NameNotFoundException expected)
		{
		}
	}
}
