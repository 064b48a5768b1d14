/*
 * Read-only view of message-driven bean settings: transaction management style, acknowledge mode,
 * maximum messages, destination type and JNDI name, message selector, subscription durability and
 * the onMessage transaction attribute.
 */
package pku.as.metadata;

public interface MessageDrivenAware {

  public boolean isContainerManagedTx();

  public boolean isBeanManagedTx();

  public int getAcknowledgeMode();

  public int getMaxMessages();

  public String getDestinationType();

  public String getMessageSelector();

  public String getDestinationJndiName();

  public byte getSubscriptionDurability();

  public byte getOnMessageTransactionAttri();

}
