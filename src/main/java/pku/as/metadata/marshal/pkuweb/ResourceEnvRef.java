package pku.as.metadata.marshal.pkuweb;

/**
 * Castor-bound value object for one resource-env-ref element of a pkuas-web.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class ResourceEnvRef implements java.io.Serializable
{

	// field

	private ResourceEnvRefName _resourceEnvRefName;

	private JndiName _jndiName;

	private ResourceEnvRefType _resourceEnvRefType;

	//constructor

	public ResourceEnvRef()
	{
		super();
	}

	//method

	public JndiName getJndiName()
	{
		// Each getter returns null when its child is absent. The three holders are returned, not
		// copied, so changing their content changes this reference.
		return _jndiName;
	}

	public ResourceEnvRefName getResourceEnvRefName()
	{
		return _resourceEnvRefName;
	}

	public ResourceEnvRefType getResourceEnvRefType()
	{
		return _resourceEnvRefType;
	}

	public void setJndiName(JndiName jndiName)
	{
		_jndiName = jndiName;
	}

	public void setResourceEnvRefName(ResourceEnvRefName resourceEnvRefName)
	{
		_resourceEnvRefName = resourceEnvRefName;
	}

	public void setResourceEnvRefType(ResourceEnvRefType resourceEnvRefType)
	{
		_resourceEnvRefType = resourceEnvRefType;
	}
}
