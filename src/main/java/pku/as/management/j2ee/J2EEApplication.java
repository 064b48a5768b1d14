/*
 * Models an application under one server and collects its modules as ObjectNames. The constructor
 * adds the J2EEServer key, so for name shop and server s1 the ObjectName reads
 * SingleDomain:j2eeType=J2EEApplication,name=shop,J2EEServer=s1.
 */
package pku.as.management.j2ee;

import java.util.ArrayList;

import javax.management.ObjectName;

/**
 * A deployed application and its modules.
 */
public class J2EEApplication extends J2EEManagedObject implements J2EEApplicationMBean {
	/**
	 * Null until the deployer sets it.
	 */
	private String m_deploymentDescriptor;
	private ArrayList m_modules = new ArrayList();

	private J2EEApplication(String name, String server) {
		super("J2EEApplication", name);
		addParents("J2EEServer", server);
	}

	public static J2EEApplication createJ2EEApplication(String name, String server) {
		return new J2EEApplication(name, server);
	}

	public void setDeploymentDescriptor(String descriptor) {
		m_deploymentDescriptor = descriptor;
	}

	public String getDeploymentDescriptor() {
		return m_deploymentDescriptor;
	}

	/**
	 * Duplicates are kept; getModules returns them in the order added.
	 */
	public synchronized void addModule(ObjectName module) {
		m_modules.add(module);
	}

	public synchronized String[] getModules() {
		return toStrings(m_modules);
	}
}
