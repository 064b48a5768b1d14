package pku.as.metadata.marshal.pkuas;

/**
 * Text of one jndi-name element of a pkuas-ejb.xml descriptor, kept as the string between its
 * tags.
 */
public class JndiName implements java.io.Serializable
{

	// field

	private java.lang.String _content;

	//constructor

	public JndiName()
	{
		super();
	}

	//method

	public java.lang.String getContent()
	{
		// Null until setContent runs; the text is kept as given, with no trimming or check.
		return _content;
	}

	public void setContent(java.lang.String content)
	{
		_content = content;
	}
}
