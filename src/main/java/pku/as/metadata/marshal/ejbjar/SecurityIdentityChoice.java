package pku.as.metadata.marshal.ejbjar;

/**
 * The choice group inside a security-identity element of an ejb-jar.xml descriptor: it owns no
 * element of its own, its fields are the alternatives that may appear there.
 */
public class SecurityIdentityChoice implements java.io.Serializable
{

	// field

	private RunAs _runAs;

	//constructor

	public SecurityIdentityChoice()
	{
		super();
	}

	//method

	public RunAs getRunAs()
	{
		return _runAs;
	}

	/**
	 * Stores the given RunAs; null leaves this choice group holding nothing.
	 */
	public void setRunAs(RunAs runAs)
	{
		_runAs = runAs;
	}
}
