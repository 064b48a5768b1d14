/*
 * Holds the assembly-descriptor element of an ejb-jar.xml. Its method-permission and
 * container-transaction children are appended in order to two Vectors through the add methods, and
 * the optional exclude-list is held in a single field. Readers take either an array copy of a
 * whole list or one element by index, with a count method for loops.
 */
package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one assembly-descriptor element of an ejb-jar.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class AssemblyDescriptor implements java.io.Serializable
{

	// field

	private java.util.Vector _methodPermissionList = new java.util.Vector();

	/**
	 * Both lists start empty rather than null, so with no such children the counts are 0 and the
	 * array getters return zero-length arrays.
	 */
	private java.util.Vector _containerTransactionList = new java.util.Vector();

	/**
	 * Stays null when the descriptor has no exclude-list.
	 */
	private ExcludeList _excludeList;

	//constructor

	public AssemblyDescriptor()
	{
		super();
	}

	//method

	public void addContainerTransaction(ContainerTransaction vContainerTransaction)
	{
		// Appends at the end, so index order is the order of the add calls, and duplicates are
		// kept.
		_containerTransactionList.addElement(vContainerTransaction);
	}

	public void addMethodPermission(MethodPermission vMethodPermission)
	{
		_methodPermissionList.addElement(vMethodPermission);
	}

	public ContainerTransaction[] getContainerTransaction()
	{
		int size = _containerTransactionList.size();
		// The array is a copy: replacing its entries does not change the list, although the
		// elements themselves are shared.
		ContainerTransaction[] mArray = new ContainerTransaction[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (ContainerTransaction) _containerTransactionList.elementAt(index);
		}
		return mArray;
	}

	public ContainerTransaction getContainerTransaction(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _containerTransactionList.size())
		{
			// An out-of-range index fails with the valid range in the message: index 3 on a list
			// of 2 reports [0..1], and any index on an empty list reports [0..-1].
			throw new IndexOutOfBoundsException("getContainerTransaction: Index value '" + index
					+ "' not in range [0.." + (_containerTransactionList.size() - 1) + "]");
		}

		return (ContainerTransaction) _containerTransactionList.elementAt(index);
	}

	public int getContainerTransactionCount()
	{
		return _containerTransactionList.size();
	}

	public ExcludeList getExcludeList()
	{
		return _excludeList;
	}

	public MethodPermission[] getMethodPermission()
	{
		int size = _methodPermissionList.size();
		MethodPermission[] mArray = new MethodPermission[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (MethodPermission) _methodPermissionList.elementAt(index);
		}
		return mArray;
	}

	public MethodPermission getMethodPermission(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _methodPermissionList.size())
		{
			throw new IndexOutOfBoundsException("getMethodPermission: Index value '" + index
					+ "' not in range [0.." + (_methodPermissionList.size() - 1) + "]");
		}

		return (MethodPermission) _methodPermissionList.elementAt(index);
	}

	public int getMethodPermissionCount()
	{
		return _methodPermissionList.size();
	}

	/**
	 * Replaces any earlier exclude-list; passing null clears it.
	 */
	public void setExcludeList(ExcludeList excludeList)
	{
		_excludeList = excludeList;
	}
}
