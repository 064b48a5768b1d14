package pku.as.metadata.marshal.protocol;

import pku.as.metadata.marshal.MappingUnmarshaller;

/**
 * Root of a protocol.xml descriptor (the protocols element); each single child element is a field
 * and each repeatable child an ordered Vector.
 */
public class Protocols implements java.io.Serializable
{

	// field

	private java.util.Vector _protocolList = new java.util.Vector();

	//constructor

	public Protocols()
	{
		super();
	}

	//method

	public void addProtocol(Protocol vProtocol)
	{
		_protocolList.addElement(vProtocol);
	}

	public Protocol[] getProtocol()
	{
		// Builds a new array in document order on each call, zero-length when the file lists none.
		// The Protocol objects are shared.
		int size = _protocolList.size();
		Protocol[] mArray = new Protocol[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (Protocol) _protocolList.elementAt(index);
		}
		return mArray;
	}

	public Protocol getProtocol(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _protocolList.size())
		{
			// On an empty list the message reads range [0..-1].
			throw new IndexOutOfBoundsException("getProtocol: Index value '" + index
					+ "' not in range [0.." + (_protocolList.size() - 1) + "]");
		}

		return (Protocol) _protocolList.elementAt(index);
	}

	public int getProtocolCount()
	{
		return _protocolList.size();
	}

	/**
	 * Reads a whole protocol.xml from the reader through the mapping file of this package; a DOCTYPE
	 * is resolved locally, never fetched, and elements the mapping does not name are skipped.
	 * Malformed XML or a missing mapping gives MarshalException.
	 */
	public static Protocols unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// The cast holds only while the mapping file binds the root element to this class.
		return (Protocols) MappingUnmarshaller.unmarshal(Protocols.class, reader);
	}
}
