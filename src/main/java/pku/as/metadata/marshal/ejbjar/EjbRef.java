package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one ejb-ref element of an ejb-jar.xml descriptor; each single
 * child element is a field and each repeatable child is an ordered Vector.
 */
public class EjbRef implements java.io.Serializable
{

	// field

	private EjbRefName _ejbRefName;

	/**
	 * Each child stays null until set, independently of the others, so check each one before
	 * reading its content.
	 */
	private Home _home;

	private Remote _remote;

	private EjbLink _ejbLink;

	//constructor

	public EjbRef()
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

	public Home getHome()
	{
		return _home;
	}

	public Remote getRemote()
	{
		return _remote;
	}

	public void setEjbLink(EjbLink ejbLink)
	{
		_ejbLink = ejbLink;
	}

	public void setEjbRefName(EjbRefName ejbRefName)
	{
		_ejbRefName = ejbRefName;
	}

	public void setHome(Home home)
	{
		_home = home;
	}

	public void setRemote(Remote remote)
	{
		_remote = remote;
	}
}
