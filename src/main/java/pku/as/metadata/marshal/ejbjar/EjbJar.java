package pku.as.metadata.marshal.ejbjar;

import pku.as.metadata.marshal.MappingUnmarshaller;

/**
 * Root of an ejb-jar.xml descriptor (the ejb-jar element); each single child element is a field
 * and each repeatable child an ordered Vector.
 */
public class EjbJar implements java.io.Serializable
{

	// field

	private EnterpriseBeans _enterpriseBeans;

	/**
	 * Both children stay null until set, so callers must check each one before walking into it.
	 */
	private AssemblyDescriptor _assemblyDescriptor;

	//constructor

	public EjbJar()
	{
		super();
	}

	//method

	public AssemblyDescriptor getAssemblyDescriptor()
	{
		return _assemblyDescriptor;
	}

	public EnterpriseBeans getEnterpriseBeans()
	{
		return _enterpriseBeans;
	}

	public void setAssemblyDescriptor(AssemblyDescriptor assemblyDescriptor)
	{
		_assemblyDescriptor = assemblyDescriptor;
	}

	public void setEnterpriseBeans(EnterpriseBeans enterpriseBeans)
	{
		_enterpriseBeans = enterpriseBeans;
	}

	/**
	 * Reads a whole ejb-jar.xml from the reader through the mapping file of this package; a DOCTYPE is
	 * resolved locally, never fetched, and elements the mapping does not name are skipped. Malformed
	 * XML or a missing mapping gives MarshalException.
	 */
	public static EjbJar unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// The cast holds because the unmarshaller is built with EjbJar as its root class. A
		// DOCTYPE never triggers a network fetch.
		return (EjbJar) MappingUnmarshaller.unmarshal(EjbJar.class, reader);
	}
}
