package pku.as.metadata.marshal.pkuas;

/**
 * Text of one max-messages element of a pkuas-ejb.xml descriptor, kept as the string between its
 * tags.
 */
public class MaxMessages implements java.io.Serializable
{

	// field

	private java.lang.String _content;

	//constructor

	public MaxMessages()
	{
		super();
	}

	//method

	public java.lang.String getContent()
	{
		// Kept as text until a caller parses it; nothing here checks that it is a number.
		return _content;
	}

	public void setContent(java.lang.String content)
	{
		_content = content;
	}
}
