/*
 * Holds the parsed children of one session bean entry: nine single-valued references, which stay
 * null until their setter runs, and six lists, which start empty and grow only through the add
 * methods. Each list has the same three readers: a whole-array copy, an index-checked single read
 * and a count. A caller can loop with getXCount and getX(i), or take the array at once. No method
 * removes or replaces a list entry, so lists only grow.
 */
package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one session element of an ejb-jar.xml descriptor; each single
 * child element is a field and each repeatable child is an ordered Vector.
 */
public class Session implements java.io.Serializable
{

	// field

	private EjbName _ejbName;

	private Home _home;

	private Remote _remote;

	private LocalHome _localHome;

	private Local _local;

	private EjbClass _ejbClass;

	private SessionType _sessionType;

	private TransactionType _transactionType;

	/**
	 * Each list is initialised at its declaration rather than in the constructor, so it is
	 * non-null from construction on. An empty section reads back as count 0 and a zero-length
	 * array, never as null.
	 */
	private java.util.Vector _envEntryList = new java.util.Vector();

	private java.util.Vector _ejbRefList = new java.util.Vector();

	private java.util.Vector _ejbLocalRefList = new java.util.Vector();

	private java.util.Vector _securityRoleRefList = new java.util.Vector();

	/**
	 * This field sits between list fields but holds a single value: it is set, not added, and a
	 * second setSecurityIdentity call replaces the first.
	 */
	private SecurityIdentity _securityIdentity;

	private java.util.Vector _resourceRefList = new java.util.Vector();

	private java.util.Vector _resourceEnvRefList = new java.util.Vector();

	//constructor

	public Session()
	{
		// Field initialisers run right after this call, so all six lists already exist before the
		// first add method can reach them.
		super();
	}

	//method

	public void addEjbLocalRef(EjbLocalRef vEjbLocalRef)
	{
		// Appends without checking for null or duplicates. A null passed here is stored, and both
		// getEjbLocalRef overloads later return it as a null slot.
		_ejbLocalRefList.addElement(vEjbLocalRef);
	}

	public void addEjbRef(EjbRef vEjbRef)
	{
		_ejbRefList.addElement(vEjbRef);
	}

	public void addEnvEntry(EnvEntry vEnvEntry)
	{
		_envEntryList.addElement(vEnvEntry);
	}

	public void addResourceEnvRef(ResourceEnvRef vResourceEnvRef)
	{
		_resourceEnvRefList.addElement(vResourceEnvRef);
	}

	public void addResourceRef(ResourceRef vResourceRef)
	{
		_resourceRefList.addElement(vResourceRef);
	}

	public void addSecurityRoleRef(SecurityRoleRef vSecurityRoleRef)
	{
		// The raw Vector accepts any Object. The casts in the readers hold because the lists are
		// private and these typed add methods are the only place that puts elements into them.
		_securityRoleRefList.addElement(vSecurityRoleRef);
	}

	public EjbClass getEjbClass()
	{
		return _ejbClass;
	}

	public EjbLocalRef[] getEjbLocalRef()
	{
		// The array is sized from one size() read and filled in index order. It is a new array, so
		// writing into it leaves the list unchanged, but the element objects are shared with the
		// list.
		int size = _ejbLocalRefList.size();
		EjbLocalRef[] mArray = new EjbLocalRef[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (EjbLocalRef) _ejbLocalRefList.elementAt(index);
		}
		return mArray;
	}

	public EjbLocalRef getEjbLocalRef(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _ejbLocalRefList.size())
		{
			// For an empty list size()-1 is -1, so index 0 produces a message ending in [0..-1].
			// With three entries, index 3 fails and the message shows [0..2].
			throw new IndexOutOfBoundsException("getEjbLocalRef: Index value '" + index
					+ "' not in range [0.." + (_ejbLocalRefList.size() - 1) + "]");
		}

		return (EjbLocalRef) _ejbLocalRefList.elementAt(index);
	}

	/**
	 * This is the exclusive upper bound for getEjbLocalRef(int): valid indexes run from 0 to this
	 * value minus one.
	 */
	public int getEjbLocalRefCount()
	{
		return _ejbLocalRefList.size();
	}

	public EjbName getEjbName()
	{
		return _ejbName;
	}

	public EjbRef[] getEjbRef()
	{
		int size = _ejbRefList.size();
		EjbRef[] mArray = new EjbRef[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (EjbRef) _ejbRefList.elementAt(index);
		}
		return mArray;
	}

	public EjbRef getEjbRef(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _ejbRefList.size())
		{
			throw new IndexOutOfBoundsException("getEjbRef: Index value '" + index
					+ "' not in range [0.." + (_ejbRefList.size() - 1) + "]");
		}

		return (EjbRef) _ejbRefList.elementAt(index);
	}

	public int getEjbRefCount()
	{
		return _ejbRefList.size();
	}

	public EnvEntry[] getEnvEntry()
	{
		int size = _envEntryList.size();
		EnvEntry[] mArray = new EnvEntry[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (EnvEntry) _envEntryList.elementAt(index);
		}
		return mArray;
	}

	public EnvEntry getEnvEntry(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _envEntryList.size())
		{
			throw new IndexOutOfBoundsException("getEnvEntry: Index value '" + index
					+ "' not in range [0.." + (_envEntryList.size() - 1) + "]");
		}

		return (EnvEntry) _envEntryList.elementAt(index);
	}

	public int getEnvEntryCount()
	{
		return _envEntryList.size();
	}

	/**
	 * Returns null until setHome has been called, so callers must check before dereferencing.
	 */
	public Home getHome()
	{
		return _home;
	}

	public Local getLocal()
	{
		return _local;
	}

	public LocalHome getLocalHome()
	{
		return _localHome;
	}

	public Remote getRemote()
	{
		return _remote;
	}

	public ResourceEnvRef[] getResourceEnvRef()
	{
		int size = _resourceEnvRefList.size();
		ResourceEnvRef[] mArray = new ResourceEnvRef[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (ResourceEnvRef) _resourceEnvRefList.elementAt(index);
		}
		return mArray;
	}

	public ResourceEnvRef getResourceEnvRef(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _resourceEnvRefList.size())
		{
			throw new IndexOutOfBoundsException("getResourceEnvRef: Index value '" + index
					+ "' not in range [0.." + (_resourceEnvRefList.size() - 1) + "]");
		}

		return (ResourceEnvRef) _resourceEnvRefList.elementAt(index);
	}

	public int getResourceEnvRefCount()
	{
		return _resourceEnvRefList.size();
	}

	public ResourceRef[] getResourceRef()
	{
		int size = _resourceRefList.size();
		ResourceRef[] mArray = new ResourceRef[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (ResourceRef) _resourceRefList.elementAt(index);
		}
		return mArray;
	}

	public ResourceRef getResourceRef(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _resourceRefList.size())
		{
			throw new IndexOutOfBoundsException("getResourceRef: Index value '" + index
					+ "' not in range [0.." + (_resourceRefList.size() - 1) + "]");
		}

		return (ResourceRef) _resourceRefList.elementAt(index);
	}

	public int getResourceRefCount()
	{
		return _resourceRefList.size();
	}

	public SecurityIdentity getSecurityIdentity()
	{
		return _securityIdentity;
	}

	public SecurityRoleRef[] getSecurityRoleRef()
	{
		int size = _securityRoleRefList.size();
		SecurityRoleRef[] mArray = new SecurityRoleRef[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (SecurityRoleRef) _securityRoleRefList.elementAt(index);
		}
		return mArray;
	}

	public SecurityRoleRef getSecurityRoleRef(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _securityRoleRefList.size())
		{
			throw new IndexOutOfBoundsException("getSecurityRoleRef: Index value '" + index
					+ "' not in range [0.." + (_securityRoleRefList.size() - 1) + "]");
		}

		return (SecurityRoleRef) _securityRoleRefList.elementAt(index);
	}

	public int getSecurityRoleRefCount()
	{
		return _securityRoleRefList.size();
	}

	public SessionType getSessionType()
	{
		return _sessionType;
	}

	public TransactionType getTransactionType()
	{
		return _transactionType;
	}

	/**
	 * Setters overwrite without any check. Passing null clears the field back to its initial unset
	 * state.
	 */
	public void setEjbClass(EjbClass ejbClass)
	{
		_ejbClass = ejbClass;
	}

	public void setEjbName(EjbName ejbName)
	{
		_ejbName = ejbName;
	}

	public void setHome(Home home)
	{
		_home = home;
	}

	public void setLocal(Local local)
	{
		_local = local;
	}

	public void setLocalHome(LocalHome localHome)
	{
		_localHome = localHome;
	}

	public void setRemote(Remote remote)
	{
		_remote = remote;
	}

	public void setSecurityIdentity(SecurityIdentity securityIdentity)
	{
		_securityIdentity = securityIdentity;
	}

	public void setSessionType(SessionType sessionType)
	{
		_sessionType = sessionType;
	}

	public void setTransactionType(TransactionType transactionType)
	{
		_transactionType = transactionType;
	}
}
