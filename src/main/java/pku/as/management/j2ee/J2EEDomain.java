/*
 * Root of the management tree: it has no parent keys and keeps the ObjectNames of its servers,
 * read back as strings in the order added.
 */
package pku.as.management.j2ee;

import java.util.ArrayList;

import javax.management.ObjectName;

/**
 * The management domain; it holds the servers.
 */
public class J2EEDomain extends J2EEManagedObject implements J2EEDomainMBean {
	private ArrayList m_servers = new ArrayList();

	private J2EEDomain(String name) {
		super("J2EEDomain", name);
	}

	public static J2EEDomain createDomain(String name) {
		return new J2EEDomain(name);
	}

	public void addServer(ObjectName server) {
		m_servers.add(server);
	}

	public String[] getServers() {
		return toStrings(m_servers);
	}
}
