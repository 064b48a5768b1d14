package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one security-identity element of an ejb-jar.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class SecurityIdentity implements java.io.Serializable
{

	// field

	private SecurityIdentityChoice _securityIdentityChoice;

	//constructor

	public SecurityIdentity()
	{
		super();
	}

	//method

	public SecurityIdentityChoice getSecurityIdentityChoice()
	{
		return _securityIdentityChoice;
	}

	/**
	 * Null here means no choice is held, and getSecurityIdentityChoice then returns null too.
	 */
	public void setSecurityIdentityChoice(SecurityIdentityChoice securityIdentityChoice)
	{
		_securityIdentityChoice = securityIdentityChoice;
	}
}
