package pku.as.metadata.marshal.ejbjar;

/**
 * One cmp-field element of an ejb-jar.xml descriptor; only its presence counts, so it binds no
 * content.
 */
public class CmpField implements java.io.Serializable
{

	//constructor

	public CmpField()
	{
		// Instances carry no state, so any two are interchangeable.
		super();
	}
}
