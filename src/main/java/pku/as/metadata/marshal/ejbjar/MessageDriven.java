/*
 * Holds what was read from one message-driven bean element so later code can query it. Single
 * child elements live in plain references that stay null until their setter runs. Repeatable
 * children, such as env-entry or resource-ref, each gather in their own Vector through add methods
 * that keep arrival order. Each list is read either whole, as a freshly built array, or one
 * element at a time, with its Count method giving the bound. No call order is required and no
 * value is checked, so a missing element simply shows as null or as an empty list.
 */
package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one message-driven element of an ejb-jar.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class MessageDriven implements java.io.Serializable
{

	// field

	private EjbName _ejbName;

	private EjbClass _ejbClass;

	private TransactionType _transactionType;

	private MessageSelector _messageSelector;

	private AcknowledgeMode _acknowledgeMode;

	private MessageDrivenDestination _messageDrivenDestination;

	/**
	 * The list fields are created here rather than lazily, so the add methods need no null check,
	 * and an unused list reads as a zero-length array and a count of 0.
	 */
	private java.util.Vector _envEntryList = new java.util.Vector();

	private java.util.Vector _ejbRefList = new java.util.Vector();

	private java.util.Vector _ejbLocalRefList = new java.util.Vector();

	private SecurityIdentity _securityIdentity;

	private java.util.Vector _resourceRefList = new java.util.Vector();

	private java.util.Vector _resourceEnvRefList = new java.util.Vector();

	//constructor

	public MessageDriven()
	{
		super();
	}

	//method

	public void addEjbLocalRef(EjbLocalRef vEjbLocalRef)
	{
		// Appends at the end, so repeated calls keep the order of arrival; nothing rejects a
		// duplicate.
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

	/**
	 * Like every single-valued getter here, this returns the stored reference itself, not a copy,
	 * so changes made through it show up in this object.
	 */
	public AcknowledgeMode getAcknowledgeMode()
	{
		return _acknowledgeMode;
	}

	public EjbClass getEjbClass()
	{
		return _ejbClass;
	}

	public EjbLocalRef[] getEjbLocalRef()
	{
		// Builds a new array of exactly the list's current size; replacing its slots leaves the
		// list untouched, though the elements themselves are shared with it.
		int size = _ejbLocalRefList.size();
		EjbLocalRef[] mArray = new EjbLocalRef[size];
		for(int index = 0; index < size; index++)
		{
			// The cast cannot fail, since the only writer of this list is addEjbLocalRef, which
			// accepts only an EjbLocalRef.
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
			// With two local refs, index 2 fails here with "getEjbLocalRef: Index value '2' not in
			// range [0..1]"; an empty list reports the range as [0..-1].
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

	/**
	 * Valid indexes for getEnvEntry(int) run from 0 to this count minus one, so a caller can loop
	 * up to it without hitting the exception above.
	 */
	public int getEnvEntryCount()
	{
		return _envEntryList.size();
	}

	/**
	 * Returns the nested object that carries destination type and subscription durability; null
	 * until setMessageDrivenDestination has been called.
	 */
	public MessageDrivenDestination getMessageDrivenDestination()
	{
		return _messageDrivenDestination;
	}

	public MessageSelector getMessageSelector()
	{
		return _messageSelector;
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

	public TransactionType getTransactionType()
	{
		return _transactionType;
	}

	public void setAcknowledgeMode(AcknowledgeMode acknowledgeMode)
	{
		// Each setter replaces the previous value outright, and passing null clears it again.
		_acknowledgeMode = acknowledgeMode;
	}

	public void setEjbClass(EjbClass ejbClass)
	{
		_ejbClass = ejbClass;
	}

	public void setEjbName(EjbName ejbName)
	{
		_ejbName = ejbName;
	}

	public void setMessageDrivenDestination(MessageDrivenDestination messageDrivenDestination)
	{
		_messageDrivenDestination = messageDrivenDestination;
	}

	public void setMessageSelector(MessageSelector messageSelector)
	{
		_messageSelector = messageSelector;
	}

	public void setSecurityIdentity(SecurityIdentity securityIdentity)
	{
		_securityIdentity = securityIdentity;
	}

	public void setTransactionType(TransactionType transactionType)
	{
		_transactionType = transactionType;
	}
}
