package pku.as.metadata.marshal.application;

/**
 * Castor-bound value object for one web element of an application.xml descriptor; each single
 * child element is a field and each repeatable child is an ordered Vector.
 */
public class Web implements java.io.Serializable
{

	// field

	private WebUri _webUri;

	/**
	 * Both children stay null until set, and either may be set without the other.
	 */
	private ContextRoot _contextRoot;

	//constructor

	public Web()
	{
		super();
	}

	//method

	public ContextRoot getContextRoot()
	{
		return _contextRoot;
	}

	public WebUri getWebUri()
	{
		return _webUri;
	}

	public void setContextRoot(ContextRoot contextRoot)
	{
		_contextRoot = contextRoot;
	}

	public void setWebUri(WebUri webUri)
	{
		_webUri = webUri;
	}
}
