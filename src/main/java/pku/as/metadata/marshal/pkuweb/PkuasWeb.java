package pku.as.metadata.marshal.pkuweb;

import pku.as.metadata.marshal.MappingUnmarshaller;

/**
 * Root of a pkuas-web.xml descriptor (the pkuas-web element); each single child element is a field
 * and each repeatable child an ordered Vector.
 */
public class PkuasWeb implements java.io.Serializable
{

	// field

	private java.util.Vector _resourceRefList = new java.util.Vector();

	/**
	 * Both lists start empty and are never null. Each add appends, so each list keeps the order of
	 * its elements in the file.
	 */
	private java.util.Vector _resourceEnvRefList = new java.util.Vector();

	//constructor

	public PkuasWeb()
	{
		super();
	}

	//method

	public void addResourceEnvRef(ResourceEnvRef vResourceEnvRef)
	{
		_resourceEnvRefList.addElement(vResourceEnvRef);
	}

	public void addResourceRef(ResourceRef vResourceRef)
	{
		_resourceRefList.addElement(vResourceRef);
	}

	public ResourceEnvRef[] getResourceEnvRef()
	{
		// Builds a new array on each call, zero-length when empty; the elements are shared, not
		// copied.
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
			// The index must be in 0..count-1; on an empty list the message shows [0..-1].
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
		// Follows the same copy rule as the resource-env-refs.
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

	/**
	 * Reads a whole pkuas-web.xml from the reader through the mapping file of this package; a DOCTYPE
	 * is resolved locally, never fetched, and elements the mapping does not name are skipped.
	 * Malformed XML or a missing mapping gives MarshalException.
	 */
	public static PkuasWeb unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// The cast holds only while the mapping file binds the root element to this class.
		return (PkuasWeb) MappingUnmarshaller.unmarshal(PkuasWeb.class, reader);
	}
}
