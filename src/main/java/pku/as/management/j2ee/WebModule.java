/*
 * Models a web module and the JVMs it runs in. It has no parent keys, and it keeps JVM ObjectNames
 * in order and reads them back as strings.
 */
package pku.as.management.j2ee;

import java.util.ArrayList;

import javax.management.ObjectName;

/**
 * A web module (war) of an application.
 */
public class WebModule extends J2EEManagedObject implements WebModuleMBean {
	private ArrayList m_javaVMs = new ArrayList();

	private WebModule(String name) {
		super("WebModule", name);
	}

	public static WebModule createWebModule(String name) {
		return new WebModule(name);
	}

	public synchronized void addJavaVM(ObjectName jvm) {
		m_javaVMs.add(jvm);
	}

	public synchronized String[] getJavaVMs() {
		return toStrings(m_javaVMs);
	}
}
