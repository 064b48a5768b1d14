package pku.as.metadata.marshal.protocol;

/**
 * Castor-bound value object for one protocol element of a protocol.xml descriptor; each single
 * child element is a field and each repeatable child is an ordered Vector.
 */
public class Protocol implements java.io.Serializable
{

	// field

	private Name _name;

	private Port _port;

	//constructor

	public Protocol()
	{
		super();
	}

	//method

	public Name getName()
	{
		// Either child is null when the protocol element omits it. The port stays text until a
		// caller parses it.
		return _name;
	}

	public Port getPort()
	{
		return _port;
	}

	public void setName(Name name)
	{
		_name = name;
	}

	public void setPort(Port port)
	{
		_port = port;
	}
}
