package pku.as.metadata.marshal.pkuas;

/**
 * Castor-bound value object for one enterprise-beans element of a pkuas-ejb.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class EnterpriseBeans implements java.io.Serializable
{

	// field

	private java.util.Vector _ejbList = new java.util.Vector();

	//constructor

	public EnterpriseBeans()
	{
		super();
	}

	//method

	public void addEjb(Ejb vEjb)
	{
		_ejbList.addElement(vEjb);
	}

	public Ejb[] getEjb()
	{
		// Builds a new array on each call, zero-length when empty. Reordering the array leaves the
		// list alone, but the Ejb objects are shared.
		int size = _ejbList.size();
		Ejb[] mArray = new Ejb[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (Ejb) _ejbList.elementAt(index);
		}
		return mArray;
	}

	public Ejb getEjb(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _ejbList.size())
		{
			// On an empty list the message reads range [0..-1].
			throw new IndexOutOfBoundsException("getEjb: Index value '" + index
					+ "' not in range [0.." + (_ejbList.size() - 1) + "]");
		}

		return (Ejb) _ejbList.elementAt(index);
	}

	public int getEjbCount()
	{
		return _ejbList.size();
	}
}
