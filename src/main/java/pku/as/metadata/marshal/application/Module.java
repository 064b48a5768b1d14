package pku.as.metadata.marshal.application;

/**
 * Castor-bound value object for one module element of an application.xml descriptor; each single
 * child element is a field and each repeatable child is an ordered Vector.
 */
public class Module implements java.io.Serializable
{

	// field

	private ModuleChoice _moduleChoice;

	//constructor

	public Module()
	{
		super();
	}

	//method

	public ModuleChoice getModuleChoice()
	{
		// Null until set. A Module made by the constructor holds no choice.
		return _moduleChoice;
	}

	public void setModuleChoice(ModuleChoice moduleChoice)
	{
		_moduleChoice = moduleChoice;
	}
}
