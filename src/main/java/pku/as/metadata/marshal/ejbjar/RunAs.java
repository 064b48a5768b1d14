package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one run-as element of an ejb-jar.xml descriptor; each single child
 * element is a field and each repeatable child is an ordered Vector.
 */
public class RunAs implements java.io.Serializable
{

	// field

	private RoleName _roleName;

	//constructor

	public RunAs()
	{
		super();
	}

	//method

	public RoleName getRoleName()
	{
		return _roleName;
	}

	/**
	 * Keeps the same RoleName object passed in; null removes the role.
	 */
	public void setRoleName(RoleName roleName)
	{
		_roleName = roleName;
	}
}
