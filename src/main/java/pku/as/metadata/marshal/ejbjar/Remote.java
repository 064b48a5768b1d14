package pku.as.metadata.marshal.ejbjar;

/**
 * Text of one remote element of an ejb-jar.xml descriptor, kept as the string between its tags.
 */
public class Remote implements java.io.Serializable
{

	// field

	private java.lang.String _content;

	//constructor

	public Remote()
	{
		super();
	}

	//method

	public java.lang.String getContent()
	{
		return _content;
	}

	/**
	 * Stores the string unchanged; a null argument clears the content.
	 */
	public void setContent(java.lang.String content)
	{
		_content = content;
	}
}
