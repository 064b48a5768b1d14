package pku.as.metadata.marshal.ejbjar;

/**
 * Castor-bound value object for one message-driven-destination element of an ejb-jar.xml
 * descriptor; each single child element is a field and each repeatable child is an ordered Vector.
 */
public class MessageDrivenDestination implements java.io.Serializable
{

	// field

	private DestinationType _destinationType;

	/**
	 * Like _destinationType, this stays null until its setter runs, and the getter then returns
	 * null rather than an empty object.
	 */
	private SubscriptionDurability _subscriptionDurability;

	//constructor

	public MessageDrivenDestination()
	{
		super();
	}

	//method

	public DestinationType getDestinationType()
	{
		return _destinationType;
	}

	public SubscriptionDurability getSubscriptionDurability()
	{
		return _subscriptionDurability;
	}

	/**
	 * Stores the reference as given; passing null clears the element.
	 */
	public void setDestinationType(DestinationType destinationType)
	{
		_destinationType = destinationType;
	}

	public void setSubscriptionDurability(SubscriptionDurability subscriptionDurability)
	{
		_subscriptionDurability = subscriptionDurability;
	}
}
