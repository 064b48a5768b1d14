/*
 * Starts the log manager with the console logger enabled and filtered by a temporary
 * pkuas.properties, with System.out captured. It registers ConsoleLoggerConfig in the kernel's
 * MBean server, then narrows the filter and stops the logger through JMX. Printing is
 * asynchronous, so the test waits for the last expected line before stopping. It also stops the
 * log manager before reading the buffer, so queued lines are in it.
 */
package pku.as.logger.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pku.as.kernel.ConfigManager;
import pku.as.kernel.MBServerRetriever;
import pku.as.logger.Log;
import pku.as.logger.LogManager;

/**
 * The console log page's apply: the Filter attribute set on Logger:name=ConsoleLoggerConfig in the
 * kernel's MBean server, as Main registers it, changes what the running console logger prints.
 */
public class ConsoleLoggerConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void filterAndStopChangeTheRunningConsoleLogger() throws Exception {
		File conf = tmp.newFolder("conf");
		Files.write(new File(conf, "pkuas.properties").toPath(), ("pkuas.logger.consolelogger.enable=true\n"
				+ "pkuas.logger.consolelogger.filter=info,warn,error\n").getBytes("UTF-8"));
		ConfigManager.init(conf);
		PrintStream oldOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Installed before the log manager starts, so everything the console logger prints goes
		// into this buffer.
		System.setOut(new PrintStream(out, true));
		try {
			LogManager.getLogManager().start();
			Log log = new Log("Test");
			MBeanServer mbs = MBServerRetriever.getMBeanServer();
			// Registered without a name, so the MBean supplies its own, and that name is checked.
			ObjectName name = mbs.registerMBean(new ConsoleLoggerConfig(), null).getObjectName();
			assertEquals(new ObjectName("Logger:name=ConsoleLoggerConfig"), name);

			mbs.setAttribute(name, new Attribute("Filter", "warn,error"));
			try {
				// A rejected value comes back wrapped in MBeanException, and the check that
				// follows shows the earlier filter "warn,error" is kept.
				mbs.setAttribute(name, new Attribute("Filter", "bogus"));
				fail("bogus filter taken");
			} catch (MBeanException expected) {
			}
			assertEquals("warn,error", mbs.getAttribute(name, "Filter"));
			log.info("i1");
			log.warning("w1");
			log.error("e1");
			// Waits up to 5 seconds for e1 to be printed, so stopping the logger cannot come
			// before it.
			for (int i = 0; i < 50 && !out.toString().contains("e1"); i++)
				Thread.sleep(100);
			// Null params and signature call the operation that takes no arguments.
			mbs.invoke(name, "stop", null, null);
			log.error("e2");
			// closing the async appender delivers what is still queued
			LogManager.getLogManager().stop();
		} finally {
			System.setOut(oldOut);
		}
		String s = out.toString();
		// Lines are printed as "[level] [logger name] message". i1 is filtered out, and e2 is
		// logged only after the stop.
		assertTrue(s, s.contains("[warn] [Test] w1") && s.contains("[error] [Test] e1"));
		assertFalse(s, s.contains("i1") || s.contains("e2"));
	}
}
