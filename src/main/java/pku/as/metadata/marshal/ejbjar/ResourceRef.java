package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one resource-ref element of an ejb-jar.xml descriptor; each single
 * child element is a field and each repeatable child is an ordered Vector.
 */
public class ResourceRef implements java.io.Serializable
{

	// field

	private ResRefName _resRefName;

	/**
	 * Name and type are independent fields; either may be null until its setter runs, which stores
	 * the reference passed.
	 */
	private ResType _resType;

	//constructor

	public ResourceRef()
	{
		super();
	}

	//method

	public ResRefName getResRefName()
	{
		return _resRefName;
	}

	public ResType getResType()
	{
		return _resType;
	}

	public void setResRefName(ResRefName resRefName)
	{
		_resRefName = resRefName;
	}

	public void setResType(ResType resType)
	{
		_resType = resType;
	}
}
