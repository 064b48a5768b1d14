package pku.as.metadata.marshal.ejbjar;

/**
 * One query element of an ejb-jar.xml descriptor. Nothing reads it from the bound tree, so it
 * binds no content; the element is skipped when the descriptor is unmarshalled.
 */
public class Query implements java.io.Serializable
{

	//constructor

	public Query()
	{
		// No fields, so serializing or copying an instance carries no data.
		super();
	}
}
