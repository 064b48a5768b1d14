package pku.as.metadata.marshal.protocol;

/**
 * Text of one name element of a protocol.xml descriptor, kept as the string between its tags.
 */
public class Name implements java.io.Serializable
{

	// field

	private java.lang.String _content;

	//constructor

	public Name()
	{
		super();
	}

	//method

	public java.lang.String getContent()
	{
		// Null until setContent runs; the text is stored as given, without trimming.
		return _content;
	}

	public void setContent(java.lang.String content)
	{
		_content = content;
	}
}
