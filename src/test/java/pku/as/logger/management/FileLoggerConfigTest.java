package pku.as.logger.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.management.Attribute;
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
 * The file log page's apply: MaxFileSize, MaxBackupIndex, LogName and Filter set on
 * Logger:name=FileLoggerConfig in the kernel's MBean server move the running file logger to the new
 * file, rolling at the new size with that many backups and holding only the new filter's levels.
 */
public class FileLoggerConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void attributesChangeTheRunningFileLogger() throws Exception {
		File conf = tmp.newFolder("conf");
		File logs = new File(tmp.getRoot(), "logs");
		// The log directory; it must be set before the log manager starts.
		System.setProperty("pkuas.log", logs.getPath());
		Files.write(new File(conf, "pkuas.properties").toPath(), ("pkuas.logger.filelogger.enable=true\n"
				+ "pkuas.logger.filelogger.logname=pkuas.log\npkuas.logger.filelogger.maxfilesize=1048576\n"
				+ "pkuas.logger.filelogger.maxbackupindex=5\npkuas.logger.filelogger.filter=debug,info,warn,error\n")
				.getBytes("UTF-8"));
		ConfigManager.init(conf);
		LogManager.getLogManager().start();
		Log log = new Log("Test");
		// Written to pkuas.log under the settings from the file.
		log.info("before");
		MBeanServer mbs = MBServerRetriever.getMBeanServer();
		ObjectName name = mbs.registerMBean(new FileLoggerConfig(), null).getObjectName();

		mbs.setAttribute(name, new Attribute("MaxFileSize", Integer.valueOf(1000)));
		mbs.setAttribute(name, new Attribute("MaxBackupIndex", Integer.valueOf(2)));
		// From here lines go to other.log, and pkuas.log keeps only what came before.
		mbs.setAttribute(name, new Attribute("LogName", "other.log"));
		mbs.setAttribute(name, new Attribute("Filter", "error"));
		assertEquals("other.log", mbs.getAttribute(name, "LogName"));
		assertEquals("error", mbs.getAttribute(name, "Filter"));
		// Sixty error lines overflow 1000 bytes more than twice. With MaxBackupIndex 2, only .1
		// and .2 are kept.
		for (int i = 0; i < 60; i++) {
			log.info("info line " + i);
			log.error("error line " + i);
		}
		// closing the async appender delivers what is still queued
		LogManager.getLogManager().stop();

		String old = new String(Files.readAllBytes(new File(logs, "pkuas.log").toPath()), "UTF-8");
		assertTrue(old, old.contains("before") && !old.contains(" line "));
		String current = new String(Files.readAllBytes(new File(logs, "other.log").toPath()), "UTF-8");
		// The current file rolls on reaching 1000 bytes, so it always stays below that.
		assertTrue(current, current.length() < 1000 && !current.contains("[info]"));
		// a backup is rolled once a write brings it to 1000 bytes
		for (String f : new String[] { "other.log.1", "other.log.2" }) {
			String text = new String(Files.readAllBytes(new File(logs, f).toPath()), "UTF-8");
			// The upper bound leaves room for the single line that crossed 1000.
			assertTrue(f + " " + text.length(), text.length() >= 1000 && text.length() < 1100);
			assertTrue(text, text.contains("[error] [Test] error line") && !text.contains("[info]"));
		}
		assertFalse(new File(logs, "other.log.3").exists());
	}
}
