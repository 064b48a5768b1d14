package pku.as.metadata.marshal.pkuas;

/**
 * Castor-bound value object for one ejb-local-ref element of a pkuas-ejb.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class EjbLocalRef implements java.io.Serializable
{

	// field

	private EjbRefName _ejbRefName;

	/**
	 * Both getters return null when the element lacks that child; the holders are shared with the
	 * caller, not copied.
	 */
	private JndiName _jndiName;

	//constructor

	public EjbLocalRef()
	{
		super();
	}

	//method

	public EjbRefName getEjbRefName()
	{
		return _ejbRefName;
	}

	public JndiName getJndiName()
	{
		return _jndiName;
	}

	public void setEjbRefName(EjbRefName ejbRefName)
	{
		_ejbRefName = ejbRefName;
	}

	public void setJndiName(JndiName jndiName)
	{
		_jndiName = jndiName;
	}
}
