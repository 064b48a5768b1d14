package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one security-role-ref element of an ejb-jar.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class SecurityRoleRef implements java.io.Serializable
{

	// field

	private RoleName _roleName;

	/**
	 * Name and link are set separately; either may be null, and nothing ties one to the other.
	 */
	private RoleLink _roleLink;

	//constructor

	public SecurityRoleRef()
	{
		super();
	}

	//method

	public RoleLink getRoleLink()
	{
		return _roleLink;
	}

	public RoleName getRoleName()
	{
		return _roleName;
	}

	public void setRoleLink(RoleLink roleLink)
	{
		_roleLink = roleLink;
	}

	public void setRoleName(RoleName roleName)
	{
		_roleName = roleName;
	}
}
