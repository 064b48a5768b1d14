package pku.as.metadata.marshal.application;

/**
 * The choice group inside a module element of an application.xml descriptor: it owns no element of
 * its own, its fields are the alternatives that may appear there.
 */
public class ModuleChoice implements java.io.Serializable
{

	// field

	private Ejb _ejb;

	/**
	 * The four alternatives are independent fields. Setting one never clears the others, so more
	 * than one may be non-null.
	 */
	private Web _web;

	private Java _java;

	private Connector _connector;

	//constructor

	public ModuleChoice()
	{
		super();
	}

	//method

	public Connector getConnector()
	{
		return _connector;
	}

	public Ejb getEjb()
	{
		return _ejb;
	}

	public Java getJava()
	{
		return _java;
	}

	public Web getWeb()
	{
		return _web;
	}

	public void setConnector(Connector connector)
	{
		_connector = connector;
	}

	public void setEjb(Ejb ejb)
	{
		_ejb = ejb;
	}

	public void setJava(Java java)
	{
		_java = java;
	}

	public void setWeb(Web web)
	{
		_web = web;
	}
}
