package pku.as.metadata.marshal.pkuas;

import pku.as.metadata.marshal.MappingUnmarshaller;

/**
 * Root of a pkuas-ejb.xml descriptor (the pkuas element); each single child element is a field and
 * each repeatable child an ordered Vector.
 */
public class Pkuas implements java.io.Serializable
{

	// field

	private SecurityRealm _securityRealm;

	private EnterpriseBeans _enterpriseBeans;

	//constructor

	public Pkuas()
	{
		super();
	}

	//method

	public EnterpriseBeans getEnterpriseBeans()
	{
		// Null when the descriptor has no enterprise-beans element; the same goes for the security
		// realm.
		return _enterpriseBeans;
	}

	public SecurityRealm getSecurityRealm()
	{
		return _securityRealm;
	}

	public void setEnterpriseBeans(EnterpriseBeans enterpriseBeans)
	{
		_enterpriseBeans = enterpriseBeans;
	}

	public void setSecurityRealm(SecurityRealm securityRealm)
	{
		_securityRealm = securityRealm;
	}

	/**
	 * Reads a whole pkuas-ejb.xml from the reader through the mapping file of this package; a DOCTYPE
	 * is resolved locally, never fetched, and elements the mapping does not name are skipped.
	 * Malformed XML or a missing mapping gives MarshalException.
	 */
	public static Pkuas unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// The cast holds only while the mapping file binds the root element to this class.
		return (Pkuas) MappingUnmarshaller.unmarshal(Pkuas.class, reader);
	}
}
