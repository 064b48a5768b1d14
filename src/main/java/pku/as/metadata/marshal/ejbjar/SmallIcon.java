package pku.as.metadata.marshal.ejbjar;

/**
 * One small-icon element of an ejb-jar.xml descriptor. Nothing reads it from the bound tree, so it
 * binds no content; the element is skipped when the descriptor is unmarshalled.
 */
public class SmallIcon implements java.io.Serializable
{

	//constructor

	public SmallIcon()
	{
		// No fields, so an instance holds nothing and serializes with no data.
		super();
	}
}
