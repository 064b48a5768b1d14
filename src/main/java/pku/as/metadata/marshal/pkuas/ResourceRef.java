package pku.as.metadata.marshal.pkuas;

/**
 * Castor-bound value object for one resource-ref element of a pkuas-ejb.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class ResourceRef implements java.io.Serializable
{

	// field

	private ResRefName _resRefName;

	private JndiName _jndiName;

	private ResType _resType;

	/**
	 * Principal name and password are set separately, so either can be present without the other.
	 */
	private PrincipalName _principalName;

	private PrincipalPassword _principalPassword;

	//constructor

	public ResourceRef()
	{
		super();
	}

	//method

	public JndiName getJndiName()
	{
		// Any of the five children may be null. The getters hand out the held objects themselves,
		// so their content is shared.
		return _jndiName;
	}

	public PrincipalName getPrincipalName()
	{
		return _principalName;
	}

	public PrincipalPassword getPrincipalPassword()
	{
		return _principalPassword;
	}

	public ResRefName getResRefName()
	{
		return _resRefName;
	}

	public ResType getResType()
	{
		return _resType;
	}

	public void setJndiName(JndiName jndiName)
	{
		_jndiName = jndiName;
	}

	public void setPrincipalName(PrincipalName principalName)
	{
		_principalName = principalName;
	}

	public void setPrincipalPassword(PrincipalPassword principalPassword)
	{
		_principalPassword = principalPassword;
	}

	public void setResRefName(ResRefName resRefName)
	{
		_resRefName = resRefName;
	}

	public void setResType(ResType resType)
	{
		_resType = resType;
	}
}
