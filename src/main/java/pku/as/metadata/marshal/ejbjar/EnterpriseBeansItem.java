package pku.as.metadata.marshal.ejbjar;

/**
 * One bean of the enterprise-beans element: exactly one of session, entity and message-driven is
 * set, and getChoiceValue returns that one.
 */
public class EnterpriseBeansItem implements java.io.Serializable
{

	// field

	private java.lang.Object _choiceValue;

	private Session _session;

	private Entity _entity;

	private MessageDriven _messageDriven;

	//constructor

	public EnterpriseBeansItem()
	{
		super();
	}

	//method

	/**
	 * The bean this item holds, whichever of the three kinds was set last; null for a fresh item. The
	 * mapping also reads it to start a new item for each bean element.
	 */
	public java.lang.Object getChoiceValue()
	{
		return _choiceValue;
	}

	public Entity getEntity()
	{
		return _entity;
	}

	public MessageDriven getMessageDriven()
	{
		return _messageDriven;
	}

	public Session getSession()
	{
		return _session;
	}

	public void setEntity(Entity entity)
	{
		_entity = entity;
		// Each setter overwrites the choice value but leaves the other two fields untouched. After
		// two different setters, getChoiceValue reports only the later one.
		_choiceValue = entity;
	}

	public void setMessageDriven(MessageDriven messageDriven)
	{
		_messageDriven = messageDriven;
		_choiceValue = messageDriven;
	}

	public void setSession(Session session)
	{
		_session = session;
		// Passing null also sets the choice value to null, even if another kind was set earlier.
		_choiceValue = session;
	}
}
