/*
 * Holds one bean entry of the server-specific descriptor. It has six single values, such as the
 * name, type and JNDI names, which stay null until set. It also has four reference lists, which
 * start empty and grow only through add calls, in the order those calls are made. The list readers
 * mirror each other: an array copy, a bounds-checked single read and a count. EjbRef and the other
 * child types here resolve to classes of this same package, not to the same-named ejbjar classes.
 */
package pku.as.metadata.marshal.pkuas;

/**
 * Castor-bound value object for one ejb element of a pkuas-ejb.xml descriptor; each single child
 * element is a field and each repeatable child is an ordered Vector.
 */
public class Ejb implements java.io.Serializable
{

	// field

	private EjbName _ejbName;

	private EjbType _ejbType;

	private JndiName _jndiName;

	private LocalJndiName _localJndiName;

	private MaxMessages _maxMessages;

	private DestinationJndiName _destinationJndiName;

	/**
	 * The lists are created with the object, so before any add getEjbRefCount is 0 and getEjbRef()
	 * returns a zero-length array. Neither result is ever null.
	 */
	private java.util.Vector _ejbRefList = new java.util.Vector();

	private java.util.Vector _ejbLocalRefList = new java.util.Vector();

	private java.util.Vector _resourceRefList = new java.util.Vector();

	private java.util.Vector _resourceEnvRefList = new java.util.Vector();

	//constructor

	public Ejb()
	{
		// The list initialisers run after this call, before any add method can reach the lists.
		super();
	}

	//method

	public void addEjbLocalRef(EjbLocalRef vEjbLocalRef)
	{
		_ejbLocalRefList.addElement(vEjbLocalRef);
	}

	public void addEjbRef(EjbRef vEjbRef)
	{
		// There is no null or duplicate check: adding the same EjbRef twice stores it twice, and
		// the count rises by two.
		_ejbRefList.addElement(vEjbRef);
	}

	public void addResourceEnvRef(ResourceEnvRef vResourceEnvRef)
	{
		_resourceEnvRefList.addElement(vResourceEnvRef);
	}

	public void addResourceRef(ResourceRef vResourceRef)
	{
		_resourceRefList.addElement(vResourceRef);
	}

	public DestinationJndiName getDestinationJndiName()
	{
		return _destinationJndiName;
	}

	public EjbLocalRef[] getEjbLocalRef()
	{
		// Builds a new array of the current size and copies references into it in index order.
		// Changing the array does not touch the list, but the element objects are shared.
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
			// With two entries, index 2 or -1 throws and the message reads [0..1]. With no
			// entries, any index throws and the message reads [0..-1].
			throw new IndexOutOfBoundsException("getEjbLocalRef: Index value '" + index
					+ "' not in range [0.." + (_ejbLocalRefList.size() - 1) + "]");
		}

		return (EjbLocalRef) _ejbLocalRefList.elementAt(index);
	}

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

	public EjbType getEjbType()
	{
		return _ejbType;
	}

	public JndiName getJndiName()
	{
		return _jndiName;
	}

	public LocalJndiName getLocalJndiName()
	{
		return _localJndiName;
	}

	/**
	 * Returns the wrapper object, not a number; any parsing of its text content is left to the
	 * caller.
	 */
	public MaxMessages getMaxMessages()
	{
		return _maxMessages;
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

	public void setDestinationJndiName(DestinationJndiName destinationJndiName)
	{
		_destinationJndiName = destinationJndiName;
	}

	public void setEjbName(EjbName ejbName)
	{
		_ejbName = ejbName;
	}

	public void setEjbType(EjbType ejbType)
	{
		_ejbType = ejbType;
	}

	public void setJndiName(JndiName jndiName)
	{
		_jndiName = jndiName;
	}

	public void setLocalJndiName(LocalJndiName localJndiName)
	{
		_localJndiName = localJndiName;
	}

	/**
	 * Like every setter here, this stores the reference as given, and null resets the field to its
	 * unset state.
	 */
	public void setMaxMessages(MaxMessages maxMessages)
	{
		_maxMessages = maxMessages;
	}
}
