package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one exclude-list element of an ejb-jar.xml descriptor; each single
 * child element is a field and each repeatable child is an ordered Vector.
 */
public class ExcludeList implements java.io.Serializable
{

	// field

	private java.util.Vector _methodList = new java.util.Vector();

	//constructor

	public ExcludeList()
	{
		super();
	}

	//method

	public void addMethod(Method vMethod)
	{
		_methodList.addElement(vMethod);
	}

	public Method[] getMethod()
	{
		// Each call builds a fresh array, so writing into it leaves the list alone; an empty list
		// yields a zero-length array, never null.
		int size = _methodList.size();
		Method[] mArray = new Method[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (Method) _methodList.elementAt(index);
		}
		return mArray;
	}

	public Method getMethod(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _methodList.size())
		{
			// For example, index 5 with three methods reports range [0..2]; with none, the upper
			// bound shows as -1.
			throw new IndexOutOfBoundsException("getMethod: Index value '" + index
					+ "' not in range [0.." + (_methodList.size() - 1) + "]");
		}

		return (Method) _methodList.elementAt(index);
	}

	public int getMethodCount()
	{
		return _methodList.size();
	}
}
