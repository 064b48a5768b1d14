package pku.as.metadata.marshal.application;

/**
 * Text of one connector element of an application.xml descriptor, kept as the string between its
 * tags.
 */
public class Connector implements java.io.Serializable
{

	// field

	private java.lang.String _content;

	//constructor

	public Connector()
	{
		super();
	}

	//method

	public java.lang.String getContent()
	{
		// Null until set; the text is returned exactly as it was stored.
		return _content;
	}

	public void setContent(java.lang.String content)
	{
		_content = content;
	}
}
