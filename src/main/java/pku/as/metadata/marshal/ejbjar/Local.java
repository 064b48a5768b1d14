package pku.as.metadata.marshal.ejbjar;

/**
 * Text of one local element of an ejb-jar.xml descriptor, kept as the string between its tags.
 */
public class Local implements java.io.Serializable
{

	// field

	private java.lang.String _content;

	//constructor

	public Local()
	{
		super();
	}

	//method

	public java.lang.String getContent()
	{
		// Null until setContent is called; the text is kept exactly as passed.
		return _content;
	}

	public void setContent(java.lang.String content)
	{
		_content = content;
	}
}
