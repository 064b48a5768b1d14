package pku.as.metadata;

/**
 * Descriptor values of a message-driven destination.
 */
public interface MessageDrivenConstant {

  /** destination-type of a topic */
  public static final String MESSAGE_TYPE_TOPIC = "javax.jms.Topic";

  /** subscription-durability of a durable topic subscription */
  public static final String MESSAGE_DURABILITY = "Durable";

}
