package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one ejb-local-ref element of an ejb-jar.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class EjbLocalRef implements java.io.Serializable
{

	// field

	private EjbRefName _ejbRefName;

	/**
	 * Each child stays null until set, independently of the others, so check each one before
	 * reading its content.
	 */
	private LocalHome _localHome;

	private Local _local;

	private EjbLink _ejbLink;

	//constructor

	public EjbLocalRef()
	{
		super();
	}

	//method

	public EjbLink getEjbLink()
	{
		return _ejbLink;
	}

	public EjbRefName getEjbRefName()
	{
		return _ejbRefName;
	}

	public Local getLocal()
	{
		return _local;
	}

	public LocalHome getLocalHome()
	{
		return _localHome;
	}

	public void setEjbLink(EjbLink ejbLink)
	{
		_ejbLink = ejbLink;
	}

	public void setEjbRefName(EjbRefName ejbRefName)
	{
		_ejbRefName = ejbRefName;
	}

	public void setLocal(Local local)
	{
		_local = local;
	}

	public void setLocalHome(LocalHome localHome)
	{
		_localHome = localHome;
	}
}
