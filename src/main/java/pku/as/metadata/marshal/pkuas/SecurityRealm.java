package pku.as.metadata.marshal.pkuas;

/**
 * Castor-bound value object for one security-realm element of a pkuas-ejb.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class SecurityRealm implements java.io.Serializable
{

	// field

	private RealmName _realmName;

	/**
	 * Holds mappings in document order. It is never null, and it is empty when the realm has none.
	 */
	private java.util.Vector _mappingList = new java.util.Vector();

	//constructor

	public SecurityRealm()
	{
		super();
	}

	//method

	public void addMapping(Mapping vMapping)
	{
		_mappingList.addElement(vMapping);
	}

	public Mapping[] getMapping()
	{
		// Builds a fresh array on each call. The Mapping objects inside it are shared with this
		// realm.
		int size = _mappingList.size();
		Mapping[] mArray = new Mapping[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (Mapping) _mappingList.elementAt(index);
		}
		return mArray;
	}

	public Mapping getMapping(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _mappingList.size())
		{
			// On an empty list the message reads range [0..-1].
			throw new IndexOutOfBoundsException("getMapping: Index value '" + index
					+ "' not in range [0.." + (_mappingList.size() - 1) + "]");
		}

		return (Mapping) _mappingList.elementAt(index);
	}

	public int getMappingCount()
	{
		return _mappingList.size();
	}

	public RealmName getRealmName()
	{
		// Null when the realm element has no realm-name.
		return _realmName;
	}

	public void setRealmName(RealmName realmName)
	{
		_realmName = realmName;
	}
}
