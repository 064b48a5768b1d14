package pku.as.metadata.marshal.ejbjar;

/**
 * One cmp-version element of an ejb-jar.xml descriptor. Nothing reads it from the bound tree, so
 * it binds no content; the element is skipped when the descriptor is unmarshalled.
 */
public class CmpVersion implements java.io.Serializable
{

	//constructor

	public CmpVersion()
	{
		// Holds no state, so only null versus an instance tells anything.
		super();
	}
}
