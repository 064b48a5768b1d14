package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one enterprise-beans element of an ejb-jar.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class EnterpriseBeans implements java.io.Serializable
{

	// field

	private java.util.Vector _enterpriseBeansItemList = new java.util.Vector();

	//constructor

	public EnterpriseBeans()
	{
		super();
	}

	//method

	public void addEnterpriseBeansItem(EnterpriseBeansItem vEnterpriseBeansItem)
	{
		// Appends with no check for null or duplicates. The array and indexed getters return items
		// in the order they were added.
		_enterpriseBeansItemList.addElement(vEnterpriseBeansItem);
	}

	public EnterpriseBeansItem[] getEnterpriseBeansItem()
	{
		int size = _enterpriseBeansItemList.size();
		EnterpriseBeansItem[] mArray = new EnterpriseBeansItem[size];
		for(int index = 0; index < size; index++)
		{
			// Builds a new array on each call; an empty list gives a zero-length array, and later
			// changes to it leave the list unchanged.
			mArray[index] = (EnterpriseBeansItem) _enterpriseBeansItemList.elementAt(index);
		}
		return mArray;
	}

	public EnterpriseBeansItem getEnterpriseBeansItem(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _enterpriseBeansItemList.size())
		{
			// Valid indexes are 0 to size minus one; on an empty list the message reads [0..-1].
			throw new IndexOutOfBoundsException("getEnterpriseBeansItem: Index value '" + index
					+ "' not in range [0.." + (_enterpriseBeansItemList.size() - 1) + "]");
		}

		return (EnterpriseBeansItem) _enterpriseBeansItemList.elementAt(index);
	}

	public int getEnterpriseBeansItemCount()
	{
		return _enterpriseBeansItemList.size();
	}
}
