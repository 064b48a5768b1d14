package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one method element of an ejb-jar.xml descriptor; each single child
 * element is a field and each repeatable child is an ordered Vector.
 */
public class Method implements java.io.Serializable
{

	// field

	private EjbName _ejbName;

	/**
	 * All four parts start null and stay so until set, so callers must null-check each getter.
	 */
	private MethodIntf _methodIntf;

	private MethodName _methodName;

	private MethodParams _methodParams;

	//constructor

	public Method()
	{
		super();
	}

	//method

	public EjbName getEjbName()
	{
		return _ejbName;
	}

	public MethodIntf getMethodIntf()
	{
		return _methodIntf;
	}

	public MethodName getMethodName()
	{
		return _methodName;
	}

	public MethodParams getMethodParams()
	{
		return _methodParams;
	}

	public void setEjbName(EjbName ejbName)
	{
		_ejbName = ejbName;
	}

	public void setMethodIntf(MethodIntf methodIntf)
	{
		_methodIntf = methodIntf;
	}

	public void setMethodName(MethodName methodName)
	{
		_methodName = methodName;
	}

	/**
	 * Setters keep the passed reference, so later changes to that object show through here.
	 */
	public void setMethodParams(MethodParams methodParams)
	{
		_methodParams = methodParams;
	}
}
