package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one env-entry element of an ejb-jar.xml descriptor; each single
 * child element is a field and each repeatable child is an ordered Vector.
 */
public class EnvEntry implements java.io.Serializable
{

	// field

	private EnvEntryName _envEntryName;

	/**
	 * All three fields start null and stay null until their setter runs, so callers must
	 * null-check each getter; a later set replaces the earlier value.
	 */
	private EnvEntryType _envEntryType;

	private EnvEntryValue _envEntryValue;

	//constructor

	public EnvEntry()
	{
		super();
	}

	//method

	public EnvEntryName getEnvEntryName()
	{
		return _envEntryName;
	}

	public EnvEntryType getEnvEntryType()
	{
		return _envEntryType;
	}

	public EnvEntryValue getEnvEntryValue()
	{
		return _envEntryValue;
	}

	public void setEnvEntryName(EnvEntryName envEntryName)
	{
		_envEntryName = envEntryName;
	}

	public void setEnvEntryType(EnvEntryType envEntryType)
	{
		_envEntryType = envEntryType;
	}

	public void setEnvEntryValue(EnvEntryValue envEntryValue)
	{
		_envEntryValue = envEntryValue;
	}
}
