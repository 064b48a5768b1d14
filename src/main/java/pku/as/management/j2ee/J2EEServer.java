/*
 * Tracks what runs on one server: deployed applications, resources and JVMs as lists of
 * ObjectNames, plus vendor and version strings set by the caller. Its ObjectName has no parent
 * keys. The list methods are synchronized, so an add or remove never interleaves with a read of
 * the same object.
 */
package pku.as.management.j2ee;

import java.util.ArrayList;

import javax.management.ObjectName;

/**
 * The application server: its deployed applications, resources and JVM.
 */
public class J2EEServer extends J2EEManagedObject implements J2EEServerMBean {
	private ArrayList m_deployedObjects = new ArrayList();
	private ArrayList m_resources = new ArrayList();
	private ArrayList m_javaVMs = new ArrayList();
	private String m_vendor;
	private String m_version;

	private J2EEServer(String name) {
		super("J2EEServer", name);
	}

	public static J2EEServer createServer(String name) {
		return new J2EEServer(name);
	}

	public synchronized void addDeployedObject(ObjectName obj) {
		m_deployedObjects.add(obj);
	}

	/**
	 * Removes the first entry equal to obj by ObjectName equality; an absent name leaves the list
	 * unchanged.
	 */
	public synchronized void removeDeployedObject(ObjectName obj) {
		m_deployedObjects.remove(obj);
	}

	public synchronized String[] getDeployedObjects() {
		return toStrings(m_deployedObjects);
	}

	public synchronized void addResource(ObjectName obj) {
		m_resources.add(obj);
	}

	/**
	 * @return a copy of the ObjectNames of the resources
	 */
	public synchronized ArrayList getResources() {
		// A fresh list, so callers can iterate while resources are added.
		return new ArrayList(m_resources);
	}

	public synchronized void addJavaVM(ObjectName obj) {
		m_javaVMs.add(obj);
	}

	public synchronized String[] getJavaVMs() {
		return toStrings(m_javaVMs);
	}

	public void setServerVendor(String vendor) {
		m_vendor = vendor;
	}

	public String getServerVendor() {
		return m_vendor;
	}

	public void setServerVersion(String version) {
		m_version = version;
	}

	public String getServerVersion() {
		return m_version;
	}
}
