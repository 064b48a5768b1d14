package pku.as.metadata.marshal.pkuas;

/**
 * Text of one ejb-type element of a pkuas-ejb.xml descriptor, kept as the string between its tags.
 */
public class EjbType implements java.io.Serializable
{

	// field

	private java.lang.String _content;

	//constructor

	public EjbType()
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
