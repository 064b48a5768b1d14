package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one method-params element of an ejb-jar.xml descriptor; each
 * single child element is a field and each repeatable child is an ordered Vector.
 */
public class MethodParams implements java.io.Serializable
{

	// field

	private java.util.Vector _methodParamList = new java.util.Vector();

	//constructor

	public MethodParams()
	{
		super();
	}

	//method

	public void addMethodParam(MethodParam vMethodParam)
	{
		// Appends in call order; null and duplicate entries are accepted, so every call raises the
		// count by one.
		_methodParamList.addElement(vMethodParam);
	}

	/**
	 * Returns a fresh array on each call, empty rather than null when nothing was added.
	 */
	public MethodParam[] getMethodParam()
	{
		int size = _methodParamList.size();
		MethodParam[] mArray = new MethodParam[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (MethodParam) _methodParamList.elementAt(index);
		}
		return mArray;
	}

	public MethodParam getMethodParam(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _methodParamList.size())
		{
			// On an empty list the message reads range [0..-1].
			throw new IndexOutOfBoundsException("getMethodParam: Index value '" + index
					+ "' not in range [0.." + (_methodParamList.size() - 1) + "]");
		}

		return (MethodParam) _methodParamList.elementAt(index);
	}

	public int getMethodParamCount()
	{
		return _methodParamList.size();
	}
}
