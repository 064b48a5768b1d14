/*
 * Records which beans and JVMs belong to an EJB module as ObjectNames. Callers add them one at a
 * time, and JMX reads them back as string arrays in the order they were added.
 */
package pku.as.management.j2ee;

import java.util.ArrayList;

import javax.management.ObjectName;

/**
 * An EJB jar of an application and its beans.
 */
public class EJBModule extends J2EEManagedObject implements EJBModuleMBean {
	/**
	 * Keeps insertion order and duplicates; the synchronized add and get methods guard it.
	 */
	private ArrayList m_ejbs = new ArrayList();
	private ArrayList m_javaVMs = new ArrayList();

	private EJBModule(String name) {
		super("EJBModule", name);
	}

	public static EJBModule createEJBModule(String name) {
		return new EJBModule(name);
	}

	public synchronized void addEjb(ObjectName ejb) {
		m_ejbs.add(ejb);
	}

	public synchronized String[] getEjbs() {
		return toStrings(m_ejbs);
	}

	public synchronized void addJavaVM(ObjectName jvm) {
		m_javaVMs.add(jvm);
	}

	public synchronized String[] getJavaVMs() {
		return toStrings(m_javaVMs);
	}
}
