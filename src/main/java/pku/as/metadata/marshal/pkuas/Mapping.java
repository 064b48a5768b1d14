package pku.as.metadata.marshal.pkuas;

/**
 * Castor-bound value object for one mapping element of a pkuas-ejb.xml descriptor; each single
 * child element is a field and each repeatable child is an ordered Vector.
 */
public class Mapping implements java.io.Serializable
{

	// field

	private UserName _userName;

	private Role _role;

	//constructor

	public Mapping()
	{
		super();
	}

	//method

	public Role getRole()
	{
		// Role and user name are separate holders; either is null when the mapping element omits
		// it.
		return _role;
	}

	public UserName getUserName()
	{
		return _userName;
	}

	public void setRole(Role role)
	{
		_role = role;
	}

	public void setUserName(UserName userName)
	{
		_userName = userName;
	}
}
