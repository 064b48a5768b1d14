package pku.as.metadata.marshal.pkuweb;

/**
 * Text of one resource-env-ref-name element of a pkuas-web.xml descriptor, kept as the string
 * between its tags.
 */
public class ResourceEnvRefName implements java.io.Serializable
{

	// field

	private java.lang.String _content;

	//constructor

	public ResourceEnvRefName()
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
