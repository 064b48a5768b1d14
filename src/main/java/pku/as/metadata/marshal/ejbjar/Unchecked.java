package pku.as.metadata.marshal.ejbjar;

/**
 * One unchecked element of an ejb-jar.xml descriptor; only its presence counts, so it binds no
 * content.
 */
public class Unchecked implements java.io.Serializable
{

	//constructor

	public Unchecked()
	{
		// With no fields, all instances carry the same state; only their presence differs.
		super();
	}
}
