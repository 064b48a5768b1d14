/*
 * Holds one entity element of an EJB deployment descriptor as a Castor-style data object. It has
 * single-valued parts, each with a plain getter and setter, and eight repeating parts, each kept
 * in its own Vector. Each Vector has the same group of methods: append or insert, indexed read,
 * array snapshot, count, enumeration, indexed replace, whole-list replace, indexed remove and
 * clear. XML output goes through Castor's Marshaller to a Writer or a SAX ContentHandler. Input is
 * read by the static unmarshal, which hands a lazily cached Class object to MappingUnmarshaller.
 * validate runs Castor's Validator over the object, and isValid turns its outcome into a boolean.
 */
package pku.as.metadata.marshal.ejbjar;

import pku.as.metadata.marshal.MappingUnmarshaller;

public class Entity implements java.io.Serializable
{

	// field

	private java.lang.String _id;

	/**
	 * Single-valued parts such as this one start as null and stay null until their setter is
	 * called; getters hand back exactly what was stored, with no default or copy.
	 */
	private Description _description;

	private DisplayName _displayName;

	private SmallIcon _smallIcon;

	private LargeIcon _largeIcon;

	/**
	 * Like every other single-valued field, this is replaced wholesale by its setter, and passing
	 * null clears it.
	 */
	private EjbName _ejbName;

	private Home _home;

	private Remote _remote;

	private LocalHome _localHome;

	private Local _local;

	private EjbClass _ejbClass;

	private PersistenceType _persistenceType;

	private PrimKeyClass _primKeyClass;

	private Reentrant _reentrant;

	private CmpVersion _cmpVersion;

	private AbstractSchemaName _abstractSchemaName;

	/**
	 * Every repeating part gets its own Vector at construction, so the list methods never meet a
	 * null list; elements keep insertion order, and Vector accepts duplicates and null.
	 */
	private java.util.Vector _cmpFieldList = new java.util.Vector();

	/**
	 * A single value, unlike the CMP field list just above, so it has only a getter and setter.
	 */
	private PrimkeyField _primkeyField;

	private java.util.Vector _envEntryList = new java.util.Vector();

	private java.util.Vector _ejbRefList = new java.util.Vector();

	private java.util.Vector _ejbLocalRefList = new java.util.Vector();

	private java.util.Vector _securityRoleRefList = new java.util.Vector();

	/**
	 * Single-valued, set and read directly like the other non-list parts.
	 */
	private SecurityIdentity _securityIdentity;

	private java.util.Vector _resourceRefList = new java.util.Vector();

	private java.util.Vector _resourceEnvRefList = new java.util.Vector();

	/**
	 * The last of the eight Vector-backed lists; all eight share one method pattern, so a change
	 * to one group usually belongs in all of them.
	 */
	private java.util.Vector _queryList = new java.util.Vector();

	//constructor

	public Entity()
	{
		// After construction every single-valued part is null and all eight lists are empty.
		super();
	}

	//method

	public void addCmpField(CmpField vCmpField)
			throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end; Vector grows as needed, so this call does not raise the declared
		// IndexOutOfBoundsException.
		_cmpFieldList.addElement(vCmpField);
	}

	/**
	 * Inserts before the element now at index and shifts later ones up: inserting x at 1 into [a,
	 * b] gives [a, x, b]. An index equal to the size appends, and a negative or larger index makes
	 * Vector throw ArrayIndexOutOfBoundsException.
	 */
	public void addCmpField(int index, CmpField vCmpField)
			throws java.lang.IndexOutOfBoundsException
	{
		_cmpFieldList.insertElementAt(vCmpField, index);
	}

	/**
	 * Same append-at-end behaviour as addCmpField, applied to the local EJB reference list.
	 */
	public void addEjbLocalRef(EjbLocalRef vEjbLocalRef)
			throws java.lang.IndexOutOfBoundsException
	{
		_ejbLocalRefList.addElement(vEjbLocalRef);
	}

	/**
	 * Same insert-and-shift rule as the indexed addCmpField, on the local EJB reference list.
	 */
	public void addEjbLocalRef(int index, EjbLocalRef vEjbLocalRef)
			throws java.lang.IndexOutOfBoundsException
	{
		_ejbLocalRefList.insertElementAt(vEjbLocalRef, index);
	}

	public void addEjbRef(EjbRef vEjbRef) throws java.lang.IndexOutOfBoundsException
	{
		_ejbRefList.addElement(vEjbRef);
	}

	public void addEjbRef(int index, EjbRef vEjbRef)
			throws java.lang.IndexOutOfBoundsException
	{
		_ejbRefList.insertElementAt(vEjbRef, index);
	}

	public void addEnvEntry(EnvEntry vEnvEntry)
			throws java.lang.IndexOutOfBoundsException
	{
		_envEntryList.addElement(vEnvEntry);
	}

	public void addEnvEntry(int index, EnvEntry vEnvEntry)
			throws java.lang.IndexOutOfBoundsException
	{
		_envEntryList.insertElementAt(vEnvEntry, index);
	}

	/**
	 * Query entries are appended in call order, and that order is kept by the array getter and
	 * enumeration.
	 */
	public void addQuery(Query vQuery) throws java.lang.IndexOutOfBoundsException
	{
		_queryList.addElement(vQuery);
	}

	public void addQuery(int index, Query vQuery)
			throws java.lang.IndexOutOfBoundsException
	{
		_queryList.insertElementAt(vQuery, index);
	}

	public void addResourceEnvRef(ResourceEnvRef vResourceEnvRef)
			throws java.lang.IndexOutOfBoundsException
	{
		_resourceEnvRefList.addElement(vResourceEnvRef);
	}

	public void addResourceEnvRef(int index, ResourceEnvRef vResourceEnvRef)
			throws java.lang.IndexOutOfBoundsException
	{
		_resourceEnvRefList.insertElementAt(vResourceEnvRef, index);
	}

	public void addResourceRef(ResourceRef vResourceRef)
			throws java.lang.IndexOutOfBoundsException
	{
		_resourceRefList.addElement(vResourceRef);
	}

	public void addResourceRef(int index, ResourceRef vResourceRef)
			throws java.lang.IndexOutOfBoundsException
	{
		_resourceRefList.insertElementAt(vResourceRef, index);
	}

	public void addSecurityRoleRef(SecurityRoleRef vSecurityRoleRef)
			throws java.lang.IndexOutOfBoundsException
	{
		_securityRoleRefList.addElement(vSecurityRoleRef);
	}

	public void addSecurityRoleRef(int index, SecurityRoleRef vSecurityRoleRef)
			throws java.lang.IndexOutOfBoundsException
	{
		_securityRoleRefList.insertElementAt(vSecurityRoleRef, index);
	}

	/**
	 * Returns an Enumeration over the live Vector, not a copy, so elements added or removed while
	 * it is in use change what it yields; getCmpField() gives a fixed snapshot instead.
	 */
	public java.util.Enumeration enumerateCmpField()
	{
		return _cmpFieldList.elements();
	}

	public java.util.Enumeration enumerateEjbLocalRef()
	{
		return _ejbLocalRefList.elements();
	}

	public java.util.Enumeration enumerateEjbRef()
	{
		return _ejbRefList.elements();
	}

	public java.util.Enumeration enumerateEnvEntry()
	{
		return _envEntryList.elements();
	}

	public java.util.Enumeration enumerateQuery()
	{
		return _queryList.elements();
	}

	public java.util.Enumeration enumerateResourceEnvRef()
	{
		return _resourceEnvRefList.elements();
	}

	public java.util.Enumeration enumerateResourceRef()
	{
		return _resourceRefList.elements();
	}

	public java.util.Enumeration enumerateSecurityRoleRef()
	{
		return _securityRoleRefList.elements();
	}

	public AbstractSchemaName getAbstractSchemaName()
	{
		return _abstractSchemaName;
	}

	/**
	 * Negative indexes are rejected here with a message that reports the current size; otherwise
	 * the element is read with Vector.elementAt and cast to CmpField.
	 */
	public CmpField getCmpField(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _cmpFieldList.size())
		{
			throw new IndexOutOfBoundsException(
					"getCmpField: Index value '" + index
							+ "' not in range ["
							+ "0.."
							+ _cmpFieldList.size() + "]");
		}

		return(CmpField) _cmpFieldList.elementAt(index);
	}

	public CmpField[] getCmpField()
	{
		// Reads the size once and copies that many references into a new array. An empty list
		// gives a zero-length array, never null. Writing into the array leaves the list unchanged,
		// but the CmpField objects themselves are shared with the list.
		int size = _cmpFieldList.size();
		CmpField[] mArray = new CmpField[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (CmpField)_cmpFieldList.elementAt(index);
		}
		return mArray;
	}

	public int getCmpFieldCount()
	{
		// Current number of CMP field entries; this is the upper bound for the array getter and
		// the loop limit a caller would use with getCmpField(int).
		return _cmpFieldList.size();
	}

	public CmpVersion getCmpVersion()
	{
		return _cmpVersion;
	}

	public Description getDescription()
	{
		return _description;
	}

	public DisplayName getDisplayName()
	{
		return _displayName;
	}

	public EjbClass getEjbClass()
	{
		return _ejbClass;
	}

	/**
	 * Same negative-index check and message form as getCmpField(int), applied to the local
	 * reference list.
	 */
	public EjbLocalRef getEjbLocalRef(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _ejbLocalRefList.size())
		{
			throw new IndexOutOfBoundsException("getEjbLocalRef: Index value '"
					+ index + "' not in range [0.."
					+ _ejbLocalRefList.size() + "]");
		}

		return(EjbLocalRef) _ejbLocalRefList.elementAt(index);
	}

	/**
	 * Snapshot copy like getCmpField(): a new array of exact size, with element objects shared
	 * with the list.
	 */
	public EjbLocalRef[] getEjbLocalRef()
	{
		int size = _ejbLocalRefList.size();
		EjbLocalRef[] mArray = new EjbLocalRef[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (EjbLocalRef)_ejbLocalRefList.elementAt(index);
		}
		return mArray;
	}

	public int getEjbLocalRefCount()
	{
		return _ejbLocalRefList.size();
	}

	public EjbName getEjbName()
	{
		return _ejbName;
	}

	/**
	 * The exception text names this method and the list size at the time of the call, for example
	 * "getEjbRef: Index value '-1' not in range [0..2]" for a two-element list.
	 */
	public EjbRef getEjbRef(int index) throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _ejbRefList.size())
		{
			throw new IndexOutOfBoundsException("getEjbRef: Index value '" + index
					+ "' not in range [0.." + _ejbRefList.size()
					+ "]");
		}

		return(EjbRef) _ejbRefList.elementAt(index);
	}

	public EjbRef[] getEjbRef()
	{
		int size = _ejbRefList.size();
		EjbRef[] mArray = new EjbRef[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (EjbRef)_ejbRefList.elementAt(index);
		}
		return mArray;
	}

	public int getEjbRefCount()
	{
		return _ejbRefList.size();
	}

	public EnvEntry getEnvEntry(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _envEntryList.size())
		{
			throw new IndexOutOfBoundsException("getEnvEntry: Index value '"
					+ index + "' not in range [0.."
					+ _envEntryList.size() + "]");
		}

		return(EnvEntry) _envEntryList.elementAt(index);
	}

	/**
	 * A fresh array on each call, so two calls return different arrays holding the same elements.
	 */
	public EnvEntry[] getEnvEntry()
	{
		int size = _envEntryList.size();
		EnvEntry[] mArray = new EnvEntry[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (EnvEntry)_envEntryList.elementAt(index);
		}
		return mArray;
	}

	public int getEnvEntryCount()
	{
		return _envEntryList.size();
	}

	public Home getHome()
	{
		return _home;
	}

	public java.lang.String getId()
	{
		return _id;
	}

	public LargeIcon getLargeIcon()
	{
		return _largeIcon;
	}

	public Local getLocal()
	{
		return _local;
	}

	public LocalHome getLocalHome()
	{
		return _localHome;
	}

	public PersistenceType getPersistenceType()
	{
		return _persistenceType;
	}

	public PrimKeyClass getPrimKeyClass()
	{
		return _primKeyClass;
	}

	public PrimkeyField getPrimkeyField()
	{
		return _primkeyField;
	}

	/**
	 * Reads one query by position with the same bounds message pattern used by every indexed
	 * getter here.
	 */
	public Query getQuery(int index) throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _queryList.size())
		{
			throw new IndexOutOfBoundsException("getQuery: Index value '" + index
					+ "' not in range [0.." + _queryList.size()
					+ "]");
		}

		return(Query) _queryList.elementAt(index);
	}

	public Query[] getQuery()
	{
		int size = _queryList.size();
		Query[] mArray = new Query[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (Query)_queryList.elementAt(index);
		}
		return mArray;
	}

	public int getQueryCount()
	{
		return _queryList.size();
	}

	public Reentrant getReentrant()
	{
		return _reentrant;
	}

	public Remote getRemote()
	{
		return _remote;
	}

	/**
	 * Follows the shared indexed-read pattern: a negative index fails here, and any other index
	 * goes to Vector.elementAt.
	 */
	public ResourceEnvRef getResourceEnvRef(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _resourceEnvRefList.size())
		{
			throw new IndexOutOfBoundsException(
					"getResourceEnvRef: Index value '" + index
							+ "' not in range ["
							+ "0.."
							+ _resourceEnvRefList.size() + "]");
		}

		return(ResourceEnvRef) _resourceEnvRefList.elementAt(index);
	}

	public ResourceEnvRef[] getResourceEnvRef()
	{
		int size = _resourceEnvRefList.size();
		ResourceEnvRef[] mArray = new ResourceEnvRef[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (ResourceEnvRef)_resourceEnvRefList.elementAt(index);
		}
		return mArray;
	}

	public int getResourceEnvRefCount()
	{
		return _resourceEnvRefList.size();
	}

	public ResourceRef getResourceRef(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _resourceRefList.size())
		{
			throw new IndexOutOfBoundsException("getResourceRef: Index value '"
					+ index + "' not in range [0.."
					+ _resourceRefList.size() + "]");
		}

		return(ResourceRef) _resourceRefList.elementAt(index);
	}

	/**
	 * Empty resource reference list gives a zero-length array.
	 */
	public ResourceRef[] getResourceRef()
	{
		int size = _resourceRefList.size();
		ResourceRef[] mArray = new ResourceRef[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (ResourceRef)_resourceRefList.elementAt(index);
		}
		return mArray;
	}

	public int getResourceRefCount()
	{
		return _resourceRefList.size();
	}

	public SecurityIdentity getSecurityIdentity()
	{
		return _securityIdentity;
	}

	/**
	 * Same indexed read as the other lists, on the security role reference list.
	 */
	public SecurityRoleRef getSecurityRoleRef(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _securityRoleRefList.size())
		{
			throw new IndexOutOfBoundsException(
					"getSecurityRoleRef: Index value '" + index
							+ "' not in range ["
							+ "0.."
							+ _securityRoleRefList.size() + "]");
		}

		return(SecurityRoleRef) _securityRoleRefList.elementAt(index);
	}

	public SecurityRoleRef[] getSecurityRoleRef()
	{
		int size = _securityRoleRefList.size();
		SecurityRoleRef[] mArray = new SecurityRoleRef[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (SecurityRoleRef)_securityRoleRefList.elementAt(index);
		}
		return mArray;
	}

	public int getSecurityRoleRefCount()
	{
		return _securityRoleRefList.size();
	}

	public SmallIcon getSmallIcon()
	{
		return _smallIcon;
	}

	/**
	 * Turns the ValidationException from validate into false. Any other exception thrown during
	 * validation is not caught and still reaches the caller.
	 */
	public boolean isValid()
	{
		try
		{
			// Validation runs in full on each call; no result is cached, so later changes to the
			// object are always reflected.
			validate();
		}
		catch(org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}

		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Hands the whole object to Castor's static Marshaller, which writes the XML to the given
		// Writer; failures surface as MarshalException or ValidationException.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Same marshalling as the Writer form, but emits SAX events to the handler instead of
		// text, which is why it also declares IOException.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void removeAllCmpField()
	{
		// Empties the list but keeps the Vector itself, so enumerations and counts afterwards see
		// zero elements.
		_cmpFieldList.removeAllElements();
	}

	public void removeAllEjbLocalRef()
	{
		_ejbLocalRefList.removeAllElements();
	}

	public void removeAllEjbRef()
	{
		_ejbRefList.removeAllElements();
	}

	public void removeAllEnvEntry()
	{
		_envEntryList.removeAllElements();
	}

	public void removeAllQuery()
	{
		_queryList.removeAllElements();
	}

	public void removeAllResourceEnvRef()
	{
		_resourceEnvRefList.removeAllElements();
	}

	public void removeAllResourceRef()
	{
		_resourceRefList.removeAllElements();
	}

	public void removeAllSecurityRoleRef()
	{
		_securityRoleRefList.removeAllElements();
	}

	public CmpField removeCmpField(int index)
	{
		// Reads the element before removing it so it can be returned. An invalid index throws
		// ArrayIndexOutOfBoundsException from elementAt before anything is removed. Removing index
		// 1 from [a, b, c] returns b and leaves [a, c].
		java.lang.Object obj = _cmpFieldList.elementAt(index);
		_cmpFieldList.removeElementAt(index);
		return(CmpField) obj;
	}

	public EjbLocalRef removeEjbLocalRef(int index)
	{
		java.lang.Object obj = _ejbLocalRefList.elementAt(index);
		_ejbLocalRefList.removeElementAt(index);
		return(EjbLocalRef) obj;
	}

	public EjbRef removeEjbRef(int index)
	{
		java.lang.Object obj = _ejbRefList.elementAt(index);
		_ejbRefList.removeElementAt(index);
		return(EjbRef) obj;
	}

	public EnvEntry removeEnvEntry(int index)
	{
		java.lang.Object obj = _envEntryList.elementAt(index);
		_envEntryList.removeElementAt(index);
		return(EnvEntry) obj;
	}

	/**
	 * Same read-then-remove order as removeCmpField; later queries shift down one position.
	 */
	public Query removeQuery(int index)
	{
		java.lang.Object obj = _queryList.elementAt(index);
		_queryList.removeElementAt(index);
		return(Query) obj;
	}

	public ResourceEnvRef removeResourceEnvRef(int index)
	{
		java.lang.Object obj = _resourceEnvRefList.elementAt(index);
		_resourceEnvRefList.removeElementAt(index);
		return(ResourceEnvRef) obj;
	}

	public ResourceRef removeResourceRef(int index)
	{
		java.lang.Object obj = _resourceRefList.elementAt(index);
		_resourceRefList.removeElementAt(index);
		return(ResourceRef) obj;
	}

	public SecurityRoleRef removeSecurityRoleRef(int index)
	{
		java.lang.Object obj = _securityRoleRefList.elementAt(index);
		_securityRoleRefList.removeElementAt(index);
		return(SecurityRoleRef) obj;
	}

	/**
	 * Plain replacement of the stored reference; null is accepted and clears the value.
	 */
	public void setAbstractSchemaName(
			AbstractSchemaName abstractSchemaName)
	{
		_abstractSchemaName = abstractSchemaName;
	}

	/**
	 * Rejects negative indexes with the shared message. Otherwise Vector.setElementAt replaces in
	 * place without changing the size, and throws ArrayIndexOutOfBoundsException when no element
	 * sits at index, so this never appends.
	 */
	public void setCmpField(int index, CmpField vCmpField)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _cmpFieldList.size())
		{
			throw new IndexOutOfBoundsException(
					"setCmpField: Index value '" + index
							+ "' not in range ["
							+ "0.."
							+ _cmpFieldList.size() + "]");
		}
		_cmpFieldList.setElementAt(vCmpField, index);
	}

	/**
	 * Replaces the whole list: it is emptied first, then refilled in array order, so passing {a,
	 * b} to a list holding [x, y, z] leaves [a, b]. The Vector keeps no reference to the array. A
	 * null array throws NullPointerException at the length read, after the list has already been
	 * emptied.
	 */
	public void setCmpField(CmpField[] cmpFieldArray)
	{
		//-- copy array
		_cmpFieldList.removeAllElements();
		for(int i = 0; i < cmpFieldArray.length; i++)
		{
			_cmpFieldList.addElement(cmpFieldArray[i]);
		}
	}

	public void setCmpVersion(CmpVersion cmpVersion)
	{
		_cmpVersion = cmpVersion;
	}

	public void setDescription(Description description)
	{
		_description = description;
	}

	public void setDisplayName(DisplayName displayName)
	{
		_displayName = displayName;
	}

	public void setEjbClass(EjbClass ejbClass)
	{
		_ejbClass = ejbClass;
	}

	/**
	 * Indexed replace on the local reference list, with the same checks as setCmpField(int,
	 * CmpField).
	 */
	public void setEjbLocalRef(int index, EjbLocalRef vEjbLocalRef)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _ejbLocalRefList.size())
		{
			throw new IndexOutOfBoundsException("setEjbLocalRef: Index value '"
					+ index + "' not in range [0.."
					+ _ejbLocalRefList.size() + "]");
		}
		_ejbLocalRefList.setElementAt(vEjbLocalRef, index);
	}

	/**
	 * Clears and refills from the array in order, as setCmpField(CmpField[]) does.
	 */
	public void setEjbLocalRef(EjbLocalRef[] ejbLocalRefArray)
	{
		//-- copy array
		_ejbLocalRefList.removeAllElements();
		for(int i = 0; i < ejbLocalRefArray.length; i++)
		{
			_ejbLocalRefList.addElement(ejbLocalRefArray[i]);
		}
	}

	public void setEjbName(EjbName ejbName)
	{
		_ejbName = ejbName;
	}

	public void setEjbRef(int index, EjbRef vEjbRef)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _ejbRefList.size())
		{
			throw new IndexOutOfBoundsException("setEjbRef: Index value '" + index
					+ "' not in range [0.." + _ejbRefList.size()
					+ "]");
		}
		_ejbRefList.setElementAt(vEjbRef, index);
	}

	/**
	 * A zero-length array leaves the EJB reference list empty.
	 */
	public void setEjbRef(EjbRef[] ejbRefArray)
	{
		//-- copy array
		_ejbRefList.removeAllElements();
		for(int i = 0; i < ejbRefArray.length; i++)
		{
			_ejbRefList.addElement(ejbRefArray[i]);
		}
	}

	public void setEnvEntry(int index, EnvEntry vEnvEntry)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _envEntryList.size())
		{
			throw new IndexOutOfBoundsException("setEnvEntry: Index value '" + index
					+ "' not in range [0.." + _envEntryList.size()
					+ "]");
		}
		_envEntryList.setElementAt(vEnvEntry, index);
	}

	/**
	 * Whole-list replace for environment entries; the old entries are dropped before any new one
	 * is added.
	 */
	public void setEnvEntry(EnvEntry[] envEntryArray)
	{
		//-- copy array
		_envEntryList.removeAllElements();
		for(int i = 0; i < envEntryArray.length; i++)
		{
			_envEntryList.addElement(envEntryArray[i]);
		}
	}

	public void setHome(Home home)
	{
		_home = home;
	}

	public void setId(java.lang.String id)
	{
		_id = id;
	}

	public void setLargeIcon(LargeIcon largeIcon)
	{
		_largeIcon = largeIcon;
	}

	public void setLocal(Local local)
	{
		_local = local;
	}

	public void setLocalHome(LocalHome localHome)
	{
		_localHome = localHome;
	}

	public void setPersistenceType(PersistenceType persistenceType)
	{
		_persistenceType = persistenceType;
	}

	public void setPrimKeyClass(PrimKeyClass primKeyClass)
	{
		_primKeyClass = primKeyClass;
	}

	public void setPrimkeyField(PrimkeyField primkeyField)
	{
		_primkeyField = primkeyField;
	}

	/**
	 * Replaces the query at index in place; the list size is unchanged.
	 */
	public void setQuery(int index, Query vQuery)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _queryList.size())
		{
			throw new IndexOutOfBoundsException("setQuery: Index value '" + index
					+ "' not in range [0.." + _queryList.size()
					+ "]");
		}
		_queryList.setElementAt(vQuery, index);
	}

	/**
	 * Query order after this call is exactly the array order.
	 */
	public void setQuery(Query[] queryArray)
	{
		//-- copy array
		_queryList.removeAllElements();
		for(int i = 0; i < queryArray.length; i++)
		{
			_queryList.addElement(queryArray[i]);
		}
	}

	public void setReentrant(Reentrant reentrant)
	{
		_reentrant = reentrant;
	}

	public void setRemote(Remote remote)
	{
		_remote = remote;
	}

	public void setResourceEnvRef(int index, ResourceEnvRef vResourceEnvRef)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _resourceEnvRefList.size())
		{
			throw new IndexOutOfBoundsException(
					"setResourceEnvRef: Index value '" + index
							+ "' not in range ["
							+ "0.." + _resourceEnvRefList.size() + "]");
		}
		_resourceEnvRefList.setElementAt(vResourceEnvRef, index);
	}

	/**
	 * Whole-list replace for resource environment references, emptied first and then refilled in
	 * array order.
	 */
	public void setResourceEnvRef(ResourceEnvRef[] resourceEnvRefArray)
	{
		//-- copy array
		_resourceEnvRefList.removeAllElements();
		for(int i = 0; i < resourceEnvRefArray.length; i++)
		{
			_resourceEnvRefList.addElement(resourceEnvRefArray[i]);
		}
	}

	public void setResourceRef(int index, ResourceRef vResourceRef)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _resourceRefList.size())
		{
			throw new IndexOutOfBoundsException(
					"setResourceRef: Index value '" + index
							+ "' not in range ["
							+ "0.." + _resourceRefList.size()
							+ "]");
		}
		_resourceRefList.setElementAt(vResourceRef, index);
	}

	/**
	 * Same clear-then-copy replacement for resource references.
	 */
	public void setResourceRef(ResourceRef[] resourceRefArray)
	{
		//-- copy array
		_resourceRefList.removeAllElements();
		for(int i = 0; i < resourceRefArray.length; i++)
		{
			_resourceRefList.addElement(resourceRefArray[i]);
		}
	}

	public void setSecurityIdentity(SecurityIdentity securityIdentity)
	{
		_securityIdentity = securityIdentity;
	}

	public void setSecurityRoleRef(int index, SecurityRoleRef vSecurityRoleRef)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index > _securityRoleRefList.size())
		{
			throw new IndexOutOfBoundsException(
					"setSecurityRoleRef: Index value '" + index
							+ "' not in range ["
							+ "0.." + _securityRoleRefList.size()
							+ "]");
		}
		_securityRoleRefList.setElementAt(vSecurityRoleRef, index);
	}

	/**
	 * Same clear-then-copy replacement for security role references.
	 */
	public void setSecurityRoleRef(SecurityRoleRef[] securityRoleRefArray)
	{
		//-- copy array
		_securityRoleRefList.removeAllElements();
		for(int i = 0; i < securityRoleRefArray.length; i++)
		{
			_securityRoleRefList.addElement(securityRoleRefArray[i]);
		}
	}

	public void setSmallIcon(SmallIcon smallIcon)
	{
		_smallIcon = smallIcon;
	}

	/**
	 * Static factory that reads an Entity from XML. It needs no existing instance and returns a
	 * new object built by MappingUnmarshaller, cast back to Entity.
	 */
	public static Entity unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// The Class object is looked up by name on the first call and cached in entityClass; later
		// calls reuse it. Concurrent first calls may each do the lookup, and each stores the
		// result of the same name.
		return(Entity) MappingUnmarshaller.unmarshal(
				(entityClass == null ?
						(entityClass =
								classForName("pku.as.metadata.marshal.ejbjar.Entity")) :
						entityClass),
				reader);
	}

	public void validate()
			throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is created per call, so no validation state is kept between calls.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	// lazily resolved class reference used for unmarshalling

	static java.lang.Class entityClass;

	/**
	 * Converts the checked ClassNotFoundException into an Error, so unmarshal does not have to
	 * declare it.
	 */
	static java.lang.Class classForName(java.lang.String className)
	{
		try
		{
			return java.lang.Class.forName(className);
		}
		catch(java.lang.ClassNotFoundException ex)
		{
			// initCause keeps the original ClassNotFoundException as the cause; the cast is needed
			// because initCause returns Throwable.
			throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(ex);
		}
	}
}
