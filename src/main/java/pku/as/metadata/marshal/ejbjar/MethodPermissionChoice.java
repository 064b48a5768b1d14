package pku.as.metadata.marshal.ejbjar;

/**
 * The choice group inside a method-permission element of an ejb-jar.xml descriptor: it owns no
 * element of its own, its fields are the alternatives that may appear there.
 */
public class MethodPermissionChoice implements java.io.Serializable
{

	// field

	private Unchecked _unchecked;

	/**
	 * Role names and the unchecked marker are held side by side; nothing here stops both being set
	 * at once.
	 */
	private java.util.Vector _roleNameList = new java.util.Vector();

	//constructor

	public MethodPermissionChoice()
	{
		super();
	}

	//method

	public void addRoleName(RoleName vRoleName)
	{
		_roleNameList.addElement(vRoleName);
	}

	public RoleName[] getRoleName()
	{
		int size = _roleNameList.size();
		RoleName[] mArray = new RoleName[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (RoleName) _roleNameList.elementAt(index);
		}
		return mArray;
	}

	public RoleName getRoleName(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _roleNameList.size())
		{
			// Indexes run from 0 to getRoleNameCount() - 1; with 2 role names, index 2 throws and
			// the message shows [0..1].
			throw new IndexOutOfBoundsException("getRoleName: Index value '" + index
					+ "' not in range [0.." + (_roleNameList.size() - 1) + "]");
		}

		return (RoleName) _roleNameList.elementAt(index);
	}

	public int getRoleNameCount()
	{
		return _roleNameList.size();
	}

	public Unchecked getUnchecked()
	{
		return _unchecked;
	}

	public void setUnchecked(Unchecked unchecked)
	{
		_unchecked = unchecked;
	}
}
