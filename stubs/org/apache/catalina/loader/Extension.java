/*
 * Stand-in for catalina's org.apache.catalina.loader.Extension, because the catalina 4.1.36 jar on
 * Maven Central leaves out the bootstrap loader classes and no registry serves them. An optional
 * package as a jar manifest declares it: the main attributes name what the jar makes available,
 * Extension-List names what it requires (each alias with its "<alias>-Extension-Name" and versions).
 * WebappLoader refuses to start a web application whose required packages no available one matches.
 */
package org.apache.catalina.loader;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class Extension {

	private String extensionName;
	private String specificationVersion;
	private String implementationVendorId;
	private String implementationVersion;

	/**
	 * The package the manifest's main attributes make available, if they carry an Extension-Name.
	 */
	public static List getAvailable(final Manifest manifest) {
		final List list = new ArrayList();
		if (manifest == null)
			return list;
		final Attributes attributes = manifest.getMainAttributes();
		final String name = attributes.getValue("Extension-Name");
		if (name != null) {
			final Extension extension = new Extension();
			extension.extensionName = name.trim();
			extension.specificationVersion = attributes.getValue("Specification-Version");
			extension.implementationVendorId = attributes.getValue("Implementation-Vendor-Id");
			extension.implementationVersion = attributes.getValue("Implementation-Version");
			list.add(extension);
		}
		return list;
	}

	/**
	 * The packages the manifest's Extension-List requires.
	 */
	public static List getRequired(final Manifest manifest) {
		final List list = new ArrayList();
		if (manifest == null)
			return list;
		final Attributes attributes = manifest.getMainAttributes();
		final String names = attributes.getValue("Extension-List");
		if (names == null)
			return list;
		final StringTokenizer tokens = new StringTokenizer(names);
		while (tokens.hasMoreTokens()) {
			final String alias = tokens.nextToken();
			final String name = attributes.getValue(alias + "-Extension-Name");
			if (name == null)
				continue;
			final Extension extension = new Extension();
			extension.extensionName = name.trim();
			extension.specificationVersion = attributes.getValue(alias + "-Specification-Version");
			extension.implementationVendorId = attributes.getValue(alias + "-Implementation-Vendor-Id");
			extension.implementationVersion = attributes.getValue(alias + "-Implementation-Version");
			list.add(extension);
		}
		return list;
	}

	/**
	 * True when this available package satisfies the required one: the same name, a specification
	 * version at least the required one, and, when the requirement names a vendor, that vendor with
	 * an implementation version at least the required one.
	 */
	public boolean isCompatibleWith(final Extension required) {
		if (extensionName == null || !extensionName.equals(required.extensionName))
			return false;
		if (required.specificationVersion != null
				&& !isNewer(specificationVersion, required.specificationVersion))
			return false;
		if (required.implementationVendorId != null) {
			if (!required.implementationVendorId.equals(implementationVendorId))
				return false;
			if (required.implementationVersion != null
					&& !isNewer(implementationVersion, required.implementationVersion))
				return false;
		}
		return true;
	}

	/** Compares dotted decimal versions, "1.10" after "1.9"; a missing or malformed one is older. */
	private static boolean isNewer(final String first, final String second) {
		if (first == null)
			return false;
		try {
			final StringTokenizer fTok = new StringTokenizer(first.trim(), ".", true);
			final StringTokenizer sTok = new StringTokenizer(second.trim(), ".", true);
			while (fTok.hasMoreTokens() || sTok.hasMoreTokens()) {
				final int fVersion = fTok.hasMoreTokens() ? Integer.parseInt(fTok.nextToken()) : 0;
				final int sVersion = sTok.hasMoreTokens() ? Integer.parseInt(sTok.nextToken()) : 0;
				if (fVersion < sVersion)
					return false;
				if (fVersion > sVersion)
					return true;
				if (fTok.hasMoreTokens())
					fTok.nextToken(); // the "."
				if (sTok.hasMoreTokens())
					sTok.nextToken();
			}
			return true;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	public String toString() {
		return "Extension[" + extensionName + ", specificationVersion=" + specificationVersion
				+ ", implementationVendorId=" + implementationVendorId
				+ ", implementationVersion=" + implementationVersion + "]";
	}
}
