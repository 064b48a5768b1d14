package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one resource-env-ref element of an ejb-jar.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class ResourceEnvRef implements java.io.Serializable
{

	// field

	private ResourceEnvRefName _resourceEnvRefName;

	/**
	 * Both parts stay null until set, so callers must null-check each getter.
	 */
	private ResourceEnvRefType _resourceEnvRefType;

	//constructor

	public ResourceEnvRef()
	{
		super();
	}

	//method

	public ResourceEnvRefName getResourceEnvRefName()
	{
		return _resourceEnvRefName;
	}

	public ResourceEnvRefType getResourceEnvRefType()
	{
		return _resourceEnvRefType;
	}

	public void setResourceEnvRefName(ResourceEnvRefName resourceEnvRefName)
	{
		_resourceEnvRefName = resourceEnvRefName;
	}

	/**
	 * Keeps the given reference; passing null clears the type.
	 */
	public void setResourceEnvRefType(ResourceEnvRefType resourceEnvRefType)
	{
		_resourceEnvRefType = resourceEnvRefType;
	}
}
