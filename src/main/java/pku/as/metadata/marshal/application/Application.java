package pku.as.metadata.marshal.application;

import pku.as.metadata.marshal.MappingUnmarshaller;

/**
 * Root of an application.xml descriptor (the application element); each single child element is a
 * field and each repeatable child an ordered Vector.
 */
public class Application implements java.io.Serializable
{

	// field

	private java.util.Vector _moduleList = new java.util.Vector();

	//constructor

	public Application()
	{
		super();
	}

	//method

	public void addModule(Module vModule)
	{
		_moduleList.addElement(vModule);
	}

	public Module[] getModule()
	{
		int size = _moduleList.size();
		Module[] mArray = new Module[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (Module) _moduleList.elementAt(index);
		}
		return mArray;
	}

	public Module getModule(int index)
			throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if(index < 0 || index >= _moduleList.size())
		{
			throw new IndexOutOfBoundsException("getModule: Index value '" + index
					+ "' not in range [0.." + (_moduleList.size() - 1) + "]");
		}

		return (Module) _moduleList.elementAt(index);
	}

	public int getModuleCount()
	{
		return _moduleList.size();
	}

	/**
	 * Reads a whole application.xml from the reader through the mapping file of this package; a
	 * DOCTYPE is resolved locally, never fetched, and elements the mapping does not name are skipped.
	 * Malformed XML or a missing mapping gives MarshalException.
	 */
	public static Application unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		return (Application) MappingUnmarshaller.unmarshal(Application.class, reader);
	}
}
